/*
 * Clickable span for blog links. A tap on a non-empty url opens it in the app's PocoWebActivity
 * when innerWeb is set, and otherwise hands it to the system as an ACTION_VIEW intent. Link text
 * is drawn in a fixed blue without underline.
 */
package cn.garmevio.photo.ui.blog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.web.PocoWebActivity;

public class UrlClickableSpan extends ClickableSpan {
    public String TAG = this.getClass().getSimpleName();
    private Context context;
    private String url;
    private boolean innerWeb;
    private boolean outerWeb;
    public UrlClickableSpan(Context context, String url, boolean innerWeb, boolean outerWeb) {
        this.context = context;
        this.url = url;
        this.innerWeb = innerWeb;
        this.outerWeb = outerWeb;
    }
    @Override
    public void onClick(View widget) {
        if (!TextUtils.isEmpty(url)) {
            Log.i(TAG, "url:" + url);
            if(innerWeb){
                Log.i(TAG, "InnerWeb");
            }
            if(outerWeb){
                Log.i(TAG, "OuterWeb");
            }
            // innerWeb wins when both flags are set. outerWeb only affects logging, since every
            // other case goes to the ACTION_VIEW branch.
            if(innerWeb) {
                // The context must be an Activity, because after starting the web screen it is
                // cast to one to set the push_left animations.
                Intent intent = new Intent(context, PocoWebActivity.class);
                intent.putExtra("url", url);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                context.startActivity(intent);
            }
        }
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Clearing the underline and setting a fixed color after super replaces the default link
        // look.
        ds.setUnderlineText(false);
        ds.setColor(Color.parseColor("#3c99e5"));
    }
}
