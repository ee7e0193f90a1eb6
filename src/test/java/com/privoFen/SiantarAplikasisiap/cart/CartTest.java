/*
 * Robolectric tests for the buyer's side of carts and checkout: the list of carts grouped by
 * seller, the product cart, the service cart and the PPOB cart. Most tests seed cart lines or edit
 * records in `server.store` directly, open a screen with the extras the calling screen would send,
 * and drive it by clicking views found by id or by their visible text. Helpers open the courier,
 * delivery-type and payment pickers and choose a row; the button that opens a picker must be
 * clicked before its row is chosen. After checkout a test waits for the next started activity and
 * then reads the order record appended last to check totals, status and the emptied cart.
 */
package com.privoFen.SiantarAplikasisiap.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartHeaderActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartPPOBActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartServiceActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderCheckPaymentActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderDetailActivity;
import com.privoFen.SiantarAplikasisiap.act.discount.DiscountCreateActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.act.user.AddressUpdateActivity;
import com.privoFen.SiantarAplikasisiap.item.ItemViewTest;
import com.privoFen.SiantarAplikasisiap.app.AppViewTest;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The `click`, `pickPayment` and `cuciCart` helpers are public static so other test classes can
 * drive the same screens.
 */
public class CartTest extends AppTest {

    /**
     * Uses `optJSONArray`, so a list the store has never held counts as 0 instead of failing;
     * `last` builds its index from this count.
     */
    private static int count(String list) {
        JSONArray a = server.store.data.optJSONArray(list);
        return a == null ? 0 : a.length();
    }

    /** The last record of the list: the one the test's checkout added. */
    private static JSONObject last(String list) throws Exception {
        // With three orders this reads index 2. On an empty list the index is -1 and
        // `getJSONObject` throws, so call it only after a step has appended a record.
        return server.store.list(list).getJSONObject(count(list) - 1);
    }

    /**
     * Every seeded line belongs to user 1 and has no variant. The id comes from `nextId` and the
     * unique id is "c" plus that id, so id 7 gives "c7". A test that needs a variant sets it on
     * the stored record afterwards.
     */
    private static void putLine(String item, int qty) throws Exception {
        int id = server.store.nextId();
        server.store.list("carts").put(new JSONObject().put("id", id).put("cart_unique_id", "c" + id).put("user_id", 1)
                .put("view_uid", item).put("variant_view_uid", JSONObject.NULL).put("qty", qty));
    }

    /** CartActivity as the product item screen opens it after an add to cart. */
    private static Activity openCart() {
        // Waits for the coffee line, so it suits tests that seed an `i-kopi` line.
        return openCart("Kopi Sidikalang");
    }

