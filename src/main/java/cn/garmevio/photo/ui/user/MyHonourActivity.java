/*
 * Shows one member's medals together with their nickname, credit total and level. onCreate reads
 * the member id from the intent and the logged-in id from TokenStore, then initViews wires a
 * pull-to-refresh layout whose refresh calls loadHonour. If the HonorLoader's hasFreshCache
 * returns false for the member, a refresh is triggered automatically after 500 ms. The loader
 * reports back through HonourHandler: message 100 goes to onHonourLoaded, which stores the
 * HonorSet, keeps the two gap numbers for the question dialog and redraws the header and grid.
 * Message 101 goes to onHonourLoadFailed. The adapter holds the same honours list object, so that
 * list is cleared and refilled in place rather than replaced.
 */
package cn.garmevio.photo.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.ScreenUtils;
import cn.garmevio.photo.data.model.CreditBean;
import cn.garmevio.photo.data.model.HonorBean;
import cn.garmevio.photo.data.model.HonorSet;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.TokenStore;
import cn.garmevio.photo.ui.user.center.HonorLoader;
import cn.garmevio.photo.view.MyGridView;
import cn.garmevio.photo.view.refreshlayout.PtrEFrameLayout;

import com.cocosw.lifecycle.app.Activity;
import com.facebook.drawee.view.SimpleDraweeView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 个人荣誉勋章页面
 */
public class MyHonourActivity extends BaseActivity implements View.OnClickListener {

    public final String TAG = getClass().getSimpleName();

    private Context activity;
    // 刷新
    private PtrEFrameLayout refreshLayout;
    // 空内容
    private View emptyView;
    // 昵称
    private TextView nicknameView;
    // 积分
    private TextView creditsView;
    // 等级
    private TextView levelView;
    // 提示
    private ImageView questionButton;

    // 勋章网格
    private MyGridView honourGrid;
    private HonourAdapter adapter;
    /**
     * This exact list instance is handed to HonourAdapter. showHonourInfo must mutate it rather
     * than assign a new list, or the grid would keep showing the old data.
     */
    private ArrayList<HonorBean> honours = new ArrayList<HonorBean>();

    // 荣誉信息
    private HonorSet honourSet;
    private HonorLoader honourLoader;

    // 当前登录用户
    private int currentUserId;
    private int memberId;
    /**
     * Both gaps stay 0 until a set has loaded. The question dialog reads them to choose and fill
     * its message.
     */
    private int creditGap;
    private int vouchGap;

