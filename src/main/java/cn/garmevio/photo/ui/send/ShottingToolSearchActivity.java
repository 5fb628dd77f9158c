/*
 * Searches the cached camera list by keyword and returns the chosen model as "camera_info".
 * onCreate picks either the full list or one brand's list from ShottingToolCache, depending on
 * whether "camera_brand_cn" was passed. search checks the input, matches on a worker thread and
 * posts the sorted results to the main-thread handler, which fills the adapter's list. The result
 * intent targets CameraTypeActivity when a brand was given and ShottingToolActivity otherwise.
 */
package cn.garmevio.photo.ui.send;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.app.Dialog;

import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.send.CameraBean;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.ui.send.search.CameraBrandUtils;
import cn.garmevio.photo.ui.send.search.SortComparator;
import cn.garmevio.photo.ui.send.search.SortModel;
import cn.garmevio.photo.util.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 搜索
 */
public class ShottingToolSearchActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = ShottingToolSearchActivity.class.getSimpleName();

    private Context context;

    private ImageView backButton;
    private EditText searchEdit;
    private ImageView searchButton;
    private ListView historyList;
    private BrandAdapter resultAdapter;
    private TextView titleView;
    private Dialog loadingDialog;
    /**
     * Static, so every instance shares it, and each onCreate replaces it.
     */
    private static ArrayList<SortModel> cameraList = new ArrayList<SortModel>();
    private ArrayList<SortModel> results = new ArrayList<SortModel>();
    private String brandName;//品牌名称
    private SortComparator sortComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Null means the search covers all brands.
        brandName = getIntent().getStringExtra("camera_brand_cn");
        if (brandName == null) {
            cameraList = ShottingToolCache.getCameraList();
        } else {
            cameraList = ShottingToolCache.getCameraListByBrand(brandName);

        }
        initViews();
    }

    @Override
    public void onResume() {
        this.setPageName("release.ReleaseShottingToolSearchActivity");
        super.onResume();
    }

    protected void initViews() {
        setContentView(R.layout.poco_release_shotting_search_layout);
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("查找");
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.poco_search_edit);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false leaves the
                // default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)
                            ShottingToolSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ShottingToolSearchActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    search();
                }
                return false;
            }
        });
        searchButton = (ImageView) findViewById(R.id.poco_search_btn);
        searchButton.setOnClickListener(this);
        historyList = (ListView) findViewById(R.id.poco_search_history);
        resultAdapter = new BrandAdapter<SortModel>(context, results);
        historyList.setAdapter(resultAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // SortModel fields map onto the bean as sortLetter to brand_cn, id to brand_en and
                // spell to type.
                SortModel model = (SortModel) resultAdapter.getItem(position);
                CameraBean bean = new CameraBean();
                bean.setBrand_cn(model.sortLetter);
                bean.setBrand_en(model.id);
                bean.setType(model.spell);
                finishWithResult(bean);
            }
        });
        sortComparator = new SortComparator();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
                break;
            case R.id.poco_search_btn:
                search();
                break;
        }
    }

    private void finishWithResult(CameraBean camera) {
        Intent intent = null;
        // Uses isEmpty, so an empty brand name counts as no brand here.
        if (!TextUtils.isEmpty(brandName)) {
            intent = new Intent(context, CameraTypeActivity.class);
        } else {
            intent = new Intent(context, ShottingToolActivity.class);
        }
        intent.putExtra("camera_info", camera);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void search() {
        String searchContent = searchEdit.getText().toString().trim();
        // Empty input clears old results at once without starting a thread.
        if (searchContent.length() == 0) {
            results.clear();
            resultAdapter.notifyDataSetChanged();
            Toast.makeText(context, "输入内容为空", Toast.LENGTH_SHORT).show();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The text is read again on the worker, with runs of spaces collapsed to one,
                    // so it is checked for emptiness again.
                    String searchContent = searchEdit.getText().toString().replaceAll(" +", " ");
                    if (searchContent.trim().length() == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                results.clear();
                                resultAdapter.notifyDataSetChanged();
                                Toast.makeText(context, "输入内容为空", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    searchContent = CameraBrandUtils.normalizeKeyword(searchContent);
                    String[] split = null;
                    // Each token separated by a space, hyphen or underscore is matched on its own
                    // and the matches are combined. For example, if normalizing leaves "eos_5d",
                    // the tokens are "eos" and "5d", and a camera matching either one is listed.
                    if (searchContent.contains(" ") || searchContent.contains("-") || searchContent.contains("_")) {
                        split = searchContent.split(" |-|_");
                    } else {
                        split = new String[1];
                        split[0] = searchContent;
                    }

                    final List<SortModel> matches = new ArrayList<SortModel>();
                    for (String search : split) {
                        // Adjacent separators such as "a--b" produce empty tokens, which every
                        // name would contain, so they are skipped.
                        if (search.length() == 0) {
                            continue;
                        }
                        for (SortModel camera : cameraList) {
                            // Models lacking id or sortLetter are skipped and never appear in
                            // results.
                            if (camera.id == null || camera.sortLetter == null) {
                                continue;
                            }
                            // Checks name, id and spell in turn. The token is lowercased each time
                            // but only spell is lowercased too, so name and id must already
                            // contain the lowercase text to match. The contains check keeps a
                            // model from being added twice when several fields or tokens match.
                            for (int i = 0; i < 3; i++) {
                                switch (i) {
                                    case 0:
                                        if (camera.name.contains(search.toLowerCase(Locale.CHINESE)) && !matches.contains(camera)) {
                                            matches.add(camera);
                                        }
                                        break;
                                    case 1:
                                        if (camera.id.contains(search.toLowerCase(Locale.CHINESE)) && !matches.contains(camera)) {
                                            matches.add(camera);
                                        }
                                        break;
                                    case 2:
                                        if (camera.spell.toLowerCase(Locale.CHINESE).contains(
                                                search.toLowerCase(Locale.CHINESE)) && !matches.contains(camera)) {
                                            matches.add(camera);
                                        }
                                        break;
                                }
                            }
                        }
                    }
                    // Sorted on the worker before posting, so the main thread only copies the
                    // list.
                    Collections.sort(matches, sortComparator);

                    // Every change to results, which backs the adapter, happens on the main thread
                    // through this handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            results.clear();
                            if (matches != null && matches.size() > 0) {
                                results.addAll(matches);
                            } else {
                                Toast.makeText(context, "搜索不到机型", Toast.LENGTH_SHORT).show();
                            }
                            resultAdapter.notifyDataSetChanged();
                            // Scrolls back to the top for each new result set.
                            historyList.setSelection(0);
                        }
                    });
                }
            }).start();
            // Shown after the thread starts, and dismissed in the posted runnable.
            showLoading();
        }


    }

    private void showLoading() {
        loadingDialog = DialogUtil.createLoadingDialog(context, "请稍后");
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Cleared so a later dismiss does nothing until showLoading creates a new dialog.
            loadingDialog = null;
        }
    }

    /**
     * Created with the activity on the main thread, so the search worker's posts run there.
     */
    private Handler handler = new Handler();
}
