/*
 * A frame holding a horizontal RecyclerView whose entries are built from a HoriScrollBar. Callers
 * first set padding, divider space and template width and height, then call setItemDataList. That
 * call copies the child beans, writes a width and height into each one from the stored geometry,
 * turns each bean into an ItemDelegate through TemplateFactory and hands the list to the adapter.
 * Calling setItemDataList before the geometry setters sizes the children from zero or stale
 * values.
 */
package cn.garmevio.photo.ui.template.horizontalscrollbar;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.template.TemplateBean;
import cn.garmevio.photo.data.model.template.horiscroll.HoriScrollBar;
import cn.garmevio.photo.ui.template.ListDividerDecoration;
import cn.garmevio.photo.ui.template.base.ItemDelegate;
import cn.garmevio.photo.ui.template.util.TemplateFactory;

import java.util.LinkedList;
import java.util.List;

public class HorizontalScrollView extends FrameLayout {

    private LinearLayoutManager layoutManager;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * The gap between children; it is both drawn by the decoration and subtracted once per gap in
     * layoutByColumns.
     */
    private int divierSpace;

    /**
     * The row size set by the owning item; layoutItems reads it to size each child.
     */
    private int templWidth;
    private int templHeight;

    private RecyclerView recyclerView;

    private ListDividerDecoration decoration;

    public HorizontalScrollView(Context context) {
        super(context);
        initView(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.template_horizontal_scroll, this);

        recyclerView = (RecyclerView) findViewById(R.id.horizontal_rv);
        adapter=new HorizontalScrollAdapter();

        layoutManager = new LinearLayoutManager(context);

        decoration = new ListDividerDecoration(context, LinearLayoutManager.HORIZONTAL);

        decoration.setSkipEdge(true);


        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(decoration);

        recyclerView.setAdapter(adapter);
    }

    public void setTemplBackground(String value) {
        // An empty value sets transparent and then still reaches the parse. Since the catch also
        // sets transparent, empty, null and unparseable values all end fully transparent.
        if (TextUtils.isEmpty(value))
            setBackgroundColor(Color.parseColor("#00ffffff"));

        try {
            setBackgroundColor(Color.parseColor(value));
        } catch (Exception e) {
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }

    public void setListPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;

        // The values are also kept in fields because layoutItems reads them when sizing children.
        setPadding(left, top, right, bottom);
    }

    public void setDivierSpace(int divierSpace) {
        this.divierSpace = divierSpace;

        decoration.setDividerSize(divierSpace);
    }

    public void setTemlWidth(int width) {
        this.templWidth = width;
    }

    public void setTemlHeight(int height) {
        this.templHeight = height;
    }

    private HorizontalScrollAdapter adapter;

    private List<TemplateBean> itemDataList = new LinkedList<>();

    private List<ItemDelegate> itemViews = new LinkedList<>();


    public void setItemDataList(HoriScrollBar scrollBar) {
        // Clearing first makes each call replace the children instead of appending; scrollBar and
        // its item list must be non-null.
        itemDataList.clear();
        itemDataList.addAll(scrollBar.getItems());

        applyScrollBar(scrollBar);
        refreshItems();
    }

    private void refreshItems() {
        // Fresh delegates are built on every call, and this same list object is handed to the
        // adapter, which keeps it by reference.
        itemViews.clear();

        for (int i = 0; i < itemDataList.size(); i++) {
            itemViews.add(TemplateFactory.create(itemDataList.get(i)));
        }

        adapter.setItems(itemViews);
    }

    private void applyScrollBar(HoriScrollBar scrollBar) {
        layoutItems(scrollBar);
    }

    private void layoutItems(HoriScrollBar scrollBar) {
        int maxNumber = scrollBar.getMaxNumber();
        double itemRatio = scrollBar.getItemRatio();
        // A non-positive item ratio becomes 1, giving square items.
        itemRatio = (itemRatio <= 0) ? 1 : itemRatio;

        // A negative maxNumber defaults to 3 columns, while 0 means size by row height instead of
        // by columns.
        if (maxNumber < 0) {
            maxNumber = 3;
        }

        if (maxNumber > 0) {
            layoutByColumns(templWidth, maxNumber, itemRatio, divierSpace, paddingLeft, paddingRight);
        } else if (templHeight > 0) {
            layoutByWidth(templHeight, itemRatio, paddingTop, paddingBottom);
        } else {
            // With no height either, the height becomes the width, and that overwrites templHeight
            // for later calls too.
            templHeight = templWidth;
            layoutByWidth(templHeight, itemRatio, paddingTop, paddingBottom);
        }
    }

    public void layoutByColumns(int totalWidth, int columns, double itemRatio, int divierSpace, int paddingLeft, int paddingRight) {
        // For example, width 1080, paddings 20 and 20, 3 columns and space 30 give (1080 - 40 -
        // 60) / 3 = 326 wide; ratio 1 makes it 326 high.
        int itemWidth = (totalWidth - paddingLeft - paddingRight - (columns - 1) * divierSpace) / columns;
        int itemHeight = (int) (itemWidth / itemRatio);

        for (int i = 0; i < itemDataList.size(); i++) {
            // Sizes are halved and stored on the bean as plain number strings, so 326 is written
            // as "163".
            itemDataList.get(i).setWidth(String.valueOf(itemWidth/2));
            itemDataList.get(i).setHeight(String.valueOf(itemHeight/2));
        }
    }

    public void layoutByWidth(int totalHeight, double itemRatio, int paddingTop, int paddingBottom) {
        int itemContentHeight = totalHeight - paddingTop - paddingBottom;
        // For example, height 400, paddings 20 and 20 and ratio 1.5 give content 360 high and 540
        // wide, stored as "270" and "180".
        int itemContentWidth = (int) (itemContentHeight * itemRatio);

        for (int i = 0; i < itemDataList.size(); i++) {
            itemDataList.get(i).setWidth(String.valueOf(itemContentWidth/2));
            itemDataList.get(i).setHeight(String.valueOf(itemContentHeight/2));
        }
    }

}
