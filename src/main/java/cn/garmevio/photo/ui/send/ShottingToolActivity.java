/*
 * Lets the user pick a shooting device and returns it as the "camera_info" extra of an OK result.
 * The list shows a collapsible recently-used section from CameraHistoryDao, followed by a brand
 * section parsed from the camera JSON. That JSON comes from ShottingToolCache's static copy or, on
 * first use, from requestCameraJson posting MSG_BRANDS_LOADED. loadBrands builds the rows on a
 * worker thread and posts them back as MSG_HISTORY_UPDATED, where they are appended to the
 * adapter's list on the main thread. Tapping a camera finishes directly, a brand opens
 * CameraTypeActivity and the search button opens ShottingToolSearchActivity; a camera returned by
 * either goes through finishWithCamera.
 */
package cn.garmevio.photo.ui.send;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.send.CameraBean;
import cn.garmevio.photo.data.model.send.ShottingToolBean;
import cn.garmevio.photo.data.model.send.ShottingToolBrand;
import cn.garmevio.photo.data.parse.ShottingToolParser;
import cn.garmevio.photo.ui.ViewClickUtil;
import cn.garmevio.photo.ui.send.history.CameraHistoryDao;
import cn.garmevio.photo.util.DialogUtil;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 拍摄工具
 *
 */
