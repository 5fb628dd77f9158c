/*
 * Lists channels in a pull-to-refresh RecyclerView and returns the one the user taps to the caller
 * as an activity result. GenusPresenter reports through this activity's Handler. Codes 100 and 102
 * carry a List<ListItem> that replaces the shared items list read by ClassificationAdapter, 101
 * reports a failure, and 103 starts a refresh after 500 ms. Startup calls loadFromCache and
 * pull-to-refresh calls loadGenus. A tap finishes with RESULT_OK and the item's title under the
 * "channel" extra.
 */
package cn.garmevio.photo.ui.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.blog.genus.ListItem;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.discover.adapter.ClassificationAdapter;
import cn.garmevio.photo.ui.discover.feed.GenusPresenter;
import cn.garmevio.photo.ui.discover.refresh.DiscoverScreenUtils;
import cn.garmevio.photo.view.refreshlayout.ERecyclerView;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现频道页
 */
public class ClassificationActivity extends BaseActivity
        implements View.OnClickListener, RefreshListener {

    private ImageView backButton;
    private TextView titleView;

    private PtrWrapRecyclerView refreshWrapper;// 自带刷新，加载控件的RecyclerView
    private ERecyclerView recyclerView;// 真正RecyclerView
    private ClassificationAdapter channelAdapter;
    /**
     * The same list instance is handed to the adapter. The handler mutates it in place (clear,
     * then addAll), so notifyDataSetChanged is enough for the adapter to see new data.
     */
    private List<ListItem> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;

    private View emptyView;// 空页面
    private GenusPresenter presenter;

    /**
     * A Handler built with no Looper binds to the constructing thread's Looper, here the main
     * thread, so handleMessage can touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 100:
                case 102: {
                    // The refresh indicator is stopped on both the success and the failure path.
                    refreshWrapper.onRefreshComplete(false);
                    // This is an unchecked cast: for these codes the presenter must put a
                    // List<ListItem> in obj, otherwise a ClassCastException is thrown.
                    List<ListItem> items = (List<ListItem>) msg.obj;
                    // The qualified this is needed because the local items variable shadows the
                    // field.
                    ClassificationActivity.this.items.clear();
                    ClassificationActivity.this.items.addAll(items);

                    // 更新ui
                    channelAdapter.notifyDataSetChanged();
                    updateEmptyView();
                    break;
                }
                case 101: { // 加载失败
                    // On failure the existing items are kept; the empty view appears only if the
                    // list was already empty.
                    refreshWrapper.onRefreshComplete(false);
                    Toast.makeText(getApplicationContext(), "加载失败，请检查网络！", Toast.LENGTH_SHORT).show();
                    updateEmptyView();
                    break;
                }
                case 103: { // 直接刷新
                    // Waits 500 ms before starting the wrapper's own refresh.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            refreshWrapper.autoRefresh();
                        }
                    }, 500);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_classification);
        initViews();
    }

    @Override
    public void onResume() {
        setPageName("discover_channel");
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // setup views
        emptyView = findViewById(R.id.activity_classification_empty);
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title_tv);
        refreshWrapper = (PtrWrapRecyclerView) findViewById(R.id.activity_classification_rv);
        recyclerView = refreshWrapper.getRecyclerView();

        // init view's extra
        refreshWrapper.setEmptyView(emptyView);
        refreshWrapper.setRefreshListener(this);
        // Hidden until the first result arrives, so it does not flash before loading finishes.
        emptyView.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        titleView.setText(R.string.classification_title);

        // setup RecyclerView adapter & onClickListener
        layoutManager = new LinearLayoutManager(this);
        // The header item height is 35% of the screen width, truncated by the cast: 1080 px gives
        // 378 px.
        int topItemHeight = (int) (DiscoverScreenUtils.getScreenWidth(this) * 0.35);
        channelAdapter = new ClassificationAdapter(items, this, topItemHeight);
        channelAdapter.setOnItemClickListener(new ChannelSelectListener());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(channelAdapter);

        // Created after the adapter is attached, because handleMessage uses channelAdapter and
        // refreshWrapper as soon as a message arrives.
        presenter = new GenusPresenter(handler);
        presenter.loadFromCache();
    }

    /**
     * 空界面显示
     */
    private void updateEmptyView() {
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                // Exits with no enter animation and a slide-out toward the bottom.
                overridePendingTransition(0, R.anim.pop_bottom_out);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Returning true consumes the key, so the exit uses the same animation as the back
                // button.
                finish();
                overridePendingTransition(0, R.anim.pop_bottom_out);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        presenter.loadGenus();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * 频道列表项选择回调
     */
    private class ChannelSelectListener implements ClassificationAdapter.OnItemClickListener {
        @Override
        public void onItemClick(int position) {
            // The position indexes the same items list that the handler fills.
            ListItem item = (ListItem) channelAdapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("channel", item.getTitle());
            // The result is set before finish so that the caller receives the chosen channel
            // title.
            ClassificationActivity.this.setResult(RESULT_OK, intent);
            ClassificationActivity.this.finish();
            ClassificationActivity.this.overridePendingTransition(0, R.anim.pop_bottom_out);
        }
    }
}
