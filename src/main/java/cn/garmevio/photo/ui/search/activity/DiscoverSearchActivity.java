/*
 * Runs a four-tab search page in which a ViewPager, backed by TabPagerAdapter, holds label, user,
 * topic and work fragments under one shared search box. A search can start from the search button,
 * from the keyboard's search action or from a tab change. Each path trims the box text and routes
 * it by the pager's current item through search(). Emptying the box switches every fragment back
 * to its history view. onDataLoaded can fill the box from outside without starting a search, and
 * activity results are passed on to all four fragments.
 */
package cn.garmevio.photo.ui.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseFragmentActivity;
import cn.garmevio.photo.ui.discover.adapter.TabPagerAdapter;
import cn.garmevio.photo.ui.discover.refresh.DataListener;
import cn.garmevio.photo.ui.search.fragment.SearchLabelFragment;
import cn.garmevio.photo.ui.search.fragment.SearchTopicsFragment;
import cn.garmevio.photo.ui.search.fragment.SearchUserFragment;
import cn.garmevio.photo.ui.search.fragment.SearchWorkFragment;
import cn.garmevio.photo.util.KeyboardUtil;
import cn.garmevio.photo.view.trypagerindicatoe.TryPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen with four tabs: labels, users, topics and works. A keyword is only ever searched on the
 * tab currently shown.
 */
public class DiscoverSearchActivity extends BaseFragmentActivity implements View.OnClickListener, DataListener {

    private ImageView backButton;
    private EditText searchEdit;
    private ImageView searchButton;
    private ViewPager viewPager;
    private TryPagerIndicator tabIndicator;

    /**
     * Order must match the fragments list built in initViews and the cases in search(): position 0
     * is labels, 1 users, 2 topics and 3 works.
     */
    String[] tabTitles = {"标签", "用户", "专题", "作品"};
    private TabPagerAdapter pagerAdapter;

