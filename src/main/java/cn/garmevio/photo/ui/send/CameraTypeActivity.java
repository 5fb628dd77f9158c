/*
 * Lists the models of one camera brand and returns the chosen one as a CameraBean. readIntent
 * takes the "camera_brand_cn" and "camera_brand_en" extras and fills brandTypes from
 * ShottingToolCache's cached JSON through ShottingToolParser, and initViews then shows them in a
 * list. Tapping a row builds a CameraBean from the row's type and both brand names and finishes
 * with it under "camera_info". The search button opens ShottingToolSearchActivity for a result,
 * and a camera it returns is passed back the same way.
 */
package cn.garmevio.photo.ui.send;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.send.CameraBean;
import cn.garmevio.photo.data.model.send.ShottingToolBrandType;
import cn.garmevio.photo.data.parse.ShottingToolParser;
import cn.garmevio.photo.ui.ViewClickUtil;
import cn.garmevio.photo.ui.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 型号列表
 */
public class CameraTypeActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private Intent intent;
    private LayoutInflater inflater;
    private View rootView;
    private TextView titleText;
    private ImageButton leftButton;
    private ImageView rightButton;
    private String brandEn;
    private String brandCn;
    /**
     * Set either by a row tap or from a search result, and read by returnCamera.
     */
    private CameraBean camera;
    private ListView listView;
    private final String TAG = "CameraTypeActivity";

    private BrandAdapter adapter;

    /**
     * Filled once in readIntent before the adapter is built around it.
     */
    private ArrayList<ShottingToolBrandType> brandTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = CameraTypeActivity.this;
        inflater = LayoutInflater.from(context);
        // readIntent must run first, because initViews uses brandCn for the title and brandTypes
        // for the adapter.
        readIntent();
        initViews();
    }

    @Override
    public void onResume(){
        setPageName("release.ReleaseCameraTypesActivity");
        super.onResume();
    }

    /**
     * 读取品牌并加载该品牌的型号列表
     */
    protected void readIntent() {
        // The intent is read from the activity only while the field is still unset.
        if (intent == null) {
            intent = this.getIntent();
        }
        if (intent != null) {
            // Any exception while reading an extra leaves that name null instead of failing.
            try {
                brandCn = intent.getStringExtra("camera_brand_cn");
            } catch (Exception e) {
                brandCn = null;
            }

            try {
                brandEn = intent.getStringExtra("camera_brand_en");
            } catch (Exception e) {
                brandEn = null;
            }

            // Types are looked up by brandCn only; brandEn is kept just to go into the result.
            JSONObject json = ShottingToolCache.getCachedJson();
            ArrayList<ShottingToolBrandType> types = ShottingToolParser
                    .getBrandTypeList(json, brandCn);
            brandTypes.addAll(types);
        }

    }

    /**
     * 初始化界面
     */
    protected void initViews() {
        rootView = inflater.inflate(R.layout.poco_release_brand_type_layout, null);
        setContentView(rootView);
        // 头部布局
        leftButton = (ImageButton) rootView.findViewById(R.id.left_btn);
        leftButton.setImageResource(R.drawable.view_photo_back_selector);
        leftButton.setOnClickListener(this);
        rightButton = (ImageView) rootView.findViewById(R.id.right_btn);
        rightButton.setImageResource(R.drawable.poco_discover_search_selector);
        rightButton.setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.title_tv);
        titleText.setText(brandCn + "型号");

        listView = (ListView) rootView.findViewById(R.id.poco_listview);
        // The shared brandTypes list and the "type" argument go to BrandAdapter; rows are read
        // back through adapter.getItem.
        adapter = new BrandAdapter<>(context, brandTypes, "type");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                camera = new CameraBean();
                // The row's brand type plus both brand names become the returned camera.
                ShottingToolBrandType item = (ShottingToolBrandType) adapter.getItem(position);
                camera.setType(item.getBrandType());
                camera.setBrand_cn(brandCn);
                camera.setBrand_en(brandEn);

                returnCamera();
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * 携带相机信息返回上一界面
     */
    protected void returnCamera() {
        Intent intent = new Intent(context,
                ShottingToolActivity.class);
        // The caller reads the bean from "camera_info"; RESULT_OK is set before finish so it is
        // delivered.
        intent.putExtra("camera_info", camera);
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.pop_right_in,
                R.anim.pop_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // The back button reports RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.pop_right_in,
                        R.anim.pop_right_out);
                break;
            case R.id.right_btn:
                ViewClickUtil.disableBriefly(rightButton);
                Intent intent = new Intent(context,
                        ShottingToolSearchActivity.class);
                intent.putExtra("camera_brand_cn", brandCn);
                // The search screen gets brandCn, and its answer comes back in onActivityResult
                // under 4193.
                startActivityForResult(intent, 4193);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 4193 and 4192 are handled alike: an OK result with data hands its "camera_info" bean
            // straight on to this screen's caller, while a cancel keeps this list open.
            case 4193:
            case 4192:
                if (resultCode == RESULT_OK && data != null) {

                    camera = (CameraBean) data
                            .getSerializableExtra("camera_info");
                    returnCamera();
                }
                break;

            default:
                break;
        }
    }

}
