/*
 * Lets the user pick a country or region calling code from a list with an alphabetical side index,
 * and returns the code to the caller. ZoneNumLoader posts message 100 carrying a ZoneNumSet to a
 * handler. The handler copies the items and the section-to-position map into collections the
 * adapter and side bar already use. Tapping a row parses its tag and returns it as
 * "extra_out_zone_num" with RESULT_OK; back or cancel finish without a result. Both exits use the
 * same slide-down animation.
 */
package cn.garmevio.photo.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.zonenum.ZoneNumItem;
import cn.garmevio.photo.data.model.zonenum.ZoneNumSet;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.login.account.ZoneNumLoader;
import cn.garmevio.photo.ui.login.adapter.ZoneNumAdapter;
import cn.garmevio.photo.view.sidebar.SideBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 *   区号
 */

public class ZoneNumActivity extends BaseActivity implements View.OnClickListener,SideBar.OnSelectListener {
    private static final String TAG = ZoneNumActivity.class.getSimpleName();
    private SideBar sideBar;
    private ListView listView;
    private ZoneNumAdapter adapter;
    private TextView cancelTxt;
    private ZoneNumLoader zoneNumLoader;
    /**
     * Starts at 86, is replaced by the incoming extra and then by the picked value.
     */
    private int zoneNum=86;
    /**
     * The adapter holds this same list, so data is replaced in place rather than by assigning a
     * new list.
     */
    private List<ZoneNumItem> zoneNumItems=new ArrayList<>();
    private Map<String, Integer> sectionIndexMap = new HashMap<>();
    private ZoneNumHandler handler=new ZoneNumHandler(this);
    /**
     * A static class holding a weak reference, so pending messages don't keep a closed activity
     * alive; messages that arrive after it is gone are dropped.
     */
    private static class ZoneNumHandler extends Handler {
        private WeakReference<ZoneNumActivity> activityRef;

        public ZoneNumHandler(ZoneNumActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ZoneNumActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 100:
                        activity.handleZoneNumData(msg);
                        break;
                }
            }
        }
    }
    private void handleZoneNumData(Message msg) {
        ZoneNumSet zoneNumSet = (ZoneNumSet)msg.obj;
        Map<String, Integer> sectionMap = zoneNumSet.getSectionMap();
        // Clearing before copying makes each load replace the old data rather than append to it.
        // The adapter must then be notified because its list changed underneath it.
        sectionIndexMap.clear();
        sectionIndexMap.putAll(sectionMap);
        List<ZoneNumItem> zoneNumItemList = zoneNumSet.getZoneNumItemList();
        zoneNumItems.clear();
        zoneNumItems.addAll(zoneNumItemList);
        adapter.notifyDataSetChanged();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_num);
        // The incoming code is read before the views and loader are set up.
        loadIntentData();
        initViews();
    }

    private void initViews() {
        cancelTxt= (TextView) findViewById(R.id.select_txt);
        cancelTxt.setText("取消");
        cancelTxt.setOnClickListener(this);
        TextView title_tv=(TextView)findViewById(R.id.title_tv);
        title_tv.setText("选择国家/地区");
        sideBar= (SideBar) findViewById(R.id.activity_zone_num_sidebar);
        sideBar.setOnSelectListener(this);
        listView= (ListView) findViewById(R.id.activity_zone_num_ls);
        adapter=new ZoneNumAdapter(this, zoneNumItems, this);
        listView.setAdapter(adapter);
        // The loader starts only after the adapter exists, so handleZoneNumData always has an
        // adapter to notify.
        zoneNumLoader = new ZoneNumLoader(this,handler);
        zoneNumLoader.loadZoneNumbers();
    }

    public void loadIntentData() {
        Intent intent = getIntent();
        zoneNum=intent.getIntExtra("extra_in_zone_num",86);
    }
    /** 重写onKeyDown方法 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it uses the same exit animation as cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void closeWithAnimation() {
        this.finish();
        overridePendingTransition(0, R.anim.pop_bottom_out);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_txt://取消
                closeWithAnimation();
                break;
            case R.id.activity_zone_num_content:
                // The row tag must be a digit string such as "852", which parses to 852; an empty
                // or null tag is ignored by onZoneNumPicked.
                String num= (String) v.getTag();
                onZoneNumPicked(num);
                break;
        }
    }

    private void onZoneNumPicked(String num) {
        if (!TextUtils.isEmpty(num)) {
            zoneNum = Integer.parseInt(num);
            Intent intent = new Intent();
            intent.putExtra("extra_out_zone_num", zoneNum);
            // The result is set before finish so the caller receives it.
            setResult(RESULT_OK, intent);
            this.finish();
            overridePendingTransition(0, R.anim.pop_bottom_out);
        }
    }

    @Override
    public void onSelect(String index) {
        // "#" always jumps to the top, and letters missing from the map do nothing. Example: with
        // {"A":0, "B":5}, "B" selects row 5 and "Z" is ignored.
        if (sectionIndexMap == null || TextUtils.isEmpty(index)) {
            return;
        }
        int position = 0;
        if ("#".equals(index)) {
            position = 0;
        } else {
            if (sectionIndexMap.get(index) == null) {
                return;
            }
            position = sectionIndexMap.get(index);
        }
        listView.setSelection(position);
    }
}
