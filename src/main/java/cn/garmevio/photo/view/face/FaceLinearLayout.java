/*
 * Shows the shared emoji table as swipeable pages and turns taps into listener calls. The pages
 * are built lazily the first time the panel becomes visible: setVisibility loads the table through
 * FaceConversionUtil, then initPages makes one grid, one adapter and one dot per page. Grid taps
 * land in onItemClick and the send button in onClick, while a page swipe repaints the dots.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.send.ChatEmoji;
import cn.garmevio.photo.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji panel that takes the soft keyboard's place (a kpswitch panel): a ViewPager (vp_contains)
 * of 7-column emoji grids, each ending in a delete key, page dots (iv_image) and a send button
 * (face_sendBtn). Emoji choice, delete and send are reported through OnCorpusSelectedListener.
 */
public class FaceLinearLayout extends KPSwitchPanelLinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ViewPager pager;
    private LinearLayout pointLayout;
    /**
     * Non-empty once pages exist; setVisibility uses it as its built-once flag.
     */
    private final List<FaceAdapter> faceAdapters = new ArrayList<>();
    /**
     * Dots in page order, so a dot's index equals its page position.
     */
    private final List<ImageView> pointViews = new ArrayList<>();
    private OnCorpusSelectedListener listener;

    public FaceLinearLayout(Context context) {
        super(context);
    }

    public FaceLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs the inflated children, so the lookups happen here rather than in the constructors.
        pager = (ViewPager) findViewById(R.id.vp_contains);
        pointLayout = (LinearLayout) findViewById(R.id.iv_image);
        findViewById(R.id.face_sendBtn).setOnClickListener(this);
    }

    /**
     * The pages are built when the panel first shows, after the emoji table has been read.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // getVisibility is read after super, so pages are built only when the panel really ends up
        // shown; isInEditMode keeps the layout editor from reading assets. With no emoji at all
        // faceAdapters stays empty and a later show tries again.
        if (getVisibility() == VISIBLE && faceAdapters.isEmpty() && !isInEditMode()) {
            FaceConversionUtil.getInstace().getFileText(getContext());
            initPages(FaceConversionUtil.getInstace().emojiLists);
        }
    }

    private void initPages(List<List<ChatEmoji>> emojis) {
        List<View> pageViews = new ArrayList<>();
        for (List<ChatEmoji> page : emojis) {
            // Copies the page so the delete cell is not added to FaceConversionUtil's shared page
            // lists.
            List<ChatEmoji> list = new ArrayList<>(page);
            // The delete cell has only an id and no text; onItemClick recognises it by that id.
            ChatEmoji faceDel = new ChatEmoji();
            faceDel.setId(R.drawable.face_del_icon);
            list.add(faceDel);
            FaceAdapter adapter = new FaceAdapter(getContext(), list);
            faceAdapters.add(adapter);
            MyGridView grid = new MyGridView(getContext());
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(this);
            grid.setNumColumns(7);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            grid.setGravity(Gravity.CENTER);
            pageViews.add(grid);

            ImageView point = new ImageView(getContext());
            // The first dot starts with the selected look d2, matching the pager's initial page 0;
            // the others get d1.
            point.setBackgroundResource(pointViews.isEmpty() ? R.drawable.d2 : R.drawable.d1);
            // Size and margins are raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
            params.leftMargin = 10;
            params.rightMargin = 10;
            pointLayout.addView(point, params);
            pointViews.add(point);
        }
        // Dots appear only with two or more pages.
        pointLayout.setVisibility(pageViews.size() > 1 ? VISIBLE : GONE);
        pager.setAdapter(new ViewPagerAdapter(pageViews));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < pointViews.size(); i++) {
                    // Only the dot at the new position gets d2.
                    pointViews.get(i).setBackgroundResource(i == position ? R.drawable.d2 : R.drawable.d1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.face_sendBtn && listener != null) {
            listener.onCorpusSend();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent is the tapped grid, so its adapter yields this page's entry, the delete cell
        // included.
        ChatEmoji chatEmoji = (ChatEmoji) parent.getAdapter().getItem(position);
        if (listener == null) {
            return;
        }
        if (chatEmoji.getId() == R.drawable.face_del_icon) {
            listener.onCorpusDeleted();
        } else if (!TextUtils.isEmpty(chatEmoji.getCharacter())) {
            listener.onCorpusSelected(chatEmoji);
        }
    }

    public interface OnCorpusSelectedListener {

        void onCorpusSelected(ChatEmoji emoji);

        void onCorpusDeleted();

        void onCorpusSend();
    }
}
