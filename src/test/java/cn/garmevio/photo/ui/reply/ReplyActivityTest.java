/*
 * Tests the reply screen through its intent contract: it takes a work as the serializable
 * "item_blog" extra and, on Back, returns it with a refresh flag and an updated comment count.
 * find and last locate views and replies in lists that fill in asynchronously, open builds the
 * screen and waits for a given comment, and write sends text through the editor's send action and
 * waits for it to be listed. The tests chain these helpers three ways: answering a comment from
 * the detail and returning there, writing and then deleting a comment across three visits, and the
 * delete key of the emoji grid.
 */
package cn.garmevio.photo.ui.reply;

import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.login;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.openWork;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.settle;
import static cn.garmevio.photo.ui.blog.BlogDetailActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.garmevio.photo.MyApplication;
import cn.garmevio.photo.R;
import cn.garmevio.photo.data.model.blog.ListItem;
import cn.garmevio.photo.data.model.reply.list.ReplyListItem;
import cn.garmevio.photo.ui.blog.BlogDetailActivity;
import cn.garmevio.photo.view.refreshlayout.PtrWrapListView;
import cn.garmevio.photo.view.refreshlayout.PtrWrapRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A comment of the work detail is answered: the reply goes to that comment's author, shows in the
 * list, and Back returns the updated work to the detail screen, which shows the new comment count. A comment
 * deleted there counts one less.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyActivityTest {

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null; searching from the decor view reaches whichever recycler rows are currently
     * attached.
     */
    private static View find(View view, int id) {
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the first adapter item that is a reply with exactly this content, skipping items of
     * other types; null means it is not listed yet, which the waits poll on.
     */
    private static ReplyListItem last(ListAdapter adapter, String content) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            if (o instanceof ReplyListItem && content.equals(((ReplyListItem) o).getContent())) {
                return (ReplyListItem) o;
            }
        }
        return null;
    }

    @Test
    public void repliesToACommentOfTheWork() throws Exception {
        login("bo");
        // 山口 (bo's own work) carries ann's comment 好看 in the seed.
        final BlogDetailActivity detail = openWork(206, 100002);
        final RadioButton like = detail.findViewById(R.id.blog_text_ok);
        waitFor(() -> like.getText().length() > 0);
        RecyclerView rows = ((PtrWrapRecyclerView) detail.findViewById(R.id.pull_refresh_listview)).getRecyclerView();
        // Scrolling to the last row gets the comment rows bound, which happens on a later layout,
        // hence the wait.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        waitFor(() -> find(detail.getWindow().getDecorView(), R.id.blog_reply_item) != null);
        find(detail.getWindow().getDecorView(), R.id.blog_reply_item).performClick();

        Intent replyIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReplyActivity.class.getName(), replyIntent.getComponent().getClassName());
        // The count before replying is kept so the returned count can be compared with it.
        int comments = ((ListItem) replyIntent.getSerializableExtra("item_blog")).getCounts().getComment();
        settle();
        ReplyActivity reply = open(replyIntent, "好看");

        ReplyListItem sent = write(reply, "同感");
        assertNotNull(sent);
        // The reply is addressed to the author of the comment 好看, so its target nickname is that
        // author's.
        assertEquals("ann", sent.getReply().getNickname());

        // Back finishes the screen with RESULT_OK and the result extras checked below.
        reply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(reply.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        Intent result = shadowOf(reply).getResultIntent();
        assertTrue(result.getBooleanExtra("needRefreshLastActivity", false));
        ListItem returned = (ListItem) result.getSerializableExtra("item_blog");
        // Exactly one comment was added.
        assertEquals(comments + 1, returned.getCounts().getComment());

        // Back on the detail, the work is loaded again: its comment count row shows the new count.
        shadowOf(detail).receiveResult(replyIntent, Activity.RESULT_OK, result);
        // For example, 3 comments before the reply give "4条评论".
        final String count = (comments + 1) + "条评论";
        waitFor(() -> {
            // Each poll scrolls to position 4 so that the count row is bound; contentEquals
            // compares the CharSequence that getText returns.
            rows.scrollToPosition(4);
            View row = find(detail.getWindow().getDecorView(), R.id.blog_reply_count);
            return row != null && count.contentEquals(((TextView) row).getText());
        });
        assertEquals(count, ((TextView) find(detail.getWindow().getDecorView(), R.id.blog_reply_count)).getText().toString());
    }

    /** Opens the reply box and waits until it lists the comment content. */
    private static ReplyActivity open(Intent intent, String content) throws Exception {
        // setup runs the activity through create, start and resume.
        final ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        final ListView list = ((PtrWrapListView) reply.findViewById(R.id.poco_reply_pull_listview)).getListView();
        waitFor(() -> last(list.getAdapter(), content) != null);
        // After the content appears, settle lets the remaining posted work run before the final
        // check.
        settle();
        assertNotNull(content, last(list.getAdapter(), content));
        return reply;
    }

    /** Writes a comment in the reply box, sends it and returns it once the box lists it. */
    private static ReplyListItem write(ReplyActivity reply, String content) throws Exception {
        EditText edit = reply.findViewById(R.id.poco_discuss_editview);
        edit.setText(content);
        // Fires the editor's action listener with the send action, as the keyboard's send key
        // would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        final ListView list = ((PtrWrapListView) reply.findViewById(R.id.poco_reply_pull_listview)).getListView();
        waitFor(() -> last(list.getAdapter(), content) != null);
        return last(list.getAdapter(), content);
    }

    @Test
    public void deletingOwnCommentLowersTheCount() throws Exception {
        login("chen");
        ListItem item = new ListItem();
        item.setActId(206);
        item.setUserId(100002);
        // The work is built by hand with 3 comments and passes into the screen only through the
        // intent.
        item.getCounts().setComment(3);
        Intent intent = new Intent(MyApplication.getAppContext(), ReplyActivity.class).putExtra("item_blog", item);
        // The comments are looked at, then one is written on a second visit and deleted on a third.
        open(intent, "好看").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Second visit: the comment is written here and Back returns the work with its count
        // raised.
        ReplyActivity reply = open(intent, "好看");
        write(reply, "路过");
        settle();
        reply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // putExtras copies the returned item_blog over the original one, so the third visit starts
        // at 4 comments; deleting brings it back to 3, which the final check expects.
        reply = open(new Intent(intent).putExtras(shadowOf(reply).getResultIntent()), "路过");
        final ListView list = ((PtrWrapListView) reply.findViewById(R.id.poco_reply_pull_listview)).getListView();
        int at = 0;
        while (list.getAdapter().getItem(at) != last(list.getAdapter(), "路过")) at++;
        // Calls the long-click listener directly with no view, which opens the confirmation dialog
        // whose OK button deletes the comment.
        list.getOnItemLongClickListener().onItemLongClick(list, null, at, list.getAdapter().getItemId(at));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // The deletion is answered asynchronously; the comment disappears from the adapter once it
        // is done.
        waitFor(() -> last(list.getAdapter(), "路过") == null);
        reply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(3, ((ListItem) shadowOf(reply).getResultIntent().getSerializableExtra("item_blog")).getCounts().getComment());
    }

    @Test
    public void faceDeleteKeyRemovesTheCharacterBeforeTheCursor() throws Exception {
        login("chen");
        ListItem item = new ListItem();
        item.setActId(206);
        item.setUserId(100002);
        ReplyActivity reply = open(new Intent(MyApplication.getAppContext(), ReplyActivity.class).putExtra("item_blog", item), "好看");
        reply.findViewById(R.id.poco_dicuss_emotion).performClick();
        // Opening the emotion panel; settle lets its pager lay out the first page of faces.
        settle();
        EditText edit = reply.findViewById(R.id.poco_discuss_editview);
        edit.setText("好:)");
        // The cursor sits after 好, so the delete key must remove that character and leave ":)".
        edit.setSelection(1);
        GridView faces = (GridView) ((ViewPager) reply.findViewById(R.id.vp_contains)).getChildAt(0);
        // The last cell of the first face page is the delete key.
        faces.performItemClick(null, faces.getAdapter().getCount() - 1, 0);
        assertEquals(":)", edit.getText().toString());
    }
}
