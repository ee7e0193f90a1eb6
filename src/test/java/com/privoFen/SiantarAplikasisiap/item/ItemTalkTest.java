/*
 * Drives an item's review and discussion screens in Robolectric as a logged-in user. The item
 * screen comes from ItemViewTest.open, and follow turns each tap into the screen it started. The
 * lists are read back as text through rows here and ItemViewTest.rows. Each write is checked
 * twice: once in the records server.store holds, and once in the parent list after that screen is
 * handed RESULT_OK. A launch intent must be peeked before follow takes it from the queue, because
 * receiveResult needs that same intent.
 */
package com.privoFen.SiantarAplikasisiap.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.item.ItemDiscountActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemDiscussionAddActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemDiscussionChildActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemDiscussionChildAddActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemReviewActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ItemTalkTest extends AppTest {
    /** Starts the activity that the given one asked for, with the intent it passed. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be followed only once; if nothing was started it returns null and
        // getComponent throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup drives the new activity through create, start and resume with the very intent the
        // source built, so the extras it reads are the ones the app would pass.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Flattens every adapter row of a ListView into text, each TextView's text on its own line and
     * each row closed by a "--" line. A list with no adapter yet gives an empty string instead of
     * failing, so it can be polled during loading.
     */
    static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            b.append(ItemViewTest.text(adapter.getView(i, null, list))).append("--\n");
        return b.toString();
    }

    @Test
    public void reviewsOfAnItem() throws Exception {
        loginAs("budi");
        ItemViewActivity item = ItemViewTest.open("i-kopi");
        item.findViewById(R.id.review_see_all).performClick();
        ItemReviewActivity reviews = follow(item, ItemReviewActivity.class);
        // The count text only appears once the reviews have arrived; reading the screen before it
        // would race the load.
        waitFor(() -> visibleText(reviews).contains("2 reviews"));
        String text = visibleText(reviews);
        assertTrue(text, text.contains("4.5") && text.contains("2 reviews"));
        // ItemViewTest.rows binds every position into its own holder, so reviews below the visible
        // area are read too.
        String list = ItemViewTest.rows((RecyclerView) reviews.findViewById(R.id.review_list));
        assertTrue(list, list.contains("Budi Santoso") && list.contains("Kopinya harum dan segar.")
                && list.contains("Dodi Pratama") && list.contains("Enak, pengiriman cepat."));
        String bars = rows((ListView) reviews.findViewById(R.id.rating_list));
        // Each bar reads as its label, then its count, from five stars down. With one 5-star and
        // one 4-star review the average above is (5 + 4) / 2 = 4.5, and the 3-star bar shows 0.
        assertTrue(bars, bars.startsWith("5 stars\n1\n--\n4 stars\n1\n--\n3 stars\n0\n"));
    }

    @Test
    public void discussionsAndReplies() throws Exception {
        JSONObject budi = loginAs("budi");
        ItemViewActivity item = ItemViewTest.open("i-kopi");
        assertTrue(visibleText(item).contains("2 discussions"));
        item.findViewById(R.id.view_discussion_layout).performClick();
        ItemDiscountActivity discussions = follow(item, ItemDiscountActivity.class);
        ListView list = discussions.findViewById(R.id.discussion_list);
        // An adapter being set is taken as the sign that the discussions have loaded.
        waitFor(() -> list.getAdapter() != null);
        String rows = rows(list);
        // Only top-level discussions show here; a reply's text must not appear in this list.
        assertTrue(rows, rows.contains("Apakah kopinya digiling halus?") && !rows.contains("Ya, giling halus"));

        // A new discussion: an empty comment is refused on the screen, a written one is sent.
        discussions.findViewById(R.id.add_discussion_button).performClick();
        // Peeked, not taken, so follow can still consume it; receiveResult below must get this
        // same intent to route the result back.
        Intent addIntent = shadowOf(discussions).peekNextStartedActivityForResult().intent;
        ItemDiscussionAddActivity add = follow(discussions, ItemDiscussionAddActivity.class);
        add.findViewById(R.id.send_button).performClick();
        // The expected error is the form_error_empty format filled with the comment label, both
        // read from the app's resources, so the check follows the strings the screen itself uses.
        assertEquals(String.format(RuntimeEnvironment.getApplication().getString(R.string.form_error_empty), RuntimeEnvironment.getApplication().getString(R.string.item_discussion_comment)), String.valueOf(((TextInputLayout) add.findViewById(R.id.comment_layout)).getError()));
        ((EditText) add.findViewById(R.id.comment)).setText("Bisa kirim ke Medan?");
        add.findViewById(R.id.send_button).performClick();
        // The screen finishing is treated as the sign that the send completed.
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JSONObject sent = server.store.find("discussions", "comment", "Bisa kirim ke Medan?");
        // The stored record ties the comment to the item's view uid and to the id of the user
        // returned by loginAs.
        assertEquals("i-kopi", sent.getString("list_view_uid"));
        assertEquals(budi.get("id"), sent.get("user_id"));

        // Handing RESULT_OK back is what makes the list reload; the new row then shows its
        // author's name on the line above the comment.
        shadowOf(discussions).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitFor(() -> rows(list).contains("Bisa kirim ke Medan?"));
        assertTrue(rows(list).contains("Budi Santoso\nBisa kirim ke Medan?"));

        // The replies of the first discussion, and a reply to it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.view_discussion).performClick();
        ItemDiscussionChildActivity thread = follow(discussions, ItemDiscussionChildActivity.class);
        waitFor(() -> visibleText(thread).contains("Apakah kopinya digiling halus?"));
        String text = visibleText(thread);
        assertTrue(text, text.contains("Apakah kopinya digiling halus?"));
        ListView replies = thread.findViewById(R.id.reply_list);
        assertTrue(rows(replies).contains("Sari Dewi\nYa, giling halus untuk tubruk."));

        thread.findViewById(R.id.reply_button).performClick();
        Intent replyIntent = shadowOf(thread).peekNextStartedActivityForResult().intent;
        ItemDiscussionChildAddActivity reply = follow(thread, ItemDiscussionChildAddActivity.class);
        ((EditText) reply.findViewById(R.id.comment)).setText("Terima kasih, Kak.");
        reply.findViewById(R.id.send_button).performClick();
        waitFor(reply::isFinishing);
        JSONObject answer = server.store.find("discussions", "comment", "Terima kasih, Kak.");
        // A reply goes into the same discussions collection, linked to its parent only by
        // parent_view_uid.
        assertEquals("d-kopi-1", answer.getString("parent_view_uid"));
        shadowOf(thread).receiveResult(replyIntent, Activity.RESULT_OK, null);
        waitFor(() -> rows(replies).contains("Terima kasih, Kak."));
        assertTrue(rows(replies).contains("Budi Santoso\nTerima kasih, Kak."));
    }
}
