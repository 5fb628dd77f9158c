/*
 * Shows blog categories in a grid and returns the one the user taps. onCreate reads the current
 * category name from the intent, builds the grid with an adapter that shares the activity's
 * sortItems list, and hands a SortTagLoader the handler and that name. Loaded lists arrive on the
 * handler as message 102; it refills sortItems, may move selectedPosition from arg1, and refreshes
 * the grid. A tap on a cell reaches onClick through the listener the adapter attaches. onClick
 * moves the selected flag, stores the name and finishes with it as the result under "sort_name".
 */
package cn.garmevio.photo.ui.send;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.send.SortItemTag;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.send.tag.SortTagLoader;
import cn.garmevio.photo.util.ScreenUtils;

import java.util.ArrayList;

/**
 * @ClassName: BlogSortActivity
 * @Description: 博客分类
 */
public class BlogSortActivity extends BaseActivity implements View.OnClickListener{
    /** 上下文环境 */
    private Context context;
    /** 标题 */
    private TextView titleText;
    /** 返回 */
    private ImageView backButton;
    /** 分类项的数据集合 */
    private ArrayList<SortItemTag> sortItems = new ArrayList<>();
    /** 分类GridView */
    private GridView gridView;
    /** 分类数据加载器 */
    private SortTagLoader sortLoader;
    /** 当前分类项 */
    private String sortName;


    /**
     * Built in initViews around the same sortItems instance, so the handler's clear and addAll
     * need only notifyDataSetChanged to show up.
     */
    private SortAdapter sortAdapter;
    /** 分类项的宽度 */
    private int itemWidth;

    /**
     * Index into sortItems of the selected category; it starts at 0 and is set from a handler
     * message's arg1 only when in range. onClick uses it to clear the old item's selected flag
     * before marking the new one.
     */
    private int selectedPosition;
    /** 数据处理 */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what value 102 is acted on; any other message is ignored.
            switch (msg.what) {
                // 分类数据返回
                case 102:
                    // A null or empty list leaves the current items untouched, though the adapter
                    // is still told to refresh below.
                    ArrayList<SortItemTag> list = (ArrayList<SortItemTag>) msg.obj;
                    if (list != null && list.size() > 0) {
                        sortItems.clear();
                        sortItems.addAll(list);
                        // arg1 is taken as the selected index only if it fits the new list; for
                        // example, an arg1 of 7 with a 5-item list is ignored and the previous
                        // selectedPosition stays.
                        if(msg.arg1 >= 0 && msg.arg1 < list.size()){
                            selectedPosition = msg.arg1;
                        }

                    }
                    sortAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 读取传入的当前分类名
     */
    private void readIntent(){
        // Null when the caller gave no "sort_name" extra; the value is passed to the loader as its
        // keyword.
        sortName = getIntent().getStringExtra("sort_name");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent runs before initViews so sortName is already set when it is handed to the
        // loader.
        readIntent();
        context = BlogSortActivity.this;
        setContentView(R.layout.activity_blog_sort);
        // findViewById
        initViews();
    }

    @Override
    public void onResume(){
        setPageName("release.ReleaseWorkSortActivity");
        super.onResume();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // 界面尺寸自适应
        itemWidth = ScreenUtils.getScreenWidth(context) / 3 - ScreenUtils.dpToPx(context, 20.0F);
        // itemWidth, computed just above as a third of the screen width minus 20 dp, is read by
        // the adapter for each cell's width; for example, a 1080 px screen where dpToPx gives 60
        // yields 360 - 60 = 300 px.
        titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText(R.string.choise_sort);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.poco_release_work_sort_list);
        // The adapter is given this activity as its click listener, so taps on cells land in
        // onClick.
        sortAdapter = new SortAdapter(context, sortItems, this);
        gridView.setAdapter(sortAdapter);

        // 请求分类数据
        sortLoader = new SortTagLoader(context, handler);
        sortLoader.setKeyword(sortName);
    }

    @Override
    public void onClick(View v){

        switch(v.getId()){
            case R.id.back_btn:
                finish();
                overridePendingTransition(R.anim.pop_right_in,R.anim.pop_right_out);
                break;
            // A cell tap: the tag, set in bindItem, is the SortItemTag shown in that cell, and its
            // position was written by getView.
            case R.id.poco_sort_item_layout:
                SortItemTag sortItemTag = (SortItemTag) v.getTag();
                int postion = sortItemTag.getPostion();
                sortName = sortItemTag.getItemName();
                // Clears the old selection before setting the new one; with item 0 selected and
                // item 4 tapped, item 0 is unset, selectedPosition becomes 4 and item 4 is set.
                sortItems.get(selectedPosition).setSelected(false);
                selectedPosition = postion;
                sortItems.get(postion).setSelected(true);
                sortAdapter.notifyDataSetChanged();
                // The grid refresh above is followed at once by finishing with the chosen name.
                finishWithSort();
                break;
        }
    }

