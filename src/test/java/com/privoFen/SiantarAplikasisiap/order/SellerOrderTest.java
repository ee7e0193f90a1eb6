/*
 * Covers the seller's side of the same orders, logged in as sari: tracking, rejecting with a
 * reason and its refund, refusal to reject an order already sent, and a complaint with a photo. It
 * reuses BuyerOrderTest's static helpers for intents, store lookups, menu navigation and the image
 * pick. Each screen is built from the intent the previous one recorded, and outcomes are checked
 * on the server's stored order and balance records.
 */
package com.privoFen.SiantarAplikasisiap.order;

import static com.privoFen.SiantarAplikasisiap.order.BuyerOrderTest.openFromMenu;
import static com.privoFen.SiantarAplikasisiap.order.BuyerOrderTest.order;
import static com.privoFen.SiantarAplikasisiap.order.BuyerOrderTest.orderIntent;
import static com.privoFen.SiantarAplikasisiap.order.BuyerOrderTest.pickImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.ShadowFileImageDecoder;
import com.privoFen.SiantarAplikasisiap.act.ordersell.OrderSellDetailActivity;
import com.privoFen.SiantarAplikasisiap.act.ordersell.OrderSellGiveComplainActivity;
import com.privoFen.SiantarAplikasisiap.act.ordersell.OrderSellRejectActivity;
import com.privoFen.SiantarAplikasisiap.act.ordersell.OrderSellSubmittedComplainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = ShadowFileImageDecoder.class)
public class SellerOrderTest extends AppTest {

    /**
     * Builds and fully sets up the seller's detail screen for a unique id. Callers either wait on
     * its text or open one of its menu items.
     */
    static Activity detail(String uniqueId) {
        return Robolectric.buildActivity(OrderSellDetailActivity.class, orderIntent(OrderSellDetailActivity.class, uniqueId)).setup().get();
    }

    @Test
    public void sellerSeesTheTrackingSteps() throws Exception {
        loginAs("sari");
        Activity a = detail("ORD-1003");
        assertTrue(waitFor(() -> visibleText(a).contains("JNE0012345678")));
        ListView list = a.findViewById(R.id.track_list);
        // The seller sees the same two tracking steps of ORD-1003 that the buyer sees in
        // trackingSteps.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void sellerRejectsWithAReason() throws Exception {
        loginAs("sari");
        Intent reject = openFromMenu(detail("ORD-1004"), R.id.order_sell_reject);
        assertEquals(OrderSellRejectActivity.class.getName(), reject.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(OrderSellRejectActivity.class, reject).setup().get();

        // no reason: the field says so, nothing is asked nor sent
        a.findViewById(R.id.button_reject).performClick();
        // The expected error is built from the string resources, form_error_empty formatted with
        // the order_sell_reject_note label, so the check does not depend on either wording.
        String expected = String.format(a.getString(R.string.form_error_empty), a.getString(R.string.order_sell_reject_note));
        assertEquals(expected, String.valueOf(((TextInputLayout) a.findViewById(R.id.reject_note_layout)).getError()));
        // The button stays enabled after the validation error, so the seller can fill in the note
        // and try again.
        assertTrue(a.findViewById(R.id.button_reject).isEnabled());

        ((EditText) a.findViewById(R.id.reject_note)).setText("Stok habis");
        // With a note, rejecting asks for confirmation. The positive button sends the request, and
        // the screen finishes with RESULT_OK.
        a.findViewById(R.id.button_reject).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONObject o = order("ORD-1004");
        // Rejecting leaves status 6, the same value a buyer's cancel leaves in
        // checkPaymentShowsTheBankTransferAndCancels, and stores the note verbatim.
        assertEquals(6, o.getInt("status"));
        assertEquals("Stok habis", o.getString("reject_note"));
        // the paid total goes back to the buyer
        assertEquals(515000, server.store.find("users", "username", "budi").getLong("balance"));
        // The refund is the newest balance_history entry. Its description uses the order number
        // ORD20241004, not the unique id. It credits 15000, and budi's balance ends at 515000.
        JSONObject refund = server.store.list("balance_history").getJSONObject(server.store.list("balance_history").length() - 1);
        assertEquals("Pengembalian dana ORD20241004", refund.getString("description"));
        assertEquals(15000, refund.getLong("amount"));
    }

    @Test
    public void aSentOrderCanNoLongerBeRejected() throws Exception {
        loginAs("sari");
        // The reject screen for ORD-1003 is opened directly, not through the detail menu, so the
        // request is sent for an order whose status is 4.
        Activity a = Robolectric.buildActivity(OrderSellRejectActivity.class, orderIntent(OrderSellRejectActivity.class, "ORD-1003")).setup().get();
        ((EditText) a.findViewById(R.id.reject_note)).setText("Salah kirim");
        a.findViewById(R.id.button_reject).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal arrives as a toast. The screen stays open, the button is enabled again, and
        // the status is still 4.
        assertTrue(waitFor(() -> "This order can no longer be rejected".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
        assertTrue(a.findViewById(R.id.button_reject).isEnabled());
        assertEquals(4, order("ORD-1003").getInt("status"));
    }

    @Test
    public void sellerComplainsWithAPhoto() throws Exception {
        loginAs("sari");
        // The seller's complaint follows the same steps as the buyer's in
        // giveAComplaintWithAPhotoAndSeeItSubmitted. It is stored under partner_complain rather
        // than complain, and it also sets status 7.
        Intent complain = openFromMenu(detail("ORD-1003"), R.id.order_sell_give_complain);
        Activity a = Robolectric.buildActivity(OrderSellGiveComplainActivity.class, complain).setup().get();

        a.findViewById(R.id.button_give_complain).performClick();
        assertEquals("Write your complaint first", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.give_complain_note)).setText("Pembeli tidak bisa dihubungi");
        pickImage(a);
        a.findViewById(R.id.button_give_complain).performClick();
        assertTrue(waitFor(a::isFinishing));
        assertEquals(OrderSellSubmittedComplainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        JSONObject c = order("ORD-1003").getJSONObject("partner_complain");
        assertEquals("Pembeli tidak bisa dihubungi", c.getString("note"));
        assertEquals(1, c.getJSONArray("images").length());
        assertEquals(7, order("ORD-1003").getInt("status"));
    }
}
