/*
 * Shows the cities of one province as a list and returns the one the user picks to the caller.
 * onCreate reads the province id from the "city_json" extra. loadCities then reads the city.json
 * asset on a worker thread, parses it with CityParse for that id, and posts the result to the
 * main-thread handler, which refills cityList and refreshes the adapter. Tapping a row puts its
 * CityBean under "city_name" with "is_change" true, sets RESULT_OK and finishes. The back button
 * finishes without setting a result.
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
import cn.garmevio.photo.data.model.CityBean;
import cn.garmevio.photo.data.model.CitySet;
import cn.garmevio.photo.data.parse.CityParse;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.user.adapter.TextListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;

public class EditCityActivity extends BaseActivity implements View.OnClickListener {

    private boolean isLoaded = false;
    private int provinceId;//选择的省份id;
    private Context context;

    private ArrayList<CityBean> cityList = new ArrayList<CityBean>();
    private ListView addressListView;

    private TextListAdapter<CityBean> adapter;

    /**
     * Created during construction on the main thread, so messages the loader thread sends are
     * handled there. Code 65538 is the value the loader sends. The list is cleared before addAll,
     * so the adapter shows only the newly parsed set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 65538:
                    cityList.clear();
                    CitySet set = (CitySet) msg.obj;
                    cityList.addAll(set.getCityList());
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_province);
        // The id defaults to 0 when the extra is absent, and that value goes to CityParse
        // unchanged.
        provinceId = getIntent().getIntExtra("city_json", 0);
        loadCities();
    }

    @Override
    public void onResume() {
        setPageName("homepage.activity.EditAddressCityActivity");
        super.onResume();
    }


    private void loadCities() {
        // This must be assigned before the thread starts, because run() reads it to reach the
        // AssetManager.
        context = EditCityActivity.this;
        ((TextView) findViewById(R.id.title_tv)).setText("地区设置");
        ((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);

        new Thread() {
            public void run() {
                AssetManager assetManager = context.getResources().getAssets();
                InputStream inputStream = null;
                try {
                    inputStream = assetManager.open("city.json");
                    int lenght = 0;
                    // The buffer is sized from available() and filled by a single read, then
                    // decoded as UTF-8.
                    lenght = inputStream.available();
                    byte[] buffer = new byte[lenght];
                    inputStream.read(buffer);
                    String res = new String(buffer, "UTF-8");
                    Message msg = handler.obtainMessage();
                    msg.obj = CityParse.JSONCityParse(res, provinceId);
                    msg.what = 65538;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    // On an IO or parse failure no message is sent, so the list stays empty.
                    e.printStackTrace();
                } catch (JSONException e) {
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
        }.start();

        // This runs right after start(). The handler's message cannot be handled until onCreate
        // returns on the main thread, so adapter is already set when handleMessage uses it.
        initListView();
    }

    private void initListView() {
        addressListView = (ListView) findViewById(R.id.address_listView);
        adapter = new TextListAdapter<CityBean>(context, cityList, EditCityActivity.this);
        addressListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A row click carries its CityBean in the view tag, and that bean is placed in the
            // result Intent.
            case R.id.item_name:
                Object tag = v.getTag();
                Intent intent = new Intent();
                intent.putExtra("city_name", (CityBean) tag);
                intent.putExtra("is_change", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
                ((Activity) context).overridePendingTransition(0, R.anim.pop_right_out);
                // falls through
            case R.id.back_btn:
                finish();
                ((Activity) context).overridePendingTransition(0, R.anim.pop_right_out);
                break;
        }
    }
}
