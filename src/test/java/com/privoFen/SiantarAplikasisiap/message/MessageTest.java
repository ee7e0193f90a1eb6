/*
 * Tests messaging against the test server's store. It covers the message list fragment with its
 * all and unread filters and removal, and a conversation that sends text, a cropped photo and a
 * file. It also covers order numbers named in messages and a voice call whose ring and answer
 * travel as pushes delivered to FirebaseMessagingService. Each test starts logged in as the buyer,
 * with storage and audio permissions granted, file sending switched on in the shared preferences
 * and the call tones registered with ShadowMediaPlayer. In the call test, loginAs switches between
 * the two users so each one's phone is played in turn.
 */
package com.privoFen.SiantarAplikasisiap.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.message.MessageConversationActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderCheckPaymentActivity;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderDetailActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.app.AppViewTest;
import com.privoFen.SiantarAplikasisiap.act.rtc.CallActivity;
import com.privoFen.SiantarAplikasisiap.fragment.main.MessageHeaderFragment;
import com.privoFen.SiantarAplikasisiap.helper.FirebaseMessagingService;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.MessageHeader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageTest extends AppTest {

    @Before
    public void budi() throws Exception {
        loginAs("budi");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // The app's settings allow files (allow_send_file of seed app_settings, stored by the login screen).
        RuntimeEnvironment.getApplication().getSharedPreferences("siantar_aplikasi_pref", Context.MODE_PRIVATE).edit()
                .putInt("allow_send_file", 1).commit();
        // The call tones, for Robolectric's media player.
        for (int raw : new int[]{R.raw.calling, R.raw.connecting, R.raw.connected}) {
            // Each raw tone URI is given a known duration of 1000 ms and no preparation delay in
            // Robolectric's media player, so the call screen can play it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + RuntimeEnvironment.getApplication().getPackageName() + "/" + raw), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    private static int count(Activity a, int listId) {
        ListView l = a.findViewById(listId);
        // -1 marks a list whose adapter isn't set yet, so a wait for a row count can't pass before
        // the list has loaded.
        return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, such as dialog clicks and posted
        // screen updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONArray messages() throws Exception {
        return server.store.list("messages");
    }

    /** The row of the list whose text holds the given text (rows are laid out by the list). */
    private static View row(Activity a, int listId, String text) {
        ListView l = a.findViewById(listId);
        // A ListView creates its child views only during layout, so it is measured at exactly 480
        // by 2000 and laid out before its children are searched. Only rows that fit that height
        // can be found; otherwise the AssertionError below fails the test.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 2000);
        for (int i = 0; i < l.getChildCount(); i++) {
            if (visibleTextOf(l.getChildAt(i)).contains(text)) return l.getChildAt(i);
        }
        throw new AssertionError("No row with " + text);
    }

    private static String visibleTextOf(View v) {
        // The same walk as ItemViewTest.text: depth first, each TextView's text on its own line.
        StringBuilder b = new StringBuilder();
        if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(visibleTextOf(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void messageListAllUnreadAndRemove() throws Exception {
        // The main view hosts this fragment (AppViewActivity, menu Messages); here a plain activity does.
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its list exists when the wait starts.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MessageHeaderFragment.newInstance()).commitNow();
        assertTrue(waitFor(() -> count(a, R.id.message_list) == 2));
        // The app's side shows the app's icon; a user without a photo has none.
        ArrayList<MessageHeader> headers = ReflectionHelpers.getField(((ListView) a.findViewById(R.id.message_list)).getAdapter(), "messageHeaders");
        // The adapter's private messageHeaders list is read by reflection; index 1 is the app's
        // header and index 0 the user's, in adapter order.
        assertEquals(Utility.URL_APP_ICON + "siantar.png", headers.get(1).to_image);
        assertEquals(null, headers.get(0).to_image);
        View sari = row(a, R.id.message_list, "Sari Dewi");
        assertTrue(visibleTextOf(sari).contains("Pesanan ORD20241003"));
        // The badge counts that conversation's one unread message.
        assertEquals("1", ((android.widget.TextView) sari.findViewById(R.id.message_unread)).getText().toString());

        a.findViewById(R.id.unread).performClick();
        // The unread filter keeps only the conversation that still has an unread message.
        assertTrue(waitFor(() -> count(a, R.id.message_list) == 1));
        row(a, R.id.message_list, "Sari Dewi");

        row(a, R.id.message_list, "Sari Dewi").performLongClick();
        yes();
        // Removal is stored per user as an entry in removed_for, not as a deletion of the
        // messages.
        assertTrue(waitFor(() -> server.store.data.toString().contains("\"removed_for\":[\"u:u-budi\"]")));
        a.findViewById(R.id.all).performClick();
        // Back in the all filter only the app's conversation is left, since the removed one is
        // hidden for this user.
        assertTrue(waitFor(() -> count(a, R.id.message_list) == 1));
        row(a, R.id.message_list, "Siantar");
    }

    private static Intent conversationWithSari() {
        // Builds the intent that opens the conversation with the user whose view uid is u-sari,
        // with the two type extras set as given.
        return new Intent(RuntimeEnvironment.getApplication(), MessageConversationActivity.class)
                .putExtra(Utility.EXTRA_SELECTED_MESSAGE_FROM_TYPE, 2)
                .putExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_TYPE, 0)
                .putExtra(Utility.EXTRA_SELECTED_MESSAGE_TO_VIEW_ID, "u-sari");
    }

    private static Uri file(String name, byte[] data) throws Exception {
        // Writes the bytes into the app's cache directory and returns the file's Uri, handed back
        // below as the picker's and cropper's result.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return Uri.fromFile(f);
    }

    private static JSONObject last() throws Exception {
        // The newest message is the last one in the store's list; the list is read afresh on each
        // call.
        return messages().getJSONObject(messages().length() - 1);
    }

    @Test
    public void conversationSendsTextImageFileSeesReplyAndRemoves() throws Exception {
        MessageConversationActivity a = Robolectric.buildActivity(MessageConversationActivity.class, conversationWithSari()).setup().get();
        // The conversation already holds two messages.
        assertTrue(waitFor(() -> count(a, R.id.list) == 2));
        assertTrue(visibleText(a).contains("Sari Dewi"));

        // A send with an empty input adds no row; the wait for 3 after the typed send shows that
        // only one was added.
        a.findViewById(R.id.btn_send).performClick();
        idle();
        ((EditText) a.findViewById(R.id.msg_input)).setText("Saya pesan dua bungkus");
        a.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> count(a, R.id.list) == 3));
        // 4 stored messages against 3 rows means one stored message belongs to another
        // conversation.
        assertEquals(4, messages().length());
        assertEquals("Saya pesan dua bungkus", last().getString("content"));
        assertEquals("u:u-budi", last().getString("sender"));

        // A photo: the cropper hands back an image, which is uploaded.
        a.findViewById(R.id.btn_photo).performClick();
        // The started intent is the cropper's; the result carries the file Uri under
        // CROP_IMAGE_EXTRA_RESULT_URI.
        Intent crop = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT_URI", file("photo.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'})));
        assertTrue(waitFor(() -> count(a, R.id.list) == 4));
        assertEquals(1, last().getInt("type"));
        // The content is the uploaded file's address under URL_MESSAGE_FILE, not the local Uri.
        assertTrue(last().getString("content").startsWith(Utility.URL_MESSAGE_FILE));

        // A file of a supported type.
        a.findViewById(R.id.btn_attach).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file("catatan.txt", "dua bungkus".getBytes())));
        assertTrue(waitFor(() -> count(a, R.id.list) == 5));
        assertEquals(2, last().getInt("type"));
        // A file message keeps the file name before "~" and the uploaded address after it, and the
        // file's bytes are stored in message_files.
        assertTrue(last().getString("content").startsWith("catatan.txt~" + Utility.URL_MESSAGE_FILE));
        assertTrue(server.store.list("message_files").toString().contains("dua bungkus"));

        // Sari's reply, stored by the server, shows when the conversation is opened again.
        server.store.list("messages").put(new JSONObject().put("view_uid", "m-9").put("conv", "u:u-budi|u:u-sari")
                .put("sender", "u:u-sari").put("type", 0).put("content", "Siap, segera dikirim").put("creation_date", "2024-08-17 11:00:00")
                .put("read_by", new JSONArray()).put("removed_for", new JSONArray()));
        // A second screen reads the conversation anew: the 5 rows from before plus the inserted
        // reply give 6.
        MessageConversationActivity b = Robolectric.buildActivity(MessageConversationActivity.class, conversationWithSari()).setup().get();
        assertTrue(waitFor(() -> count(b, R.id.list) == 6));
        row(b, R.id.list, "Siap, segera dikirim");

        // Remove the own text message.
        row(b, R.id.list, "Saya pesan dua bungkus").findViewById(R.id.message_layout).performLongClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 of the long-press options is the remove entry, which then asks for
        // confirmation.
        options.getListView().performItemClick(null, 2, 2);
        // Idling lets the item click open the confirmation dialog before yes presses its button.
        idle();
        yes();
        // 6 rows less the removed one give 5, and the text is gone from the store as well, not
        // just hidden on the screen.
        assertTrue(waitFor(() -> count(b, R.id.list) == 5));
        assertTrue(!messages().toString().contains("Saya pesan dua bungkus"));
    }

    /** The main view's messages, then Budi's conversation with Sari, opened as its row opens it. */
    private static MessageConversationActivity sariFromTheMainView() {
        AppViewActivity main = Robolectric.buildActivity(AppViewActivity.class).setup().get();
        // The menu is used only after the main view has its app data.
        assertTrue(waitFor(() -> main.getApp() != null));
        shadowOf(main).clickMenuItem(R.id.action_message);
        assertTrue(waitFor(() -> count(main, R.id.message_list) == 2));
        row(main, R.id.message_list, "Sari Dewi").performClick();
        // The intent started by the row is built into a real screen, so the conversation opens
        // with exactly the extras the list passed.
        MessageConversationActivity conversation = Robolectric.buildActivity(MessageConversationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(() -> count(conversation, R.id.list) == 2));
        return conversation;
    }

    /** Taps the order button of the message that names the order; the screen it started, or null. */
    private static Intent openOrder(MessageConversationActivity c, String orderNo) {
        View button = row(c, R.id.list, orderNo).findViewById(R.id.order);
        button.performClick();
        // the button is enabled again once the server has answered
        assertTrue(waitFor(button::isEnabled));
        // Returns null when the tap started no screen, as when the order isn't found for the user.
        return shadowOf(c).getNextStartedActivity();
    }

    @Test
    public void anOrderNamedInAMessageOpensForItsBuyerOnly() throws Exception {
        // Budi names his order that waits for payment: its payment screen opens.
        MessageConversationActivity c = sariFromTheMainView();
        ((EditText) c.findViewById(R.id.msg_input)).setText("pesanan ORD20241001 belum saya bayar");
        c.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(() -> count(c, R.id.list) == 3));
        // The typed message names an order awaiting payment, so its button leads to
        // OrderCheckPaymentActivity.
        assertEquals(OrderCheckPaymentActivity.class.getName(), openOrder(c, "ORD20241001").getComponent().getClassName());
        // Sari's message names his order that she sent: its order screen opens.
        Intent order = openOrder(c, "ORD20241003");
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // The order number shown in the text arrives in the extra as the order's own id.
        assertEquals("ORD-1003", order.getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID));

        // Dodi writes to Sari from her item's screen, opened from the main view, and names Budi's order:
        // it isn't found for him.
        AppViewActivity main = AppViewTest.open("dodi");
        // Page 1 of the main view holds the item card, found by its title.
        AppViewTest.withText(AppViewTest.page(main, 1), "Kopi Sidikalang 250 g").performClick();
        ItemViewActivity item = Robolectric.buildActivity(ItemViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The message button gets its listener only after the item loads, so the wait covers both
        // its presence and hasOnClickListeners.
        assertTrue(waitFor(() -> item.findViewById(R.id.button_message) != null && item.findViewById(R.id.button_message).hasOnClickListeners()));
        item.findViewById(R.id.button_message).performClick();
        MessageConversationActivity d = Robolectric.buildActivity(MessageConversationActivity.class, shadowOf(item).getNextStartedActivity()).setup().get();
        ((EditText) d.findViewById(R.id.msg_input)).setText("ORD20241001 punya siapa?");
        d.findViewById(R.id.btn_send).performClick();
        // A new conversation whose only row is the message just sent.
        assertTrue(waitFor(() -> count(d, R.id.list) == 1));
        assertNull(openOrder(d, "ORD20241001"));
        // For a user who doesn't own the order, the tap gives a toast and starts no screen.
        assertEquals("Order ORD20241001 not found", ShadowToast.getTextOfLatestToast());
    }

    private static int pushes() {
        // Read with optJSONArray so that nothing is created while polling; a missing list counts
        // as 0.
        JSONArray p = server.store.data.optJSONArray("pushes");
        return p == null ? 0 : p.length();
    }

    private static JSONObject lastPush() throws Exception {
        JSONArray p = server.store.list("pushes");
        return p.getJSONObject(p.length() - 1);
    }

    private static void deliver(JSONObject push) throws Exception {
        // Copies the push's data object into a string map, the form RemoteMessage carries;
        // getString turns nonstring values into strings.
        Map<String, String> data = new HashMap<>();
        JSONObject d = push.getJSONObject("data");
        for (Iterator<String> it = d.keys(); it.hasNext(); ) {
            String k = it.next();
            data.put(k, d.getString(k));
        }
        // The service is set up by Robolectric and handed the message directly, as the platform
        // would on arrival; idle then runs whatever it posted.
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));
        idle();
    }

    @Test
    public void callStartsRingsTheCalleeConnectsAndEnds() throws Exception {
        // The main view's messages, Sari's conversation, then its call button.
        MessageConversationActivity conversation = sariFromTheMainView();
        // The conversation's call menu item starts CallActivity.
        shadowOf(conversation).clickMenuItem(R.id.message_call);
        Intent call = shadowOf(conversation).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        CallActivity caller = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        assertTrue(visibleText(caller).contains("Sari Dewi"));
        // Opening the caller's screen stores exactly one push, the ring, addressed to the callee's
        // view uid.
        assertTrue(waitFor(() -> pushes() == 1));
        JSONObject ring = lastPush();
        assertEquals("u-sari", ring.getString("to"));

        // Sari's phone: the push shows the incoming call, whose notification opens the call screen.
        loginAs("sari");
        deliver(ring);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String room = ring.getJSONObject("data").getString("room_code");
        // The notification is looked up by the id FirebaseMessagingService derives from the room
        // code; the saved intent of its content PendingIntent opens the callee's CallActivity.
        Intent incoming = shadowOf(shadowOf(nm).getNotification(FirebaseMessagingService.getNotificationId(room)).contentIntent).getSavedIntent();
        CallActivity callee = Robolectric.buildActivity(CallActivity.class, incoming).setup().get();
        assertTrue(visibleText(callee).contains("Budi Santoso"));
        callee.findViewById(R.id.accept_layout).performClick();
        // The push to the caller is kept before the server answers; the callee joins the call page once the answer is in.
        assertTrue(waitFor(() -> pushes() == 2
                && Utility.URL_RTC_ROOM.equals(shadowOf((WebView) callee.findViewById(R.id.webView)).getLastLoadedUrl())));

        // Budi's phone gets the acceptance, joins the server's call page, then ends the call.
        loginAs("budi");
        deliver(lastPush());
        // The caller's web view loads the room page once the acceptance push is delivered.
        assertEquals(Utility.URL_RTC_ROOM, shadowOf((WebView) caller.findViewById(R.id.webView)).getLastLoadedUrl());
        caller.findViewById(R.id.reject_layout).performClick();
        assertTrue(waitFor(caller::isFinishing));
        // Ending stores VOICE_ACTION_STOPPED on the call found by its room code, and sends one
        // more push, to the callee.
        assertEquals(Utility.VOICE_ACTION_STOPPED, server.store.find("calls", "room_code", room).getString("status"));
        assertEquals("u-sari", lastPush().getString("to"));
        deliver(lastPush());
        // Delivering that last push is what finishes the callee's screen.
        assertTrue(callee.isFinishing());
    }
}
