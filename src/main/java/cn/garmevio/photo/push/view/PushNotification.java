package cn.garmevio.photo.push.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.app.l;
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
    private l.b_2 mBuilder;
    private final int resquestCode = 123;

    public PushNotification(Context context) {
        this.mContext = context;
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new l.b_2(context);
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
        Notification notification = mBuilder.a(title).b(content).a(pi).a(true).b(Notification.DEFAULT_SOUND).a(System.currentTimeMillis())
                .a(R.drawable.icon).c(Color.parseColor("#000000")).a(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon)).a();
        mManager.notify(tag, (int) System.currentTimeMillis(), notification);
    }

    private PendingIntent createPendingIntent(NotifiMessage model, String action){
        Intent intent ;
        if(TAG_LINK_PAGE.equals(action)){
            intent = creatIntentOfLinkPage(model ,action);
        }else{
            intent = creatIntentOfMain(action);
        }
        return PendingIntent.getActivity(mContext, resquestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Intent creatIntentOfLinkPage(NotifiMessage model, String action){
        Intent intent = new Intent();
        intent.setAction("action_link_page");
        intent.putExtra("msg_model", model);
        if (3 == AppStatusUtils.getCurrentStatus(mContext)) {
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
            int noticeSystemCount = model.noticeCount + model.systemCount;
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
        return !(1 == status || 2 == status);
    }
}