public class ShottingToolActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView leftButton, rightButton;//返回,搜索按钮
    private Context context;

    private final String TAG = ShottingToolActivity.class.getSimpleName();
    private ListView listView;
    private ShottingToolAdapter adapter;
    private ArrayList<CameraBean> cameraBeans;
    /**
     * Tracks whether the history section is expanded; it starts true to match the adapter's
     * default and flips on each header tap.
     */
    private boolean showHistory = true;
    /**
     * Shared with the adapter as its backing list, so it is changed only on the main thread (in
     * handleMessage and onItemClick), each time followed by notifyDataSetChanged.
     */
    private LinkedList<ShottingToolBean> items = new LinkedList<ShottingToolBean>();
    private Dialog loadingDialog;
    /**
     * MSG_BRANDS_LOADED carries the loaded JSON in msg.obj. MSG_HISTORY_UPDATED carries the built
     * rows in msg.obj.
     */
    private final int MSG_BRANDS_LOADED = 0x0ff4;
    private final int MSG_HISTORY_UPDATED = 0x0ff5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_shotting_tool);
        initViews();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText(R.string.choise_shotting_tool);
        leftButton = (ImageView) findViewById(R.id.left_btn);
        leftButton.setImageResource(R.drawable.view_photo_back_selector);
        leftButton.setOnClickListener(this);

        rightButton = (ImageView) findViewById(R.id.right_btn);
        rightButton.setImageResource(R.drawable.poco_discover_search_selector);
        rightButton.setOnClickListener(this);
        // The search button and the list stay hidden until the rows arrive in MSG_HISTORY_UPDATED.
        rightButton.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.poco_shotting_tool_lv);
        listView.setVisibility(View.INVISIBLE);
        adapter = new ShottingToolAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // History is loaded before loadBrands starts its thread, because that worker reads
        // cameraBeans.
        loadHistory();
        // Dismissed when MSG_HISTORY_UPDATED is handled.
        showLoading();
        JSONObject object = ShottingToolCache.getCachedJson();
        if (object == null) {
            ShottingToolCache.requestCameraJson(context, handler, MSG_BRANDS_LOADED);
        } else {
            loadBrands(object);
        }
    }

    private void loadHistory() {
        ArrayList<CameraBean> list = (ArrayList<CameraBean>) CameraHistoryDao.getCameras();
        // A null result from the DAO becomes an empty list, so the history header is simply left
        // out.
        cameraBeans = list == null ? new ArrayList<CameraBean>() : list;
    }

    private void loadBrands(final JSONObject object) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Row order is the history header (layout type 3) and the cameras when there are
                // any, then the brand title (type 1), then the parsed brands. For example, two
                // saved cameras and five brands give 1 + 2 + 1 + 5 = 9 rows.
                final LinkedList<ShottingToolBean> rows = new LinkedList<ShottingToolBean>();
                if (cameraBeans != null && cameraBeans.size() > 0) {
                    ShottingToolBean bean = new ShottingToolBean();
                    bean.setTitle_node("最近使用过的器材");
                    bean.setLayoutType(3);
                    rows.add(bean);
                    rows.addAll(cameraBeans);
                }
                ShottingToolBean bean = new ShottingToolBean();
                bean.setTitle_node("品牌");
                bean.setLayoutType(1);
                // The brand title is always added, so rows is never empty once this runs.
                rows.add(rows.size(), bean);
                ArrayList<ShottingToolBrand> list = ShottingToolParser.getShottingBrand(object);
                rows.addAll(rows.size(), list);
                // Rows are handed over in a message instead of touching items here, which keeps
                // changes to the adapter's data on the main thread.
                handler.obtainMessage(MSG_HISTORY_UPDATED, rows).sendToTarget();
            }
        }).start();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_BRANDS_LOADED:
                    JSONObject object = (JSONObject) msg.obj;
                    loadBrands(object);
                    break;
                case MSG_HISTORY_UPDATED:
                    // addAll appends, so each MSG_HISTORY_UPDATED adds a whole set of rows; one
                    // such message is sent per loadBrands call.
                    items.addAll((LinkedList<ShottingToolBean>) msg.obj);
                    dismissLoading();
                    if (items.size() > 0) {
                        rightButton.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private void showLoading() {
        loadingDialog = DialogUtil.createLoadingDialog(context, "请稍等");
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Briefly disables the row to absorb repeated taps.
        ViewClickUtil.disableBriefly(view);
        View item = view.findViewById(R.id.item_name);
        // The adapter tags each row's item_name view with its bean, so the bean is read from the
        // view rather than by position. Layout type 0 is a camera, 2 a brand and 3 the history
        // header; the brand title (1) does nothing.
        ShottingToolBean bean = (ShottingToolBean) item.getTag();
        if (bean != null) {
            switch (bean.getLayoutType()) {
                case 0:
                    CameraBean cameraBean = (CameraBean) bean;
                    finishWithCamera(cameraBean);
                    break;
                case 2:
                    ShottingToolBrand brand = (ShottingToolBrand) bean;
                    Intent intent = new Intent(context, CameraTypeActivity.class);
                    intent.putExtra("camera_brand_cn", brand.getBrand_cn());
                    intent.putExtra("camera_brand_en", brand.getBrand_en());
                    // Request code 4192 marks a brand pick; onActivityResult reads its
                    // "camera_info" extra.
                    startActivityForResult(intent, 4192);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case 3:
                    // Collapsing appends a CameraBean placeholder with layout_type -1 to the end,
                    // and expanding removes the last element. Because showHistory starts true and
                    // flips on every tap, each removeLast follows an addLast of that placeholder.
                    showHistory = !showHistory;
                    if (showHistory) {
                        items.removeLast();
                    } else {
                        CameraBean cameraTag = new CameraBean();
                        cameraTag.setLayout_type(-1);
                        items.addLast(cameraTag);
                    }
                    adapter.setExpanded(showHistory);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
                break;
            case R.id.right_btn:
                ViewClickUtil.disableBriefly(rightButton);
                Intent intent = new Intent(context, ShottingToolSearchActivity.class);
                // Request code 4193 marks a search; its result is handled the same way as a brand
                // pick.
                startActivityForResult(intent, 4193);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4192:
                // Cancelled or empty results leave this screen open.
                if (resultCode == RESULT_OK && data != null) {
                    finishWithCamera((CameraBean) data.getSerializableExtra("camera_info"));
                }
                break;
            case 4193:
                if (resultCode == RESULT_OK && data != null) {
                    CameraBean bean = (CameraBean) data.getSerializableExtra("camera_info");
                    finishWithCamera(bean);
                }
                break;
        }
    }

    private void finishWithCamera(CameraBean cameraBean) {
        // Finishes with RESULT_OK and the chosen camera under "camera_info" for whoever started
        // this activity.
        Intent intent = new Intent(context, SendBlogActivity.class);
        setResult(RESULT_OK, intent);
        intent.putExtra("camera_info", cameraBean);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

}