    private static Activity openCart(String shown) {
        // Sends the app view, origin district 111 with its name, and partner `u-sari`, which is
        // the partner the carts screen passes on in the first test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartActivity.class);
        intent.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, "siantar-demo");
        intent.putExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_DISTRICT, 111);
        intent.putExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_NAME_DISTRICT, "Siantar Barat");
        intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARTNER_ID, "u-sari");
        // `setup` takes the activity through create, start and resume. The wait that follows makes
        // sure the cart lines have loaded before any click.
        Activity a = Robolectric.buildActivity(CartActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> visibleText(a).contains(shown)));
        return a;
    }

    /** Picked up at the shop, paid from the balance: the checkout's order. */
    private static JSONObject pickUpAndPay(Activity a) throws Exception {
        // Pickup at the shop needs no delivery-type step, so the courier row goes straight on to
        // the payment picker.
        click(a, R.id.expedition_button);
        pickRow(a, "Ambil di toko");
        click(a, R.id.payment_type_button);
        pickPayment(a, "Saldo Siantar");
        click(a, R.id.checkout_button);
        // The next activity only starts once checkout succeeds, so the order the checkout wrote is
        // the last record of "orders" at this point.
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        return last("orders");
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs `waitFor` with a condition that holds at once, so the click's follow-up work gets a
        // turn before the caller goes on.
        waitFor(() -> true);
    }

    /** Clicks the row of a list step (courier, delivery type) that shows the text. */
    private static void pickRow(Activity a, String text) {
        // Waits for the text first because the list fills only after its data arrives. The text is
        // also the assertion message.
        assertTrue(text, waitFor(() -> visibleText(a).contains(text)));
        ListView list = a.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches by prefix, so a short text picks the first row that begins with it. Pick the
            // delivery type with its full label.
            if (String.valueOf(list.getItemAtPosition(i)).startsWith(text)) {
                // Passes the child at index i as the row for position i. The two agree while the
                // list shows its first row at the top.
                list.performItemClick(list.getChildAt(i), i, i);
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(text);
    }

    /** Clicks the payment type row of that title. */
    public static void pickPayment(Activity a, String title) {
        assertTrue(waitFor(() -> visibleText(a).contains(title)));
        RecyclerView list = a.findViewById(R.id.list);
        // Walks the rows that are laid out as children, not the adapter's items, so only rows the
        // list has bound can be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (visibleTextOf(row).contains(title)) {
                row.performClick();
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(title);
    }

    private static String visibleTextOf(View v) {
        StringBuilder b = new StringBuilder();
        // Depth-first: each TextView, including EditText and Button, adds its text and a newline,
        // then any children follow in layout order.
        if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(visibleTextOf(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static List<View> byId(View v, int id, List<View> out) {
        // Pre-order search, so results follow layout order: `get(0)` is the first matching view on
        // screen and `get(1)` is the second.
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) byId(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }

    @Test
    public void cartsListedBySellerAndAnItemRemoved() throws Exception {
        loginAs("budi");
        putLine("i-kopi", 2);
        putLine("i-ulos", 1);
        // The cart call-to-action of the main view opens the user's carts.
        AppViewActivity main = AppViewTest.open(null);
        // Page 6 of the main view holds the cart row. Clicking it only queues the carts intent,
        // which the next lines read and launch by hand.
        AppViewTest.row(AppViewTest.withText(AppViewTest.page(main, 6), "Keranjang")).performClick();
        Intent carts = shadowOf(main).getNextStartedActivity();
        assertEquals(CartHeaderActivity.class.getName(), carts.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(CartHeaderActivity.class, carts).setup().get();
        assertTrue(waitFor(() -> visibleText(a).contains("Kain Ulos")));
        String text = visibleText(a);
        // Two coffee packs at 45,000 each (90,000) plus one ulos at 350,000 give the 440,000
        // total.
        assertTrue(text, text.contains("Sari Dewi") && text.contains("Kopi Sidikalang 250 g") && text.contains("Rp 440,000"));

        // The first delete button belongs to the coffee line, as the surviving `i-ulos` record
        // below shows. The removal takes effect only after the dialog is confirmed.
        byId(a.getWindow().getDecorView(), R.id.delete, new ArrayList<>()).get(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> count("carts") == 1));
        assertEquals("i-ulos", server.store.list("carts").getJSONObject(0).getString("view_uid"));
        // With the coffee gone, the total falls to the ulos price of 350,000.
        assertTrue(waitFor(() -> visibleText(a).contains("Rp 350,000") && !visibleText(a).contains("Kopi")));

        // The chosen seller's cart goes on to its checkout screen.
        click(a, R.id.button_checkout);
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), next.getComponent().getClassName());
        // The carts screen passes the seller's partner id and the app view on to the cart, which
        // uses them to load that seller's lines.
        assertEquals("u-sari", next.getStringExtra(Utility.EXTRA_SELECTED_LIST_PARTNER_ID));
        assertEquals("siantar-demo", next.getStringExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID));
    }

    @Test
    public void aRecreatedCartsScreenFetchesTheCartsAgain() throws Exception {
        loginAs("budi");
        putLine("i-ulos", 1);
        // No intent: the carts screen is opened here with no extras at all.
        ActivityController<CartHeaderActivity> c = Robolectric.buildActivity(CartHeaderActivity.class).setup();
        assertTrue(waitFor(() -> visibleText(c.get()).contains("Kain Ulos")));
        // `recreate` destroys this instance and builds a new one. The second wait shows the new
        // instance loads the carts itself.
        c.recreate();
        assertTrue(waitFor(() -> visibleText(c.get()).contains("Kain Ulos")));
    }

    @Test
    public void checkoutWithCourierDeliveryTypeAndPaymentType() throws Exception {
        loginAs("budi");
        putLine("i-kopi", 2);
        Activity a = openCart();
        assertTrue(visibleText(a).contains("Budi Santoso"));

        click(a, R.id.expedition_button);
        pickRow(a, "JNE");
        click(a, R.id.expedition_type_button);
        pickRow(a, "JNE REG");
        // The delivery type's fee (9,000) appears next to its label once chosen.
        assertTrue(waitFor(() -> visibleText(a).contains("JNE REG - Rp 9,000")));
        click(a, R.id.payment_type_button);
        pickPayment(a, "Transfer Bank BCA");
        assertTrue(waitFor(() -> visibleText(a).contains("Transfer Bank BCA")));
        // Two coffee packs at 90,000 plus the 9,000 fee make 99,000.
        assertTrue(visibleText(a).contains("Rp 99,000"));

        click(a, R.id.checkout_button);
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderCheckPaymentActivity.class.getName(), next.getComponent().getClassName());
        JSONObject order = last("orders");
        // The check-payment screen gets the order's unique id, not its number.
        assertEquals(order.getString("unique_id"), next.getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID));
        // its number is one that a message's order link reads
        assertTrue(order.getString("order_no").matches(Utility.PATTERN_ORDER_NO));
        assertEquals(99000, order.getLong("total"));
        assertEquals(9000, order.getLong("shipping"));
        // Status 1 for a bank transfer, while the balance-paid service order below ends at status
        // 2.
        assertEquals(1, order.getInt("status"));
        assertEquals(0, server.store.list("carts").length());
    }

    @Test
    public void checkoutRefusals() throws Exception {
        JSONObject budi = loginAs("budi");
        // Counted before the attempts, so the check at the end shows that no failed checkout added
        // an order.
        int orders = count("orders");
        putLine("i-kopi", 2);
        Activity a = openCart();

        // The refusals come in this order: no courier first, then no payment type once a courier
        // is set.
        click(a, R.id.checkout_button);
        assertEquals(a.getString(R.string.cart_no_expedition), ShadowToast.getTextOfLatestToast());
        click(a, R.id.expedition_button);
        pickRow(a, "Ambil di toko");
        click(a, R.id.checkout_button);
        assertEquals(a.getString(R.string.cart_payment_type_not_select_payment_type), ShadowToast.getTextOfLatestToast());

        // Paid from a balance smaller than the total: the server refuses and the cart stays.
        server.store.find("users", "id", 1).put("balance", 1000);
        click(a, R.id.payment_type_button);
        pickPayment(a, "Saldo Siantar");
        click(a, R.id.checkout_button);
        assertTrue(waitFor(() -> "Saldo tidak cukup".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, server.store.list("carts").length());
        assertEquals(orders, count("orders"));
        // The button stays enabled after the refusal, so the buyer can try again.
        assertTrue(a.findViewById(R.id.checkout_button).isEnabled());
    }

    /** Cuci Motor's service cart, as the list of the main view opens a service without variants. */
    public static Activity cuciCart() {
        // Only the item and app view are sent, with no variant or dates, as for a service without
        // variants.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartServiceActivity.class)
                .putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, "i-cuci").putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, "siantar-demo");
        Activity a = Robolectric.buildActivity(CartServiceActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> visibleText(a).contains("Cuci Motor")));
        return a;
    }

    @Test
    public void serviceCheckoutWithDiscountCode() throws Exception {
        loginAs("budi");
        Activity a = cuciCart();
        // Cuci Motor's seeded price is 25,000.
        assertTrue(visibleText(a).contains("25,000"));

        EditText code = a.findViewById(R.id.discount);
        // An unknown code gives the voucher-invalid toast and leaves the price as it was.
        code.setText("SALAH");
        click(a, R.id.cart_discount_type_button);
        assertTrue(waitFor(() -> "Kode voucher tidak berlaku".equals(ShadowToast.getTextOfLatestToast())));
        // Entered in lower case and still accepted.
        code.setText("siantar5");
        click(a, R.id.cart_discount_type_button);
        // 25,000 less the 5,000 discount leaves 20,000. The discount line uses a dot as separator,
        // unlike the totals.
        assertTrue(waitFor(() -> visibleText(a).contains("Potongan Rp 5.000") && visibleText(a).contains("20,000")));

        click(a, R.id.cart_payment_type_button);
        pickPayment(a, "Saldo Siantar");
        assertTrue(waitFor(() -> visibleText(a).contains("Saldo Siantar")));
        click(a, R.id.button_checkout);
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        // A balance payment goes straight to the order's detail screen, while a bank transfer goes
        // to the check-payment screen.
        assertEquals(OrderDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        JSONObject order = last("orders");
        assertEquals(1, order.getInt("category"));
        assertEquals(20000, order.getLong("total"));
        assertEquals(2, order.getInt("status"));
        // 480,000 left after the 20,000 charge means the seeded balance was 500,000. A history
        // record names the order that was paid.
        assertEquals(480000, server.store.find("users", "id", 1).getLong("balance"));
        assertEquals("Bayar pesanan " + order.getString("order_no"), last("balance_history").getString("description"));
    }

    @Test
    public void aCartOfAnAppThatCountsNoStockGoesPastTheStock() throws Exception {
        // 50 packs, past the product's stock.
        putLine("i-kopi", 50);
        // With `use_quantity` at 0, the app no longer caps quantities by stock.
        server.store.find("apps", "view_uid", "siantar-demo").put("use_quantity", 0);
        // Opening the main view with the buyer login sets up the session this test uses, since it
        // has no `loginAs` call.
        AppViewTest.open("budi");
        Activity a = Robolectric.buildActivity(CartHeaderActivity.class).setup().get();
        assertTrue(waitFor(() -> visibleText(a).contains("Kopi Sidikalang")));
        byId(a.getWindow().getDecorView(), R.id.plus, new ArrayList<>()).get(0).performClick();
        EditText qty = (EditText) byId(a.getWindow().getDecorView(), R.id.quantity, new ArrayList<>()).get(0);
        // 50 plus one click of plus gives 51, past the stock.
        assertEquals("51", qty.getText().toString());
    }

    /** The PPOB cart as the PPOB item screen opens it with its buy button. */
    private static Intent ppobCart() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartPPOBActivity.class);
        intent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, "i-pulsa");
        intent.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, "siantar-demo");
        return intent;
    }

    @Test
    public void aPPOBCartBeforeTheServerHasAnswered() throws Exception {
        loginAs("budi");
        // Declared outside the block so the lifecycle calls after the block can reach the same
        // activity.
        ActivityController<CartPPOBActivity> c;
        // the stand-in answers nothing while the test holds its store
        synchronized (server.store) {
            // Built and clicked while the store is held, so the item has not arrived when checkout
            // is tried. The payment-type refusal comes first all the same.
            c = Robolectric.buildActivity(CartPPOBActivity.class, ppobCart()).setup();
            c.get().findViewById(R.id.button_checkout).performClick();
            assertEquals(c.get().getString(R.string.cart_payment_type_not_select_payment_type), ShadowToast.getTextOfLatestToast());
            // left before the item has come: it is fetched again on the way back
            c.pause().stop();
        }
        // Run after the store is released. The item text appearing here comes from the fetch made
        // on the way back.
        c.restart().resume();
        assertTrue(waitFor(() -> visibleText(c.get()).contains("Isi pulsa dan paket data")));
    }

    @Test
    public void ppobCheckout() throws Exception {
        loginAs("budi");
        Activity a = Robolectric.buildActivity(CartPPOBActivity.class, ppobCart()).setup().get();
        assertTrue(waitFor(() -> visibleText(a).contains("Isi pulsa dan paket data")));

        click(a, R.id.button_checkout);
        // A PPOB cart has no courier step, so the first refusal is the missing payment type.
        assertEquals(a.getString(R.string.cart_payment_type_not_select_payment_type), ShadowToast.getTextOfLatestToast());
        click(a, R.id.cart_payment_type_button);
        pickPayment(a, "Transfer Bank BCA");
        assertTrue(waitFor(() -> visibleText(a).contains("Transfer Bank BCA")));
        click(a, R.id.button_checkout);
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderCheckPaymentActivity.class.getName(), next.getComponent().getClassName());
        JSONObject order = last("orders");
        assertEquals(order.getString("unique_id"), next.getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID));
        // Category 5 for PPOB, where the service order above is category 1.
        assertEquals(5, order.getInt("category"));
        assertEquals("i-pulsa", order.getJSONArray("items").getJSONObject(0).getString("item"));
    }

    @Test
    public void aVariantIsPricedAndOrderedAsItself() throws Exception {
        loginAs("budi");
        putLine("i-ulos", 1);
        // Set on the stored line after seeding, which makes it a cart line for the blue variant.
        server.store.list("carts").getJSONObject(0).put("variant_view_uid", "v-ulos-biru");
        Activity a = openCart("Kain Ulos Ragi Hotang - Biru");
        // The variant has its own price of 375,000, which replaces the product's 350,000.
        assertTrue(visibleText(a).contains("Rp 375,000"));
        JSONObject item = pickUpAndPay(a).getJSONArray("items").getJSONObject(0);
        assertEquals("Biru", item.getString("variant"));
        assertEquals(375000, item.getLong("price"));
    }

    @Test
    public void aLineBroughtToZeroLeavesTheCartAtCheckout() throws Exception {
        loginAs("budi");
        putLine("i-kopi", 2);
        putLine("i-ulos", 1);
        Activity a = openCart("Kain Ulos");
        // `get(1)` is the second line's minus button. It takes the ulos line from 1 to 0, so only
        // the coffee line reaches the order.
        byId(a.getWindow().getDecorView(), R.id.minus, new ArrayList<>()).get(1).performClick();
        JSONObject order = pickUpAndPay(a);
        assertEquals(1, order.getJSONArray("items").length());
        // Only the two coffee packs at 45,000 remain, so the total is 90,000. The zero line is
        // removed from the carts as well.
        assertEquals(90000, order.getLong("total"));
        assertEquals(0, server.store.list("carts").length());
    }

    @Test
    public void theCartShipsToTheAddressTheAddressScreenSaves() throws Exception {
        loginAs("budi");
        putLine("i-kopi", 1);
        Activity cart = openCart();
        click(cart, R.id.address_button);
        // The address button queues the address screen, which is then built here with that same
        // intent.
        Intent next = shadowOf(cart).getNextStartedActivity();
        AddressUpdateActivity address = Robolectric.buildActivity(AddressUpdateActivity.class, next).setup().get();
        // Waits until the address screen has loaded the current address, so the edit is not
        // overwritten by that load.
        assertTrue(waitFor(() -> address.getAddress() != null));
        ((EditText) address.findViewById(R.id.address_address)).setText("Jl. Diponegoro No. 8");
        shadowOf(address).clickMenuItem(R.id.check);
        assertTrue(waitFor(address::isFinishing));
        // Feeds the address screen's result back to the cart, which then reloads and shows the new
        // address.
        shadowOf(cart).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> visibleText(cart).contains("Jl. Diponegoro No. 8")));
        assertEquals("Jl. Diponegoro No. 8", pickUpAndPay(cart).getJSONObject("address").getString("address"));
    }

    @Test
    public void aSellersDiscountCodeWithItsQuota() throws Exception {
        loginAs("sari");
        Activity form = Robolectric.buildActivity(DiscountCreateActivity.class).setup().get();
        // Field ids and values pair up by index: name, code `cuci5`, value 5000, quota 1, then the
        // start and end dates.
        int[] ids = {R.id.discount_name, R.id.discount_code, R.id.discount_value, R.id.discount_quota, R.id.discount_start_date, R.id.discount_end_date};
        String[] values = {"Cuci Hemat", "cuci5", "5000", "1", "2024-01-01 00:00", "2030-12-31 23:59"};
        for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
        ((android.widget.RadioButton) form.findViewById(R.id.discount_type_amount)).setChecked(true);
        click(form, R.id.discount_save);
        assertTrue(waitFor(form::isFinishing));

        loginAs("budi");
        Activity a = cuciCart();
        ((EditText) a.findViewById(R.id.discount)).setText("CUCI5");
        click(a, R.id.cart_discount_type_button);
        // The discount shows under its own name, and 25,000 less 5,000 gives 20,000.
        assertTrue(waitFor(() -> visibleText(a).contains("Cuci Hemat") && visibleText(a).contains("20,000")));
        click(a, R.id.cart_payment_type_button);
        pickPayment(a, "Saldo Siantar");
        click(a, R.id.button_checkout);
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(5000, last("orders").getLong("discount"));

        // Its one use is spent.
        Activity again = cuciCart();
        ((EditText) again.findViewById(R.id.discount)).setText("CUCI5");
        click(again, R.id.cart_discount_type_button);
        // The quota of 1 was spent by the order above, so the same code is now refused.
        assertTrue(waitFor(() -> "Kode voucher tidak berlaku".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aPlacesChildGoesInTheCartOfItsPlace() throws Exception {
        loginAs("budi");
        // As the place's row of the child opens it.
        ItemViewActivity child = ItemViewTest.open("i-naniura");
        // The buy button adds the child item's line to the cart and starts the next screen.
        child.findViewById(R.id.button_buy).performClick();
        assertTrue(waitFor(() -> shadowOf(child).peekNextStartedActivity() != null));
        assertEquals("i-naniura", server.store.list("carts").getJSONObject(0).getString("view_uid"));

        // The carts screen hands the place on to the cart, which shows the child.
        Activity header = Robolectric.buildActivity(CartHeaderActivity.class).setup().get();
        assertTrue(waitFor(() -> visibleText(header).contains("Naniura Ikan Mas")));
        click(header, R.id.button_checkout);
        assertTrue(waitFor(() -> shadowOf(header).peekNextStartedActivity() != null));
        Intent next = shadowOf(header).getNextStartedActivity();
        // The carts screen passes the child's place, `i-rumahmakan`, on to the cart as its parent
        // id.
        assertEquals("i-rumahmakan", next.getStringExtra(Utility.EXTRA_SELECTED_LIST_PARENT_ID));
        Activity cart = Robolectric.buildActivity(CartActivity.class, next).setup().get();
        assertTrue(waitFor(() -> visibleText(cart).contains("Naniura Ikan Mas") && visibleText(cart).contains("Rp 60,000")));
    }

    @Test
    public void serviceDaysFollowTheDatesSent() throws Exception {
        loginAs("budi");
        // A service booked by days (style 2), from today to the day after tomorrow: three days.
        server.store.find("items", "view_uid", "i-cuci").put("style", 2);
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        java.util.Calendar today = java.util.Calendar.getInstance();
        String start = day.format(today.getTime());
        // Moves the calendar two days ahead. Today through that day counts as three days.
        today.add(java.util.Calendar.DAY_OF_MONTH, 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartServiceActivity.class)
                .putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, "i-cuci").putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, "siantar-demo")
                .putExtra(Utility.EXTRA_SELECTED_LIST_PRODUCT_VARIANT_ID, "v-cuci-biasa")
                .putExtra(Utility.EXTRA_SELECTED_START_DATE, start).putExtra(Utility.EXTRA_SELECTED_END_DATE, day.format(today.getTime()));
        Activity a = Robolectric.buildActivity(CartServiceActivity.class, intent).setup().get();
        // Three days of the 25,000 variant make 75,000.
        assertTrue(waitFor(() -> visibleText(a).contains("Cuci Biasa") && visibleText(a).contains("75,000")));
        click(a, R.id.cart_payment_type_button);
        pickPayment(a, "Saldo Siantar");
        click(a, R.id.button_checkout);
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        JSONObject order = last("orders");
        assertEquals(75000, order.getLong("total"));
        assertEquals(start, order.getString("start_date"));

        // The booking holds one of the variant on its dates: the last one left is not free today.
        server.store.find("item_variants", "view_uid", "v-cuci-biasa").put("quantity", 1);
        ItemViewActivity item = ItemViewTest.open("i-cuci");
        item.findViewById(R.id.button_buy).performClick();
        View dialog = ItemViewTest.dialogView(item, "service_variant");
        // Waits until the dialog's buy button is enabled, which happens once the variants have
        // loaded.
        assertTrue(waitFor(dialog.findViewById(R.id.buy_button)::isEnabled));
        // Acts on the radio of row 0 in the variant list.
        ItemViewTest.row(dialog.findViewById(R.id.variant_list), 0, R.id.radio);
        dialog.findViewById(R.id.buy_button).performClick();
        // The booking above holds the only unit for today, so this variant is fully booked.
        assertEquals("This variant is fully booked", ShadowToast.getTextOfLatestToast());
    }
}
