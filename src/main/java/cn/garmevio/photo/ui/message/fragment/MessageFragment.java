package cn.garmevio.photo.ui.message.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.event.ClearNewMsgEvent;
import cn.garmevio.photo.ui.base.BaseFragment;
import cn.garmevio.photo.ui.discover.adapter.TabPagerAdapter;
import cn.garmevio.photo.ui.discover.view.PagerSlidingTabStrip;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.route.UserProfileNavigator;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 消息列表
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener{
    private TextView loginButton;
    private PagerSlidingTabStrip tabStrip;
    private ImageView mailIcon;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;
    private MessageNoticeFragment noticeFragment;
    private MessageLetterFragment letterFragment;
    private int currentPage = 0;
    private LinearLayout loginLayout;
    private LinearLayout notLoginLayout;

    private BadgeView noticeBadge;
    private BadgeView letterBadge;
    private int noticeCount;
    private int letterCount;

    // 需要在页面可见后跳转到的tab（-1 表示无待跳转）
    private int pendingPage = -1;
    public void selectPage(int page) {
        pendingPage = page;
    }

    public void refresh() {
        if (isViewsReady()) {
            updateLoginState(TokenStore.getInstance().isTokenValid());
        }
    }

    public void setNoticeCount(int counter) {
        noticeCount = counter;
    }

    public void setMessageCount(int counter) {
        letterCount = counter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventLogger.logWarning("MessageFragment","onCreateView");
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        applyPendingPage();
        setPageName("UserMessageFragment");
        super.onResume();
    }

    private void applyPendingPage() {
        if (viewPager != null && pendingPage >= 0) {
            viewPager.setCurrentItem(pendingPage);
            pendingPage = -1;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * 绑定界面控件
     */
    private void bindViews(View view) {
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.fragment_message_tabstrip);
        viewPager = (ViewPager) view.findViewById(R.id.fragment_message_viewpager);
        mailIcon = (ImageView)view.findViewById(R.id.message_mail);
        mailIcon.setOnClickListener(this);
        loginLayout = (LinearLayout)view.findViewById(R.id.message_login_layout);
        notLoginLayout = (LinearLayout)view.findViewById(R.id.message_not_login_layout);
        loginButton = (TextView)view.findViewById(R.id.poco_scanner_state_login);
        loginButton.setOnClickListener(this);

        TextView titleTV = (TextView)view.findViewById(R.id.title_tv);
        titleTV.setText(R.string.tabbar_message);
        initViewPager();
        initBadges();
        updateBadges();
        updateLoginState(TokenStore.getInstance().isTokenValid());
    }


    /**
     * 初始化ViewPager和子页面
     */
    private void initViewPager() {
        fragments = new ArrayList<Fragment>();
        noticeFragment = new MessageNoticeFragment();
        letterFragment = new MessageLetterFragment();
        fragments.add(noticeFragment);
        fragments.add(letterFragment);
        String[] tabTitles = new String[]{getString(R.string.message_notice)
                ,getString(R.string.message_letter)};
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        tabStrip.setViewPager(viewPager);
        // 应用待跳转的页卡（如果有）
        applyPendingPage();


    }

    private boolean isViewsReady() {
        return loginLayout != null && notLoginLayout != null;
    }

    private void updateLoginState(boolean tokenValid) {
        if (TokenStore.getInstance().isTokenValid()){
            loginLayout.setVisibility(View.VISIBLE);
            notLoginLayout.setVisibility(View.GONE);
        }else{
            notLoginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        }
    }

    private void initBadges() {
        View noticeTabLayout = tabStrip.getTabView(0);
        noticeBadge = new BadgeView(getContext());
        noticeBadge.setTargetView(noticeTabLayout);
        noticeBadge.setBackgroundResource(R.drawable.message_tag_icon);
        ViewGroup.LayoutParams params = noticeBadge.getLayoutParams();
        int size = ScreenUtils.dpToPx(getContext(),6.0F);
        params.width = size;
        params.height = size;
        noticeBadge.setLayoutParams(params);
        noticeBadge.setBadgeMargin(10);


        View letterTabLayout = tabStrip.getTabView(1);
        letterBadge = new BadgeView(getContext());
        letterBadge.setTargetView(letterTabLayout);
        letterBadge.setBackgroundResource(R.drawable.message_tag_icon);
        ViewGroup.LayoutParams par = letterBadge.getLayoutParams();
        par.width = size;
        par.height = size;
        letterBadge.setLayoutParams(par);
        letterBadge.setBadgeMargin(10);
    }

    public void updateBadges() {
        if (!isViewsReady()) return;
        if (noticeCount > 0){
            updateBadge(noticeCount, 0);
        }
        if (letterCount > 0){
            updateBadge(letterCount, 1);
        }
    }

    /**
     * 更新某个栏目的角标计数。
     * @param counter 新的计数
     * @param sort 栏目类型（0 通知，1 私信）
     */
    private void updateBadge(int counter, int sort) {
        if (sort == 0 && noticeBadge != null) {
            noticeBadge.setBadgeCount(counter);
        } else if (sort == 1 && letterBadge != null) {
            letterBadge.setBadgeCount(counter);
        }
    }

    /**
     * 清除指定栏目的角标并将对应计数归零。
     * @param sort 栏目类型（0 通知，1 私信）
     */
    private void clearBadge(int sort) {
        updateBadge(0, sort);
        if (sort == 0) {
            noticeCount = 0;
        } else if (sort == 1) {
            letterCount = 0;
        }
    }


    @Subscribe
    public void eventClearNewMsg(ClearNewMsgEvent event){
        if (event.getSort() == 0){
            clearBadge(0);
        }else if (1 == event.getSort()){
            clearBadge(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_mail:
                onMailClick();
                break;
            case R.id.poco_scanner_state_login:
                startLogin();
                break;
        }
    }

    private void startLogin() {
        TokenStore.startVisitorLogin(getContext());
    }


    private void onMailClick() {
        if (currentPage == 0) {
            noticeFragment.showOptionMenu();
        } else {
            letterFragment.showOptionMenu();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                int memberId = data.getIntExtra("member_id", 0);
                int curId = TokenStore.getInstance().getUserId();
                String nickname = data.getStringExtra("nickname");
                UserProfileNavigator.startChat(getContext(), memberId, curId, nickname);
                break;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            if (position == 0 && noticeCount > 0) {
                clearBadge(position);
                noticeFragment.refreshDelayed();
            } else if (position == 1 && letterCount > 0){
                clearBadge(position);
                letterFragment.refreshDelayed();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
