/*
 * Starts the chat screen or a user's personal center from a Context, putting ids and flags into
 * Intent extras and applying the same slide-in transition used by LinkNavigator. Both paths cast
 * the Context to Activity, so callers must pass an Activity. open, openProfile and openUserProfile
 * all delegate to startPersonalCenter.
 */
package cn.garmevio.photo.ui.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.message.ChatActivity;
import cn.garmevio.photo.ui.user.PersonalCenterActivity;

public class UserProfileNavigator {
    public static void startChat(Context context,int member_id,int pocoId,String nickName){
        // Shorter form with hasNewLetter and showDelButton both false.
        startChat(context,member_id,pocoId,false,nickName,false);
    }

    public static void startChat(Context context,int member_id,int pocoId,boolean hasNewLetter,String nickName,boolean showDelButton){
        // member_id and pocoId go under separate keys, member_id and user_id, and any result comes
        // back with request code 0.
        Intent intent=new Intent(context, ChatActivity.class);
        intent.putExtra("member_id", member_id);
        intent.putExtra("user_id",pocoId);
        intent.putExtra("nickname",nickName);
        intent.putExtra("has_new_letter",hasNewLetter);
        intent.putExtra("show_del_button",showDelButton);
        ((Activity) context).startActivityForResult(intent, 0);
        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    /**
     * 进入好友个人主页
     *
     * @param pocoId
     */
    public static void startPersonalCenter(Context context,int pocoId) {
        Intent intent = new Intent();
        intent.putExtra(PersonalCenterActivity.EXTRA_POCO_ID, pocoId);
        intent.setClass(context, PersonalCenterActivity.class);
        // Started without a result, unlike startChat, so the caller gets no onActivityResult call.
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void open(Context context, int pocoId) {
        startPersonalCenter(context, pocoId);
    }

    public static void openProfile(Context context, int pocoId) {
        startPersonalCenter(context, pocoId);
    }

    public static void openUserProfile(Context context, int pocoId) {
        startPersonalCenter(context, pocoId);
    }
}
