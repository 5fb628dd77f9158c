/*
 * Shows the works under one label, whose name comes from the "label_name" intent extra, in a
 * one-page ViewPager holding a single LabelFragment. Two buttons switch that page between list and
 * grid layouts. Either button toggles the style stored in ViewStylePrefs for the current page, and
 * the new style is then pushed to the fragment and to the button icons. At start-up and on each
 * page change, the icons are redrawn from the stored style. Back, by button or key, finishes with
 * a slide-out animation.
 */
package cn.garmevio.photo.ui.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseFragmentActivity;
import cn.garmevio.photo.ui.discover.adapter.FragmentTabAdapter;
import cn.garmevio.photo.ui.search.fragment.LabelFragment;
import cn.garmevio.photo.ui.search.style.ViewStylePrefs;

import java.util.ArrayList;
import java.util.List;

public class LabelBlogActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageView worklistButton;
    private ImageView gridButton;
    private TextView titleView;
    private ViewPager viewPager;
    private List<Fragment> fragments;

    private LabelFragment labelFragment;
    private String labelName = "";

    private ViewStylePrefs stylePrefs;
    /**
     * Stays 0 unless a page change is reported, and the pager has only page 0.
     */
    private int currentPage;
    private FragmentTabAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_blog);
        // Must run first, because initViews puts labelName in the title and initPager passes it to
        // LabelFragment.
        loadLabelName();
        initViews();
        // Runs after initViews, which looks up the viewPager this method fills.
        initPager();
    }

    @Override
    protected void onResume() {
        setPageName("");
        super.onResume();
    }

    public void loadLabelName(){
        labelName = getIntent().getStringExtra("label_name");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (labelFragment != null){
            labelFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.title_tv);
        backButton = (ImageView) findViewById(R.id.back_btn);
        viewPager = (ViewPager) findViewById(R.id.activity_label_blog_viewpager);
        worklistButton = (ImageView) findViewById(R.id.label_worklist_btn);
        gridButton = (ImageView) findViewById(R.id.label_workgrid_btn);
        worklistButton.setOnClickListener(this);
        gridButton.setOnClickListener(this);

        stylePrefs = new ViewStylePrefs(this);
        // Icons start from page 0's stored style, since no page-change callback has fired yet.
        updateIcons(stylePrefs.getStyle(0));

        backButton.setOnClickListener(this);
        titleView.setText("#" + labelName);
    }

    private void initPager(){
        fragments = new ArrayList<>();
        labelFragment = LabelFragment.newInstance("hot", 0, labelName);
        fragments.add(labelFragment);
        String[] titles = {"最新"};
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
                break;
            case R.id.label_worklist_btn:
            // Both buttons fall through to the same toggle, so tapping the layout already shown
            // flips it to the other one.
            case R.id.label_workgrid_btn:
                switchTab(currentPage);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
            ret = true;
        }else{
            ret = super.onKeyDown(keyCode,event);
        }
        return ret;
    }


    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            // Remembered so the layout buttons toggle the style of the page now shown.
            currentPage = position;
            String style = stylePrefs.getStyle(currentPage);
            updateIcons(style);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * Only page 0 toggles. For any other index the style is read unchanged and updateTab matches
     * no case, so neither the fragment nor the icons change.
     */
    private void switchTab(int index){
        switch (index){
            case 0:
                stylePrefs.toggleStyle(index);
                break;
        }
        String styleResult = stylePrefs.getStyle(index);

        updateTab(index, styleResult);
    }

    private void updateTab(int index, String style){
        switch (index){
            case 0:
                labelFragment.setLabelType(style);
                updateIcons(style);
                break;
        }
    }

    private void updateIcons(String style){
        // Any style other than "list" is drawn as grid.
        if(style.equals("list")){
            worklistButton.setImageResource(R.drawable.poco_worklist_btn_over);
            gridButton.setImageResource(R.drawable.poco_work_gridbtn);
        }else{
            worklistButton.setImageResource(R.drawable.poco_worklist_btn);
            gridButton.setImageResource(R.drawable.poco_work_gridbtn_over);
        }
    }
}
