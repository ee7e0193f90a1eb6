/*
 * Drives the buyer's order screens end to end under Robolectric against the test server whose
 * store the inherited server field exposes. Each test logs in, builds an activity from an intent
 * naming the order's unique id, waits for its content, and then checks both the screen and the
 * stored order record. Robolectric never launches the activities a screen starts. Each test takes
 * the recorded intent and builds the next screen from it, so the order of getNextStartedActivity
 * calls matters. The static helpers orderIntent, order, openFromMenu and pickImage are also used
 * by SellerOrderTest, so changes to them affect both classes.
 */
package com.privoFen.SiantarAplikasisiap.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.canhub.cropper.CropImageActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.ShadowFileImageDecoder;
import com.privoFen.SiantarAplikasisiap.act.account.AccountShoppingActivity;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemReviewActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderCheckPaymentActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderConfirmPaymentActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderDetailActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderDriverFindActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderGiveComplainActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderGiveReviewActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderPaymentInfoActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderSubmittedComplainActivity;
import com.privoFen.SiantarAplikasisiap.app.AppViewTest;
import com.privoFen.SiantarAplikasisiap.cart.CartTest;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.widget.dialog.QrCodeDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * The ShadowFileImageDecoder shadow is installed for every test here, including those that pick an
 * image through pickImage.
 */
@Config(shadows = ShadowFileImageDecoder.class)
public class BuyerOrderTest extends AppTest {

    /**
     * Builds an explicit intent from the package and class name, so no Context is needed. It
     * carries the order's unique id, such as ORD-1001, under EXTRA_SELECTED_ORDER_ID, the extra
     * the tests use to hand each screen its order.
     */
    static Intent orderIntent(Class<?> screen, String uniqueId) {
        return new Intent().setClassName("com.privoFen.SiantarAplikasisiap", screen.getName())
                .putExtra(Utility.EXTRA_SELECTED_ORDER_ID, uniqueId);
    }

