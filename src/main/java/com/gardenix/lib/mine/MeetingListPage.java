/*
 * Shows a pull-to-refresh, paged list of share meetings in one of three modes, chosen by
 * setOrderPageType or setParams: meetings joined, meetings owned, or meetings managed. Paging
 * state is loadedCount, the offset of the next request, plus pageSize. loadData sends the request
 * for the current mode, and meetingListListener appends results, turns load-more off on a short
 * page and switches StatusTips between loading, empty and failure states. Pulling down calls
 * refreshData, which resets the offset; pulling up calls loadData. MeetingAdapter draws
 * meetingList with ShareMeetingItem rows that share one DnImg loader.
 */
package com.gardenix.lib.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenix.lib.ctrls.ListView;
import com.gardenix.lib.ctrls.PullToRefreshLayout;
import com.gardenix.lib.ctrls.StatusTips;
import android.widget.Toast;
import com.gardenix.lib.ctrls.TopBar;
import com.gardenix.lib.framework.BasePage;
import com.gardenix.lib.metting.ShareMeetingItem;
import com.gardenix.lib.request.DataResult;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.Common;
import com.gardenix.lib.request.bean.MeetingListInfo;
import com.gardenix.lib.request.bean.MettingInfoData;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.Configure;
import com.gardenix.lib.xiake.lib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeetingListPage extends BasePage {
    /**
     * Mode values for pageType; while pageType stays 0, loadData sends nothing.
     */
    public final static int PAGE_JOIN_MEETING = 1;
    public final static int PAGE_MY_MEETING = 2;
    public final static int PAGE_MANAGE_MEETING = 3;

    private TextView titleView;
    private ImageView backButton;

    private MeetingAdapter adapter;
    private StatusTips statusTips;

    private int pageType = 0;
    /**
     * Serves both as the request offset and as the number of items received. Resetting it to 0
     * marks the next response as a full reload.
     */
    private int loadedCount = 0;
    /**
     * It can grow in refreshData and is never reduced afterwards.
     */
    private int pageSize = 20;

    /**
     * Backing data for the adapter. It is cleared only when a response arrives while loadedCount
     * is 0.
     */
    private List<MettingInfoData> meetingList = new ArrayList<MettingInfoData>();
    private DnImg imageLoader = new DnImg();

    private ListView listView;
    private PullToRefreshLayout refreshLayout;

    private OnResponseListener<MeetingListInfo> meetingListListener = new OnResponseListener<MeetingListInfo>() {
        @Override
        public void onCacheCallback(MeetingListInfo data) {
            handleCache(data);
        }

        @Override
        public void onResponse(MeetingListInfo data, String msg, int tag) {
            handleResponse(data, msg, tag);
        }

        void handleCache(MeetingListInfo data) {}

        // Each reply hides the tips and shows the list with load-more re-enabled. The branches
        // below then turn load-more off or swap the list for an empty or failure view.
        void handleResponse(MeetingListInfo data, String msg, int tag) {
            statusTips.hide();
            refreshLayout.setBottomEnable(true);
            refreshLayout.setVisibility(View.VISIBLE);
            // Null data leaves the current list untouched, and the failure view appears only when
            // nothing is loaded.
            if(data != null) {
                if(data.list != null && data.list.size() != 0) {
                    // Old items are cleared only once a non-empty first page has arrived, so a
                    // failed refresh keeps the previous list on screen.
                    if(loadedCount == 0) {
                        meetingList.clear();
                        refreshLayout.setBottomEnable(true);
                    }
                    meetingList.addAll(data.list);
                    loadedCount += data.list.size();

                    // A page shorter than requested ends paging; for example, 12 items with
                    // pageSize 20 turns load-more off.
                    if(data.list.size() < pageSize) {
                        refreshLayout.setBottomEnable(false);
                    }
                } else {
                    // An empty page after earlier pages toasts that all items are loaded. An empty
                    // first page hides the list and shows the no-content view.
                    refreshLayout.setBottomEnable(false);
                    if(loadedCount != 0) {
                        Toast.makeText(getContext(), "已全部加载", 0).show();
                    } else {
                        meetingList.clear();
                        refreshLayout.setVisibility(GONE);
                        statusTips.showNoContent("暂无内容");
                    }
                }

            } else if(meetingList.size() == 0)
                statusTips.showAccessFail();
            // Runs on every path, including null data, so the refresh or load-more gesture is
            // always finished.
            refreshLayout.onRefreshFinish();
        }

        @Override
        public void onRequestStateChange(RequestContoller.RequestState state) {
            // The loading view appears only when the list is empty; a refresh over existing items
            // shows no tips.
            if(state != RequestContoller.RequestState.FINISH && meetingList.size() == 0) {
                statusTips.showLoading();
            }
        }
    };

    /**
     * onClose unregisters it. A successful reply toasts the message, goes back and reloads the
     * list.
     */
    private OnResponseListener<Common> actionListener = new OnResponseListener<Common>() {
        @Override
        public void onCacheCallback(Common data) {
            handleCache(data);
        }

        @Override
        public void onResponse(Common data, String msg, int tag) {
            handleResponse(data, msg, tag);
        }

        @Override
        public void onRequestStateChange(RequestContoller.RequestState state) {}

        void handleCache(Common data) {

        }

        void handleResponse(Common data, String msg, int tag) {
            if(data != null) {
                Toast.makeText(getContext(), data.message, 0).show();
                if(DataResult.isSuccess(data.result)) {
                    ((Activity)getContext()).onBackPressed();
                    refreshData();
                }
            }
        }
    };

    /**
     * Pulling down reloads from offset 0, and pulling up fetches the next page at loadedCount.
     */
    private PullToRefreshLayout.OnRefreshListener refreshListener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData();
        }

        @Override
        public void onLoadMore() {
            loadData();
        }

        @Override
        public void onSlidingFinish() {
            // The adapter is notified here, so data appended by handleResponse shows up once the
            // sliding finishes.
            adapter.notifyDataSetChanged();
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                ((Activity) getContext()).onBackPressed();
            }
        }
    };

    public MeetingListPage(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setBackgroundColor(0xfff7f7f9);

        LayoutParams lp;

        // The top bar is sized from the same integer resource as on other pages and given a
        // generated id for the BELOW rule.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) Utils.getRealPixel2(getContext().getResources().getInteger(R.integer.dw_topbar_height)));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        TopBar titleBar = new TopBar(getContext());
        titleBar.setId(Utils.generateViewId());
        addView(titleBar, lp);

        {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);
            // Left empty here; setOrderPageType fills in the mode's title.
            titleView = new TextView(getContext());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.dw_page_title_text_size));
            titleView.setTextColor(getResources().getColor(R.color.dw_page_title_color));
            titleBar.addView(titleView, lp);

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            backButton = new ImageView(getContext());
            backButton.setOnClickListener(clickListener);
            backButton.setBackground(Utils.newSelector(getContext(), R.drawable.dw_framework_back_btn_normal, R.drawable.dw_framework_back_btn_press));
            titleBar.addView(backButton, lp);
        }

        adapter = new MeetingAdapter();

        // Fills the space below the top bar and hosts the list.
        refreshLayout = new PullToRefreshLayout(getContext());
        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp1.addRule(BELOW,titleBar.getId());
        addView(refreshLayout, lp1);

        listView = new ListView(getContext());
        // No fading edge, no divider height and a transparent selector, so rows are drawn without
        // the platform's press highlight.
        listView.setFadingEdgeLength(0);
        listView.setDividerHeight((int) Utils.getRealPixel2(0));
        listView.setCacheColorHint(0);
        listView.setScrollBarColor(0);
        GradientDrawable selector = new GradientDrawable();
        listView.setSelector(selector);
        selector.setColor(0x00000000);
        android.widget.RelativeLayout.LayoutParams lp3 = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        refreshLayout.addView(listView,lp3);
        refreshLayout.setRefreshMode(2);
        // A transparent footer 50 units tall that leaves space after the last row.
        android.widget.RelativeLayout footerView = new android.widget.RelativeLayout(getContext());
        View padding = new View(getContext());
        padding.setBackgroundColor(0x00000000);
        footerView.addView(padding, new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, (int) Utils.getRealPixel2(50)));
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);

        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        // Centred over the page and hidden until a load state needs it.
        statusTips=new StatusTips(getContext());
        statusTips.setVisibility(GONE);
        statusTips.setOnRetryListener(new StatusTips.OnRetryListener() {
            @Override
            public void onRetry() {
                // A retry continues from the current loadedCount, which is 0 unless items were
                // already loaded.
                loadData();
            }
        });
        statusTips.setOnVisibleChangeListener(new StatusTips.OnVisibleChangeListener() {
            @Override
            public void onVisibleChanged(boolean isVisible) {
                // When the tips appear and there are no items, the list is hidden, and it comes
                // back when the tips hide.
                if (meetingList == null || meetingList.size() == 0) {
                    refreshLayout.setVisibility(isVisible ? GONE : VISIBLE);
                }
            }
        });
        addView(statusTips, lp);

        adapter.notifyDataSetChanged();
        refreshLayout.setOnRefreshListener(refreshListener);
    }


    /**
     * The page size is raised to cover everything already shown, so one request refetches it all.
     * For example, 45 loaded with pageSize 20 gives pageSize 45 and offset 0, and later load-more
     * requests then ask for 45.
     */
    private void refreshData() {
        pageSize = loadedCount > pageSize ? loadedCount : pageSize;
        loadedCount = 0;
        loadData();
    }

    /**
     * Picks the request for pageType at offset loadedCount and size pageSize; with no mode set,
     * nothing is sent.
     */
    public void loadData() {
        //我参加的分享会列表
        if(pageType == PAGE_JOIN_MEETING) {
            // The join-list request also takes an extra string argument, passed empty here.
            RequestUtils.getJoinMeetingList(Configure.getLoginUid(), loadedCount, pageSize, "", meetingListListener);
        } else if(pageType == PAGE_MY_MEETING) {
            //我的分享会列表
            RequestUtils.getMeetingList(Configure.getLoginUid(), loadedCount, pageSize, meetingListListener);
        } else if(pageType == PAGE_MANAGE_MEETING) {
            //我是管理员的分享会列表
            RequestUtils.getManageMeetingList(loadedCount, pageSize, meetingListListener);
        }
    }

    @Override
    public void onClose() {
        RequestUtils.removeOnResponseListener(meetingListListener);
        RequestUtils.removeOnResponseListener(actionListener);
        imageLoader.stopAll();
        super.onClose();
    }

    /**
     * Must run after the constructor, because titleView is set here. Each call loads immediately
     * at the current loadedCount.
     */
    public void setOrderPageType(int type) {
        pageType = type;
        if(pageType == PAGE_JOIN_MEETING) {
            titleView.setText("我参加的分享会");
        } else if(pageType == PAGE_MY_MEETING) {
            titleView.setText("我的分享会");
        } else if(pageType == PAGE_MANAGE_MEETING) {
            titleView.setText("我是管理员");
        }

        loadData();
    }

    @Override
    public void setParams(HashMap<String, String> params) {
        super.setParams(params);

        // Only two fixed pid values are recognised, selecting the joined or owned mode. Any other
        // or missing pid leaves the mode unset and loads nothing, and the manage mode cannot be
        // chosen this way.
        String pid = params.get("pid");
        if(pid != null) {
            if(pid.equals(Integer.toString(1330013))) {
                setOrderPageType(PAGE_JOIN_MEETING);
            } else if(pid.equals(Integer.toString(1330014))) {
                setOrderPageType(PAGE_MY_MEETING);
            }
        }
    }

    /**
     * The count and items come straight from meetingList, and each item id is its position.
     */
    private class MeetingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return meetingList.size();
        }

        @Override
        public Object getItem(int position) {
            return meetingList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. New rows share the page's imageLoader, so onClose stops
            // every row's downloads.
            if (convertView == null) {
                convertView = new ShareMeetingItem(getContext(), imageLoader);
            }

            // Only ShareMeetingItem views are filled with meeting data.
            if (convertView instanceof ShareMeetingItem) {
                ((ShareMeetingItem) convertView).setItemInfo(meetingList.get(position));
            }

            return convertView;
        }
    }
}
