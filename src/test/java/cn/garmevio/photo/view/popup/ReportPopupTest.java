/*
 * Shows a ReportPopup over a bare Activity and records each listener callback as a string, in the
 * order the callbacks arrive. The final check therefore pins both which callbacks fired and their
 * order.
 */
package cn.garmevio.photo.view.popup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.garmevio.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Reporting a work: the chosen reason goes to the screen; confirming with none chosen asks again. */
@RunWith(RobolectricTestRunner.class)
public class ReportPopupTest {

    @Test
    public void confirmSendsTheChosenReason() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> got = new ArrayList<>();
        // Full-screen width and height are passed to the popup as layout params.
        ReportPopup popup = new ReportPopup(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setListener(new ReportPopup.ReportListener() {
            @Override
            public void onReportAction(int action) {
                got.add("action " + action);
            }

            @Override
            public void onReasonSelected(String code) {
                got.add(code);
            }
        });
        popup.showAtCenter(activity.getWindow().getDecorView());
        // Running the main looper lets the work posted by showing the popup finish before its
        // views are clicked.
        ShadowLooper.idleMainLooper();

        // Confirm is pressed once before any reason is chosen and once after; for these three
        // actions the list must end with exactly two entries, action 1 first and then the code
        // advertising.
        popup.getContentView().findViewById(R.id.report_confirm_btn).performClick();
        ListView reasons = (ListView) popup.getContentView().findViewById(R.id.report_listview);
        // performItemClick(view, position, id) with a null view selects the row at position 1
        // without needing that row's view.
        reasons.performItemClick(null, 1, 1);
        popup.getContentView().findViewById(R.id.report_confirm_btn).performClick();

        assertEquals(List.of("action 1", "advertising"), got);
    }
}