    /**
     * Looks the order up in the server's store by unique_id. Any exception from the lookup is
     * rethrown as a RuntimeException, so callers, including conditions passed to waitFor, need no
     * throws clause.
     */
    static JSONObject order(String uniqueId) {
        try {
            return server.store.find("orders", "unique_id", uniqueId);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The screen its menu item opens, with the extras it passes. */
    static Intent openFromMenu(Activity a, int itemId) {
        // Clicking the item only records the started intent on the shadow. getNextStartedActivity
        // also removes that intent, so a second call would return the following one or null.
        shadowOf(a).clickMenuItem(itemId);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void theOrderScreenShowsTheOrdersCodeForTheSellersScan() throws Exception {
        loginAs("budi");
        // The main view's shopping call-to-action lists the orders; a paid one opens its order screen.
        AppViewActivity main = AppViewTest.open(null);
        // The AppViewTest helpers search page 9 of the main view for the row holding the shopping
        // entry. Clicking that row starts AccountShoppingActivity, whose recorded intent builds
        // the next screen.
        AppViewTest.row(AppViewTest.withText(AppViewTest.page(main, 9), "Belanjaan Saya")).performClick();
        AccountShoppingActivity shopping = Robolectric.buildActivity(AccountShoppingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(() -> visibleText(shopping).contains("ORD20241004")));
        ListView list = shopping.findViewById(R.id.order_list);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built afresh from the adapter rather than taken from the ListView's
            // children, so every position can be inspected whatever has been laid out. Only the
            // row titled with the order number ORD20241004 gets its detail link clicked, which
            // starts OrderDetailActivity.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.title_text)).getText().toString().equals("ORD20241004")) row.findViewById(R.id.detail_text).performClick();
        }
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(shopping).getNextStartedActivity()).setup().get();

        shadowOf(a).clickMenuItem(R.id.order_qr_code);
        // The dialog fragment is added through a transaction that commits on the main looper. The
        // looper is idled first, or the lookup by the tag qr_code would find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        QrCodeDialog dialog = (QrCodeDialog) a.getSupportFragmentManager().findFragmentByTag("qr_code");
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.getView().findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        // getPixels with a stride equal to the width fills the array row by row, the layout
        // RGBLuminanceSource reads. A 200 by 200 image, for example, would fill 40,000 ints.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing binarizes the luminance and decodes the QR code. decode throws when it finds no
        // code, which fails the test.
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The code the seller's scan sends to open the order.
        assertEquals("ORD-1004", server.store.find("orders", "order_no", code).getString("unique_id"));
    }

    @Test
    public void checkPaymentShowsTheBankTransferAndCancels() throws Exception {
        loginAs("budi");
        // ORD-1001 opens directly on the check-payment screen. The bank account number appearing
        // is the sign that the order's data has loaded.
        Activity a = Robolectric.buildActivity(OrderCheckPaymentActivity.class, orderIntent(OrderCheckPaymentActivity.class, "ORD-1001")).setup().get();
        // the order's own bank account and cancel date, as its checkout stored them
        assertTrue(waitFor(() -> visibleText(a).contains("8001234567")));
        String text = visibleText(a);
        // Passing the whole visible text as the message shows what was rendered whenever the
        // amount, payment type, account holder or cancel-date part is missing.
        assertTrue(text, text.contains("Rp 54,000") && text.contains("Bank transfer") && text.contains("PT Siantar")
                && text.contains("after 2 day(s), on 2024-05-03"));
        // For this order the change-payment control is hidden, unlike ORD-1002 in
        // changePaymentThenSeeThePaymentInfo, where it is pressed.
        assertEquals(View.GONE, a.findViewById(R.id.change_payment).getVisibility());

        // Cancelling asks for confirmation first. The positive button of the latest AlertDialog
        // sends the request, and the screen finishes only on success, after which the stored
        // status is 6.
        a.findViewById(R.id.button_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(a::isFinishing));
        assertEquals("The order has been cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(6, order("ORD-1001").getInt("status"));
    }

    @Test
    public void cancelOfAnOrderPaidMeanwhileIsRefused() throws Exception {
        loginAs("budi");
        Activity a = Robolectric.buildActivity(OrderCheckPaymentActivity.class, orderIntent(OrderCheckPaymentActivity.class, "ORD-1001")).setup().get();
        assertTrue(waitFor(() -> visibleText(a).contains("8001234567")));
        // The stored status is set to 2 after the screen has loaded. The screen still offers
        // cancelling, but the server's record already has the status a confirmed payment leaves
        // (see confirmThePaymentWithANote).
        order("ORD-1001").put("status", 2);

        a.findViewById(R.id.button_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal arrives as a toast. The screen stays open, the cancel button is enabled
        // again for another try, and the status keeps the 2 set above.
        assertTrue(waitFor(() -> "This order can no longer be cancelled".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
        assertTrue(a.findViewById(R.id.button_cancel).isEnabled());
        assertEquals(2, order("ORD-1001").getInt("status"));
    }

    @Test
    public void confirmThePaymentWithANote() throws Exception {
        loginAs("budi");
        Activity check = Robolectric.buildActivity(OrderCheckPaymentActivity.class, orderIntent(OrderCheckPaymentActivity.class, "ORD-1001")).setup().get();
        assertTrue(waitFor(() -> visibleText(check).contains("8001234567")));
        // Confirming on the check screen only starts OrderConfirmPaymentActivity. The same
        // recorded intent is reused below to open the confirm screen a second time.
        check.findViewById(R.id.button_confirm).performClick();
        Intent confirm = shadowOf(check).getNextStartedActivity();
        assertEquals(OrderConfirmPaymentActivity.class.getName(), confirm.getComponent().getClassName());

        Activity a = Robolectric.buildActivity(OrderConfirmPaymentActivity.class, confirm).setup().get();
        ((EditText) a.findViewById(R.id.input_text)).setText("Budi Santoso, BCA");
        // Sending the note confirms the payment: the order's status becomes 2 and the note is
        // stored verbatim as payment_note.
        a.findViewById(R.id.input_button).performClick();
        assertTrue(waitFor(a::isFinishing));
        assertEquals("Payment confirmed", ShadowToast.getTextOfLatestToast());
        assertEquals(2, order("ORD-1001").getInt("status"));
        assertEquals("Budi Santoso, BCA", order("ORD-1001").getString("payment_note"));

        // a second confirmation of the paid order is refused
        Activity again = Robolectric.buildActivity(OrderConfirmPaymentActivity.class, confirm).setup().get();
        ((EditText) again.findViewById(R.id.input_text)).setText("Budi");
        // The order already has status 2 from the first confirmation, so this request is refused
        // and the screen stays open to show why.
        again.findViewById(R.id.input_button).performClick();
        assertTrue(waitFor(() -> "This order is not waiting for payment".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(again.isFinishing());
    }

    @Test
    public void serviceBoughtCashOnDeliveryShowsItsDateAndCountsTheSale() throws Exception {
        loginAs("budi");
        // The cart comes from CartTest.cuciCart. Picking the Bayar di tempat payment and checking
        // out starts the check-payment screen only after the server answers. Hence the wait on
        // peekNextStartedActivity, which, unlike getNextStartedActivity, leaves the intent queued.
        Activity a = CartTest.cuciCart();
        CartTest.click(a, R.id.cart_payment_type_button);
        CartTest.pickPayment(a, "Bayar di tempat");
        CartTest.click(a, R.id.button_checkout);
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Activity check = Robolectric.buildActivity(OrderCheckPaymentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The newest order is the last entry of the store's orders list. Its reject_date is what
        // the screen must show with the 1-day window for this payment type, against 2 days for
        // ORD-1001's bank transfer.
        JSONObject o = server.store.list("orders").getJSONObject(server.store.list("orders").length() - 1);
        assertTrue(waitFor(() -> visibleText(check).contains("after 1 day(s), on " + o.optString("reject_date"))));
        JSONObject item = server.store.find("items", "view_uid", "i-cuci");
        // The sale is counted on the item record itself: after this one checkout, i-cuci must show
        // quantity 49 and sold 1.
        assertEquals(49, item.getInt("quantity"));
        assertEquals(1, item.getInt("sold"));
    }

    @Test
    public void changePaymentThenSeeThePaymentInfo() throws Exception {
        loginAs("budi");
        // The controller is kept so the activity can be paused and resumed later in the test.
        ActivityController<OrderCheckPaymentActivity> c = Robolectric.buildActivity(OrderCheckPaymentActivity.class, orderIntent(OrderCheckPaymentActivity.class, "ORD-1002")).setup();
        OrderCheckPaymentActivity a = c.get();
        // the order may still change its payment type: the picker opens by itself on the host's cart
        assertTrue(waitFor(() -> a.getCart() != null && a.findViewById(R.id.button_cancel) == null));
        assertEquals("siantar-demo", a.getCart().supplier_view_uid);
        // what the picker does on a choice (PaymentTypeFragment.selectItem): into the cart, then back;
        // a type the store doesn't know is refused
        a.getCart().payment_type_id = 9;
        // Going back is what submits the cart's payment_type_id, here 9. The toast then asks for a
        // choice, and the order's stored payment_type_id stays 3.
        a.onBackPressed();
        assertTrue(waitFor(() -> "Choose a payment type".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(3, order("ORD-1002").getInt("payment_type_id"));
        // the refused type is not sent again when the user comes back to the screen
        c.pause().resume();
        // After the pause and resume, the check-payment content, main_layout, is showing rather
        // than the picker. Reopening the picker takes a click on change_payment.
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_layout).getVisibility());
        a.findViewById(R.id.change_payment).performClick();
        assertTrue(waitFor(() -> a.findViewById(R.id.button_cancel) == null));
        // Type id 1 is accepted: the screen finishes, starts OrderPaymentInfoActivity, and leaves
        // the order's change_payment_flag at 0.
        a.getCart().payment_type_id = 1;
        a.onBackPressed();
        assertTrue(waitFor(a::isFinishing));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderPaymentInfoActivity.class.getName(), next.getComponent().getClassName());
        JSONObject o = order("ORD-1002");
        assertEquals(3, o.getInt("payment_type"));
        assertEquals(0, o.getInt("change_payment_flag"));

        // the bank account of the type chosen
        Activity info = Robolectric.buildActivity(OrderPaymentInfoActivity.class, next).setup().get();
        assertTrue(waitFor(() -> visibleText(info).contains("8001234567")));
        assertTrue(visibleText(info).contains("Rp 99,000") && visibleText(info).contains("Transfer Bank BCA"));
    }

    @Test
    public void trackingSteps() throws Exception {
        loginAs("budi");
        // ORD-1003 is the expedition order. Its waybill number JNE0012345678 appearing means the
        // tracking list has been filled.
        Activity a = Robolectric.buildActivity(OrderDetailActivity.class, orderIntent(OrderDetailActivity.class, "ORD-1003")).setup().get();
        assertTrue(waitFor(() -> visibleText(a).contains("JNE0012345678")));
        ListView list = a.findViewById(R.id.track_list);
        // Two tracking steps are expected. Position 1, the second step, is built from the adapter
        // to check its description and location fields.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Paket tiba di gudang transit", ((TextView) row.findViewById(R.id.track_description)).getText().toString());
        assertEquals("Medan", ((TextView) row.findViewById(R.id.track_location)).getText().toString());
    }

    @Test
    public void findADriverForADeliveryOrder() throws Exception {
        loginAs("budi");
        // The detail screen of ORD-1004 offers the find-driver menu item, whose recorded intent
        // opens OrderDriverFindActivity.
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, orderIntent(OrderDetailActivity.class, "ORD-1004")).setup().get();
        Intent find = openFromMenu(detail, R.id.order_driver_find);
        assertEquals(OrderDriverFindActivity.class.getName(), find.getComponent().getClassName());

        Activity a = Robolectric.buildActivity(OrderDriverFindActivity.class, find).setup().get();
        assertTrue(visibleText(a).contains("Looking for a"));
        // Opening the screen marks the order on the server with driver_find set to 1.
        assertTrue(waitFor(() -> order("ORD-1004").optInt("driver_find") == 1));
        // the app asks again every check duration (3 s) the server gave: still searching while no driver took it
        int[] seconds = {0};
        // This relies on waitFor calling the condition repeatedly. Each call advances the main
        // looper by 1 s, and the counter turns true on the 12th call, so 12 s of checks run: four
        // of the 3 s period. Throughout, no driver is assigned and the screen must stay open.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ++seconds[0] == 12;
        });
        assertFalse(a.isFinishing());
        assertFalse(order("ORD-1004").has("driver_view_uid"));

        // a driver takes it through the driver's own take route, and the screen closes
        server.store.find("drivers", "view_uid", "u-dodi").put("driver_order", 1);
        // A session token for the driver account dodi is issued straight from the store, without
        // the app's login screens.
        String token = server.store.login(server.store.find("users", "username", "dodi"));
        // setDoOutput(true) turns the request into a POST whose body is the form-encoded token,
        // order id and order_status 3. getResponseCode sends it and must return 200.
        HttpURLConnection take = (HttpURLConnection) new URL(Utility.URL_ACCOUNT_DRIVER_ORDER_UPDATE).openConnection();
        take.setDoOutput(true);
        take.getOutputStream().write(("token=" + token + "&unique_id=ORD-1004&order_status=3").getBytes());
        assertEquals(200, take.getResponseCode());
        // Each call advances the looper by 250 ms so the screen's next check can run. The screen
        // closes once the server reports a driver.
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return a.isFinishing();
        }));
        // The take route assigned u-dodi, set status 3 and wrote a single track naming the driver.
        JSONObject o = order("ORD-1004");
        assertEquals("u-dodi", o.getString("driver_view_uid"));
        assertEquals(3, o.getInt("status"));
        assertEquals(1, o.getJSONArray("tracks").length());
        assertEquals("Pesanan diambil oleh driver Dodi Pratama", o.getJSONArray("tracks").getJSONObject(0).getString("description"));

        // an order sent by an expedition has no driver to find
        Activity other = Robolectric.buildActivity(OrderDriverFindActivity.class, orderIntent(OrderDriverFindActivity.class, "ORD-1003")).setup().get();
        // For ORD-1003 the screen shows a refusal on opening, and driver_find is never written, so
        // no search starts.
        assertTrue(waitFor(() -> "This order is not delivered by a driver".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(order("ORD-1003").has("driver_find"));
    }

    /** Picks a small image for the pager's first slot through the cropper, as the user would. */
    static void pickImage(Activity a) throws Exception {
        // Waits until the pager has created a child, then clicks its last child. That click must
        // start CropImageActivity for a result.
        ViewPager pager = a.findViewById(R.id.image_pager);
        assertTrue(waitFor(() -> pager.getChildCount() > 0));
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());

        // A 40 by 20 PNG is written to the activity's cache directory, so the returned file URI
        // points at a real, decodable image.
        File png = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper asks for content with ACTION_GET_CONTENT. Feeding the file URI back as that
        // result makes the cropper finish with its own result.
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(cropper.isFinishing());
        // Results are not passed between Robolectric activities, so the cropper's code and data
        // are delivered to the screen's pending request by hand. Without this step the screen
        // never receives the image.
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void giveAReviewWithARatingTextAndPhoto() throws Exception {
        loginAs("budi");
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, orderIntent(OrderDetailActivity.class, "ORD-1003")).setup().get();
        Intent give = openFromMenu(detail, R.id.order_give_review);
        Activity a = Robolectric.buildActivity(OrderGiveReviewActivity.class, give).setup().get();
        // The review screen is reached from ORD-1003's detail menu. Its order number ORD20241003
        // on screen marks it as loaded.
        assertTrue(waitFor(() -> visibleText(a).contains("ORD20241003")));

        // no rating: the app's message, nothing sent
        a.findViewById(R.id.button_give_review).performClick();
        // The rating check runs before any request, so the toast is already there without waiting
        // and the order has no review field.
        assertEquals("Give a rating first", ShadowToast.getTextOfLatestToast());
        assertFalse(order("ORD-1003").has("review"));

        ((LinearLayout) a.findViewById(R.id.rating_layout)).getChildAt(3).performClick();
        ((EditText) a.findViewById(R.id.give_review_note)).setText("Kainnya bagus");
        // With the child at index 3 of rating_layout clicked, the stored rating is 4, so index 0
        // stands for rating 1. The single picked image becomes the only entry of images.
        pickImage(a);
        a.findViewById(R.id.button_give_review).performClick();
        // A successful review finishes the screen with RESULT_OK and moves the order to status 5.
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONObject review = order("ORD-1003").getJSONObject("review");
        assertEquals(4, review.getInt("rating"));
        assertEquals("Kainnya bagus", review.getString("note"));
        assertEquals(1, review.getJSONArray("images").length());
        assertEquals(5, order("ORD-1003").getInt("status"));

        // the item's reviews count it
        Activity reviews = Robolectric.buildActivity(ItemReviewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ItemReviewActivity.class).putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, "i-ulos")).setup().get();
        // ItemReviewActivity, opened for i-ulos by its view id, lists the new note, so the review
        // reaches the item's reviews as well as the order.
        assertTrue(waitFor(() -> visibleText(reviews).contains("Kainnya bagus")));
    }

