/*
 * Shows a horizontal three-row grid of interest labels, lets the user toggle them, and stores the
 * choice. initViews gives the adapter the same items list that onItemsLoaded later refills when
 * InterestedLoader's message arrives through WeakHandler. Image taps come back to onClick, where
 * toggleSelect keeps selectedCount and the visible button in step. Either button runs
 * submitInterests, which saves a flag and the whole list as JSON, returns RESULT_OK and finishes;
 * the back key is swallowed, so these buttons are the only way out.
 */
package cn.garmevio.photo.ui.interested;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.common.storage.prefs.InterestedChecker;
import cn.garmevio.photo.ui.interested.adapter.InterestedAdapter;
import cn.garmevio.photo.ui.interested.loader.InterestedLoader;
import cn.garmevio.photo.util.DensityUtils;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.data.model.interested.InterestedItem;
import cn.garmevio.photo.data.model.interested.InterestedSet;
import cn.garmevio.photo.ui.base.BaseActivity;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 兴趣标签
 */
public class InterestedActivity extends BaseActivity implements View.OnClickListener {

    private View rootView;
    private View topView;             // 大标题上面的填充区
    private TextView bigTitle;
    private TextView startButton;     // 开启按钮
    private TextView ignoreButton;    // 忽略按钮
    private int itemWidth;
    private int itemHeight;

    private List<InterestedItem> items;    // 兴趣标签列表
    private RecyclerView recyclerView;
    private GridSpacingDecoration spacingDecoration;  // 间距处理
    private InterestedAdapter adapter;
    private GridLayoutManager layoutManager;
    private InterestedChecker repository;
    private InterestedLoader loader;

    private int selectedCount;

    private WeakHandler handler = new WeakHandler(this);
    /**
     * Holds the activity only weakly, so a queued message cannot keep a finished activity alive;
     * once the activity is collected, incoming messages are dropped.
     */
    private static class WeakHandler extends Handler {

        private WeakReference<InterestedActivity> activityRef;

        public WeakHandler(InterestedActivity activity) {
            activityRef = new WeakReference<InterestedActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InterestedActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // 100 is the what value that InterestedLoader.loadItems sends along with the
                    // item list.
                    case 100:
                        activity.onItemsLoaded(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Refills the existing list instead of replacing it, because the adapter was given this same
     * list instance and would otherwise keep showing the old contents.
     */
    private void onItemsLoaded(Message msg) {
        List<InterestedItem> loadedItems = (List<InterestedItem>)msg.obj;
        items.clear();
        items.addAll(loadedItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interested);
        initViews();
    }

    private float divide(float x, float y) {
        return x / y;
    }

    private void initViews() {
        this.rootView = findViewById(R.id.activity_interested);  //最外层view
        this.topView = findViewById(R.id.interested_top);         //大标题上面的填充区

        //计算屏幕宽，根据宽度计算每个item宽高
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // Example: a 1080px wide screen gives 1080 / 3.15789 ≈ 342px wide cells, and 342 / 0.86363
        // ≈ 396px tall, both truncated by the int cast.
        this.itemWidth = (int) divide(screenWidth, 3.15789F);       //每个item宽度
        this.itemHeight = (int) divide(itemWidth, 0.86363F); //每个item的高度

        //大标题区
        this.bigTitle = (TextView) findViewById(R.id.interested_big_title);
        bigTitle.getPaint().setAntiAlias(true);

        //忽略按钮
        this.ignoreButton = (TextView) findViewById(R.id.interested_ignore);
        ignoreButton.setOnClickListener(this);

        //开启按钮
        this.startButton = (TextView) findViewById(R.id.interested_start);
        startButton.setOnClickListener(this);

        //列表数据
        this.items = new LinkedList<>();

        //列表
        this.recyclerView = (RecyclerView) findViewById(R.id.interested_rv);
        spacingDecoration = new GridSpacingDecoration(this);
        recyclerView.addItemDecoration(spacingDecoration);
        adapter = new InterestedAdapter(items, this);
        adapter.setItemSize(itemWidth, itemHeight);
        recyclerView.setAdapter(adapter);      //设置适配器
        layoutManager = new GridLayoutManager(this, 3);
        // In horizontal orientation the three spans are rows, so positions 0 to 2 fill the first
        // column, which is the one GridSpacingDecoration gives the wide left margin.
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        //数据仓库
        this.repository = new InterestedChecker(this);

        //列表数据加载
        this.loader = new InterestedLoader(this, handler);
        // sendMessage only queues the message, so onItemsLoaded runs after onCreate returns, not
        // inside this call.
        loader.loadItems();

        //计算顶部填充区的高度
        rootView.post(new Runnable() {
            @Override
            public void run() {
                updateTopHeight();
            }
        });
    }

    /**
     * Splits the height left over by three rows of cells and three gaps in half, then adds a 15dp
     * title allowance. Example: root 1800px, cells 396px and gaps 45px at density 3 give (1800 -
     * 1188 - 135) / 2 = 238, plus 45 is 283px. emptyHeight goes negative when three rows do not
     * fit.
     */
    private void updateTopHeight() {
        int titleHeight = DensityUtils.dpToPx(this, 15);
        int itemGap = DensityUtils.dpToPx(this, 15);
        int emptyHeight = rootView.getHeight() - itemHeight * 3 - itemGap * 3;
        emptyHeight /= 2;
        int topHeight = emptyHeight + titleHeight;
        topView.getLayoutParams().height = topHeight;
        topView.requestLayout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_interested_img:
                toggleSelect(v); break;
            case R.id.interested_ignore:
                submitInterests(); break;
            case R.id.interested_start:
                submitInterests(); break;
            default:
                break;
        }
    }

    private void toggleSelect(View v) {
        // The tag is the adapter position stored by bindItem, so it indexes items directly.
        int position = (Integer)v.getTag();
        InterestedItem item = items.get(position);
        boolean isSelect = !item.isSelect();
        item.setSelect(isSelect);
        adapter.notifyItemChanged(position);
        if (isSelect) {
            selectedCount ++;
        } else {
            selectedCount --;
        }
        if (selectedCount > 0) {
            // 至少选中一个标签时显示开启按钮
            ignoreButton.setVisibility(View.GONE);
            startButton.setVisibility(View.VISIBLE);
        } else {
            ignoreButton.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
        }
    }

    private void submitInterests() {
        // The flag is stored before serialisation, so it stays set even when the JSON step throws.
        repository.setInterestedSelected(true);
        // 保存用户选择的兴趣标签
        InterestedSet bean = new InterestedSet();
        // The whole list is serialised, unselected items included, each carrying its own select
        // flag.
        bean.setInterested(items);
        Gson gson;
        try {
            gson = new Gson();
            String json = gson.toJson(bean);
            repository.saveInterestedJson(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 拦截返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns true for both the down and up events of the back key, so the key never reaches
        // the activity's own back handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
