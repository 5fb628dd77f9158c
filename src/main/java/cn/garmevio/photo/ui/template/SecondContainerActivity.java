/*
 * Hosts a ContainerFragment in second mode, with a title and page id read from the intent extras,
 * and closes with a reverse slide animation on back.
 */
package cn.garmevio.photo.ui.template;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.garmevio.photo.R;

public class SecondContainerActivity extends FragmentActivity {


    private String title;
    private int pageId;
    private ContainerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_second_container);


        readIntent();

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    private void readIntent() {
        Intent intent = getIntent();

        String extraTitle = intent.getStringExtra("extra_in_secondcon_title");
        title = TextUtils.isEmpty(extraTitle) ? "" : extraTitle;

        String extraPageId = intent.getStringExtra("extra_in_secondcon_pageid");
        // The page id arrives as a string. A missing or empty value gives 1, and a non-numeric
        // value makes Integer.valueOf throw.
        pageId = TextUtils.isEmpty(extraPageId) ? 1 : Integer.valueOf(extraPageId);

    }

    private void showFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        fragment = ContainerFragment.newInstance(this.title, pageId, true);
        transaction.add(R.id.containerLayout, fragment);
        transaction.commit();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithAnimation();
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.pop_right_in, R.anim.pop_right_out);
    }
}
