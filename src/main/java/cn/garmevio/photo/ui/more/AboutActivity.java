/*
 * Shows the about page with the app version and a hidden menu. Holding a finger on the icon starts
 * a 5-second timer for showPopupRunnable, and lifting the finger cancels it. The popup opens only
 * while the visible flag is true: onCreate, onStart and onResume set it, and onPause, onStop and
 * onDestroy clear it. When the popup reports a mode switch, the version line is rebuilt through
 * getVersionText. The back key and the back button both leave through closePage, so the exit uses
 * the pop_right_out animation.
 */
package cn.garmevio.photo.ui.more;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.util.AppInfo;
import cn.garmevio.photo.util.HttpUrlUtils;
import cn.garmevio.photo.view.popup.ModelMenuPopup;

import com.cocosw.lifecycle.app.Activity;

/*

 首页-更多的关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener,
                                                           View.OnTouchListener,
                                                           ModelMenuPopup.ModelListener {
    private Context context;
    private TextView versionText;
    private ModelMenuPopup popup;
    private Handler handler = new Handler();
    /**
     * True from onStart and onResume until onPause. The popup runnable reads it, so a delayed show
     * that fires after the page leaves the screen does nothing.
     */
    private boolean visible;

    /**
     * Runs 5 seconds after ACTION_DOWN and posts its work again on the same handler. The inner
     * check needs the page visible, the popup created and the popup not already showing, so
     * repeated holds never open a second popup.
     */
    private Runnable showPopupRunnable = new Runnable() {

        @Override
        public void run() {
            handler.post(new Runnable(){

                @Override
                public void run() {
                    if (visible && popup != null && !popup.isShowing()){
                        popup.showAtLocation(versionText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }});
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_about);
        initViews();
        visible = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    protected void onResume() {
        setPageName("homepage.activity.PocoAboutActivity");
        super.onResume();
        visible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        visible = false;
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_tv)).setText("关于");
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
        findViewById(R.id.poco_icon).setOnTouchListener(this);
        versionText = (TextView)findViewById(R.id.poco_version_info);
        versionText.setText(getVersionText());
        // Created once per page. This activity is its ModelListener, so the popup's callbacks
        // reach onModeSwitched below.
        popup = new ModelMenuPopup(context, this);
    }

    private String getVersionText() {
        // Puts "v" in front of the version name that AppInfo returns for
        // HttpUrlUtils.useAppVersion; for example, a name of 2.1.0 is shown as v2.1.0.
        return "v" + AppInfo.getVersionName(context, HttpUrlUtils.useAppVersion);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed here, so it uses the same exit animation as the back button
            // instead of the default finish.
            closePage();
            consume = true;
        } else {
            consume = super.onKeyDown(keyCode, event);
        }

        return consume;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                closePage();
                break;
        }
    }

    private void closePage() {
        this.finish();
        ((Activity) this.context).overridePendingTransition(0, R.anim.pop_right_out);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns false, so the icon's own touch handling still runs; this listener only
        // starts or cancels the timer.
        boolean consume = false;
        switch (v.getId()) {
            case R.id.poco_icon:
                // 长按图标5秒后弹出菜单
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A release within 5 seconds removes this callback in the ACTION_UP
                        // branch, so only a hold of at least 5 seconds reaches the runnable.
                        handler.postDelayed(showPopupRunnable, 5000);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacks(showPopupRunnable);
                        break;
                }
                break;
        }
        return consume;
    }

    @Override
    public void onModeSwitched(boolean isProduct) {
        // Calls getVersionText again instead of reusing the text set in initViews, so the line is
        // rebuilt after each mode switch.
        versionText.setText(getVersionText());
    }

}
