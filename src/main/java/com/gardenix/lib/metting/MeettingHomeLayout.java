/*
 * Shows one tab of meeting listings: a pull-to-refresh ListView whose header holds an auto-turning
 * image banner, with a StatusTips overlay for the loading, empty and failure states. loadData and
 * loadMore send paged requests through RequestUtils with the shared responseListener. Its
 * callbacks lead into setInfo, which fills the banner, stores the filter, and replaces or appends
 * to the items list that MeetingListAdapter reads. offset is the shared paging cursor: loadData
 * resets it, loadMore advances it, and setInfo reads it to choose between replacing and appending.
 * The owning page forwards onStart, onStop and onClose so that banner turning stops and the
 * listener is removed.
 */
package com.gardenix.lib.metting;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gardenix.lib.ctrls.CBPageAdapter;
import com.gardenix.lib.ctrls.ConvenientBanner;
import com.gardenix.lib.ctrls.PullToRefreshLayout;
import com.gardenix.lib.ctrls.StatusTips;
import com.gardenix.lib.request.OnResponseListener;
import com.gardenix.lib.request.RequestContoller;
import com.gardenix.lib.request.RequestUtils;
import com.gardenix.lib.request.bean.Banner;
import com.gardenix.lib.request.bean.Filter;
import com.gardenix.lib.request.bean.MeettingHomeData;
import com.gardenix.lib.request.bean.MettingInfoData;
import com.gardenix.lib.utils.Utils;
import com.gardenix.lib.utils.dn.DnImg;
import com.gardenix.lib.xiake.Main;
import com.gardenix.lib.xiake.lib.R;

import java.util.ArrayList;

public class MeettingHomeLayout extends RelativeLayout {
    private ListView listView;
    private PullToRefreshLayout refreshLayout;
    private StatusTips statusTips;

    private MeetingListAdapter adapter;

    /**
     * Last response passed to setInfo, including a null one after a failure; null means nothing
     * has been shown yet, and that decides whether cache data, failures and the loading tip are
     * displayed.
     */
    private MeettingHomeData data;

    /**
     * Start index of the page most recently requested, moving in steps of pageSize; 0 means a
     * fresh load that replaces the list, and larger values append to it.
     */
    private int offset;
    private int pageSize = 20;

    /**
     * Tab type sent with each request; refresh and retry reuse the value from the last loadData
     * call.
     */
    private String type = "online";

    /**
     * Sent with every request; setClassifyAndStatus only changes it, so the new value takes effect
     * on the next request.
     */
    private String classify;

    private String status;

    private ConvenientBanner<Banner> banner;

    /**
     * Bottom padding the refresh layout had on creation, restored whenever the last list row is
     * not showing.
     */
    private int bottomPadding = 0;

    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    private boolean headerVisible;

    /**
     * Backing list for MeetingListAdapter; a first page replaces its contents and later pages are
     * appended.
     */
    private ArrayList<MettingInfoData> items = new ArrayList<MettingInfoData>();
    /**
     * Adapter position of the first visible row at the last scroll callback; together with
     * lastChildTop it gives the scroll direction.
     */
    private int lastFirstVisible;
    /**
     * Filter options taken from the most recent first-page response and handed out through
     * getFilter.
     */
    private Filter filter;
    /**
     * True when the latest detected scroll moved down through the list; onScroll updates it.
     */
    private boolean scrollDown;

    /**
     * Pulling down reloads the current type from the first page, pulling up fetches the next page,
     * and the list is redrawn once the sliding ends.
     */
    private PullToRefreshLayout.OnRefreshListener refreshListener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onLoadMore() {
            loadMore();
        }

        @Override
        public void onRefresh() {
            loadData(type);
        }

