/*
 * Shows one competition: an info header, a prize list and two lists of entries, hot and new,
 * behind tabs, with pull-to-refresh, load-more and a flow for joining with photos. Two presenters
 * post their results to MessageHandler, which dispatches on what. The detail is read from cache
 * first, a cache miss starts a refresh that fetches it from the network, and each bound detail
 * replaces both entry lists. Load-more pages are appended to whichever list is shown. hotItems,
 * newItems, their has-more flags and showingHot are the state these paths share, and each refresh
 * completion reports the flag of the shown list; joining chains photo picking, blog sending and a
 * return to the main activity by request code.
 */
package cn.garmevio.photo.ui.discover.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.competition.detail.ActiveInfo;
import cn.garmevio.photo.data.model.competition.detail.CompActItem;
import cn.garmevio.photo.data.model.competition.detail.CompDetailSet;
import cn.garmevio.photo.data.model.competition.detail.PrizeListItem;
import cn.garmevio.photo.ui.blog.BlogDetailActivity;
import cn.garmevio.photo.ui.discover.adapter.CompetitionDetailAdapter;
import cn.garmevio.photo.ui.discover.feed.ActListPresenter;
import cn.garmevio.photo.ui.discover.feed.CompDetailPresenter;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.main.FragmentMainActivity;
import cn.garmevio.photo.ui.photo.pick.PickFolderActivity;
import cn.garmevio.photo.ui.send.SendBlogActivity;
import cn.garmevio.photo.ui.web.PocoWebActivity;
import cn.garmevio.photo.util.DensityUtils;
import cn.garmevio.photo.view.blur.BlurringView;
import cn.garmevio.photo.view.refreshlayout.EListView;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import com.baidu.mobstat.StatService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 比赛 详情
 */
