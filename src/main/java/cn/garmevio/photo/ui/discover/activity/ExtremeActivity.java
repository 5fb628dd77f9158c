/*
 * Shows a tabbed pager with one ExtremeFragment per genus label. The labels are parsed from cached
 * config under the "extreme" key. onCreate first reads the requested genus from the intent, then
 * initView binds the views and asks ConfigManager for cached config with this activity as
 * listener. onLoaded appends the parsed labels to genusList, then setupPager builds one fragment
 * per label and opens the tab whose label matches the requested genus. The on-screen back button
 * and the hardware back key both finish with a slide-out animation.
 */
package cn.garmevio.photo.ui.discover.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.analytics.config.loader.ConfigListener;
import cn.garmevio.photo.analytics.config.loader.ConfigManager;
import cn.garmevio.photo.data.parse.AllGenusParse;
import cn.garmevio.photo.ui.base.BaseFragmentActivity;
import cn.garmevio.photo.ui.discover.adapter.TabFragmentAdapter;
import cn.garmevio.photo.ui.discover.fragment.ExtremeFragment;
import cn.garmevio.photo.view.trypagerindicatoe.TryPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class ExtremeActivity extends BaseFragmentActivity implements View.OnClickListener, ConfigListener {
    private TextView titleView;
    private ImageView backButton;
    private ViewPager viewPager;
    private TabFragmentAdapter pagerAdapter;

    private TryPagerIndicator tabIndicator;

    /**
     * Tab labels in display order; the tab at index i is the fragment built from the label at
     * index i. Only loadGenusList adds to it.
     */
    private List<String> genusList = new ArrayList<String>();//标签
    private List<Fragment> fragmentList;

    private ConfigManager dataLoader;
    /**
     * Requested tab label; the empty string means no preference, so the first tab opens.
     */
    private String genus = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extreme);
        // Must run before onLoaded so setupPager can match the requested genus.
        readGenusFromIntent();
        initView();
    }

    @Override protected void onResume() {
        setPageName("extreme");
        super.onResume();
    }

    private void initView() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title_tv);
        tabIndicator = (TryPagerIndicator) findViewById(R.id.activity_extreme_tablayout);
        viewPager = (ViewPager) findViewById(R.id.activity_extreme_viewpager);
        fragmentList = new ArrayList<Fragment>();

        dataLoader = new ConfigManager.Builder(this).withConfigType(20)
                .withListener(this)
                .build();
        // Results arrive through onLoaded, because this activity is the registered listener.
        dataLoader.loadCached();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
                break;
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override public void onLoaded(String info) {
        // Parsing must come first: setupPager builds tabs only from what is already in genusList.
        loadGenusList(info);
        setupPager();
    }

    private void loadGenusList(String baseinfo) {
        // 对于初始化定义的全部变量做
        // 解析数据，将数据放到相应的变量中

        List<String> listData = AllGenusParse.parseBaseJson("extreme", baseinfo);

        genusList.addAll(listData);
    }

    private void readGenusFromIntent() {
        try {
            // getStringExtra returns null when the extra is absent; setupPager copes because
            // TextUtils.isEmpty treats null as empty.
            genus = getIntent().getStringExtra("extreme_genus");
        } catch (Exception e) {
            e.printStackTrace();
            genus = "";
        }
    }

    private void setupPager() {
        // Get Genus Position
        int position = 0;
        for (int i = 0; i < genusList.size(); i++) {
            if (!TextUtils.isEmpty(genus)) {
                if (genus.equals(genusList.get(i))) {
                    position = i;
                    break;
                }
            }
        }

        for (int i = 0; i < genusList.size(); i++) {
            // Each page gets its own index plus the initially selected index.
            fragmentList.add(ExtremeFragment.newInstance("极限摄影", genusList.get(i), i, position));
        }

        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), genusList, fragmentList);

        // Show View
        backButton.setOnClickListener(this);
        titleView.setText("极限摄影");
        viewPager.setAdapter(pagerAdapter);
        // Setting the limit to the tab count keeps every page alive instead of rebuilding it when
        // swiped away.
        viewPager.setOffscreenPageLimit(genusList.size());
        tabIndicator.setViewPager(viewPager);
        // This is called after the indicator is attached, so the indicator shows the preselected
        // tab.
        viewPager.setCurrentItem(position);
    }
}