    /**
     * 选择分类后结束当前界面,返回到发布界面
     */
    private void finishWithSort() {
        // The caller reads only the "sort_name" extra; setResult comes before finish so the result
        // is delivered, then the pop animations play.
        Intent intent = new Intent(this,SendBlogActivity.class);
        intent.putExtra("sort_name", sortName);
        setResult(RESULT_OK,intent);
        finish();
        overridePendingTransition(R.anim.pop_right_in,R.anim.pop_right_out);
    }



    /**
     * 分类的配适器
     * @ClassName: SortAdapter
     */
    private class SortAdapter extends BaseAdapter {

        private Context context;

        private LayoutInflater inflater;

        private View.OnClickListener itemClickListener;

        /**
         * The activity's own sortItems list, not a copy, so changes made there show up on the next
         * refresh.
         */
        private ArrayList<SortItemTag> items;

        /**
         * @param context 上下文
         * @param items 分类项
         * @param onClickListener 分类项点击监听
         */
        public SortAdapter(Context context, ArrayList<SortItemTag> items,View.OnClickListener onClickListener) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.itemClickListener = onClickListener;
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click path identifies cells by their tag instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New cells are inflated only when no recycled view is offered; recycled ones reuse
            // the holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT);
                // Inflated without a parent, so the itemWidth width and wrap-content height are
                // applied by setting these params directly.
                convertView = inflater.inflate(R.layout.item_blog_sort,null);
                AnimationSet animationSet = new AnimationSet(true);
                // All four offsets are zero, so the 200 ms animation moves the view nowhere; it
                // runs only when a cell is first inflated.
                TranslateAnimation translateAnimation  = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
                translateAnimation.setDuration(200);
                animationSet.addAnimation(translateAnimation);
                convertView.startAnimation(animationSet);
                convertView.setLayoutParams(params);
                bindViews(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each bind writes the current position into the item so onClick can find its index in
            // sortItems from the tag alone.
            if (items != null && items.size() > 0) {
                SortItemTag item = items.get(position);
                item.setPostion(position);
                bindItem(holder, item);
            }

            return convertView;
        }

        /**
         * 把分类项的数据显示到界面上
         * @param holder
         * @param sortItemTag
         */
        private void bindItem(ViewHolder holder, SortItemTag sortItemTag) {

            String title = sortItemTag.getItemName();
            // An empty or null name is shown as the fallback label "其他".
            if (TextUtils.isEmpty(title)) {
                title = "其他";
            }
            holder.nameText.setText(title);

            // Both states set the layout and marker explicitly because a recycled cell keeps
            // whatever the previous item left on it.
            if (sortItemTag.isSelected()) {
                holder.layout.setSelected(true);
                holder.selectedTag.setVisibility(View.VISIBLE);
            } else {
                holder.layout.setSelected(false);
                holder.selectedTag.setVisibility(View.GONE);
            }
            // 绑定数据
            holder.layout.setTag(sortItemTag);
        }

        /**
         * 查找分类项的控件
         * @param view
         * @param holder
         */
        private void bindViews(View view, ViewHolder holder) {
            // 项布局
            holder.layout = (RelativeLayout) view.findViewById(R.id.poco_sort_item_layout);
            // The listener is attached once per inflated cell; the layout's id matches the case in
            // the activity's onClick.
            holder.layout.setOnClickListener(itemClickListener);
            // 项名称
            holder.nameText = (TextView) view.findViewById(R.id.poco_sort_item_text);
            // 是否选中的状态项
            holder.selectedTag = (ImageView) view.findViewById(R.id.poco_release_sort_has_selected_tag);
            // Hidden until bindItem finds the item selected.
            holder.selectedTag.setVisibility(View.GONE);

        }

        /**
         * Holds the three views looked up once per inflated cell and kept in the cell's tag.
         */
        @SuppressWarnings("InnerClassMayBeStatic")
        class ViewHolder {
            public RelativeLayout layout;
            public TextView nameText;
            public ImageView selectedTag;
        }
    }

}
