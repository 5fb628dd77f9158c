/*
 * Hosts a single MessageFragment in the fragment_message container of its layout.
 */
package cn.garmevio.photo.ui.message;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.garmevio.photo.R;
import cn.garmevio.photo.ui.message.fragment.MessageFragment;

public class MessageActivity extends FragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would show two.
        if (savedInstanceState != null) {
            return;
        }

        MessageFragment messageFragment = new MessageFragment();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();

        beginTransaction.add(R.id.fragment_message, messageFragment);
        beginTransaction.commit();
    }
}
