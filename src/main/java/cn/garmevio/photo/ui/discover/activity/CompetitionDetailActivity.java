/*
 * Shows the detail of one competition in a CompetitionDetailFragment and lets the user share it.
 * readIntent takes the id and title from the intent before the fragment is created with that id.
 * The share button reads the fragment's loaded CompDetailSet, builds a ShareBean into the share
 * popup, then shows the popup at the bottom and dims the background. onDismiss restores the
 * background, and activity results are forwarded to the fragment.
 */
package cn.garmevio.photo.ui.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.ShareBean;
import cn.garmevio.photo.data.model.competition.detail.CompDetailSet;
import cn.garmevio.photo.ui.base.BaseFragmentActivity;
import cn.garmevio.photo.ui.discover.fragment.CompetitionDetailFragment;
import cn.garmevio.photo.util.PopupDimHelper;
import cn.garmevio.photo.view.popup.ShareOnlyPopup;
import cn.garmevio.photo.view.popup.SharePopup;

public class CompetitionDetailActivity extends BaseFragmentActivity implements View.OnClickListener, PopupWindow.OnDismissListener,
        CompetitionDetailFragment.TitleListener {

    /**
     * 0 when the "competition_active_id" extra is absent.
     */
    private int activeId;
    private String title;

    private CompetitionDetailFragment fragment;

    private ShareOnlyPopup sharePopup;

    private TextView titleView;
    private ImageView backButton;
    private ImageView shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_detail);

        // Must run before newInstance(activeId) and setText(title), both of which read the fields
        // it sets.
        readIntent();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = CompetitionDetailFragment.newInstance(activeId);
        // onTitleChanged is empty here, so the title bar keeps the text taken from the intent.
        fragment.setTitleListener(this);
        transaction.add(R.id.activity_competition_detail_framelayout, fragment);
        transaction.commit();

        titleView = (TextView)findViewById(R.id.title_tv);
        titleView.setText(title);


        backButton = (ImageView)findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        shareButton = (ImageView)findViewById(R.id.right_img_btn);
        shareButton.setImageResource(R.drawable.share_link_selector);
        shareButton.setOnClickListener(this);

        initSharePopup();

    }

    @Override
    protected void onResume() {
        super.onResume();
        setPageName("active_detail");
    }

    private void readIntent() {
        Intent intent = getIntent();
        activeId = intent.getIntExtra("competition_active_id", 0);
        title = intent.getStringExtra("competition_title");
        // "Spring" becomes "#Spring"; a null or empty title gets the fixed fallback text without
        // the "#".
        if(TextUtils.isEmpty(title)){
            title = "活动详情";
        }else{
            title = "#" + title;
        }
    }

    private void initSharePopup() {
        // The popup is full width and sized to its content in height.
        sharePopup = new ShareOnlyPopup(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sharePopup.setShareMode(0);
        sharePopup.setTitleText("分享活动");
        sharePopup.setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                closePage();
                break;
            case R.id.right_img_btn:
                showShareMenu(v);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closePage();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closePage(){
        finish();
        overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
    }

    private void showShareMenu(View anchor) {
        if(fragment != null){
            CompDetailSet set = fragment.getDetailSet();
            // Returns without showing the popup while the details are not loaded. If fragment is
            // null, no ShareBean is set but the popup is still shown.
            if (set == null || set.getActiveInfo() == null) {
                return;// 数据为空
            }
            // A missing title becomes "", so the share text still gets built.
            String title = TextUtils.isEmpty(set.getActiveInfo().getTitle()) ? "" : set.getActiveInfo().getTitle();
            String url = TextUtils.isEmpty(set.getActiveInfo().getDetailLink()) ? "" : set.getActiveInfo().getDetailLink();
            // Sharing needs the detail link, so an empty link stops here before the popup opens.
            if (TextUtils.isEmpty(url)) {
                return;// 数据为空
            }
            // The image comes from the 750 cover size; it is "" when the cover or that size is
            // missing.
            String image = set.getActiveInfo().getCover() != null && set.getActiveInfo().getCover().getSize750() != null
                    ? set.getActiveInfo().getCover().getSize750().getUrl() : "";
            shareActivity("活动", title, url, image);
        }
        // Dismissing an open popup first also fires onDismiss, which restores the background
        // before it is dimmed again.
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
        sharePopup.showAtBottom(anchor);// 显示pop窗口
        // Dimmed after the popup is shown; onDismiss undoes this.
        PopupDimHelper.dimBackground(this); // 背景变暗
    }

    /**
     * 分享动作
     */
    private void shareActivity(String type, String title, String url, String image) {
        if (sharePopup != null) {
            // With type "Photo" and title "Walk", the share title is the fixed prefix followed by
            // "Photo-Walk"; the same title is fed to both text builders.
            String shareTitle = "分享" + type + "-" + title;
            String shareText = SharePopup.buildShareText(type, shareTitle, url);
            String shareOtherText = SharePopup.joinStrings(type, shareTitle, url);
            // The caller already passes "" instead of null, so this only guards other callers.
            String shareImage = image == null ? "" : image;
            ShareBean shareBean = new ShareBean();
            shareBean.setShareTitle(shareTitle);
            shareBean.setShardUrl(url);
            shareBean.setShareImage(shareImage);
            shareBean.setShareText(shareText);
            shareBean.setShareOtherText(shareOtherText);
            sharePopup.setShareBean(shareBean);
        }
    }

    @Override
    public void onDismiss() {
        PopupDimHelper.restoreBackground(this);
    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded explicitly so that the fragment's onActivityResult receives every result this
        // activity gets.
        if(fragment != null){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
