/*
 * A FrameLayout wrapping a horizontal RecyclerView of rectangle cells, with a divider decoration
 * sized from the template spacing. Setters store padding, template width and height, and divider
 * space in fields. setItemDataList then copies the bar's items, writes a computed width and height
 * into each ItemsBean, and passes the list to RectItemAdapter, which reads those sizes when
 * binding. The setters must therefore run before setItemDataList, or cells are sized from zero
 * defaults.
 */
package cn.garmevio.photo.ui.template.rectanglephoto;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.template.RectImageBar;
import cn.garmevio.photo.ui.template.ItemClickListener;
import cn.garmevio.photo.ui.template.LinearLayoutManagerPlus;
import cn.garmevio.photo.ui.template.ListDividerDecoration;

import java.util.LinkedList;
import java.util.List;

public class RectView extends FrameLayout {

    private RecyclerView recyclerView;
    private RectItemAdapter adapter;
    private LinearLayoutManagerPlus layoutManager;
    private ListDividerDecoration dividerDecoration;

    /**
     * Cached values set by the delegate and read later by layoutItems when items arrive.
     */
    private int dividerSpace;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private int templWidth;
    private int templHeight;
    /**
     * The bean objects here are the same ones the adapter's list holds, so sizes written to them
     * are the ones the adapter binds.
     */
    private List<RectImageBar.ItemsBean> items = new LinkedList<>();

    public RectView(Context context) {
        super(context);
        init(context);
    }

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.template_rectangle, this);
        recyclerView = (RecyclerView) findViewById(R.id.rectangle_recyclerView);
        adapter = new RectItemAdapter(context);
        layoutManager = new LinearLayoutManagerPlus(context);
        // The decoration is horizontal to match the layout manager, so the divider size becomes
        // the gap between cells.
        dividerDecoration = new ListDividerDecoration(context, LinearLayoutManager.HORIZONTAL);
        recyclerView.addItemDecoration(dividerDecoration);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setDivierSpace(int space) {
        dividerSpace = space;
        dividerDecoration.setDividerSize(space);
    }

    public void setTemlWidth(int width) {
        templWidth = width;
    }


    public void setTemlHeight(int height) {
        templHeight = height;
    }

    public void setTemplBackground(String background) {
        // An empty value, or any string Color.parseColor rejects, leaves the frame transparent.
        if (android.text.TextUtils.isEmpty(background)) {
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }
        try {
            setBackgroundColor(Color.parseColor(background));
        } catch (Exception e) {
            setBackgroundColor(Color.parseColor("#00ffffff"));
        }
    }

    public void setPaddings(int paddingLeft, int paddingTop, int paddingRight, int paddingButtom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingButtom;
        // The values are stored as well as applied, because the cell-size calculation needs them
        // later.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingButtom);
    }

    public void setItemDataList(RectImageBar bar) {
        this.items.clear();
        // Sizes are written into the beans before the adapter is handed the list, so the first
        // bind already sees them.
        this.items.addAll(bar.getItems());
        applyBar(bar);
        adapter.setItems(this.items);
    }

    private void applyBar(RectImageBar bar) {
        layoutItems(bar);
    }

    private void layoutItems(RectImageBar bar) {
        int max_number = bar.getMax_number();
        double item_ratio = bar.getItem_ratio();
        if (item_ratio <= 0) {
            item_ratio = 1;
        }
        // A negative max_number means 3 cells across; a positive one sizes cells by count. Zero
        // switches to height-driven sizing, which uses templHeight or, when that is not positive,
        // stores and uses R.dimen.rect_template_h. Because zero never reaches layoutByCount, its
        // division by count is never by zero.
        if (max_number < 0) {
            max_number = 3;
        }
        if (max_number > 0) {
            layoutByCount(templWidth, max_number, item_ratio, dividerSpace, paddingLeft, paddingRight);
        } else if (templHeight > 0) {
            layoutByHeight(templHeight, item_ratio, paddingTop, paddingBottom);
        } else {
            templHeight = getContext().getResources().getDimensionPixelSize(R.dimen.rect_template_h);
            layoutByHeight(templHeight, item_ratio, paddingTop, paddingBottom);
        }
    }

    // splits the available width evenly across count items
    public void layoutByCount(int width, int count, double ratio, int space, int paddingLeft, int paddingRight) {
        // Width 1080, padding 30 each side, 3 cells and space 20 give (1080 - 60 - 40) / 3 = 326
        // after integer truncation. With ratio 1.5 the height is 217.
        int itemWidth = (width - paddingLeft - paddingRight - (count - 1) * space) / count;
        int itemHeight = (int) (itemWidth / ratio);

        for (int i = 0; i < items.size(); i++) {
            items.get(i).setItem_w(itemWidth);
            items.get(i).setItem_h(itemHeight);
        }
    }

    public void layoutByHeight(int height, double ratio, int paddingTop, int paddingBottom) {
        // Height 300 with padding 20 top and bottom leaves 260 for each cell; with ratio 1.5 the
        // cell width is 390. Every cell gets the same size.
        int itemHeight = height - paddingTop - paddingBottom;
        int itemWidth = (int) (itemHeight * ratio);
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setItem_w(itemWidth);
            items.get(i).setItem_h(itemHeight);
        }
    }

    /**
     * The listener is stored in the adapter and attached to cells only when they are next bound.
     */
    public void setOnItemListener(ItemClickListener listener) {
        adapter.setOnItemListener(listener);
    }
}
