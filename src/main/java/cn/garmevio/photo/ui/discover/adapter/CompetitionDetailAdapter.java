/*
 * Drives a ListView for a competition detail screen. The constructor adds three header views
 * straight to the supplied ListView: activity info with a cover banner, a horizontal prize list,
 * and hot/new tabs. It then adds a footer, and the adapter itself supplies rows of three entry
 * covers each. Callers fill the headers with bindInfo and setAwards, swap entries with
 * setActivities, and switch the footer and tab through setFooterVisible and selectHotTab. One
 * View.OnClickListener is shared by the all button, every cover cell and the prize adapter; a
 * clicked cell carries its CompActItem as the view tag.
 */
package cn.garmevio.photo.ui.discover.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.base.image.ImageLoader;
import cn.garmevio.photo.data.model.competition.detail.ActiveInfo;
import cn.garmevio.photo.data.model.competition.detail.CompActItem;
import cn.garmevio.photo.data.model.competition.detail.Cover;
import cn.garmevio.photo.data.model.competition.detail.PrizeListItem;
import cn.garmevio.photo.ui.discover.view.LinearDividerDecoration;
import cn.garmevio.photo.util.DensityUtils;
import cn.garmevio.photo.view.banner.BannerWrapLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CompetitionDetailAdapter extends BaseAdapter {

    /**
     * Holds the three cover cells of one row; each row maps to three consecutive entries of
     * activities.
     */
    static class DetailRowHolder {
        SimpleDraweeView row1;
        SimpleDraweeView row2;
        SimpleDraweeView row3;
    }

    private List<CompActItem> activities;

    private LayoutInflater inflater;

    // 活动信息 Header
    private View headerView;

    private TextView contentText;

    private TextView titleText;

    private TextView entryCountText;

    private TextView dateText;

    private TextView allButton;

    private ImageView dateIcon;

    private BannerWrapLayout banner;

    private CoverPagerAdapter headerAdapter;

    private RecyclerView awardList;

    private PrizeAwardAdapter awardAdapter;

    private LinearDividerDecoration awardDecoration;

    // 获奖作品 Header
    private View awardHeaderView;

    private Context context;

    /**
     * Entries per row; getCount and bindRow both derive entry indices from it.
     */
    private final int columnCount = 3;

    private View.OnClickListener clickListener;

    private ListView listView;

    // tab Header
    private View tabHeaderView;

    private RadioButton hotTab;

    private RadioButton newTab;

    private FrameLayout footerLayout;

    private FrameLayout footerContainer;

    private CompoundButton.OnCheckedChangeListener tabCheckListener;

    private LinearLayout awardWrap;

    /**
     * The listener, list and context fields are assigned before the init calls because each init
     * method registers clickListener or tabCheckListener and adds its view to listView; the
     * headers appear in the order they are added.
     */
    public CompetitionDetailAdapter(CompoundButton.OnCheckedChangeListener listener, View.OnClickListener l, Context context, ListView list, List<CompActItem> items) {
        this.tabCheckListener = listener;
        this.clickListener = l;
        this.listView = list;
        this.context = context;
        this.activities = items;
        inflater = LayoutInflater.from(context);
        initHeader();
        initAwardHeader();
        initTabHeader();
        initFooter();
    }


    @Override
    public int getCount() {
        // Rows are the entry count divided by three, rounded up: 7 entries give 7 / 3 + 1 = 3
        // rows, 6 entries give 2 rows, and a null list gives 0.
        int rows = 0;
        if (activities == null) {
            rows = 0;
        } else {
            rows = activities.size() % columnCount == 0
                    ? activities.size() / columnCount
                    : activities.size() / columnCount + 1;
        }
        return rows;
    }

    @Override
    public Object getItem(int position) {
        // Returns the first entry of the row at the given position.
        return activities.get(position * columnCount);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailRowHolder holder;
        if (convertView == null) {
            holder = new DetailRowHolder();
            convertView = inflater.inflate(R.layout.item_competition_detail, null);
            findRowViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (DetailRowHolder)convertView.getTag();
        }
        bindRow(holder, position);
        return convertView;
    }

    private void bindRow(DetailRowHolder holder, int position) {
        // Each cell's entry index is position * 3 plus its column. Cells past the end of the list
        // are set INVISIBLE, which keeps their layout space, so the filled cells keep their width.
        // With 7 entries, row 2 maps to indices 6, 7 and 8, so only the first cell is shown.
        if (position * columnCount < activities.size()) {
            CompActItem item = activities.get(position * 3);
            // load image with thumbnail loading policy
            loadCover(item.getCover().getSize440().getUrl(), item.getCover().getSize750().getUrl(), holder.row1);
            holder.row1.setVisibility(View.VISIBLE);
            // The entry is stored as the tag so the shared clickListener can tell which cover was
            // clicked.
            holder.row1.setTag(item);
            holder.row1.setOnClickListener(clickListener);
        } else {
            holder.row1.setVisibility(View.INVISIBLE);
        }

        if (position * columnCount + 1 < activities.size()) {
            CompActItem item = activities.get(position * 3 + 1);
            loadCover(item.getCover().getSize440().getUrl(), item.getCover().getSize750().getUrl(), holder.row2);
            holder.row2.setVisibility(View.VISIBLE);
            holder.row2.setTag(item);
            holder.row2.setOnClickListener(clickListener);
        } else {
            holder.row2.setVisibility(View.INVISIBLE);
        }

        if (position * columnCount + 2 < activities.size()) {
            CompActItem item = activities.get(position * 3 + 2);
            loadCover(item.getCover().getSize440().getUrl(), item.getCover().getSize750().getUrl(), holder.row3);
            holder.row3.setVisibility(View.VISIBLE);
            holder.row3.setTag(item);
            holder.row3.setOnClickListener(clickListener);
        } else {
            holder.row3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 加载图片
     *
     * @param lowUrl  440 尺寸的图片地址
     * @param highUrl 750 尺寸的图片地址
     * @param cover   目标图片控件
     */
    private void loadCover(String lowUrl, String highUrl, SimpleDraweeView cover) {
        // ImageLoader receives the 440 URL as the low-resolution source and the 750 URL as the
        // high-resolution one.
        ImageLoader.loadImage(cover, lowUrl, highUrl);
    }

    private void findRowViews(DetailRowHolder holder, View convertView) {
        holder.row1 = (SimpleDraweeView) convertView.findViewById(R.id.detail_competition_row_1);
        holder.row2 = (SimpleDraweeView) convertView.findViewById(R.id.detail_competition_row_2);
        holder.row3 = (SimpleDraweeView) convertView.findViewById(R.id.detail_competition_row_3);
    }

    /**
     * Replaces the entry list and calls notifyDataSetChanged so the ListView recomputes its row
     * count and rebinds visible rows.
     */
    public void setActivities(List<CompActItem> items) {
        this.activities = items;
        notifyDataSetChanged();
    }

    private void initHeader() {
        headerView = LayoutInflater.from(context).inflate(R.layout.competition_head_1, null);
        dateIcon = (ImageView) headerView.findViewById(R.id.competition_detail_date_icon);
        contentText = (TextView) headerView.findViewById(R.id.competition_detail_content);
        titleText = (TextView) headerView.findViewById(R.id.competition_detail_title);
        entryCountText = (TextView) headerView.findViewById(R.id.competition_detail_entry_count);
        dateText = (TextView) headerView.findViewById(R.id.competition_detail_date);
        allButton = (TextView) headerView.findViewById(R.id.competition_detail_all);
        // Registered here, so clickListener must already be assigned when the constructor calls
        // initHeader.
        allButton.setOnClickListener(clickListener);
        banner = (BannerWrapLayout) headerView.findViewById(R.id.competition_detail_banner);
        // Created empty; bindInfo later gives it the cover list and binds it to the banner.
        headerAdapter = new CoverPagerAdapter();
        listView.addHeaderView(headerView);
    }

    private void initAwardHeader() {
        awardHeaderView = LayoutInflater.from(context).inflate(R.layout.competition_head_2, null);
        awardWrap = (LinearLayout) awardHeaderView.findViewById(R.id.competition_detail_head2_wraplayout);
        awardList = (RecyclerView) awardHeaderView.findViewById(R.id.competition_detail_award);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        awardList.setLayoutManager(manager);
        // Starts with an empty list so the RecyclerView has an adapter before setAwards supplies
        // real items.
        awardAdapter = new PrizeAwardAdapter(context, new ArrayList<PrizeListItem>(0), clickListener);
        awardList.setAdapter(awardAdapter);
        // item decoration for recyclerView
        awardDecoration = new LinearDividerDecoration(context, LinearLayoutManager.HORIZONTAL);
        // Horizontal dividers of 15dp, converted to pixels for the current density, space the
        // prize items.
        awardDecoration.setDividerSize(DensityUtils.dp2px(context, 15));
        awardList.addItemDecoration(awardDecoration);
        // The prize section stays hidden until setAwards receives a non-empty list.
        awardWrap.setVisibility(View.GONE);
        listView.addHeaderView(awardHeaderView);
    }

    private void initTabHeader() {
        tabHeaderView = LayoutInflater.from(context).inflate(R.layout.competition_head_3, null);
        hotTab = (RadioButton) tabHeaderView.findViewById(R.id.competition_detail_tab_hot);
        newTab = (RadioButton) tabHeaderView.findViewById(R.id.competition_detail_tab_new);
        // Both tabs report to the same listener supplied to the constructor.
        hotTab.setOnCheckedChangeListener(tabCheckListener);
        newTab.setOnCheckedChangeListener(tabCheckListener);
        listView.addHeaderView(tabHeaderView);
    }

    private void initFooter() {
        // The outer frame stays registered as the list footer; only the inner 50dp container is
        // shown or hidden by setFooterVisible.
        footerLayout = new FrameLayout(context);
        footerContainer = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 50));
        footerContainer.setLayoutParams(params);
        footerContainer.setVisibility(View.GONE);
        footerLayout.addView(footerContainer);
        listView.addFooterView(footerLayout);
    }

    /**
     * Bind the activity information shown in the top header.
     *
     * @param info The activity information.
     */
    public void bindInfo(ActiveInfo info) {
        // 设置content
        contentText.setText(info.getSummary());
        // 设置Title
        titleText.setText(info.getTitle());
        // 设置封面
        List<Cover> covers = new LinkedList<Cover>();
        // The single cover is wrapped in a list because CoverPagerAdapter works on lists; with one
        // cover its page count is 1.
        covers.add(info.getCover());
        headerAdapter.setCovers(covers);
        banner.bindAdapter(headerAdapter, covers.size());
        // Concatenating with an empty string turns the count into text; TextView.setText(int)
        // would treat the number as a string resource id.
        entryCountText.setText(""+info.getActCount());

        // 加载日期信息
        if(-1 == info.getRemainingDays()) {
            // Remaining days of -1 hide both the date text and its icon; INVISIBLE keeps their
            // space in the header.
            dateText.setText("");
            dateText.setVisibility(View.INVISIBLE);
            dateIcon.setVisibility(View.INVISIBLE);
        } else if(info.getRemainingDays() == 0){
            // Zero remaining days shows 已结束, meaning ended.
            dateText.setText("已结束");
            dateText.setVisibility(View.VISIBLE);
            dateIcon.setVisibility(View.VISIBLE);
        } else {
            // Any other count is shown as 还剩N天, so 5 becomes 还剩5天 (5 days left).
            dateText.setText("还剩"+info.getRemainingDays()+"天");
            dateText.setVisibility(View.VISIBLE);
            dateIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setAwards(List<PrizeListItem> awards) {
        // An empty prize list hides the whole prize section; the prize adapter is updated either
        // way.
        if(awards.isEmpty()) {
            awardWrap.setVisibility(View.GONE);
        } else {
            awardWrap.setVisibility(View.VISIBLE);
        }
        awardAdapter.setItems(awards);
    }

    public void setFooterVisible(boolean visible) {
        if(visible) {
            // Shows the 50dp footer container; hiding sets it GONE so it takes no space.
            footerContainer.setVisibility(View.VISIBLE);
        }else {
            footerContainer.setVisibility(View.GONE);
        }
    }

    public void selectHotTab(boolean select) {
        if(select) {
            // Checking a tab fires tabCheckListener when its checked state changes, so a call here
            // runs the same handling as a tap; false checks the new tab instead.
            hotTab.setChecked(true);
        } else {
            newTab.setChecked(true);
        }

    }
}
