/*
 * A horizontally scrolling strip of entry items: a FrameLayout that inflates template_entry and
 * drives its RecyclerView through an EntryAdapter, a horizontal LinearLayoutManager and a
 * ListDividerDecoration for the gap between items. Callers first store the padding, the template
 * width and height, and the item spacing. setItemDataList then copies the items and writes each
 * item's cell size and icon size into the beans from those stored values. Finally it hands the
 * list to the adapter. If setItemDataList runs before the setters, sizing uses whatever was stored
 * last, which on a new view is zero.
 */
package cn.garmevio.photo.ui.template.entrance;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.template.EntryBar;
import cn.garmevio.photo.ui.template.ItemClickListener;
import cn.garmevio.photo.ui.template.ListDividerDecoration;
import cn.garmevio.photo.ui.template.util.DimenUtils;
import cn.garmevio.photo.ui.template.view.FixBugRecyclerView;

import java.util.LinkedList;
import java.util.List;

/**
 * 入口
 */
public class EntryView extends FrameLayout {

    private FixBugRecyclerView recyclerView;
    private EntryAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * This is a working copy of the items. The beans themselves are shared with the template data,
     * so the sizes written into them are what EntryAdapter reads.
     */
    private List<EntryBar.ItemsBean> items = new LinkedList<>();

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * Kept so that layoutItemsByCount can subtract the gaps between items from the width.
     */
    private int dividerSpace;   // 滚动方向上的item间间距

    private ListDividerDecoration spaceDecoration;  // itemDecoration

    private int templateWidth;
    /**
     * layoutItemSize may overwrite this with the default dimen when it is 0 or less.
     */
    private int templateHeight;

    public EntryView(Context context) {
        super(context);
        init(context);
    }

    public EntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.template_entry, this);
        recyclerView = (FixBugRecyclerView) findViewById(R.id.entrance_recyclerView);
        adapter = new EntryAdapter(context);
        layoutManager = new LinearLayoutManager(context);
        spaceDecoration = new ListDividerDecoration(context, LinearLayoutManager.HORIZONTAL);
        // The decoration is kept in a field so that setDivierSpace can change its size later.
        recyclerView.addItemDecoration(spaceDecoration);  // item之间的间隔
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL); // 设置为横向排列
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }


    public void setTemplBackground(String backgroudColor) {
        if (TextUtils.isEmpty(backgroudColor)) {
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        try {
            setBackgroundColor(Color.parseColor(backgroudColor));
        } catch (Exception e) {
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }


    /**
     * 设置padding 像素
     */
    public void setPaddings(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;

        // The values are also kept in fields because the sizing math reads those fields, not the
        // view's own padding.
        this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void setItemClickListener(ItemClickListener listener) {
        adapter.setItemClickListener(listener);
    }

    public void setDivierSpace(int space) {
        this.dividerSpace = space;
        spaceDecoration.setDividerSize(space);
    }

    public void setTemlWidth(int width) {
        this.templateWidth = width;
    }

    public void setTemlHeight(int height) {
        this.templateHeight = height;
    }


    public void setItemDataList(EntryBar dataBean) {
        items.clear();
        // dataBean.getItems() must be non-null; EntryTemplateAdapter checks this before calling.
        items.addAll(dataBean.getItems());
        layoutBar(dataBean);


        // The adapter copies the list into its own and refreshes.
        adapter.setItems(items);
    }


    /**
     * 考虑item的宽高
     */
    private void layoutBar(EntryBar dataBean) {
        // 宽高都没有指定， 按有n行考虑， 内容超过则会横向滚动
        layoutItemSize(dataBean);

        // Icon sizes are written after the cell sizes and are the same for every item.
        applyIconSize(dataBean);
    }

    private void layoutItemSize(EntryBar dataBean) {
        int maxNum = dataBean.getMax_number();
        double itemRatio = dataBean.getItem_ratio();

        // A non-positive ratio becomes 1, giving square items, and a negative count becomes 3. A
        // count of exactly 0 switches to sizing by height.
        if (itemRatio <= 0) {
            itemRatio = 1d;
        }
        if (maxNum < 0) {
            maxNum = 3;
        }

        // 优先按max_nunber显示，所以不按 width 和 height计算
        if (maxNum > 0) {
            // For example, a 1080 px width, paddings of 30 and 30, a space of 20 and 3 items give
            // (1080 - 60 - 40) / 3 = 326 px wide, with integer division dropping the remainder,
            // and 326 px high at ratio 1.
            layoutItemsByCount(templateWidth, maxNum,
                    itemRatio, dividerSpace, paddingLeft, paddingRight);
            return;
        }

        // 按高度设置item大小
        if (this.templateHeight > 0) {
            layoutItemsBySize(this.templateHeight, itemRatio,
                    paddingTop, paddingBottom);
            return;
        }

        // 都没设置，取默认值
        templateHeight = getContext().getResources().getDimensionPixelSize(R.dimen.entry_template_h);
        // Reached only when the stored height is 0 or less, and the default is stored back into
        // the field.
        layoutItemsBySize(this.templateHeight, itemRatio,
                paddingTop, paddingBottom);
    }


    /**
     * 根据item数目，调整item的宽高
     */
    public void layoutItemsByCount(int width, int itemNum, double ratio, int itemSpace, int paddingLeft, int paddingRight) {
        // itemsw_w * itemNum +  itemSpace * (itemNum-1)  = width

        int itemW = (width - paddingLeft - paddingRight - (itemNum - 1) * itemSpace) / itemNum;
        // Dividing by the ratio means the ratio is read as width over height.
        int itmeH = (int) (itemW / ratio);

        for (int i = 0; i < items.size(); i++) {
            items.get(i).setItem_w(itemW);
            items.get(i).setItem_h(itmeH);
        }

    }

    /**
     * 根据高度调整item宽高
     */
    public void layoutItemsBySize(int templateHeight, double ratio, int paddingTop, int paddingBottom) {
        // For example, a height of 300 with paddings of 20 and 20 gives items 260 high, and a
        // ratio of 1.5 makes them 390 wide.
        int itemH = templateHeight - paddingTop - paddingBottom;
        int itemW = (int) (itemH * ratio);

        for (int i = 0; i < items.size(); i++) {
            items.get(i).setItem_w(itemW);
            items.get(i).setItem_h(itemH);
        }
    }


    private void applyIconSize(EntryBar dataBean) {
        int iconW = DimenUtils.parseDimenString(getContext(), dataBean.getIcon_width());
        int iconH = DimenUtils.parseDimenString(getContext(), dataBean.getIcon_height());

        // A negative parse result means unset, and the dimen resource is used instead.
        if (iconW < 0) {
            iconW = getContext().getResources().getDimensionPixelSize(R.dimen.entry_img_w);
        }
        if (iconH < 0) {
            iconH = getContext().getResources().getDimensionPixelSize(R.dimen.entry_img_h);
        }

        for (EntryBar.ItemsBean item : items) {
            item.setIconH(iconH);
            item.setIconW(iconW);
        }
    }

}
