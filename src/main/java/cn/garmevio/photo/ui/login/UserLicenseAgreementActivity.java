/*
 * Shows the user licence agreement from the bundled asset user_protocol.html in a WebView, under a
 * title bar whose back button closes the screen.
 */
package cn.garmevio.photo.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;

/**
 * 用户使用许可协议界面
 */
public class UserLicenseAgreementActivity extends Activity implements View.OnClickListener {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_license_agreement);
        initViews();
    }

    private void initViews() {
        TextView titleBar = (TextView) findViewById(R.id.title_tv);
        titleBar.setText(R.string.protocol);

        ImageView backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        backButton.setImageResource(R.drawable.view_photo_back_selector);

        webView = (WebView) findViewById(R.id.user_license_infoText);
        webView.loadUrl("file:///android_asset/user_protocol.html");
    }

    /**
     * Only the back button is registered with this listener, so any click closes the screen with
     * the slide-out animation.
     */
    @Override
    public void onClick(View v) {
        // 关闭界面
        this.finish();
        overridePendingTransition(0, R.anim.pop_right_out);
    }
}
