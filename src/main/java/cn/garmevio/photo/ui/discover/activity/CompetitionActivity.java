/*
 * Hosts a single CompetitionFragment in a frame layout under a title bar with fixed text. The back
 * button and the hardware back key both go through closePage, which finishes the activity with a
 * right-slide transition.
 */
package cn.garmevio.photo.ui.discover.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.base.BaseFragmentActivity;
import cn.garmevio.photo.ui.discover.fragment.CompetitionFragment;

public class CompetitionActivity extends BaseFragmentActivity implements View.OnClickListener{

    private CompetitionFragment fragment;

    private TextView titleView;
    private ImageView backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition);

        // The fragment is added on every onCreate and committed before the title views are bound.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = new CompetitionFragment();
        transaction.add(R.id.activity_competition_framelayout, fragment);
        transaction.commit();

        titleView = (TextView)findViewById(R.id.title_tv);
        titleView.setText("活动");

        backButton = (ImageView)findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is set after super.onResume here.
        setPageName("active_list");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                closePage();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the key, so the default back handling does not run as
                // well.
                closePage();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The single exit path, shared by the button and the key so both use the same animation.
     */
    private void closePage(){
        finish();
        overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
    }
}
