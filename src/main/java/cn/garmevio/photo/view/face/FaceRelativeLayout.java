/*
 * Emoji picker panel that, once inflated, turns the emoji page lists from
 * FaceConversionUtil.getInstace() into swipeable grid pages with a row of page dots and a send
 * button, and reports taps to one OnCorpusSelectedListener. onFinishInflate runs the setup in a
 * fixed order: it looks up the views, builds the pages, makes one dot per page, wires the pager,
 * and then matches the panel height to the keyboard panel height. A transparent blank page pads
 * each end of the pager, and landing on one bounces back. The field current tracks which adapter a
 * grid tap belongs to, and visibility requests pass through the hide and keyboard flags.
 */
package cn.garmevio.photo.view.face;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.KeyboardUtil;
import cn.garmevio.photo.data.model.send.ChatEmoji;
import cn.garmevio.photo.view.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Deprecated
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;

    private ViewPager vp_face;

    private LinearLayout layout_point;

    /**
     * One inner list per emoji page, taken from FaceConversionUtil; Init_viewPager copies each
     * list before appending the delete entry.
     */
    private List<List<ChatEmoji>> emojis;

    /**
     * Pager pages: index 0 and the last index are blank spacers, and page i in between shows
     * emojis.get(i - 1).
     */
    private ArrayList<View> pageViews;

    private ArrayList<ImageView> pointViews;

    /**
     * The adapter for pager page i + 1 sits at index i, so current indexes it directly.
     */
    private List<FaceAdapter> faceAdapters;

    /**
     * Index into faceAdapters of the page on screen, which is the pager position minus one; it is
     * briefly -1 while the leading spacer is selected.
     */
    private int current = 0;

    private Button sendBtn;

    /**
     * When true, onMeasure forces the panel GONE at zero size; any request to become VISIBLE
     * clears it.
     */
    private boolean mIsHide = false;

    private boolean mIsShow = true;

    /**
     * While true, setVisibility drops requests to become VISIBLE but still lets the panel hide.
     */
    private boolean mIsKeyboardShowing = false;

    public FaceRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private OnCorpusSelectedListener mListener;

    public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must be loaded before the Init_ steps, which all build from it; an empty list yields
        // only the two spacer pages and a hidden dot row.
        emojis = FaceConversionUtil.getInstace().emojiLists;
        Init_View();
        Init_viewPager();
        Init_Point();
        Init_Data();
        refreshHeight();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.face_sendBtn:
                if (null != mListener)
                    mListener.onCorpusSend();
                break;
        }
    }

    private void Init_View() {
        vp_face = (ViewPager) findViewById(R.id.vp_contains);
        layout_point = (LinearLayout) findViewById(R.id.iv_image);
        sendBtn = (Button) findViewById(R.id.face_sendBtn);
        sendBtn.setOnClickListener(this);
    }

    /**
     * 初始化viewpager
     */
    private void Init_viewPager() {
        pageViews = new ArrayList<>();
        View nullView1 = new View(context);
        // 设置透明背景
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);

        faceAdapters = new ArrayList<>();

        // 左右滑动显示表情
        for (int i = 0; i < emojis.size(); i++) {
            final MyGridView view = new MyGridView(context);
            List<ChatEmoji> mEmojis = emojis.get(i);
            // The list is filled with nulls to the source size because Collections.copy throws
            // unless the target is at least as long; copying keeps the appended delete entry out
            // of the shared list.
            List<ChatEmoji> list = new ArrayList<>(Arrays.asList(new ChatEmoji[mEmojis.size()]));
            Collections.copy(list, mEmojis);
            // The delete entry is recognised later only by an id equal to the delete icon
            // drawable, and it comes after the last emoji of each page.
            ChatEmoji faceDel = new ChatEmoji();
            faceDel.setId(R.drawable.face_del_icon);
            list.add(faceDel);
            FaceAdapter adapter = new FaceAdapter(context, list);
            view.setAdapter(adapter);
            faceAdapters.add(adapter);
            view.setOnItemClickListener(this);
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 5, 5, 5);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }
        View nullView2 = new View(context);
        // 设置透明背景
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);
    }

    /**
     * 初始化游标
     */
    private void Init_Point() {
        pointViews = new ArrayList<>();
        ImageView imageView;
        // Dots mirror pageViews one to one, so a dot's index equals its pager position.
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.d1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;
            layout_point.addView(imageView, layoutParams);
            if (i == 0 || i == pageViews.size() - 1) {
                imageView.setVisibility(View.GONE);
            }
            // Dot 1 belongs to the first emoji page, which Init_Data selects, so it starts
            // highlighted.
            if (i == 1) {
                imageView.setBackgroundResource(R.drawable.d2);
            }
            pointViews.add(imageView);
        }
        // Three pages means two spacers and one emoji page, so a single emoji page shows no dot
        // row.
        if (pageViews.size() <= 3) {
            layout_point.setVisibility(View.GONE);
        }
    }

    /**
     * 填充数据
     */
    private void Init_Data() {
        vp_face.setAdapter(new ViewPagerAdapter(pageViews));

        // The listener is registered only after this call, so current is set by hand to match the
        // first emoji page's adapter.
        vp_face.setCurrentItem(1);
        current = 0;
        vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With 2 emoji pages (4 pager pages), position 2 gives current 1, the second
                // adapter; position 0 gives -1 until the bounce below selects page 1 again.
                current = position - 1;
                // 描绘分页点
                draw_Point(position);
                // 如果是第一屏或者是最后一屏禁止滑动
                if (position == pointViews.size() - 1 || position == 0) {
                    if (position == 0) {
                        vp_face.setCurrentItem(position + 1);// 第二屏 会再次实现该回调方法实现跳转.
                        pointViews.get(1).setBackgroundResource(R.drawable.d2);
                    } else {
                        vp_face.setCurrentItem(position - 1);// 倒数第一屏会再次实现该回调方法实现跳转.
                        pointViews.get(position - 1).setBackgroundResource(R.drawable.d2);
                    }
                }
            }

        });
    }

    /**
     * 绘制游标背景
     */
    public void draw_Point(int index) {
        // Starts at 1 because dot 0 belongs to the hidden leading spacer; the trailing spacer's
        // dot is included but stays GONE.
        for (int i = 1; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.d2);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.d1);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is picked by current rather than from parent, so this relies on
        // onPageSelected keeping current in step with the visible page.
        ChatEmoji chatEmoji = (ChatEmoji) faceAdapters.get(current).getItem(position);
        if (chatEmoji.getId() == R.drawable.face_del_icon) {
            if (null != mListener)
                mListener.onCorpusDeleted();
        } else {
            // Entries with no character text, other than the delete entry, are ignored without
            // notifying the listener.
            if (TextUtils.isEmpty(chatEmoji.getCharacter()))
                return;
            if (null != mListener)
                mListener.onCorpusSelected(chatEmoji);
        }
    }

    public interface OnCorpusSelectedListener {

        void onCorpusSelected(ChatEmoji emoji);

        void onCorpusDeleted();

        void onCorpusSend();
    }

    /**
     * post布局高度
     */
    public void refreshHeight() {
        if (isInEditMode()) {
            return;
        }
        // Work is scheduled only when the height differs from the keyboard panel height, so
        // repeated calls at the right height do nothing.
        if (getHeight() != KeyboardUtil.getAdjustedPanelHeight(getContext())) {
            // Deferred with post so it runs after the current pass; if the view still has no
            // layout params by then, full-width params at the panel height are created.
            post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = FaceRelativeLayout.this.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                KeyboardUtil.getAdjustedPanelHeight(FaceRelativeLayout.this.getContext()));
                    } else {
                        layoutParams.height = KeyboardUtil.getAdjustedPanelHeight(getContext());
                    }
                    FaceRelativeLayout.this.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Passes a change to the superclass only when it differs from the current visibility and is
     * not a show request while the keyboard is showing, so hiding is never blocked; VISIBLE clears
     * mIsHide even when the call itself is dropped.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            mIsHide = false;
        }

        if (visibility != this.getVisibility() && (!mIsKeyboardShowing || visibility != View.VISIBLE)) {
            super.setVisibility(visibility);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The hide flag overrides the parent's measure specs: the panel goes GONE and is measured
        // as exactly 0 by 0, so it takes no room in this pass.
        if (mIsHide) {
            this.setVisibility(View.GONE);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setIsKeyboardShowing(boolean keyboardShowing) {
        mIsKeyboardShowing = keyboardShowing;
    }

    /**
     * Calls super.setVisibility directly, so the panel shows even while mIsKeyboardShowing is set,
     * and mIsHide is left as it was.
     */
    public void setIsShow(boolean isShow) {
        mIsShow = isShow;
        if (mIsShow) {
            super.setVisibility(View.VISIBLE);
        }
    }

    public void setIsHide(boolean mIsHide) {
        this.mIsHide = mIsHide;
    }
}
