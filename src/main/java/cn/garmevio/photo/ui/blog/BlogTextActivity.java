/*
 * Screen that shows one blog post passed in the "blog_title" and "blog_content" intent extras.
 * onCreate reads the extras, binds the views, then fills them. The body is formatted by
 * StringUtils.formatText and its anchor tags become clickable spans through HtmlLinkParser; the
 * title is formatted and shown. The hardware back key and the back button both close the screen
 * through closeActivity.
 */
package cn.garmevio.photo.ui.blog;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.util.StringUtils;

public class BlogTextActivity extends BaseActivity implements View.OnClickListener{
    private String title,content;
    private TextView contentView,titleView;
    private ImageView backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_text);
        // Order matters: fillContent needs both the extras and the views that the two calls before
        // it provide.
        readIntent();
        initViews();
        fillContent();
    }
    @Override
    public void onResume() {
        // Set before super.onResume so StatService logs this screen under that name, and onPause
        // later ends the page under the same name.
        setPageName("homepage.activity.WorkContentDetailActivity");
        super.onResume();
    }
    private void readIntent(){
        Intent intent = getIntent();
        title = intent.getStringExtra("blog_title");
        content = intent.getStringExtra("blog_content");
    }
    private void initViews(){
        contentView = (TextView)findViewById(R.id.content_detail);
        backButton = (ImageView)findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.title_tv);
    }
    private void fillContent(){
        content = StringUtils.formatText(content);
        SpannableStringBuilder spannableStringBuilder = HtmlLinkParser.parseLinks(this, content);
        contentView.setText(spannableStringBuilder);
        // LinkMovementMethod routes taps on the text to the UrlClickableSpan objects; without it
        // the links are drawn but do not react.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        title = StringUtils.formatText(title);
        titleView.setText(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closeActivity();
                // Returning true consumes the key, so the default back handling, which would
                // finish without the custom animation, does not also run.
                res = true;
                break;

            default:
                res = super.onKeyDown(keyCode, event);
                break;
        }
        return res;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                closeActivity();
                break;

            default:
                break;
        }

    }
    private void closeActivity(){
        finish();
        // Zero gives no enter animation for the screen underneath; this screen leaves with
        // pop_right_out.
        overridePendingTransition(0, R.anim.pop_right_out);
    }
}