    @Test
    public void giveAComplaintWithAPhotoAndSeeItSubmitted() throws Exception {
        loginAs("budi");
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class, orderIntent(OrderDetailActivity.class, "ORD-1003")).setup().get();
        Activity a = Robolectric.buildActivity(OrderGiveComplainActivity.class, openFromMenu(detail, R.id.order_give_complain)).setup().get();

        a.findViewById(R.id.button_give_complain).performClick();
        // Without a note nothing is sent, and the toast appears at once.
        assertEquals("Write your complaint first", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.give_complain_note)).setText("Warnanya pudar");
        pickImage(a);
        // Sending finishes the screen and starts OrderSubmittedComplainActivity. The note and one
        // image are stored under complain, and the status becomes 7.
        a.findViewById(R.id.button_give_complain).performClick();
        assertTrue(waitFor(a::isFinishing));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderSubmittedComplainActivity.class.getName(), next.getComponent().getClassName());
        JSONObject complain = order("ORD-1003").getJSONObject("complain");
        assertEquals("Warnanya pudar", complain.getString("note"));
        assertEquals(1, complain.getJSONArray("images").length());
        assertEquals(7, order("ORD-1003").getInt("status"));

        Activity submitted = Robolectric.buildActivity(OrderSubmittedComplainActivity.class, next).setup().get();
        assertTrue(visibleText(submitted).contains("Complaint sent"));
        // The submitted screen closes itself through its finish button.
        submitted.findViewById(R.id.button_finish).performClick();
        assertTrue(submitted.isFinishing());
    }
}