    /**
     * Created with a weak reference to this activity, so queued loader results do not keep a
     * closed page alive. Messages that arrive after the activity is collected are dropped.
     */
    private HonourHandler honourHandler = new HonourHandler(this);



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        loadIntentExtras();
        currentUserId = TokenStore.getInstance(activity).getUserId();
        setContentView(R.layout.activity_homepage_honour_layout);
        initViews();
    }

    @Override
    public void onResume() {
        setPageName("homepage.activity.MyHonourActivity");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the delayed autoRefresh runnable and any pending loader results, so none of them
        // touch views after the page is destroyed.
        honourHandler.removeCallbacksAndMessages(null);
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Defaults to 0 when the extra is absent, and falls back to 0 if reading it
                // throws. loadHonour treats any id of 0 or less as a failure.
                memberId = intent.getIntExtra("member_id", 0);
            } catch (Exception e) {
                memberId = 0;
            }
        }
    }

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.title_tv);
        titleText.setText("荣誉勋章");
        ImageView closeButton = (ImageView) findViewById(R.id.back_btn);
        closeButton.setOnClickListener(this);

        emptyView = findViewById(R.id.poco_content_null_include);
        refreshLayout = (PtrEFrameLayout) findViewById(R.id.honour_refresh_layout);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Hides the empty placeholder while loading. onHonourLoaded or onHonourLoadFailed
                // shows it again when there is nothing to display.
                emptyView.setVisibility(View.GONE);
                loadHonour(false);
            }
        });
        refreshLayout.setEmptyView(emptyView);

        nicknameView = (TextView) findViewById(R.id.poco_homepage_honour_nickName);
        creditsView = (TextView) findViewById(R.id.poco_honour_user_credits);
        levelView = (TextView) findViewById(R.id.poco_honour_user_level);
        questionButton = (ImageView) findViewById(R.id.poco_honour_user_quesstion_btn);
        questionButton.setOnClickListener(this);
        // The question button only reacts to taps on the user's own page. showHonourInfo
        // separately shows or hides it once data arrives.
        if (currentUserId == memberId) {
            questionButton.setClickable(true);
        } else {
            questionButton.setClickable(false);
        }

        honourGrid = (MyGridView) findViewById(R.id.poco_honour_grid);
        adapter = new HonourAdapter(activity, honours);
        honourGrid.setAdapter(adapter);
        adapter.notifyDataSetInvalidated();

        honourLoader = new HonorLoader(honourHandler);
        // When the loader reports a fresh cache, nothing is triggered here. The 500 ms delay runs
        // the pull-to-refresh animation, and that in turn calls loadHonour through the PtrHandler.
        if (!honourLoader.hasFreshCache(memberId)) {
            honourHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 500);
        }
    }

    public void loadHonour(boolean loadDecoration) {
        // Without a positive member id no request is made. The failure path runs at once, which
        // ends the refresh spinner.
        if (memberId > 0) {
            if (honourLoader == null) {
                honourLoader = new HonorLoader(honourHandler);
            }
            honourLoader.loadHonors(memberId);
        } else {
            onHonourLoadFailed();
        }
    }

    private void showHonourInfo() {
        if (honourSet != null) {
            String nickname = honourSet.getNickName();
            // An empty nickname is replaced by a fixed anonymous-user label before display.
            if (nickname.equals("")) {
                nickname = "匿名用户";
            }
            nicknameView.setText(nickname);

            CreditBean bean = honourSet.getCredits();
            // A total of 120, for example, shows as "积分 ： 120". The level line is built the same
            // way from the title.
            String credit = "积分 ： " + bean.getTotal();
            creditsView.setText(credit);
            String level = "等级 ： " + bean.getTitle();
            levelView.setText(level);

            if (TokenStore.getInstance(activity).isCurrentUser(memberId)) {
                questionButton.setVisibility(View.VISIBLE);
            } else {
                questionButton.setVisibility(View.GONE);
            }

            // The list is cleared before refilling, so repeated loads replace the medals instead
            // of appending duplicates.
            ArrayList<HonorBean> data = honourSet.getMedisa();
            honours.clear();
            honours.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }

    private void onHonourLoaded(Message msg) {
        // Stops the spinner first, whether or not the message carries data.
        refreshLayout.refreshComplete();
        HonorSet loadedSet = (HonorSet) msg.obj;
        if (loadedSet != null) {
            honourSet = loadedSet;
            creditGap = honourSet.getCredits().getGap();
            vouchGap = honourSet.getCredits().getGap_vouch();
            showHonourInfo();
        } else {
            // A message with no HonorSet keeps the previously stored set but still shows the empty
            // placeholder.
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void onHonourLoadFailed() {
        refreshLayout.refreshComplete();
        // The placeholder is shown only when nothing has ever loaded. After a failed refresh,
        // earlier data stays on screen.
        if (honourSet == null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                closePage();
                break;
            case R.id.poco_honour_user_quesstion_btn:
                // 显示提示信息
                String message = "";
                // With a creditGap of 50, for example, the message reports 50 points to the next
                // level. When the gap is 0 or less, the message instead gives vouchGap as the
                // number of featured works still needed.
                if (creditGap > 0) {
                    message = "距离下一次升级还有" + creditGap + "分";
                } else {
                    message = "距升级还需" + vouchGap + "精华作品";
                }
                // Both dialog callbacks are empty, so the dialog only displays the message until
                // the user dismisses it.
                Dialog editDialog = DialogUtil.showEditDialog(activity, message, "我知道", new DialogUtil.DialogActionListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {

                    }

                    @Override
                    public void onCancel(Dialog dialog) {

                    }

                });
                editDialog.show();
                break;
        }
    }

    private void closePage() {
        // The 0 enter animation means only the exit slide-out plays.
        finish();
        ((Activity) activity).overridePendingTransition(0, R.anim.pop_right_out);
    }


    /**
     * Renders each HonorBean in a grid cell with its icon, its count and its name. Views are
     * recycled through HonourViewHolder tags.
     */
    class HonourAdapter extends BaseAdapter {

        private ArrayList<HonorBean> items;
        private Context context;
        private int itemWidth;

        public HonourAdapter(Context context, ArrayList<HonorBean> objects) {
            this.context = context;
            this.items = objects;

            // 计算布局参数
            float screenWidth = ScreenUtils.getScreenWidth(context);
            // Splits the screen into three columns, less 1.5 pixels each. On a 1080-pixel-wide
            // screen, for example, 1080 / 3 - 1.5 = 358.5, which the cast truncates to 358.
            itemWidth = (int) (screenWidth / 3f - 1.5);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HonourAdapter.HonourViewHolder holder;
            // A new cell is inflated only when no recycled view is offered. Its child views are
            // looked up once and cached in the tag.
            if (convertView == null) {
                holder = new HonourAdapter.HonourViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.poco_homepage_honour_grid_item, null);

                holder.image = (SimpleDraweeView) convertView
                        .findViewById(R.id.poco_homepage_honour_item_image);
                holder.valueText = (TextView) convertView
                        .findViewById(R.id.poco_homepage_honour_item_text);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.poco_homepage_honour_item_name);
                convertView.setTag(holder);
            } else {
                holder = (HonourAdapter.HonourViewHolder) convertView.getTag();
            }

            HonorBean honour = items.get(position);
            // 图标
            String logoUrl = honour.getLogoUrl();
            if (logoUrl.equals("")) {
                logoUrl = "";
            }
            // Builds the image Uri directly from the logo URL string.
            holder.image.setImageURI(Uri.parse(logoUrl));
            // 数量
            String value = "x " + honour.getCount();
            holder.valueText.setText(value);
            // 名称
            holder.nameText.setText(honour.getName());

            return convertView;
        }

        class HonourViewHolder {
            public SimpleDraweeView image;
            public TextView valueText;
            public TextView nameText;
        }
    }

    /**
     * Runs on the thread whose Looper it was created with, which is the one that created the
     * activity. It forwards loader results only while the activity is still reachable.
     */
    private static class HonourHandler extends Handler {
        private WeakReference<MyHonourActivity> activityRef;

        public HonourHandler(MyHonourActivity activity) {
            activityRef = new WeakReference<MyHonourActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyHonourActivity activity = activityRef.get();
            if (activity != null) {
                // Codes other than 100 and 101 are ignored.
                switch (msg.what) {
                    case 100:
                        activity.onHonourLoaded(msg);
                        break;

                    case 101:
                        activity.onHonourLoadFailed();
                        break;
                }
            }
        }

    }

}
