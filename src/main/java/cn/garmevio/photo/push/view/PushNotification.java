package cn.garmevio.photo.push.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.garmevio.photo.R;
import cn.garmevio.photo.push.LinkThePageActivity;
import cn.garmevio.photo.push.model.NotifiMessage;
import cn.garmevio.photo.push.utils.AppStatusUtils;
import cn.garmevio.photo.ui.StartActivity;
import cn.garmevio.photo.ui.main.FragmentMainActivity;

public class PushNotification {

    public static final String TAG_FEED = "feed";
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_NOTICE = "notice";
    public static final String TAG_SYSTEM = "system";
    public static final String TAG_LINK_PAGE = "link_page";

    private Context mContext;
    private NotificationManager mManager;
    private NotificationCompat.Builder mBuilder;
    private final int resquestCode = 123;

    public PushNotification(Context context) {
        this.mContext = context;
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
    }

    public void show(NotifiMessage model) {
        if(model.isLinkPage){
            showMessage(model, TAG_LINK_PAGE);
        }else {
            if (model.feedCount > -1){
                showMessage(model, TAG_FEED);
            }else if(model.messageCount > -1){
                showMessage(model, TAG_MESSAGE);
            }else if(model.noticeCount > -1){
                showMessage(model, TAG_NOTICE);
            }else if(model.systemCount > -1){
                showMessage(model, TAG_SYSTEM);
            }
        }
        updateNewRedStatus(model);
    }

    private void showMessage(NotifiMessage model, String tag){
        String title = model.title;
        String content = model.content;
        if (TextUtils.isEmpty(content)) {
            return;
        }
        PendingIntent pi = createPendingIntent(model, tag);
        Notification notification = mBuilder.setContentTitle(title).setContentText(content).setContentIntent(pi).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND).setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon).setColor(Color.parseColor("#000000")).setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon)).build();
        mManager.notify(tag, (int) System.currentTimeMillis(), notification);
    }

    private PendingIntent createPendingIntent(NotifiMessage model, String action){
        Intent intent ;
        if(TAG_LINK_PAGE.equals(action)){
            intent = creatIntentOfLinkPage(model ,action);
        }else{
            intent = creatIntentOfMain(action);
        }
        // 每类推送一个请求码：extras 不区分 PendingIntent，共用一个时新推送的 frag 会改掉旧通知的
        return PendingIntent.getActivity(mContext, resquestCode + action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Intent creatIntentOfLinkPage(NotifiMessage model, String action){
        Intent intent = new Intent();
        intent.setAction("action_link_page");
        intent.putExtra("msg_model", model);
        if (AppStatusUtils.APP_ON_OVER == AppStatusUtils.getCurrentStatus(mContext)) {
            intent.setClass(mContext, StartActivity.class);
        } else {
            intent.setClass(mContext, LinkThePageActivity.class);
        }
        return intent;
    }

    private Intent creatIntentOfMain(String action){
        Intent intent = new Intent();
        intent.setClass(mContext, FragmentMainActivity.class);
        if (TAG_FEED.equals(action)) {
            intent.putExtra("model","attention");
        }else if(TAG_MESSAGE.equals(action)){
            intent.putExtra("model","message");
            intent.putExtra("frag", "frag_letter");
        }else if(TAG_NOTICE.equals(action)){
            intent.putExtra("model","message");
            intent.putExtra("frag", "frag_notice");
        }else {
            intent.putExtra("model","message");
            intent.putExtra("frag", "frag_notice");
        }
        return  intent;
    }

    private void updateNewRedStatus(NotifiMessage model){
        if (!checkAppIsClose()) {
            int messageCount = model.messageCount;
            int noticeSystemCount = Math.max(model.noticeCount, 0) + Math.max(model.systemCount, 0);
            int feedCount = model.feedCount;
            Intent intent = new Intent("android.intent.action.NEW_MSG_RECEIVER");
            intent.putExtra("message", messageCount);
            intent.putExtra("notice", noticeSystemCount);
            intent.putExtra("feed", feedCount);
            mContext.sendBroadcast(intent);
        }
    }

    private boolean checkAppIsClose(){
        int status = AppStatusUtils.getCurrentStatus(mContext);
        return !(AppStatusUtils.APP_ON_FOREGROUND == status || AppStatusUtils.APP_ON_BACKGROUND == status);
    }
}
