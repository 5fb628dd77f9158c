/*
 * Lists provinces and, together with EditCityActivity, runs the two-step region pick.
 * loadProvinces reads the province.json asset on a worker thread, parses it with ProvinceParse,
 * and posts the set to the main-thread handler, which refills provinceList and refreshes the
 * adapter. Tapping a province opens EditCityActivity with that province's id under "city_json" and
 * request code 4352. When that screen returns RESULT_OK with data, the same Intent becomes this
 * activity's result and this screen finishes, so the caller receives the city choice directly.
 */
package cn.garmevio.photo.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.ProvinceBean;
import cn.garmevio.photo.data.model.ProvinceSet;
import cn.garmevio.photo.data.parse.ProvinceParse;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.user.adapter.TextListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;

public class EditProvinceActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private ArrayList<ProvinceBean> provinceList = new ArrayList<ProvinceBean>();
    private ListView listView;

    private TextListAdapter<ProvinceBean> adapter;

    /**
     * Created during construction on the main thread. Code 65537 is the value the loader thread
     * sends. Clearing before addAll keeps a single copy of each province if a set is delivered
     * again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 65537:
                    provinceList.clear();
                    ProvinceSet set = (ProvinceSet) msg.obj;
                    provinceList.addAll(set.getProvinceBeans());
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_province);
        loadProvinces();
    }

    @Override
    public void onResume() {
        setPageName("homepage.activity.EditAddressProvinceActivity");
        super.onResume();
    }

    /**
     * 加载本地存储的省份数据
     */
    private void loadProvinces() {
        // This must be set before the thread starts, since run() uses it to reach the assets.
        context = EditProvinceActivity.this;
        ((TextView) findViewById(R.id.title_tv)).setText("地区设置");
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);

        new Thread() {
            @Override
            public void run() {
                AssetManager assetManager = context.getResources().getAssets();
                InputStream inputStream = null;
                String res;
                try {
                    inputStream = assetManager.open("province.json");
                    // The buffer is sized from available() and filled with one read, then decoded
                    // as UTF-8.
                    int lenght = inputStream.available();
                    byte[] buffer = new byte[lenght];
                    inputStream.read(buffer);
                    res = new String(buffer, "UTF-8");
                    try {
                        // Parsing is nested inside the IO try, so a JSON error is caught here and
                        // the outer finally still closes the stream. On either kind of failure no
                        // message is sent and the list stays empty.
                        ProvinceSet set = ProvinceParse.JSONProviceParse(res);
                        Message msg = handler.obtainMessage();
                        msg.obj = set;
                        msg.what = 65537;
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.

                start();

        // The adapter is created after start(). The handler can only run once onCreate has
        // returned on the main thread, so adapter is assigned before handleMessage uses it.
        initListView();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.address_listView);
        adapter = new TextListAdapter<ProvinceBean>(context, provinceList, EditProvinceActivity.this);
        listView.setAdapter(adapter);
    }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    ((Activity) context).overridePendingTransition(0, R.anim.pop_right_out);
                    break;
                case R.id.item_name:
                    Object tag = v.getTag();
                    // A row click carries its bean in the view tag, and any tag that is not a
                    // ProvinceBean is ignored.
                    if (tag instanceof ProvinceBean) {
                        int provinceId = ((ProvinceBean) tag).getId();
                        Intent it = new Intent(EditProvinceActivity.this, EditCityActivity.class);
                        it.putExtra("city_json", provinceId);
                        startActivityForResult(it, 4352);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } break;
            }
        }
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled result, such as backing out of the city list, leaves this screen open so
            // another province can be chosen.
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            switch (requestCode) {
                case 4352:
                    // data carries the "city_name" and "is_change" extras that EditCityActivity
                    // set, and it is passed upward unchanged.
                    if (resultCode == Activity.RESULT_OK && data != null){
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        overridePendingTransition(0, R.anim.pop_right_out);
                    }
                    break;
            }
        }
    }
