/*
 * Shows two GraphyFrament tabs, hot at index 0 and new at index 1, with a channel filter and a
 * list/grid layout switch. Tapping the channel text opens ClassificationActivity. On RESULT_OK the
 * returned "channel" goes to both fragments and replaces the channel text. The switch button flips
 * the stored layout mode of the current page in ListViewPrefs, applies it to that page's fragment
 * and updates its icon. Swiping to a page reloads that page's stored mode into the icon. Every
 * activity result is also forwarded to both fragments.
 */
package cn.garmevio.photo.ui.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseFragmentActivity;
import cn.garmevio.photo.ui.discover.adapter.FragmentTabAdapter;
import cn.garmevio.photo.ui.discover.feed.ListViewPrefs;
import cn.garmevio.photo.ui.discover.fragment.GraphyFrament;
import cn.garmevio.photo.ui.discover.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class PhotographyActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The onActivityResult parameter of the same name shadows this field; its case label uses the
     * literal 3002, which must stay equal to this value.
     */
    private final int requestCode = 3002;

    private TextView titleView;
    private TextView channelText;
    private ImageButton backButton;

    private ViewPager viewPager;
    private FragmentTabAdapter pagerAdapter;
    private GraphyFrament hotFragment, newFragment;
    private List<Fragment> fragmentList;
    /**
     * The channel most recently applied; both fragments receive the same value.
     */
    private String channel;

    private PagerSlidingTabStrip tabStrip;
    private ImageView switchButton;
    private ListViewPrefs viewModeStore;
    /**
     * Starts at 0 to match the pager's first page and changes only in onPageSelected.
     */
    private int currentPage;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography);
        initViews();
        // initFragments needs viewPager and tabStrip, which initViews looks up, so this order is
        // required.
        initFragments();
    }

    @Override public void onResume() {
        setPageName("discover_all");
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3002:
                if (resultCode == RESULT_OK) {
                    // Both pages get the same channel; the channel text is set twice with the same
                    // value.
                    applyChannelResult(0, data);
                    applyChannelResult(1, data);
                }
                break;
        }
        // Forwarded for every request code and result, so the fragments see results this activity
        // does not handle itself.
        if (hotFragment != null) hotFragment.onActivityResult(requestCode, resultCode, data);
        if (newFragment != null) newFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any type other than 0 or 1 leaves channel unchanged but still rewrites the channel text.
     */
    private void applyChannelResult(int type, Intent data) {
        switch (type) {
            case 0:
                channel = data.getStringExtra("channel");
                hotFragment.setKeyword(channel);
                break;
            case 1:
                channel = data.getStringExtra("channel");
                newFragment.setKeyword(channel);
                break;
        }
        channelText.setText(channel);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.activity_photography_title);

        backButton = (ImageButton) findViewById(R.id.activity_photography_return);
        channelText = (TextView) findViewById(R.id.activity_photography_to_classification);

        switchButton = (ImageView) findViewById(R.id.activity_photography_tv_switch);
        viewPager = (ViewPager) findViewById(R.id.activity_photography_viewpager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.activity_photography_tabstrip);

        viewModeStore = new ListViewPrefs(this);

        // The pager opens on page 0, so the initial icon reflects page 0's stored mode.
        updateSwitchIcon(viewModeStore.getMode(0));

        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        channelText.setOnClickListener(this);
    }

    /**
     * Index 0 is hot and 1 is new. This must match titles and the indices used by
     * applyChannelResult and updateFragmentMode.
     */
    private void initFragments() {
        fragmentList = new ArrayList<Fragment>();
        hotFragment = GraphyFrament.newInstance("hot", 0);
        newFragment = GraphyFrament.newInstance("new", 1);
        fragmentList.add(0, hotFragment);
        fragmentList.add(1, newFragment);
        String[] titles = new String[] { "热门", "最新" };
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), titles, fragmentList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        tabStrip.setViewPager(viewPager);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_photography_return:
                finish();
                overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
                break;
            case R.id.activity_photography_to_classification:
                startActivityForResult(new Intent(PhotographyActivity.this, ClassificationActivity.class), requestCode);
                overridePendingTransition(R.anim.pop_bottom_in, 0);
                break;
            case R.id.activity_photography_tv_switch:
                // Acts on whichever page onPageSelected last recorded.
                refreshPageMode(currentPage);
                break;
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override public void onPageSelected(int position) {
            PhotographyActivity.this.currentPage = position;
            // Modes are stored per page, so each tab keeps its own list/grid choice when swiped
            // back to.
            String mode = PhotographyActivity.this.viewModeStore.getMode(currentPage);
            updateSwitchIcon(mode);
        }

        @Override public void onPageScrollStateChanged(int state) {

        }

    }

    private void updateFragmentMode(int pageIndex, String mode) {
        switch (pageIndex) {
            case 0:
                hotFragment.setLayoutMode(mode);
                updateSwitchIcon(mode);
                break;
            case 1:
                newFragment.setLayoutMode(mode);
                updateSwitchIcon(mode);
                break;
        }
    }

    /**
     * Toggles the stored mode only for pages 0 and 1, then reads it back and applies it. Any other
     * index toggles nothing, and updateFragmentMode ignores it.
     */
    private void refreshPageMode(int currentPage) {
        switch (currentPage) {
            case 0:
                viewModeStore.toggleMode(currentPage);
                break;
            case 1:
                viewModeStore.toggleMode(currentPage);
                break;
        }
        updateFragmentMode(currentPage, viewModeStore.getMode(currentPage));
    }

    private void updateSwitchIcon(String mode) {
        // mode must be non-null; any value other than "list" shows the grid icon.
        if (mode.equals("list")) {
            switchButton.setBackgroundResource(R.drawable.photography_list);
        } else {
            switchButton.setBackgroundResource(R.drawable.photography_grid);
        }
    }
}
