/*
 * Wraps a single SearchTopicsFragment in a titled page and takes the title and keyword from intent
 * extras. When no title is passed, or the title is empty, a fixed default title is shown. The
 * fragment is added to the container only when the fragment manager holds none there. Back, by
 * button or key, closes through closeActivity with a slide-out animation.
 */
package cn.garmevio.photo.ui.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseFragmentActivity;
import cn.garmevio.photo.ui.discover.refresh.DataListener;
import cn.garmevio.photo.ui.search.fragment.SearchTopicsFragment;

public class SearchTopicsActivity extends BaseFragmentActivity implements View.OnClickListener, DataListener {
    private ImageView backButton;
    private TextView titleView;

    private String title;
    private String keyword;

    private SearchTopicsFragment topicsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_topics);
        // Must precede initViews, which reads both title and keyword.
        loadExtras();
        initViews();
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText(TextUtils.isEmpty(title)? "摄影技巧" : title);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        // places the topics fragment in the container and commits the transaction
        topicsFragment = (SearchTopicsFragment) getSupportFragmentManager().findFragmentById(R.id.searcg_wrap);
        // After the activity is recreated, the fragment manager has already restored the fragment,
        // so a second one is not added on top of it.
        if (topicsFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            topicsFragment = SearchTopicsFragment.newInstance(false,keyword);
            transaction.add(R.id.searcg_wrap,topicsFragment);
            transaction.commit();
        }

    }
    public void loadExtras(){
        Intent i = getIntent();
        title = i.getStringExtra("extra_in_topics_title");
        keyword = i.getStringExtra("extra_in_topics_keyword");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                closeActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK){
            closeActivity();
            ret = true;
        }else{
            ret = super.onKeyDown(keyCode,event);
        }
        return ret;
    }

    /**
     * Shared by the back button and the back key, so both leave with the same animation.
     */
    private void closeActivity(){
        finish();
        overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
    }

    @Override
    public void onDataLoaded(String text) {

    }
}