    private List<Fragment> fragments;
    private Context context;
    /**
     * Kept as typed fields, besides the list, so search, resetSearch and onActivityResult can call
     * each fragment's own methods without casting.
     */
    private SearchLabelFragment labelFragment;
    private SearchUserFragment userFragment;
    private SearchTopicsFragment topicsFragment;
    private SearchWorkFragment workFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_discover_search);
        initViews();
    }

    @Override
    protected void onResume() {
        setPageName("");
        super.onResume();
    }

    private void initViews() {
        // Stored for the empty-keyword toasts, which are shown from inside listener callbacks.
        context = this;
        TextView titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("搜索");

        backButton = (ImageView) findViewById(R.id.back_btn);
        searchEdit = (EditText) findViewById(R.id.poco_discover_search_edit);
        searchButton = (ImageView) findViewById(R.id.poco_discover_search_btn);
        viewPager = (ViewPager) findViewById(R.id.poco_discover_search_viewpager);
        tabIndicator = (TryPagerIndicator) findViewById(R.id.poco_discover_search_tabstrip);

        labelFragment = new SearchLabelFragment();
        userFragment = new SearchUserFragment();
        topicsFragment = new SearchTopicsFragment();
        workFragment = new SearchWorkFragment();

        // Insertion order fixes each fragment's pager index. Reordering here without changing
        // tabTitles and the switch in search() would send keywords to the wrong fragment.
        fragments = new ArrayList<>();
        fragments.add(labelFragment);
        fragments.add(userFragment);
        fragments.add(topicsFragment);
        fragments.add(workFragment);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);
        // A tab change reruns the current keyword on the newly shown fragment, so switching tabs
        // after a search fills that tab as well.
        viewPager.addOnPageChangeListener(new PageChangeListener());
        tabIndicator.setViewPager(viewPager);

        searchEdit.setOnEditorActionListener(new EditorActionListener());
        searchEdit.addTextChangedListener(new SearchTextWatcher());

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
                break;
            case R.id.poco_discover_search_btn:
                // The keyboard is hidden even when the keyword turns out empty and only the toast
                // appears.
                hideKeyboard();
                // Trimming makes input of only spaces, such as "   ", count as empty, so it gets
                // the toast instead of a search.
                String keyword = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)){
                    Toast.makeText(context,"关键字不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    search(keyword);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts only on IME_ACTION_SEARCH, with the same steps as the search button. Returning false
     * leaves the event unconsumed.
     */
    private class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                hideKeyboard();
                String keyword = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)){
                    Toast.makeText(context,"关键字不能为空",Toast.LENGTH_SHORT).show();
                }else{
                    search(keyword);
                }
            }
            return false;
        }
    }

    private class SearchTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs for any edit that empties the box, whether by typing or by setText(""), and
            // switches all four fragments back to history. Non-empty edits never search on their
            // own.
            if(editable.length() == 0){
                resetSearch();
            }
        }
    }


    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            // search() routes by viewPager.getCurrentItem(), not by this position. An empty box
            // does nothing here, and no toast is shown.
            String keyword = searchEdit.getText().toString().trim();
            search(keyword);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * 重置为历史记录界面
     */
    private void resetSearch() {
        // Each fragment type exposes the history switch under a different method name, and each is
        // passed true here.
        if(labelFragment != null){
            labelFragment.setHistoryVisible(true);
        }
        if (userFragment != null){
            userFragment.showHistoryOrResult(true);
        }
        if (topicsFragment != null){
            topicsFragment .showHistoryOrResult(true);
        }
        if (workFragment != null){
            workFragment.showHistory(true);
        }
    }

    /**
     * 显示搜索结果
     */
    private void search(String keyword){
        // An empty keyword is ignored. An index other than 0 to 3 matches no case and nothing
        // happens.
        if (!TextUtils.isEmpty(keyword)){
            int index = viewPager.getCurrentItem();
            switch (index){
                // The label fragment is searched through searchKeyword, while the other three use
                // search.
                case 0:
                    if (labelFragment != null){
                        labelFragment.searchKeyword(keyword);
                    }
                    break;
                case 1:
                    if (userFragment != null){
                        userFragment.search(keyword);
                    }
                    break;
                case 2:
                    if (topicsFragment != null){
                        topicsFragment.search(keyword);
                    }
                    break;
                case 3:
                    if (workFragment != null){
                        workFragment.search(keyword);
                    }
                    break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        // On a finger-down, the keyboard is hidden whenever KeyboardUtil.isTouchOutsideEditText
        // reports a touch outside the focused view, and the event then goes through the normal
        // super dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtil.isTouchOutsideEditText(v, ev))
            {
                hideKeyboard();
            }
            ret = super.dispatchTouchEvent( ev );
        } else {
            // Every other action skips super.dispatchTouchEvent and goes straight to the window.
            // It falls back to onTouchEvent when no view consumes it.
            if(getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            }else{
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back finishes with the same slide animation as the back button. Returning true stops the
        // default back handling from running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
            ret = true;
        }else{
            ret = super.onKeyDown(keyCode,event);
        }
        return ret;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all four fragments, whichever one started the request. Each must
        // ignore request codes it does not own.
        if (topicsFragment != null){
            topicsFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (userFragment != null){
            userFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (labelFragment != null){
            labelFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (workFragment != null){
            workFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 隐藏输入法键盘
     */
    private void hideKeyboard() {
        // The token is null while the EditText is not attached to a window, and then there is no
        // keyboard to hide.
        if (searchEdit.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // With HIDE_NOT_ALWAYS, the keyboard is not hidden if the user opened it explicitly.
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDataLoaded(String text) {
        // Fills the box but does not search. Null or empty text is ignored, so this call can never
        // empty the box and trigger resetSearch through the watcher.
        if (!TextUtils.isEmpty(text) && searchEdit != null){
            searchEdit.setText(text);
        }
    }
}
