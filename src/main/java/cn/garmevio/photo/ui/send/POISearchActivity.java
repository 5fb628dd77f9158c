/*
 * Lets the user pick a place for a post by searching AMap points of interest, and returns the pick
 * to SendBlogActivity as the "placeParams" extra. A starting position comes from the "userPlace"
 * intent extra or, failing that, from a LocationTask run on a background thread after a permission
 * check. A located position ends in a list refresh that runs startPoiQuery. onPoiSearched turns
 * AMap results into messages for SearchHandler, which calls back into the activity, so the list
 * state (places, pageIndex, hasMore, loadingMore) is changed in those handler callbacks. An empty
 * keyword searches around the user's position, and pages of pageSize results are appended on
 * load-more.
 */
package cn.garmevio.photo.ui.send;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.R;
import cn.garmevio.photo.util.DialogUtil;
import cn.garmevio.photo.util.EventLogger;
import cn.garmevio.photo.util.PermissionUtils;
import cn.garmevio.photo.util.ToastUtil;
import cn.garmevio.photo.data.model.send.PocoPlaceParams;
import cn.garmevio.photo.ui.base.BaseActivity;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;
import cn.garmevio.photo.view.refreshlayout.RefreshListener;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 地址查询
 */
public class POISearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PermissionUtils.PermissionCallback, RefreshListener,
        PoiSearch.OnPoiSearchListener {

    public static final String TAG = POISearchActivity.class.getSimpleName();
    private ImageView backBtn;// 回退键
    private ImageView searchBtn;// 搜索键
    private EditText searchEdit;// 搜索框
    private FrameLayout notNullFrame;// 不是空时的页面布局：列表
    private LinearLayout addPlaceLayout;
    private TextView addTagText;
    private PtrWrapListView placesList;// 地点列表
    private Dialog locatingDialog;// 等待对话框
    private Context context;

    private PlaceAdapter adapter;// 地点查询列表条目适配器
    /**
     * The same list instance is handed to PlaceAdapter, so every change here must be followed by
     * adapter.notifyDataSetChanged() before the list shows it.
     */
    private ArrayList<PocoPlaceParams> places = new ArrayList<PocoPlaceParams>();

    // 查询参数
    private String keyword = null;
    /**
     * Zero-based page number passed to setPageNum. It is reset to 0 for a new search or refresh
     * and raised by one on each load-more.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * True while the last page came back full. It gates onLoadMore and is passed to
     * onRefreshComplete.
     */
    private boolean hasMore = true;// 是否还有更多
    /**
     * Chooses whether handleSearchResult appends a page or replaces the list, and whether
     * showEmptyState only ends paging.
     */
    private boolean loadingMore;// 是否是加载更更多

    // 定位获取到的地址参数
    private PocoPlaceParams locationParams;

    /**
     * Centre of the keyword-less nearby search and source of coordinates for a place typed by the
     * user.
     */
    private PocoPlaceParams userPlace;// 用户位置
    /**
     * Never null once set, because a missing code becomes "". It is passed straight to
     * PoiSearch.Query.
     */
    private String cityCode;// 城市编码
    private PoiSearch poiSearch;
    /**
     * Latest query sent. onPoiSearched compares against it to drop callbacks from superseded
     * searches.
     */
    private PoiSearch.Query poiQuery;

    private LocationTask locationTask;
    private RelativeLayout noPlaceView;
    private TextView noPlaceTv;
    private ImageButton noPlaceImage;

    /**
     * The same array is checked for both locating and querying, so all of these must be granted
     * before either runs.
     */
    protected String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Installed as the list's empty view only after a successful search, so the no-result layout
     * stays hidden until a search has really returned.
     */
    private View contentNullView;


    /**
     * Handles every failed or empty query (4200) and always ends the refresh indicator. Outside a
     * load-more, with non-empty text it hides the list and offers to add the text as a place.
     */
    private void showEmptyState() {
        if (loadingMore) {
            // A failed or empty page ends paging, so the next pull-up falls into onLoadMore's else
            // branch and only closes the indicator.
            hasMore = false;
            placesList.onRefreshComplete(hasMore);
            return;
        }
        placesList.onRefreshComplete(hasMore);
        String keyword = searchEdit.getText().toString();
        if (!TextUtils.isEmpty(keyword)){
            notNullFrame.setVisibility(View.GONE);
            addPlaceLayout.setVisibility(View.VISIBLE);
            addTagText.setText("点击直接添加：" + keyword);
        }else{
            addPlaceLayout.setVisibility(View.GONE);
            addTagText.setText("");
        }
        ToastUtil.getInstance().show("搜索失败");
    }

    /**
     * 处理查询结果
     */
    private void handleSearchResult(Message msg) {

        //搜索成功后显示搜索无结果时的视图
        placesList.setEmptyView(contentNullView);
        // Undoes the add-this-text state that showEmptyState may have shown for an earlier failed
        // search.
        notNullFrame.setVisibility(View.VISIBLE);
        addPlaceLayout.setVisibility(View.GONE);
        addTagText.setText("");

        // Always the list built in onPoiSearched for message 4199.
        ArrayList<PocoPlaceParams> temp = (ArrayList<PocoPlaceParams>) msg.obj;
        EventLogger.logInfo(TAG, "length=" + temp.size());
        // With pageSize 10, a page of 7 sets hasMore false. A page of exactly 10 keeps it true,
        // and if the next page is empty, onPoiSearched posts 4200 and showEmptyState then sets it
        // false.
        if (temp.size() < pageSize) {
            hasMore = false;
        } else {
            hasMore = true;
        }
        placesList.onRefreshComplete(hasMore);

        if (loadingMore) {
            // Load-more keeps earlier pages and adds the new page after them.
            places.addAll(places.size(), temp);
        } else {
            places.clear();
            // 如果定位地址信息不是空，先添加到集合的开始位置作为首项显示，再添加查询到的地址
            if (locationParams != null && !TextUtils.isEmpty(locationParams.getPoiId())) {
                // The place passed in as "location" is pinned as the first row with its check mark
                // shown, on every first page.
                locationParams.setSelected(true);// 标记为已选择
                places.add(0, locationParams);
                noPlaceImage.setVisibility(View.GONE);
                int position = -1;
                // 判断地址列表中是否有已选择的地址
                for (int i = 0; i < temp.size(); i++) {
                    PocoPlaceParams placeParams = temp.get(i);
                    // Matching uses PocoPlaceParams.equals. Only the first match is removed, so
                    // the pinned place appears once.
                    if (placeParams.equals(locationParams)) {
                        position = i;
                        break;
                    }
                }
                // 如果地址列表中有已定位查到的地址，移除它，以避免在界面中出现重复的地址项
                if (position >= 0) {
                    temp.remove(position);
                }
            }

            places.addAll(temp);
        }
        // Needed because the adapter reads the shared places list only when notified.
        adapter.notifyDataSetChanged();
    }

    /**
     * 处理定位失败
     */
    private void handleLocateFailure() {
        dismissLocatingDialog();
        // The refresh may have been started by onRefresh before locating, so it is closed here if
        // still running.
        if(placesList != null) {
            if (placesList.isRefreshing()) {
                placesList.onRefreshComplete(hasMore);
            }
        }
        ToastUtil.getInstance().show("定位失败");
    }

    /**
     * 定位成功
     */
    private void handleLocateSuccess(Message msg) {
        EventLogger.logInfo(TAG, "getLocationSuccess>>>");
        dismissLocatingDialog();
        PocoPlaceParams temp = (PocoPlaceParams) msg.obj;
        if (temp != null) {
            userPlace = temp;
            // Stored as "" rather than null, so the query gets an empty city code when the
            // location has none.
            cityCode = TextUtils.isEmpty(temp.getCityCode()) ? "" : temp.getCityCode();
            // userPlace is now set, so onRefresh takes its query branch instead of locating again.
            placesList.autoRefresh();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_poisearch);
        // Kept for dialogs and for the toasts shown from onPoiSearched.
        context = this;
        initViews();

        // The place chosen earlier, or null. It is pinned in results and returned unchanged when
        // the back button is pressed.
        locationParams = (PocoPlaceParams) getIntent().getSerializableExtra("location");

        PocoPlaceParams temp = (PocoPlaceParams) getIntent().getSerializableExtra("userPlace");
        if (temp != null) {
            userPlace = temp;
            // Same normalisation as in handleLocateSuccess.
            cityCode = TextUtils.isEmpty(temp.getCityCode()) ? "" : temp.getCityCode();
            // 延时后自动刷新
            placesList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    placesList.autoRefresh();
                }
            }, 500);

            EventLogger.logInfo(TAG, "mUserPlace>>>" + temp.getCityCode());
        } else {
            EventLogger.logInfo(TAG, "check>>>");
            // No starting position was passed, so the device must be located before any nearby
            // query can run.
            checkLocationPermission();
        }
    }


    @Override
    public void onResume() {
        this.setPageName("release.ReleasePOISearchActivity");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLocatingDialog();
        // Drops the pending dialog runnable and any queued search or location messages, so no
        // handler callback touches views after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    // 初始化视图
    private void initViews() {
        notNullFrame = (FrameLayout) findViewById(R.id.poi_not_null_frame);
        notNullFrame.setVisibility(View.VISIBLE);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText(R.string.search_plage_title);
        searchBtn = (ImageView) findViewById(R.id.poco_discover_search_btn);
        searchBtn.setOnClickListener(this);

        // 搜索框
        searchEdit = (EditText) findViewById(R.id.search_place_edit);
        searchEdit.setSingleLine();
        // Handles the keyboard's search action, which starts a fresh first-page query.
        searchEdit.setOnEditorActionListener(new EditorActionHandler());

        noPlaceView = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.searchpalce_noplace_view, null);
        // AbsListView params are required because the view is added as a list header, not into a
        // normal layout.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        noPlaceView.setLayoutParams(params);
        noPlaceTv = (TextView) noPlaceView.findViewById(R.id.noplace_tv);
        noPlaceTv.setOnClickListener(this);

        noPlaceImage = (ImageButton) noPlaceView.findViewById(R.id.noplace_image);
        noPlaceImage.setVisibility(View.GONE);

        if (locationParams != null) {
            noPlaceImage.setVisibility(View.GONE);
        } else {
            noPlaceImage.setVisibility(View.VISIBLE);
        }

        // 将光标移到文本末尾
        CharSequence text = searchEdit.getText();
        // Puts the cursor after any existing text.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
        searchEdit.setMarqueeRepeatLimit(20);
        searchEdit.addTextChangedListener(new KeywordWatcher());

        // 列表无结果时的空试图
        contentNullView = findViewById(R.id.poco_content_null_include);
        // 地点列表
        placesList = (PtrWrapListView) findViewById(R.id.search_places_list);
        // No empty view until the first successful search sets contentNullView.
        placesList.setEmptyView(null);
        placesList.setLoadingMoreEnabled(true);
        adapter = new PlaceAdapter(POISearchActivity.this, places);
        // The header occupies list position 0, so data rows start at position 1.
        placesList.getListView().addHeaderView(noPlaceView); //设置不显示地点头部
        placesList.getListView().setAdapter(adapter);
        placesList.getListView().setOnItemClickListener(this);
        placesList.setRefreshListener(this);


        //空白编辑框，点击使用该文字作为地点名称
        addPlaceLayout = (LinearLayout) findViewById(R.id.poi_search_null_edit_bt);
        addPlaceLayout.setVisibility(View.GONE);
        addTagText = (TextView) findViewById(R.id.add_tag_text);
        addPlaceLayout.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        Intent intent = new Intent();
        intent.setClass(this, SendBlogActivity.class);
        // Position 0 is the noPlaceView header. For example, tapping position 3 returns
        // places.get(2).
        if (postion >= 1) {
            noPlaceImage.setVisibility(View.GONE);
            PocoPlaceParams params = (PocoPlaceParams) adapter.getItem(postion - 1);
            intent.putExtra("placeParams", params);
        } else {
            noPlaceImage.setVisibility(View.VISIBLE);
            // The cast selects the Serializable overload, so the result carries an explicit null
            // place.
            intent.putExtra("placeParams", (Serializable) null);
        }

        setResult(Activity.RESULT_OK, intent);
        finish();

    }


    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A known position restarts at the first page. Without one, the device is located first,
        // and handleLocateSuccess refreshes again.
        if (userPlace != null) {
            pageIndex = 0;
            loadingMore = false;
            checkQueryPermission();
        } else {
            checkLocationPermission();
        }
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // Each load-more requests the next page with the current keyword and city code.
        if (hasMore) {
            pageIndex += 1;
            loadingMore = true;
            checkQueryPermission();
        } else {
            // Nothing more to fetch, so only the indicator is closed.
            placesList.onRefreshComplete(hasMore);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back_btn:  // 返回
                Intent intent = new Intent();
                intent.setClass(POISearchActivity.this, SendBlogActivity.class);
                // Back returns the place passed in, unchanged, with RESULT_CANCELED.
                intent.putExtra("placeParams", locationParams);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
                this.overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
                break;

            case R.id.poco_discover_search_btn://点击搜索按钮
                keyword = searchEdit.getText().toString();
                // Whitespace-only input is rejected, though the untrimmed text stays in keyword.
                if (!TextUtils.isEmpty(keyword.trim())) {
                    pageIndex = 0;
                    hasMore = true;
                    places.clear();
                    adapter.notifyDataSetChanged();
                    placesList.setEmptyView(null);//清空空视图
                    placesList.autoRefresh();
                    loadingMore = false;
                    checkQueryPermission();
                } else {
                    Toast.makeText(POISearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
                    placesList.setEmptyView(null);//清空空视图
                }
                break;

            case R.id.poi_search_null_edit_bt:
                String textContent = searchEdit.getText().toString().trim();
                PocoPlaceParams placeParams = new PocoPlaceParams();
                // Coordinates are copied only when a position is known. Otherwise they stay as
                // PocoPlaceParams leaves them.
                if (userPlace != null) {
                    placeParams.setLatitude(userPlace.getLatitude());
                    placeParams.setLongitude(userPlace.getLongitude());
                }
                // cityCode is null here only if neither an intent position nor a successful
                // location has set it.
                placeParams.setCityCode(cityCode);
                placeParams.setFullPlaceName(textContent);
                placeParams.setTitle(textContent);
                intent = new Intent(POISearchActivity.this, SendBlogActivity.class);
                intent.putExtra("placeParams", placeParams);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;

            case R.id.noplace_tv:
                intent = new Intent();
                intent.setClass(this, SendBlogActivity.class);
                // Returns a freshly constructed PocoPlaceParams with no fields set here.
                PocoPlaceParams temp = new PocoPlaceParams();
                intent.putExtra("placeParams", temp);
                setResult(Activity.RESULT_OK, intent);
                this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
                break;
        }
    }

    private void checkLocationPermission() {
        EventLogger.logInfo(TAG, "checkPermissionLocation>>>");
        // 有权限，进行定位
        if (PermissionUtils.hasPermissions(this, permissions)) {
            startLocating();
        } else {
            // 请求权限
            PermissionUtils.requestPermissions(this, getString(R.string.permissions_location), 100, permissions);
        }
    }

    /**
     * 启动定位
     */
    private void startLocating() {
        // LocationTask receives the handler. SearchHandler treats 4197 as a located position in
        // msg.obj and 4198 as failure.
        locationTask = new LocationTask(POISearchActivity.this, handler);
        Thread tread = new Thread(locationTask);
        tread.start();
        // 延时显示等待对话框
        handler.postDelayed(showLocatingRunnable, 200);
    }

    private final Runnable showLocatingRunnable = new Runnable() {
        @Override
        public void run() {
            showLocatingDialog();
        }
    };

    /**
     * 显示定位中对话框
     */
    private void showLocatingDialog() {
        locatingDialog = DialogUtil.createLoadingDialog(context, "正在定位");
        locatingDialog.show();
    }

    /**
     * 隐藏定位中对话框
     */
    private void dismissLocatingDialog() {
        // Removing the pending runnable stops the dialog from appearing after a quick location
        // result.
        handler.removeCallbacks(showLocatingRunnable);
        if (locatingDialog != null && locatingDialog.isShowing()) {
            locatingDialog.dismiss();
            locatingDialog = null;
        }
    }

    /**
     * Request code 101 ties a later grant back to startPoiQuery.
     */
    private void checkQueryPermission() {
        EventLogger.logInfo(TAG, "checkPermissionQuery>>>poiKey=" + keyword + "  code=" + cityCode);
        if (PermissionUtils.hasPermissions(this, permissions)) {
            startPoiQuery();
        } else {
            // 请求权限
            PermissionUtils.requestPermissions(this, getString(R.string.permissions_location), 101, permissions);
        }
    }

    /**
     * 开始查询
     */
    private void startPoiQuery() {
        // A null keyword becomes "", which also selects the nearby search below.
        keyword = TextUtils.isEmpty(keyword) ? "" : keyword;
        // 参数依次为：搜索关键字、POI类型、城市编码
        poiQuery = new PoiSearch.Query(keyword,
                "050000|100000|110000|120000|140000|190000", cityCode);
        // Must match the pageSize used by handleSearchResult to decide hasMore.
        poiQuery.setPageSize(pageSize);// 设置每页最多返回多少条poiitem
        poiQuery.setPageNum(pageIndex);// 设置页码
        poiSearch = new PoiSearch(this, poiQuery);
        // With an empty keyword and a known position, the search is limited to radius 2000 around
        // userPlace. With a keyword, only the city code narrows it.
        if (TextUtils.isEmpty(keyword) && userPlace != null) {
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(userPlace.getLatitude(), userPlace
                    .getLongitude()), 2000, true));// 设置周边搜索的中心点以及区域
        }
        poiSearch.setOnPoiSearchListener(this);// 设置数据返回的监听器
        // Asynchronous. The result arrives in onPoiSearched, not here.
        poiSearch.searchPOIAsyn();
    }

    /**
     * 地址检索结果回调接口:获取返回的数据集合
     */
    @Override
    public void onPoiSearched(PoiResult result,
                           int code) {
        // Code 1000 is the success path. Every other branch posts 4200, so showEmptyState closes
        // the refresh, and also shows a toast for the code.
        switch (code) {
            case 1000:// 请求成功
                if (result != null && result.getQuery() != null) {
                    // A message is sent only when result.getQuery() equals the query now held in
                    // poiQuery. Each startPoiQuery replaces poiQuery, and any other callback posts
                    // nothing, so the refresh is not ended here.
                    if (result.getQuery().equals(poiQuery)) {
                        // 此即为poi查询结果
                        ArrayList<PocoPlaceParams> temp = new ArrayList<PocoPlaceParams>();
                        ArrayList<PoiItem> poiList = result.getPois();
                        if (poiList != null && poiList.size() > 0) {
                            for (int i = 0; i < poiList.size(); i++) {
                                PoiItem item = poiList.get(i);
                                PocoPlaceParams params = new PocoPlaceParams();
                                // Each PoiItem is copied field by field into the app's own place
                                // type. The snippet becomes the full name shown under the title.
                                params.setPoiId(item.getPoiId());
                                params.setFullPlaceName(item.getSnippet());
                                params.setLatitude(item.getLatLonPoint().getLatitude());
                                params.setLongitude(item.getLatLonPoint().getLongitude());
                                params.setPoiType(item.getTypeDes());
                                params.setTitle(item.getTitle());
                                temp.add(params);
                            }
                            // Results go through the handler, so the list and adapter are changed
                            // only in handleSearchResult.
                            Message msg = handler.obtainMessage();
                            msg.what = 4199;
                            msg.obj = temp;
                            handler.sendMessage(msg);
                        } else {
                            // An empty page is treated as a failure, which is how paging learns it
                            // has reached the end.
                            handler.sendEmptyMessage(4200);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(4200);
                }
                break;
            case 1804:
                handler.sendEmptyMessage(4200);
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                break;
            case 1002:
                handler.sendEmptyMessage(4200);
                Toast.makeText(context, "key 鉴权失败", Toast.LENGTH_SHORT).show();
                break;
            case 1901:
                handler.sendEmptyMessage(4200);
                Toast.makeText(context, "无效参数", Toast.LENGTH_SHORT).show();
                break;
            default:
                handler.sendEmptyMessage(4200);
                Toast.makeText(context, "其他错误", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * POI按ID查询结果回调接口:获取POI检索结果
     */
    @Override
    public void onPoiItemSearched(PoiItem result, int code) {
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Resumes whichever action requested the permissions: 100 for locating, 101 for querying.
        switch (requestCode) {
            case 100:
                startLocating();
                break;
            case 101:
                startPoiQuery();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            // Closes the refresh, then reports a location failure through the handler, which
            // toasts.
            case 100:
                if (placesList != null) {
                    placesList.onRefreshComplete(hasMore);
                }
                handler.sendEmptyMessage(4198);
                break;
            case 101:
                // Treated as a failed query, so showEmptyState closes the indicator.
                handler.sendEmptyMessage(4200);
                break;
        }
        // Shown for either request code whenever permissions are denied.
        PermissionUtils.showSettingsDialog(this, getString(R.string.permissions_location), R.string.setting, R.string.cancel, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's results to PermissionUtils with this activity as the callback.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private class KeywordWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, keeping the keyword field in step with the text box.
            String keyword = s.toString();
            POISearchActivity.this.keyword = keyword;
            // Non-blank text clears the list and starts a refresh. Blank text only warns and hides
            // the empty view.
            if (!TextUtils.isEmpty(keyword.trim())) {
                if (placesList.isRefreshing()) {
                    placesList.onRefreshComplete(hasMore);
                }
                places.clear();
                adapter.notifyDataSetChanged();
                placesList.autoRefresh();
            } else {
                ToastUtil.getInstance().show("请输入关键字");
                placesList.setEmptyView(null);
            }
        }
    }

    private class EditorActionHandler implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:      // 键盘上点击“搜索”
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before searching so the results are not covered.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

                    keyword = searchEdit.getText().toString();
                    if (!TextUtils.isEmpty(keyword.trim())) {
                        pageIndex = 0;
                        hasMore = true;
                        places.clear();
                        adapter.notifyDataSetChanged();
                        placesList.setEmptyView(null);//清空空视图
                        placesList.autoRefresh();
                        loadingMore = false;
                        checkQueryPermission();
                    } else {
                        Toast.makeText(POISearchActivity.this, "请输入关键字",Toast.LENGTH_SHORT).show();
                        placesList.setEmptyView(null);//清空空视图
                    }
                    break;
            }

            // Returning false leaves the editor's default handling of the action in place.
            return false;
        }
    }

    /**
     * Positions here index the data list directly. The ListView itself accounts for the header
     * row.
     */
    class PlaceAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private ArrayList<PocoPlaceParams> places;

        public PlaceAdapter(Context context, ArrayList<PocoPlaceParams> places) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.places = places;
        }

        @Override
        public int getCount() {
            return places.size();
        }

        @Override
        public Object getItem(int position) {
            return places.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the data index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.searchpalce_item_view, null);
                holder.placeNameView = (TextView) convertView
                        .findViewById(R.id.place_building_tv);
                holder.fullNameView = (TextView) convertView
                        .findViewById(R.id.place_fullname_tv);
                holder.checkImage = (ImageButton) convertView.findViewById(R.id.tag_isclick_image);
                convertView.setTag(holder);
            }

            // Guards against binding when the shared list was cleared before the view was drawn.
            if (places.size() > 0) {
                PocoPlaceParams params = places.get(position);
                // Titles and full names are trimmed for display, so both must be non-null for
                // every item.
                holder.placeNameView.setText(params.getTitle().trim());
                holder.fullNameView.setText(params.getFullPlaceName().trim());
                // Only the pinned place from handleSearchResult is marked selected, so at most
                // that row shows the check mark.
                if (params.isSelected()) {
                    holder.checkImage.setVisibility(View.VISIBLE);
                } else {
                    holder.checkImage.setVisibility(View.INVISIBLE);
                }
            }


            return convertView;
        }

        /**
         * Caches the row's child views in the row's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            public TextView placeNameView; // 建筑物名称
            public TextView fullNameView; // 具体全名
            private ImageButton checkImage;
        }
    }

    /**
     * Created when the activity object is constructed. Its messages run on that thread's looper.
     */
    private SearchHandler handler = new SearchHandler(this);

    /**
     * A static class with a weak reference, so queued messages do not keep a destroyed activity
     * alive.
     */
    private static class SearchHandler extends Handler {
        private WeakReference<POISearchActivity> activityRef;

        public SearchHandler(POISearchActivity activity) {
            activityRef = new WeakReference<POISearchActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            POISearchActivity activity = activityRef.get();
            // The activity may already be collected when a late message arrives. In that case it
            // is ignored.
            if(activity == null) return;
            switch (msg.what) {
                case 4198://定位失败
                    activity.handleLocateFailure();
                    break;
                case 4199:// 查询成功
                    activity.handleSearchResult(msg);
                    break;
                case 4200:// 查询失败
                    activity.showEmptyState();
                    break;
                case 4197:// 定位成功
                    activity.handleLocateSuccess(msg);
                    break;
            }
        }
    }
}