public class CompetitionDetailFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener,
        RefreshListener,
        View.OnClickListener {


    /**
     * Read from the arguments written by newInstance; stays 0 if the fragment was built without
     * them.
     */
    private int activeId;

    private BlurringView blurView;
    /**
     * Created in the constructor, before any view exists, so both presenters can be handed it in
     * onCreateView.
     */
    private CompetitionDetailFragment.MessageHandler handler;
    private PtrWrapListView refreshView;
    private EListView listView;

    private RadioGroup stickyLayout;
    private RadioButton hotTab;
    private RadioButton newTab;

    private RelativeLayout takePhotoButton;

    /**
     * Null until bindDetail runs for the first detail message.
     */
    private CompDetailSet detailSet;

    private Context context;


    private CompetitionDetailAdapter adapter;

    private CompDetailPresenter activeLoader;
    private ActListPresenter listLoader;


    private CompetitionDetailFragment.TitleListener titleListener;

    /**
     * Chooses which list load-more extends and which has-more flag a refresh completion reports;
     * it starts true to match the adapter being built on hotItems.
     */
    private boolean showingHot = true;

    /**
     * Whether another page can be requested for each list; set from a page message's arg1 and
     * forced to false whenever that list is empty.
     */
    private boolean hotHasMore;
    private boolean newHasMore;
    /**
     * These list objects are never reassigned: replaceLists clears and refills them and pages are
     * appended to them, so the lists handed to the adapter stay the fragment's own.
     */
    private List<CompActItem> hotItems = new ArrayList<>();
    private List<CompActItem> newItems = new ArrayList<>();

    /**
     * 监听title的变化
     */
    public interface TitleListener {
        public void onTitleChanged(String title);
    }

    public void setTitleListener(CompetitionDetailFragment.TitleListener titleListener) {
        this.titleListener = titleListener;
    }


    /**
     * The handler keeps only a weak reference to this fragment, so queued messages don't hold the
     * fragment in memory.
     */
    public CompetitionDetailFragment() {
        super();
        handler = new CompetitionDetailFragment.MessageHandler(this);
    }

    /**
     * Reports newHasMore before the empty check, so clearing the flag here only shows in later
     * completions; updateHotLoadState checks first and reports after.
     */
    private void updateNewLoadState() {
        refreshView.onRefreshComplete(newHasMore);
        if (newItems.isEmpty()) {
            newHasMore = false;
        }
    }

    private void appendNewItems(Message msg) {
        // The presenter puts the page's items in obj and a more-pages flag in arg1: 1 means more,
        // and any other value ends the list.
        List<CompActItem> items = (List<CompActItem>) msg.obj;
        newItems.addAll(items);
        if (1 == msg.arg1) {
            newHasMore = true;
        } else {
            newHasMore = false;
        }
        // Items are kept even when the hot tab is showing, but the adapter only switches to them
        // here if the new tab is shown. Example: a page of 15 with arg1 1 arriving on the hot tab
        // grows newItems by 15 and sets newHasMore true, while the adapter stays on hotItems until
        // selectTab.
        if (!showingHot) {
            adapter.setActivities(newItems);
        }
        if (newItems.isEmpty()) {
            newHasMore = false;
        }
        refreshView.onRefreshComplete(newHasMore);
    }

    private void updateHotLoadState() {
        if (hotItems.isEmpty()) {
            hotHasMore = false;
        }
        refreshView.onRefreshComplete(hotHasMore);
    }

    private void appendHotItems(Message msg) {
        List<CompActItem> items = (List<CompActItem>) msg.obj;
        hotItems.addAll(items);
        if (1 == msg.arg1) {
            hotHasMore = true;
        } else {
            hotHasMore = false;
        }
        // Mirrors appendNewItems: the page is always kept, and the adapter is updated only while
        // the hot tab is shown.
        if (showingHot) {
            adapter.setActivities(hotItems);
        }
        if (hotItems.isEmpty()) {
            hotHasMore = false;
        }
        refreshView.onRefreshComplete(hotHasMore);
    }


    /**
     * Handles code 101 from either presenter. Refresh is completed with the shown tab's flag.
     */
    private void onLoadFailed() {
        if (newItems.isEmpty()) {
            newHasMore = false;
        }
        if (hotItems.isEmpty()) {
            hotHasMore = false;
        }

        refreshView.onRefreshComplete(showingHot ? hotHasMore : newHasMore);
        Toast.makeText(context, "加载失败，请检查网络！", Toast.LENGTH_SHORT).show();
    }

    private void onDetailLoaded(Message msg) {
        // Codes 100 and 102 both land here, so a cached detail and a network detail are bound the
        // same way.
        CompDetailSet activeDetailSet = (CompDetailSet) msg.obj;
        bindDetail(activeDetailSet);
        // bindDetail has just replaced both lists, so a list that came back empty can't offer more
        // pages.
        if (newItems.isEmpty()) {
            newHasMore = false;
        }
        if (hotItems.isEmpty()) {
            hotHasMore = false;
        }
        refreshView.onRefreshComplete(showingHot ? hotHasMore : newHasMore);
    }

    private void startRefresh() {
        refreshView.autoRefresh();
    }

    /**
     * @return A new instance of fragment CompetitionDetailFragment.
     */
    public static CompetitionDetailFragment newInstance(int activeId) {
        // The id travels in the arguments bundle under arg_activeId, which onCreate reads back.
        CompetitionDetailFragment fragment = new CompetitionDetailFragment();
        Bundle args = new Bundle();
        args.putInt("arg_activeId", activeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            activeId = getArguments().getInt("arg_activeId");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for toasts, intents and dimension conversion, and cast to Activity for transition
        // animations, so the host must be an Activity.
        this.context = context;

    }

    @Override
    public void onStop() {
        super.onStop();
        // Requests from both presenters are cancelled when the fragment stops; either presenter
        // may still be null if no view was ever created.
        if (listLoader != null) {
            listLoader.cancelRequests();
        }
        if (activeLoader != null) {
            activeLoader.cancelRequests();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops messages still queued on the handler, so none reach a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_competition_detail, container, false);

        refreshView = (PtrWrapListView) view.findViewById(R.id.competition_detail_refreshView);
        refreshView.setLoadingMoreEnabled(true);
        refreshView.setRefreshListener(this);

        listView = refreshView.getListView();
        listView.setDividerHeight(DensityUtils.dip2px(context, 0));

        // The adapter starts on hotItems to match showingHot. It must exist before initStickyTabs,
        // because checking the hot tab there calls selectTab, which uses the adapter and
        // refreshView.
        adapter = new CompetitionDetailAdapter(this, this, context, listView, hotItems);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new CompetitionDetailFragment.ScrollListener());
        initStickyTabs(view);

        takePhotoButton = (RelativeLayout) view.findViewById(R.id.competition_detail_take_photo);
        takePhotoButton.setOnClickListener(this);

        blurView = (BlurringView) view.findViewById(R.id.competition_detail_blurview);
        // The blur view draws a blurred copy of the list, and ScrollListener invalidates it on
        // each scroll so the copy follows the list.
        blurView.setBlurredView(listView);

        // 2: load detail from cache
        activeLoader = new CompDetailPresenter(handler);
        // The first detail comes from cache (2). A cache miss (103) starts a refresh, which loads it
        // from the network (3).
        activeLoader.loadDetail(activeId, 2);

        // Used only by loadMore.
        listLoader = new ActListPresenter(handler);


        return view;
    }

    private void initStickyTabs(View view) {
        stickyLayout = (RadioGroup) view.findViewById(R.id.competition_detail_sticky_layout);
        hotTab = (RadioButton) view.findViewById(R.id.competition_detail_sticky_hot);
        newTab = (RadioButton) view.findViewById(R.id.competition_detail_sticky_new);
        hotTab.setOnCheckedChangeListener(this);
        newTab.setOnCheckedChangeListener(this);
        // Fires onCheckedChanged, which runs selectTab(true) and completes the refresh state with
        // hotHasMore.
        hotTab.setChecked(true);
    }


    /**
     * A refresh reloads the whole detail, which replaces both lists, rather than reloading only
     * the shown list.
     */
    @Override
    public void onRefresh() {
        // 3: load detail from network
        activeLoader.loadDetail(activeId, 3);
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    public CompDetailSet getDetailSet() {
        return detailSet;
    }

    private class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (stickyLayout != null) {
                // Example: firstVisibleItem 2 shows the sticky tabs and 1 hides them; INVISIBLE
                // keeps their layout space.
                if (firstVisibleItem >= 2) {
                    stickyLayout.setVisibility(View.VISIBLE);
                } else {
                    stickyLayout.setVisibility(View.INVISIBLE);
                }
            }

            if (blurView != null) {
                blurView.invalidate();
            }


        }
    }


    private void bindDetail(CompDetailSet activeDetailSet) {
        this.detailSet = activeDetailSet;
        // Info, awards and both lists are set before the single notifyDataSetChanged, so the list
        // redraws once with the new detail.
        adapter.bindInfo(activeDetailSet.getActiveInfo());
        adapter.setAwards(activeDetailSet.getPrizeList());
        replaceLists(activeDetailSet.getActList().getHotList(), activeDetailSet.getActList().getNewList());
        updateTakePhotoVisibility(activeDetailSet.getActiveInfo());

        adapter.notifyDataSetChanged();

        notifyTitle(activeDetailSet.getActiveInfo().getTitle());
    }

    private void updateTakePhotoVisibility(ActiveInfo info) {
        int remainingDays = info.getRemainingDays();
        // Only exactly 0 hides the button, the blur and the footer; any other value, including a
        // negative one, shows them.
        if (remainingDays == 0) {
            takePhotoButton.setVisibility(View.INVISIBLE);
            blurView.setVisibility(View.INVISIBLE);
            adapter.setFooterVisible(false);
        } else {
            takePhotoButton.setVisibility(View.VISIBLE);
            blurView.setVisibility(View.VISIBLE);
            adapter.setFooterVisible(true);
        }
    }

    private void replaceLists(List<CompActItem> hotList, List<CompActItem> newList) {
        // Cleared and refilled in place, so the list objects held by the fields and passed to the
        // adapter stay the same ones.
        hotItems.clear();
        newItems.clear();
        hotItems.addAll(hotList);
        newItems.addAll(newList);
    }

    private void notifyTitle(String title) {
        if (titleListener != null) {
            titleListener.onTitleChanged(title);
        }
    }

    private void loadMore() {
        // The offset is the shown list's current size and the page size is 15; with 30 hot items
        // the request asks for entries from offset 30.
        if (showingHot) {
            listLoader.loadHot(activeId, hotItems.size(), 15);
        } else {
            listLoader.loadNew(activeId, newItems.size(), 15);
        }
        // Runs right after the request is sent, before the page arrives; appending happens later
        // in appendHotItems or appendNewItems.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The event for a button turning unchecked is ignored, so only the newly checked button
        // causes a selection.
        if (isChecked) {
            // In-list tab ids and sticky tab ids map to the same selection, so either pair
            // switches the list.
            switch (buttonView.getId()) {
                case R.id.competition_detail_tab_hot:
                    selectTab(true);
                    break;
                case R.id.competition_detail_tab_new:
                    selectTab(false);
                    break;
                case R.id.competition_detail_sticky_hot:
                    selectTab(true);
                    break;
                case R.id.competition_detail_sticky_new:
                    selectTab(false);
                    break;
            }
        }
    }


    /**
     * Keeps the sticky radio button, the adapter's tab mode, the shown list and the refresh flag
     * in step.
     */
    private void selectTab(boolean showHotList) {
        if (showHotList) {
            showingHot = true;
            hotTab.setChecked(true);
            adapter.selectHotTab(true);
            adapter.setActivities(hotItems);
            refreshView.onRefreshComplete(hotHasMore);

        } else {
            showingHot = false;
            newTab.setChecked(true);
            adapter.selectHotTab(false);
            adapter.setActivities(newItems);
            refreshView.onRefreshComplete(newHasMore);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Award covers and entry rows carry their data item as the view tag, and the open
            // methods cast it back.
            case R.id.comp_award_cover:
                openPrizeMember(v);
                break;
            case R.id.competition_detail_all:
                openDetailLink();
                break;
            case R.id.competition_detail_take_photo:
                startTakePhoto(v);
                break;
            case R.id.detail_competition_row_1:
            case R.id.detail_competition_row_2:
            case R.id.detail_competition_row_3:
                openActItemMember(v);
                break;
        }
    }

    private void openPrizeMember(View v) {
        PrizeListItem prizeListItem = (PrizeListItem) v.getTag();
        Intent intent = new Intent();
        intent.putExtra("member_id", prizeListItem.getUserId());
        intent.putExtra("act_id", prizeListItem.getActId());
        startBlogDetail(intent);
    }

    private void openActItemMember(View v) {
        CompActItem activeItem = (CompActItem) v.getTag();
        Intent intent = new Intent();
        intent.putExtra("member_id", activeItem.getUserId());
        intent.putExtra("act_id", activeItem.getActId());
        startBlogDetail(intent);
    }

    private void openDetailLink() {
        // Reads the link from the bound detail; nothing opens when the link is empty.
        String linkUrl = detailSet.getActiveInfo().getDetailLink();
        if (!TextUtils.isEmpty(linkUrl)) {
            Intent intent = new Intent();
            intent.setClass(context, PocoWebActivity.class);
            intent.putExtra("url", linkUrl);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }


    private void startBlogDetail(Intent intent) {
        intent.setClass(context, BlogDetailActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    private void startTakePhoto(View view) {
        TokenStore tokenStore = TokenStore.getInstance(context);
        // Without a valid token the user gets a centered toast and the visitor login, and no
        // picker opens.
        if (!tokenStore.isTokenValid()) {
            Toast toast =Toast.makeText(context, "请先登录!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
            TokenStore.startVisitorLogin(context);
        } else {
            Intent intent = new Intent(context, PickFolderActivity.class);
            // 4176 is matched in onActivityResult, which continues the flow in onPhotosPicked.
            startActivityForResult(intent, 4176);
            ((Activity) context).overridePendingTransition(R.anim.pop_bottom_in, 0);

            StatService.onEvent(context, "event/active_detail_send_blog",
                    "活动详情-发布作品");
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4176 returns from photo picking and starts blog sending; 4169 returns from blog sending
        // and leaves for the main activity.
        switch (requestCode) {
            case 4176:
                onPhotosPicked(resultCode, data);
                break;
            case 4169:
                onBlogSent(resultCode, data);
                break;
        }
    }

    private void onPhotosPicked(int resultCode, Intent data) {
        if (null != data && resultCode == Activity.RESULT_OK) {
            // The competition's tag name labels the blog; with no detail or an empty tag name the
            // flow stops here.
            String tagName = detailSet != null ? detailSet.getActiveInfo().getTagName() : null;
            if (!TextUtils.isEmpty(tagName)) {
                ArrayList array = (ArrayList) data.getSerializableExtra("selected_photos");
                Intent intent = new Intent(context, SendBlogActivity.class);
                intent.setAction("active_send_blog");
                intent.putExtra("is get db", false);
                intent.putExtra("selected_photos", array);
                intent.putExtra("competition_title", tagName);
                startActivityForResult(intent, 4169);
                ((Activity) context).overridePendingTransition(R.anim.pop_bottom_in, 0);
            }
        }
    }

    private void onBlogSent(int resultCode, Intent data) {
        if (null != data && resultCode == Activity.RESULT_OK) {
            // The returned cid goes to the main activity under the same action, and the host
            // activity is finished.
            String cid = data.getStringExtra("cid");
            Intent intent = new Intent(context, FragmentMainActivity.class);
            intent.setAction("active_send_blog");
            intent.putExtra("cid", cid);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Holds the fragment only through a weak reference, so the handler can't keep a closed screen
     * alive.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<CompetitionDetailFragment> fragmentRef;

        public MessageHandler(CompetitionDetailFragment fragment) {
            this.fragmentRef = new WeakReference<CompetitionDetailFragment>(fragment);
        }

        // 100/102: detail loaded, 101: network failure, 103: cache miss,
        // 109/110: hot/new items appended, 111/112: hot/new append failed
        @Override
        public void handleMessage(Message msg) {
            CompetitionDetailFragment fragment = fragmentRef.get();
            if (null != fragment) {
                // A message arriving after the fragment was collected is dropped without any
                // dispatch.
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:
                    case 102:
                        fragment.onDetailLoaded(msg);
                        break;
                    case 101:
                        fragment.onLoadFailed();
                        break;
                    case 103:
                        fragment.startRefresh();
                        break;
                    case 109:
                        fragment.appendHotItems(msg);
                        break;
                    case 110:
                        fragment.appendNewItems(msg);
                        break;
                    case 111:
                        fragment.updateHotLoadState();
                        break;
                    case 112:
                        fragment.updateNewLoadState();
                        break;
                }
            }
        }
    }
}
