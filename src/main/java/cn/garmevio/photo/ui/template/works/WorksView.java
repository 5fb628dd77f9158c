/*
 * FrameLayout holding a horizontal RecyclerView of work items, together with the sizes used to lay
 * them out. The template adapter first stores the background, padding, divider space and template
 * width and height through the setters. It then calls setItemDataList, which copies the items,
 * writes a width and height onto each bean from the stored values and passes the list to
 * WorksAdapter. Items are sized either as a fixed count across the template width or at the
 * template height, with widths taken from the aspect ratio.
 */
package cn.garmevio.photo.ui.template.works;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.template.EditorEntryBar;
import cn.garmevio.photo.ui.template.ItemClickListener;
import cn.garmevio.photo.ui.template.ListDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class WorksView extends FrameLayout {
    private RecyclerView recyclerView;
    private WorksAdapter adapter;

    private LinearLayoutManager layoutManager;
    private ListDividerDecoration decoration;

    /**
     * Set by setTemlWidth and setTemlHeight; computeItemSize can also replace templateHeight with
     * the default resource height.
     */
    private int templateWidth;
    private int templateHeight;

    /**
     * 项目列表
     */
    private List<EditorEntryBar.ItemsBean> items = new ArrayList<>();

    /**
     * Kept alongside the view's real padding because the item sizing reads these values.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private int dividerSpace;

    public WorksView(Context context) {
        super(context);
        init(context);
    }

    public WorksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorksView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.template_works, this);
        recyclerView = (RecyclerView) findViewById(R.id.works_recyclerView);
        adapter = new WorksAdapter(context);
        layoutManager = new LinearLayoutManager(context);
        // The divider decoration and the layout manager are both horizontal, so the divider space
        // falls between items along the strip.
        decoration = new ListDividerDecoration(context, LinearLayoutManager.HORIZONTAL);

        recyclerView.addItemDecoration(decoration);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        adapter.setItemClickListener(itemClickListener);
    }


    public void setDivierSpace(int val) {
        dividerSpace = val;
        // The value is kept for the grid width calculation and is also passed to the decoration.
        decoration.setDividerSize(val);
    }

    public void setTemlWidth(int val) {
        templateWidth = val;
    }

    public void setTemlHeight(int val) {
        templateHeight = val;
    }

    public void setTemplBackground(String val) {
        // A null, empty or unparsable color ends in the catch branch with a transparent
        // background, because parseColor throws on each of them.
        if (TextUtils.isEmpty(val)) {
            this.setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        try {
            this.setBackgroundColor(Color.parseColor(val));
        } catch (Exception e) {
            this.setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }

    public void setItemPadding(int left, int top, int right, int bottom) {

        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        this.setPadding(left, top, right, bottom);
    }

    public void setItemDataList(EditorEntryBar data) {
        items.clear();
        // Sizes are written onto the beans before the adapter receives the list, so every bound
        // row finds item_w and item_h already set; a null item list makes addAll throw.
        items.addAll(data.getItems());
        layoutItems(data);
        adapter.setItems(items);
    }


    private void layoutItems(EditorEntryBar data) {
        computeItemSize(data);
    }

    private void computeItemSize(EditorEntryBar data) {

        // 获取每行项目数
        int max_rows = data.getMax_number();
        // 获取推荐比例
        double item_ratio = data.getItem_ratio();

        if (item_ratio <= 0) {
            item_ratio = 1;
        }

        // max_number picks the mode: a negative value becomes 2 items across, a positive value is
        // the count across, and 0 switches to row mode sized by height.
        if (max_rows < 0) {
            max_rows = 2;
        }

        if (max_rows > 0) {
            layoutGridItems(templateWidth, max_rows, item_ratio, dividerSpace,
                    paddingLeft, paddingRight);
        } else {
            if (templateHeight > 0) {
                // 自适应高度和间距
                layoutRowItems(templateHeight, item_ratio, paddingTop, paddingBottom);
            } else {
                // Row mode needs a height, so a missing one is replaced by the default and stored
                // back into templateHeight.
                templateHeight = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.works_template_h);
                layoutRowItems(templateHeight, item_ratio, paddingTop, paddingBottom);
            }
        }
    }

    /**
     * @param templw        模板宽度
     * @param itemCnt       每行项目数
     * @param itemRatio     宽高比
     * @param hSpace        间距
     */
    public void layoutGridItems(int templw, int itemCnt,
                                double itemRatio, int hSpace, int paddingLeft, int paddingRight) {
        // The width left after padding and the gaps between items is split evenly with integer
        // division. For example, width 1080, padding 30 and 30, 3 items and space 20 give (1080 -
        // 60 - 40) / 3 = 326, and a ratio of 1.5 gives a height of 217.
        int w = (templw - paddingLeft - paddingRight - ((itemCnt - 1) * hSpace))
                / itemCnt;
        int h = (int) (w / itemRatio);

        for (int i = 0; i < items.size(); i++) {
            items.get(i).setItem_w(w);
            items.get(i).setItem_h(h);
        }

    }

    /**
     * 固定高度，间距，宽高比计算宽度的方案
     */
    public void layoutRowItems(int templh, double itemRatio, int paddingTop, int paddingBottom) {

        // 计算项目高度
        int h = templh - paddingTop - paddingBottom;
        // 计算项目宽度
        int w = (int) (h * itemRatio);

        // Every item gets the same size; for example, a template height of 300 with padding 20 and
        // 20 gives h = 260, and a ratio of 1.5 gives w = 390.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setItem_w(w);
            items.get(i).setItem_h(h);
        }
    }
}
