/*
 * Opens the link carried by a NotifiMessage and closes itself at once: onCreate reads the message
 * from the MSG_MODEL extra, passes its link to LinkNavigator.openLink, then calls finish.
 */
package cn.garmevio.photo.push;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.garmevio.photo.R;
import cn.garmevio.photo.push.model.NotifiMessage;
import cn.garmevio.photo.ui.route.LinkNavigator;

public class LinkThePageActivity extends AppCompatActivity {
    public static final String ACTION_LINK_PAGE = "action_link_page";
    public static final String MSG_MODEL = "msg_model";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_the_page);
        // Callers must put a NotifiMessage under MSG_MODEL; without it the cast yields null and
        // reading link throws.
        NotifiMessage notifiMessage = (NotifiMessage) getIntent().getSerializableExtra(MSG_MODEL);
        String link = notifiMessage.link;
        LinkNavigator.openLink(LinkThePageActivity.this, link);
        finish();
    }
}