        @Override
        public void onSlidingFinish() {
            adapter.notifyDataSetChanged();
        }
    };

    private DnImg imageLoader;

    public MeettingHomeLayout(Context context, DnImg imageLoader) {
        super(context);
        this.imageLoader = imageLoader;
        initView(context);
    }

    /**
     * Builds the view tree in order: the refresh layout filling this view, the list inside it, a
     * header holding the banner, then the scroll and adapter wiring, and last the StatusTips
     * overlay, which starts in its loading state.
     */
    private void initView(Context context) {
        refreshLayout = new PullToRefreshLayout(getContext());
        refreshLayout.setRefreshMode(2);
        refreshLayout.setOnRefreshListener(refreshListener);
        FrameLayout.LayoutParams dataViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
        addView(refreshLayout, dataViewParams);

        // Read before onScroll starts changing the padding, so it stays the base value to go back
        // to.
        bottomPadding = refreshLayout.getPaddingBottom();

        LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listView = new ListView(getContext()) {

            private float downX;
            private float downY;
            private boolean intercepting;

            // Horizontal drags are left to the banner instead of scrolling the list
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                boolean intercept = false;
                float x = ev.getX();
                float y = ev.getY();
                // The down event is also handed straight to the first visible child (the header
                // when the list is at the top), so the banner sees the start of a gesture the list
                // may later decline.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = x;
                    downY = y;
                    getChildAt(0).dispatchTouchEvent(ev);
                } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                    // A move counts as horizontal when its horizontal distance exceeds 1.2 times
                    // the vertical one: dx 30 and dy 20 gives 30 > 24, so the list declines to
                    // intercept, while dx 20 and dy 20 gives 20 > 24 false and the normal list
                    // check decides. Once a gesture is horizontal it stays so until ACTION_UP
                    // clears the flag.
                    if (intercepting || Math.abs(x - downX) > Math.abs(y - downY) * 1.2) {
                        intercepting = true;
                        return intercept;
                    }
                } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                    intercepting = false;
                }
                intercept = super.onInterceptTouchEvent(ev);
                return intercept;
            }
        };
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setFadingEdgeLength(0);
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(new ColorDrawable(0));
        refreshLayout.addView(listView, listParams);

        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(LinearLayout.VERTICAL);
        listView.addHeaderView(header);

        // Banner size and the gap below it go through Utils.getRealPixel2, the same scaling used
        // for the other sizes in this file.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(Utils.getRealPixel2(720), Utils.getRealPixel2(306));
        headerParams.bottomMargin = Utils.getRealPixel2(20);

        banner = new ConvenientBanner<Banner>(getContext());
        banner.setPointViewVisible(true);
        banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        banner.setPointClickable(true);
        header.addView(banner, headerParams);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row is on screen when first visible plus visible count equals the
                // total, e.g. 15 + 8 = 23; the bottom padding then grows by 97 scaled pixels, and
                // otherwise it returns to the base value.
                if (totalItemCount == firstVisibleItem + visibleItemCount) {
                    refreshLayout.setPadding(0, 0, 0, Utils.getRealPixel2(97) + bottomPadding);
                } else {
                    refreshLayout.setPadding(0, 0, 0, bottomPadding);
                }
                if (listView.getChildCount() > 0) {
                    View itemView = listView.getChildAt(0);
                    // Direction is only tracked while the first child is offset from the top edge;
                    // a top of exactly 0 is skipped.
                    if (itemView != null && itemView.getTop() != 0) {
                        boolean down;
                        int[] location = new int[2];
                        itemView.getLocationOnScreen(location);
                        // When a different row is first, direction follows the change of index;
                        // otherwise it follows the first child's on-screen y, where a smaller y
                        // means scrolling down the list. An unchanged y returns without updating
                        // anything.
                        if (firstVisibleItem != lastFirstVisible) {
                            down = firstVisibleItem > lastFirstVisible;
                            lastFirstVisible = firstVisibleItem;
                            lastChildTop = location[1];
                        } else {
                            if (lastChildTop > location[1]) {
                                down = true;
                            } else if (lastChildTop < location[1]) {
                                down = false;
                            } else {
                                return;
                            }
                            lastChildTop = location[1];
                        }
                        if (scrollDown != down) {
                            scrollDown = down;
                        }
                    }
                }
            }
        });

        adapter = new MeetingListAdapter();
        listView.setAdapter(adapter);

        LayoutParams tipsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipsParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        statusTips = new StatusTips(getContext());
        statusTips.setVisibility(View.GONE);
        addView(statusTips, tipsParams);
        // Retry restarts from the first page of the current type, the same as pull-to-refresh.
        statusTips.setOnRetryListener(new StatusTips.OnRetryListener() {
            @Override
            public void onRetry() {
                loadData(type);
            }
        });
        statusTips.setOnVisibleChangeListener(new StatusTips.OnVisibleChangeListener() {
            @Override
            public void onVisibleChanged(boolean visible) {
                // The list is hidden while a tip is visible, so the two never show together.
                listView.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        });
        // Loading stays until the first cache or network response arrives.
        statusTips.showLoading();
    }

    private void animateHeader(boolean show) {
        headerVisible = show;
        if (show) {
            showAnimator.start();
        } else {
            hideAnimator.start();
        }
    }

    /**
     * Applies one response and always ends the refresh animation first. Null data shows the
     * failure tip. Banner and filter change only on a first page. An empty later page turns off
     * pull-up and shows a no-more-content toast, while any empty first page ends on the no-content
     * tip.
     */
    private void setInfo(MeettingHomeData data) {
        this.data = data;
        refreshLayout.onRefreshFinish();
        if (data != null) {
            statusTips.hide();
            if (offset == 0) {
                // No banners hides the banner, one banner stays still with its dots hidden, and
                // two or more turn every 3000 ms with dots shown.
                if (data.banner != null && data.banner.size() > 0) {
                    banner.setVisibility(VISIBLE);
                    banner.setPages(holderCreator, data.banner);
                    banner.notifyDataSetChanged();

                    if (data.banner.size() > 1) {
                        banner.startTurning(3000);
                        banner.setPointViewVisible(true);
                    } else {
                        banner.stopTurning();
                        banner.setPointViewVisible(false);
                    }
                } else {
                    banner.stopTurning();
                    banner.setVisibility(GONE);
                }
                filter = data.filter;
            }
            if (data.list != null) {
                if (offset > 0) {
                    if (data.list.size() > 0) {
                        items.addAll(data.list);
                    } else {
                        refreshLayout.setBottomEnable(false);
                        Toast.makeText(getContext(), "没有更多内容了", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (data.list.size() > 0) {
                        items.clear();
                        items.addAll(data.list);
                    } else if (items.size() == 0) {
                        statusTips.showNoContent("暂无内容");
                    } else if (data.list.size() == 0) {
                        items.clear();
                        banner.setVisibility(GONE);
                        statusTips.showNoContent("暂无内容");
                    }
                }
                adapter.notifyDataSetChanged();
                // Only a first page scrolls back to the top; appended pages keep the current
                // scroll position.
                if (offset == 0) {
                    listView.setSelection(0);
                }
            }
        } else {
            statusTips.showAccessFail();
        }
    }

    /**
     * True while either header animator is running; false whenever hideAnimator is null.
     */
    public boolean doAnim() {
        return hideAnimator != null && (showAnimator.isRunning() || hideAnimator.isRunning()) ? true : false;
    }

    /**
     * Null until a first-page response has carried a filter.
     */
    public Filter getFilter() {
        return filter;
    }

    class MeetingListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareMeetingItem view;
            // A recycled row is cast back to ShareMeetingItem, which holds because this adapter
            // only ever creates that view type.
            if (convertView != null) {
                view = (ShareMeetingItem) convertView;
            } else {
                view = new ShareMeetingItem(getContext(), imageLoader);
            }
            view.setItemInfo(items.get(position));
            return view;
        }
    }

    /**
     * Restarts paging at offset 0 and turns pull-up back on, since an empty later page may have
     * turned it off.
     */
    public void loadData(String type) {
        offset = 0;
        this.type = type;
        refreshLayout.setBottomEnable(true);
        RequestUtils.getMettingHomeList(offset, pageSize, type, classify, status, responseListener);
    }

    /**
     * Advances the cursor before sending, e.g. 0 to 20 to 40 with pageSize 20; handleResponse
     * steps it back if that page fails.
     */
    public void loadMore() {
        offset = offset + pageSize;
        RequestUtils.getMettingHomeList(offset, pageSize, type, classify, status, responseListener);
    }

    /**
     * Serves both load paths; the untyped callbacks cast into setCacheData and handleResponse.
     */
    private OnResponseListener<MeettingHomeData> responseListener = new OnResponseListener() {

        public void setCacheData(MeettingHomeData data) {
            // Cached data is shown only while nothing has been displayed, so it never overwrites a
            // live response.
            if (MeettingHomeLayout.this.data == null && data != null) {
                setInfo(data);
            }
        }

        public void handleResponse(MeettingHomeData data, String url, int flag) {
            statusTips.hide();
            // A failed page request gives its offset back, so the next pull-up asks for it again.
            if (data == null && offset > 0) {
                offset = offset - pageSize;
            }
            // A null response is applied only while nothing is shown, which brings up the failure
            // tip; otherwise the old content stays and only the refresh indicator is finished.
            if (data != null || MeettingHomeLayout.this.data == null) {
                setInfo(data);
            } else {
                refreshLayout.onRefreshFinish();
            }
        }

        @Override
        public void onCacheCallback(Object data) {
            setCacheData((MeettingHomeData) data);

        }

        @Override
        public void onRequestStateChange(RequestContoller.RequestState state) {
            // The loading tip only appears before the first data; later requests rely on the pull
            // indicator instead.
            if (MeettingHomeLayout.this.data == null) {
                if (state != RequestContoller.RequestState.FINISH) {
                    statusTips.showLoading();
                }
            }
        }

        @Override
        public void onResponse(Object data, String resultStatus, int versionCode) {
            handleResponse((MeettingHomeData) data, resultStatus, versionCode);
        }
    };

    public void setClassifyAndStatus(String classify, String status) {
        this.classify = classify;
        this.status = status;
    }

    public void showLoading() {
        statusTips.showLoading();
    }

    public void onStop(){
        //暂停轮播
        if (banner != null){
            banner.stopTurning();
        }
    }

    /**
     * Resumes turning by the same rule as setInfo, using the banner list of the last stored
     * response: more than one banner turns every 3000 ms, and a single one stays still.
     */
    public void onStart(){
        if (banner != null && data != null && data.banner != null){
            if (data.banner.size() > 1) {
                banner.startTurning(3000);
                banner.setPointViewVisible(true);
            } else {
                banner.stopTurning();
                banner.setPointViewVisible(false);
            }
        }
    }

    /**
     * Stops the banner and detaches the listener so later request callbacks no longer reach this
     * layout.
     */
    public void onClose(){
        banner.stopTurning();
        RequestUtils.removeOnResponseListener(responseListener);
    }

    /**
     * A fresh BannerHolder for each banner page.
     */
    private CBPageAdapter.CBViewHolderCreator<CBPageAdapter.Holder> holderCreator = new CBPageAdapter.CBViewHolderCreator() {
        @Override
        public Object createHolder() {
            return new BannerHolder();
        }
    };

    /**
     * Renders one banner page; createView has to run before bindBanner, which draws into the image
     * view that createView makes.
     */
    class BannerHolder implements CBPageAdapter.Holder {

        private ImageView imageView;

        private Banner banner;

        @Override
        public void UpdateUI(Context context, int position, Object data) {
            bindBanner(context, position, (Banner) data);
        }

        public void bindBanner(Context context, int position, Banner data) {
            banner = data;
            // The placeholder goes back first so a reused page does not keep showing its previous
            // image while the new one loads.
            imageView.setImageResource(R.drawable.dw_default_image_bg);

            imageLoader.dnImg(banner.image, Utils.getRealPixel2(720), new DnImg.OnDnImgListener() {

                @Override
                public void onProgress(String url, int progress, int total) {
                }

                @Override
                public void onFinish(String url, String localPath, Bitmap bitmap) {
                    // The bitmap is applied only if its URL still matches this holder's current
                    // banner, so a late download for a banner bound earlier is dropped.
                    if (bitmap != null && BannerHolder.this.banner != null && BannerHolder.this.banner.image != null
                            && url != null && url.equals(BannerHolder.this.banner.image)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });

        }

        @Override
        public View createView(Context context) {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.dw_default_image_bg);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click opens the link of whichever banner was bound last.
                    if (banner != null) {
                        Main.getInstance().openLink(banner.url);
                    }
                }
            });
            return imageView;
        }

    }

    /**
     * Screen y of the first list child at the last scroll callback that compared positions.
     */
    private int lastChildTop = 0;

}
