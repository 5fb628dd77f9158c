/*
 * Shows a tabbed pager of categories whose list comes from cached config content. onCreate reads
 * the requested category id from the intent, binds the views, and asks ConfigManager to load its
 * cached content, with this activity as the listener. onLoaded parses that content into genus
 * beans, and setupPages builds one FamouspersonFragment and one tab title per bean, then selects
 * the tab whose type_id matches the requested id. The back button listener is attached only inside
 * setupPages, so the button does nothing until content has loaded; the hardware back key works at
 * any time.
 */
package cn.garmevio.photo.ui.discover.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.analytics.config.loader.ConfigListener;
import cn.garmevio.photo.analytics.config.loader.ConfigManager;
import cn.garmevio.photo.data.model.discover.BestPocoerGenusBean;
import cn.garmevio.photo.data.parse.AllGenusParse;
import cn.garmevio.photo.ui.base.BaseFragmentActivity;
import cn.garmevio.photo.ui.discover.adapter.TabFragmentAdapter;
import cn.garmevio.photo.ui.discover.fragment.FamouspersonFragment;
import cn.garmevio.photo.view.trypagerindicatoe.TryPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class BestPocoerActivity extends BaseFragmentActivity implements View.OnClickListener, ConfigListener {

    private ImageView backButton;
    private TextView titleView;

    private TryPagerIndicator indicator;
    private ViewPager viewPager;
    /**
     * Parallel to titles: index i in both lists comes from the same bean, and TabFragmentAdapter
     * takes its page count from titles.
     */
    private List<Fragment> fragments;
    /**
     * setupPages appends to this list and nothing clears it, so its contents accumulate across
     * every onLoaded call.
     */
    private List<String> titles = new ArrayList<String>();

    private TabFragmentAdapter pagerAdapter;
    private ConfigManager request;

    /**
     * The requested category: 0 when the extra is absent, -100 if reading the intent threw. It is
     * compared with each bean's type_id to choose the first tab shown.
     */
    private int genusId = 0;

    // ---------------------------------------------------------------------
    // override
    // --------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the config request is built, so genusId already holds the requested id when
        // onLoaded reaches setupPages.
        readGenusExtra();
        setContentView(R.layout.activity_best_pocoer);

        backButton = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title_tv);
        indicator = (TryPagerIndicator) findViewById(R.id.activity_bestpocoer_tablayout);
        viewPager = (ViewPager) findViewById(R.id.activity_bestpocoer_viewpager);
        fragments = new ArrayList<Fragment>();

        // Registers this activity as the ConfigListener; content from loadCached arrives through
        // onLoaded, which drives all of the page setup.
        request = new ConfigManager.Builder(this)
                .withConfigType(20)
                .withListener(this)
                .build();
        request.loadCached();
    }

    @Override
    protected void onResume() {
        setPageName("bestpocoer");
        super.onResume();
    }

    // ---------------------------------------------------------------------
    // interface implement
    // ---------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        // Only back_btn is handled; clicks from any other view have no effect.
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the back key, so the default back handling does not run as
            // well; it exits with the same transition as the back button.
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLoaded(String content) {
        // Every tab, fragment and the selected index are derived from this parsed list.
        List<BestPocoerGenusBean> bestPocoerGenusBeans = AllGenusParse.parseBestPoco(content);
        setupPages(bestPocoerGenusBeans);
    }

    // ---------------------------------------------------------------------
    // private
    // ---------------------------------------------------------------------

    private void readGenusExtra() {
        try {
            genusId = getIntent().getIntExtra("bestpocoer_genus", 0);
        } catch (Exception e) {
            e.printStackTrace();
            // With -100, the first tab is selected unless some bean happens to carry that type_id.
            genusId = -100;
        }
    }

    private void setupPages(List<BestPocoerGenusBean> bestPocoerGenusBeans) {
        // 设置tablayout title
        for (int i = 0; i < bestPocoerGenusBeans.size(); i++) {
            titles.add(bestPocoerGenusBeans.get(i).type_name);
        }
        // 选中与传入分类对应的页，找不到时选中第一页
        int currentIndex = 0;
        // Example: genusId 5 with type_ids [3, 5, 8] gives currentIndex 1, and the break keeps the
        // first match. No match leaves 0, so the first page is shown.
        for (int i = 0; i < bestPocoerGenusBeans.size(); i++) {
            if(genusId == bestPocoerGenusBeans.get(i).type_id) {
                currentIndex = i;
                break;
            }
        }
        // 根据分类创建对应Fragment
        for (int i = 0; i < bestPocoerGenusBeans.size(); i++) {
            // Each fragment receives its own index and the selected index. With three beans and
            // currentIndex 1, the fragments get (0,1), (1,1) and (2,1).
            fragments.add(FamouspersonFragment.newInstance(
                    bestPocoerGenusBeans.get(i).type_id,
                    bestPocoerGenusBeans.get(i).type_name, i, currentIndex));
        }
        // 初始化Adapter
        pagerAdapter = new TabFragmentAdapter(
                getSupportFragmentManager(), titles, fragments);

        // 设置页面信息
        backButton.setOnClickListener(this);
        titleView.setText("红人推荐");

        // 设置ViewPager
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the tab count, so pages are kept rather than destroyed when the user
        // switches away; with 3 tabs the limit is 3.
        viewPager.setOffscreenPageLimit(titles.size());
        // Bound after setAdapter, so the pager it receives already has its pages.
        indicator.setViewPager(viewPager);
        // Selected last, once the adapter and indicator are both in place.
        viewPager.setCurrentItem(currentIndex);
    }
}
