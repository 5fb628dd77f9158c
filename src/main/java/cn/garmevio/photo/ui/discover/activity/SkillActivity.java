/*
 * Shows photography-tip categories as swipeable tabs, one SkillFragment per category. onCreate
 * reads the requested category from the intent, wires the views and asks a ConfigManager for its
 * cached config. The onLoaded callback then parses the category names under the "skill" key and
 * builds the pager. The tab that matches the requested category opens first; if none matches, the
 * first tab opens. The back button and the back key both close the screen with the same slide-out
 * animation.
 */
package cn.garmevio.photo.ui.discover.activity;

import android.content.Intent;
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
import cn.garmevio.photo.ui.discover.fragment.SkillFragment;
import cn.garmevio.photo.view.trypagerindicatoe.TryPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 介绍：摄影技巧
 */

public class SkillActivity extends BaseFragmentActivity implements View.OnClickListener, ConfigListener {

    private ImageView backButton;
    private TextView titleText;
    private TryPagerIndicator tabIndicator;
    private ViewPager viewPager;

    private TabFragmentAdapter pagerAdapter;

    private ConfigManager dataLoader;

    /**
     * Category names in config order. fragments holds one fragment per entry at the same index,
     * and the adapter receives both lists.
     */
    private List<String> genusList = new ArrayList<>();
    private List<Fragment> fragments;

    /**
     * Category requested by the caller; it only chooses the starting tab.
     */
    private String genus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill);


        // Runs before the views are set up. If there is no intent, genus stays null, and
        // setupPager's TextUtils.isEmpty check treats that like an empty string.
        loadGenus();

        backButton = (ImageView) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.title_tv);

        tabIndicator = (TryPagerIndicator) findViewById(R.id.activity_skill_tablayout);
        viewPager = (ViewPager) findViewById(R.id.activity_skill_viewpager);
        fragments = new ArrayList<>();

        dataLoader = new ConfigManager.Builder(this)
                .withConfigType(20)
                .withListener(this)
                .build();

        backButton.setOnClickListener(this);
        titleText.setText("摄影技巧");

        // The result comes back through onLoaded, so the pager stays empty until the config has
        // been delivered.
        dataLoader.loadCached();
    }


    private void loadGenus() {
        Intent intent = getIntent();
        if (intent != null) {
            genus = intent.getStringExtra("jiqiao_genus");
            if (genus == null) {
                genus = "";
            }
        }
    }

    @Override
    protected void onResume() {
        setPageName("skill");
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        // The back key is always consumed here so it gets the custom exit animation; every other
        // key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //返回按键
            consume = true;
            finish();
            overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
        }

        if (!consume) {
            consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }

    @Override
    public void onLoaded(String json) {
        parseGenus(json);
        setupPager();
    }

    private void parseGenus(String json) {
        List<String> result = AllGenusParse.parseBaseJson("skill", json);
        genusList.addAll(result);
    }

    private void setupPager() {
        int currentPos = 0;
        // Finds the requested category's index. For example, names [A, B, C] with genus "B" give
        // 1; an empty or unmatched genus keeps 0.
        for (int i = 0; i < genusList.size(); i++) {
            if (!TextUtils.isEmpty(genus) && genus.equals(genusList.get(i))) {
                currentPos = i;
                break;
            }
        }
        for (int i = 0; i < genusList.size(); i++) {
            // Each fragment gets its own index and the starting index.
            fragments.add(SkillFragment.newInstance(genusList.get(i), i, currentPos));
        }

        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), genusList, fragments);

        viewPager.setAdapter(pagerAdapter);
        // The limit equals the tab count, so every tab's fragment stays in memory while swiping.
        viewPager.setOffscreenPageLimit(genusList.size());
        tabIndicator.setViewPager(viewPager);

        // Set after the indicator is attached so the indicator also shows the starting tab.
        viewPager.setCurrentItem(currentPos);
    }

}
