/*
 * Shows a three-tab photo plaza. Positions 0 and 1 are PhotoPlazaFragment pages and position 2 is
 * a PlazaAlbumFragment page. The right title button opens ClassificationActivity for a result
 * under request code 3002. On RESULT_OK, onActivityResult pushes the returned "channel" keyword
 * into both plaza pages and shows it on the button. Album fragment callbacks open either an album
 * detail screen or the owner's profile. A page listener hides the right button on the album tab.
 */
package cn.garmevio.photo.ui.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.discover.AlbumBean;
import cn.garmevio.photo.ui.route.UserProfileNavigator;
import cn.garmevio.photo.ui.base.BaseFragment;
import cn.garmevio.photo.ui.base.BaseFragmentActivity;
import cn.garmevio.photo.ui.collect.activity.PlazaAlbumDetailActivity;
import cn.garmevio.photo.ui.discover.fragment.PhotoPlazaFragment;
import cn.garmevio.photo.ui.discover.fragment.PlazaAlbumFragment;
import cn.garmevio.photo.ui.discover.view.PagerSlidingTabStrip;
import cn.garmevio.photo.util.EventLogger;

/**
 * 摄影广场
 */

public class PhotoPlazaActivity extends BaseFragmentActivity implements View.OnClickListener, PlazaAlbumFragment.OnAlbumSelectListener {
    /**
     * Label for the onActivityResult log line.
     */
    public final String tag = getClass().getSimpleName();
    private TextView titleView;
    private TextView rightButton;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private PlazaPagerAdapter pagerAdapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_plaza);
        initView();
    }

    @Override public void onResume() {
        setPageName("discover_plaza");
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        // 顶部导航栏
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(R.string.photo_plaza);
        findViewById(R.id.left_btn).setOnClickListener(this);
        rightButton = (TextView) findViewById(R.id.right_btn);
        rightButton.setText(R.string.channel);
        rightButton.setOnClickListener(this);

        // 滑动Tab栏
        pagerAdapter = new PlazaPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tabstrip);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * 对点击事件进行处理
     *
     * @param v 被点击的View
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finishWithAnimation();
                break;
            case R.id.right_btn:
                // 3002 must match the case in onActivityResult, or the chosen channel is never
                // applied.
                startActivityForResult(new Intent(PhotoPlazaActivity.this, ClassificationActivity.class), 3002);
                overridePendingTransition(R.anim.pop_bottom_in, 0);
                break;
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
    }

    @Override public void onAlbumClicked(AlbumBean albumBean) {
        // Passes the album's fields to the detail screen as extras; the keys here are the contract
        // with whatever reads them.
        Intent intent = new Intent(PhotoPlazaActivity.this, PlazaAlbumDetailActivity.class);
        intent.putExtra("topic_id", albumBean.getTopicId());
        intent.putExtra("member_id", albumBean.getUserId());
        intent.putExtra("title", albumBean.getTitle());
        intent.putExtra("cover", albumBean.getUrl());
        intent.putExtra("avatar", albumBean.getAvatar());
        intent.putExtra("nickname", albumBean.getNickname());
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override public void onAlbumChosen(AlbumBean albumBean) {
        // Opens the profile of the album's user id rather than the album itself.
        UserProfileNavigator.openProfile(this, albumBean.getUserId());
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs every result, including request codes this screen does not handle.
        EventLogger.logWarning(tag, "onActivityResult:" + requestCode);
        switch (requestCode) {
            case 3002:
                if (resultCode == RESULT_OK) {
                    // Both branches give the same keyword to both plaza pages; only the lookup
                    // order differs. On the album tab (2) the result is ignored, and the button
                    // that starts the request is hidden there.
                    int cur = viewPager.getCurrentItem();
                    if (cur == 0) {
                        String kw = data.getStringExtra("channel");
                        // instantiateItem looks up the fragment the pager already holds for that
                        // page, so this reaches the displayed instance.
                        PhotoPlazaFragment f1 = findPlazaFragment(cur);
                        if (null != f1) {
                            f1.setKeyword(kw);
                        }
                        PhotoPlazaFragment f2 = findPlazaFragment(1);
                        if (null != f2) {
                            f2.setKeyword(kw);
                        }
                        // The button now shows the chosen channel instead of its default label.
                        rightButton.setText(kw);
                    } else if (cur == 1) {
                        String kw = data.getStringExtra("channel");
                        PhotoPlazaFragment f1 = findPlazaFragment(cur);
                        if (null != f1) {
                            f1.setKeyword(kw);
                        }
                        PhotoPlazaFragment f2 = findPlazaFragment(0);
                        if (null != f2) {
                            f2.setKeyword(kw);
                        }
                        rightButton.setText(kw);
                    }
                }
                break;
        }
    }

    /**
     * Only call this with 0 or 1: position 2 holds a PlazaAlbumFragment and the cast would throw.
     * finishUpdate commits any fragment transaction that instantiateItem began.
     */
    private PhotoPlazaFragment findPlazaFragment(int position) {
        Object item = pagerAdapter.instantiateItem(viewPager, position);
        pagerAdapter.finishUpdate(viewPager);
        return (PhotoPlazaFragment) item;
    }

    /**
     * ViewPager页码改变监听器
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override public void onPageSelected(int position) {
            // Position 2 is the album tab, where a channel filter does not apply.
            if (position == 2) {
                rightButton.setVisibility(View.INVISIBLE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
            }
        }

        @Override public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Keeps each page's fragment in a field so repeated getItem calls for a position return the
     * same instance. FragmentPagerAdapter calls getItem only when its FragmentManager does not
     * already hold that page's fragment.
     */
    public class PlazaPagerAdapter extends FragmentPagerAdapter {
        private PhotoPlazaFragment hotFragment;
        private PhotoPlazaFragment newFragment;
        private PlazaAlbumFragment albumFragment;

        public PlazaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override public Fragment getItem(int position) {
            // Stays null for any position other than 0, 1 or 2; getCount keeps the pager inside
            // that range.
            BaseFragment fragment = null;
            switch (position) {
                case 0://热门
                    if (null == hotFragment) {
                        hotFragment = PhotoPlazaFragment.newInstance(position);
                    }
                    fragment = hotFragment;
                    break;
                case 1://最新
                    if (null == newFragment) {
                        newFragment = PhotoPlazaFragment.newInstance(position);
                    }
                    fragment = newFragment;
                    break;
                case 2://专辑
                    if (null == albumFragment) {
                        albumFragment = new PlazaAlbumFragment();
                    }
                    fragment = albumFragment;
                    break;
            }
            return fragment;
        }

        @Override public int getCount() {
            // Must equal the number of cases in getItem and getPageTitle.
            return 3;
        }

        /**
         * Return the title of the item at <code>position</code>. This is used
         * as the text content of the pager title strip.
         *
         * @param position The position of the title requested
         * @return The title for the item at <code>position</code>
         */
        @Override public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case 0:
                    title = "热门";
                    break;
                case 1:
                    title = "最新";
                    break;
                case 2:
                    title = "专辑";
                    break;
                default:
                    // Any other position gets the same title as position 1.
                    title = "最新";
                    break;
            }
            return title;
        }

        /**
         * Return a unique identifier for the item at the given position.
         *
         * @param position Position within this adapter
         * @return Unique identifier for the item at position
         */
        @Override public long getItemId(int position) {
            // FragmentPagerAdapter tags each page's fragment with this id, so the id must stay
            // fixed for a page. Using the position works because the page set never changes.
            return position;
        }
    }
}
