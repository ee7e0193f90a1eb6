/*
 * Drives the partner (seller) screens end to end under Robolectric against the test server's
 * store. Each test logs in and opens the main activity. It selects the partner menu entry and
 * reaches the sales, product or discount tab through the pager's child fragments. Actions are real
 * view clicks, and each outcome is checked twice: on screen or in the latest toast, and in the
 * store's JSON records, so a change in either the UI or the request it sends fails the test.
 * openPartner sets the shared main field, and later steps read started intents, dialog fragments
 * and results from it.
 */
package com.privoFen.SiantarAplikasisiap.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.act.main.QRScanActivity;
import com.privoFen.SiantarAplikasisiap.act.mylist.MyListUpdateActivity;
import com.privoFen.SiantarAplikasisiap.act.ordersell.OrderSellDetailActivity;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerInfoDiscountFragment;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerInfoFragment;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerInfoProductFragment;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerInfoSalesFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Order;
import com.privoFen.SiantarAplikasisiap.widget.dialog.PartnerSuspendDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The seller's screens, opened from the main view's partner menu entry. */
public class PartnerInfoTest extends AppTest {

    /**
     * Runs before every test, so each one starts logged in as the seller; a test that needs
     * another role, such as the admin one, logs in again over this.
     */
    @Before
    public void seller() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        loginAs("sari");
    }

    /**
     * Set by openPartner and used afterwards for started intents, the fragment manager and
     * received results; it stays null until openPartner runs, so a test that skips that call must
     * not read it.
     */
    private AppViewActivity main;

    /** Opens the main view and its partner menu entry; returns the partner screen once its tabs are built. */
    private PartnerInfoFragment openPartner() {
        // Built with an empty intent and taken through the full lifecycle; the wait that follows
        // holds until the activity has its app, and the menu is only built after that.
        main = Robolectric.buildActivity(AppViewActivity.class, new Intent()).setup().get();
        assertTrue(waitFor(() -> main.getApp() != null));
        // A standalone MenuBuilder lets the test run onCreateOptionsMenu and onPrepareOptionsMenu
        // itself and then find and select the partner item by id.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        // Fails here if the logged-in user is not shown the partner entry, rather than later with
        // a missing fragment.
        assertTrue(menu.findItem(R.id.action_partner).isVisible());
        main.onOptionsItemSelected(menu.findItem(R.id.action_partner));
        // Selecting the item commits a fragment transaction; idling the main looper runs it, so
        // the container holds the partner fragment when it is looked up next.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PartnerInfoFragment partner = (PartnerInfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The tabs exist only once the pager has an adapter, so the method waits for it before
        // returning.
        assertTrue(waitFor(() -> pager(partner).getAdapter() != null));
        return partner;
    }

    private static ViewPager pager(PartnerInfoFragment f) {
        return f.getView().findViewById(R.id.partner_info_pager);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(PartnerInfoFragment f, Class<T> type) {
        // Returns the first child fragment of the requested class, or null when the pager has not
        // created that page yet. A ViewPager only creates pages near the current one, which is why
        // the discount test moves to its page and idles before calling this.
        for (Fragment child : f.getChildFragmentManager().getFragments()) if (type.isInstance(child)) return (T) child;
        return null;
    }

    private static void layout(View v) {
        // RecyclerView attaches row views only during layout, so the list is measured and laid out
        // at a fixed 1080 by 1920 pixels; only rows that fit in that height become children.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static String text(View v) {
        // Collects the text of every TextView under v, depth first, one line each. It ignores
        // visibility, so assertions on it also match text that is hidden.
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The product rows' holder whose title is the given one, after laying the list out. */
    static RecyclerView.ViewHolder productRow(PartnerInfoProductFragment f, String title) {
        RecyclerView list = f.getView().findViewById(R.id.list_product);
        layout(list);
        // Only attached rows are searched, so a product below one laid-out screen is reported as
        // null, the same as one that is not listed; the tests use null to mean absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            if (title.equals(((TextView) h.itemView.findViewById(R.id.title)).getText().toString())) return h;
        }
        return null;
    }

    private static JSONObject record(String list, String viewUid) {
        // Wraps the store lookup so its checked exception becomes an AssertionError, which lets it
        // be called inside the lambdas passed to waitFor.
        try {
            return server.store.find(list, "view_uid", viewUid);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void addOrder(String uid, int status) throws Exception {
        // Appends an order sold by the seller with one line of two units at 45000, so its total of
        // 90000 matches its line. Status is stored as given; the sales test passes 2, which its
        // row shows as Paid.
        server.store.list("orders").put(new JSONObject().put("unique_id", uid).put("order_no", "INV-" + uid)
                .put("user_id", 1).put("partner_view_uid", "u-sari").put("status", status).put("total", 90000)
                .put("creation_date", "2024-05-01 10:00")
                .put("items", new JSONArray().put(new JSONObject().put("item", "i-kopi").put("qty", 2).put("price", 45000))));
    }

    /** Sari's sold orders in the store. */
    private static int sales() throws Exception {
        // Counts every order whose partner_view_uid is the seller's, whatever its status.
        int n = 0;
        JSONArray orders = server.store.list("orders");
        for (int i = 0; i < orders.length(); i++) if ("u-sari".equals(orders.getJSONObject(i).optString("partner_view_uid"))) n++;
        return n;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void salesTabShowsOrdersAndTogglesAcceptingOrders() throws Exception {
        // Counted before addOrder, so the transaction total on screen must be this plus one; for
        // example, 3 seeded sales make the screen read 4.
        int before = sales();
        addOrder("1001", 2);
        PartnerInfoFragment partner = openPartner();
        PartnerInfoSalesFragment sales = tab(partner, PartnerInfoSalesFragment.class);
        ListView orders = sales.getView().findViewById(R.id.order_list);
        // The list is checked for both an adapter and VISIBLE, because it only shows once the
        // orders have loaded.
        assertTrue(waitFor(() -> orders.getAdapter() != null && orders.getVisibility() == View.VISIBLE));
        assertTrue(waitFor(() -> "Mitra: Toko Sari".contentEquals(((TextView) sales.getView().findViewById(R.id.partner_name)).getText())));
        // getView with a null convertView inflates a fresh row for position 0, without the
        // ListView having to be laid out.
        View row = orders.getAdapter().getView(0, null, orders);
        String rowText = text(row);
        assertTrue(rowText, rowText.contains("INV-1001") && rowText.contains("Budi Santoso") && rowText.contains("Paid"));
        // Reads the adapter's private orders list by reflection to check a model field that the
        // row does not display.
        assertEquals("siantar.png", ((ArrayList<Order>) ReflectionHelpers.getField(orders.getAdapter(), "orders")).get(0).supplier_icon);
        String screen = text(sales.getView());
        assertTrue(screen, screen.contains("Rp 250,000") && screen.contains("Menerima pesanan"));
        assertEquals(String.valueOf(before + 1), ((TextView) sales.getView().findViewById(R.id.total_transaction)).getText().toString());

        // The row's detail opens the sold order.
        row.findViewById(R.id.detail_text).performClick();
        // The detail screen is not run under Robolectric; the started intent is taken off the
        // queue and checked for its target class and the order id extra.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderSellDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID));

        // The switch closes the shop for orders on the server.
        sales.getView().findViewById(R.id.partner_order).performClick();
        // Success shows first in the toast; after it, the store holds 0 for partner_order and the
        // label switches to not accepting orders.
        assertTrue(waitFor(() -> "Toko tidak menerima pesanan.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals(0, server.store.find("partners", "user_view_uid", "u-sari").getInt("partner_order"));
        assertTrue(text(sales.getView()).contains("Tidak menerima pesanan"));
    }

    @Test
    public void theScanButtonOpensTheScannedOrder() throws Exception {
        // The camera permission is granted before the tab opens, so the scan click can go straight
        // to the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        PartnerInfoSalesFragment sales = tab(openPartner(), PartnerInfoSalesFragment.class);
        View scan = sales.getView().findViewById(R.id.scan_qr);
        assertTrue(waitFor(() -> scan.getVisibility() == View.VISIBLE));
        scan.performClick();
        // The scanner hands back the code that the buyer's order screen shows.
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        // The same start is also read from the plain started-activity queue and checked to be the
        // scanner, which empties that queue before the detail screen's intent is awaited.
        assertEquals(QRScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Delivers the scanner's result back to the activity by hand. The id the detail screen
        // receives differs from the raw scanned text, so the code is resolved to the order's id
        // before that screen opens.
        shadowOf(main).receiveResult(scanner.intent, AppCompatActivity.RESULT_OK, new Intent().putExtra(Utility.RESULT_QR_TEXT, "ORD20241004"));
        // peek leaves the intent queued for the next line to take.
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderSellDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ORD-1004", detail.getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID));
    }

    @Test
    public void aSuspendedPartnerIsRefused() throws Exception {
        // The suspension is written into the seller's user record before the screen opens, so the
        // data the screen loads already carries it.
        record("users", "u-sari").put("partner_suspend_date", "2030-01-15 09:30:00");
        PartnerInfoSalesFragment sales = tab(openPartner(), PartnerInfoSalesFragment.class);
        assertTrue(waitFor(() -> "Mitra: Toko Sari".contentEquals(((TextView) sales.getView().findViewById(R.id.partner_name)).getText())));
        sales.getView().findViewById(R.id.partner_order).performClick();
        assertTrue(waitFor(() -> "Akun mitra disuspend sampai 2030-01-15 09:30:00".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The refused toggle leaves partner_order at 1 in the store.
        assertEquals(1, server.store.find("partners", "user_view_uid", "u-sari").getInt("partner_order"));
    }

    @Test
    public void noSalesShowsTheEmptyText() throws Exception {
        // Replaces the whole orders list, so no seeded sale remains for any partner.
        server.store.data.put("orders", new JSONArray());
        PartnerInfoSalesFragment sales = tab(openPartner(), PartnerInfoSalesFragment.class);
        TextView none = sales.getView().findViewById(R.id.no_order);
        assertTrue(waitFor(() -> none.getVisibility() == View.VISIBLE));
        assertEquals("Belum ada penjualan", none.getText().toString());
    }

    @Test
    public void productsBySubMenuAndChangeStock() throws Exception {
        PartnerInfoFragment partner = openPartner();
        PartnerInfoProductFragment products = tab(partner, PartnerInfoProductFragment.class);
        // Waits on the first sub menu's rows; the service listing belongs to the second sub menu
        // and must not appear here.
        assertTrue(waitFor(() -> productRow(products, "Kopi Sidikalang 250 g") != null));
        assertTrue(productRow(products, "Kain Ulos Ragi Hotang") != null);
        assertTrue(productRow(products, "Cuci Motor") == null);

        // The second sub menu lists its own items.
        ViewPager subMenus = products.getView().findViewById(R.id.partner_info_sub_menu);
        // Switching the sub menu page reloads the shared list, and switching back restores the
        // first set, so neither page keeps the other's rows.
        subMenus.setCurrentItem(1);
        assertTrue(waitFor(() -> productRow(products, "Cuci Motor") != null));
        assertTrue(productRow(products, "Kopi Sidikalang 250 g") == null);
        subMenus.setCurrentItem(0);
        assertTrue(waitFor(() -> productRow(products, "Kopi Sidikalang 250 g") != null));

        // Stock: a non-number is refused with the server's message, a number is kept.
        productRow(products, "Kopi Sidikalang 250 g").itemView.findViewById(R.id.stock_button).performClick();
        // Idling lets the stock dialog fragment be added before it is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment stock = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(Utility.TAG_CHANGE_STOCK);
        EditText qty = stock.getView().findViewById(R.id.quantity);
        // The field starts from the stored quantity of 50.
        assertEquals("50", qty.getText().toString());
        qty.setText("lima");
        stock.getView().findViewById(R.id.save_button).performClick();
        // The refusal comes back from the save attempt, and the stored quantity stays 50.
        assertTrue(waitFor(() -> "Jumlah stok harus berupa angka.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals(50, server.store.find("items", "view_uid", "i-kopi").getInt("quantity"));
        // After the non-numeric entry, plus leaves the field at 0.
        stock.getView().findViewById(R.id.plus).performClick();
        assertEquals("0", qty.getText().toString());
        qty.setText("12");
        // 12 is typed and minus is clicked once, so 11 is saved and expected in the store.
        stock.getView().findViewById(R.id.minus).performClick();
        stock.getView().findViewById(R.id.save_button).performClick();
        assertTrue(waitFor(() -> record("items", "i-kopi").optInt("quantity") == 11));
        // The dialog dismisses itself only after a successful save.
        assertTrue(waitFor(() -> !stock.isAdded()));
    }

    @Test
    public void allItemsPageDeletesAListingInNoSubMenu() throws Exception {
        PartnerInfoProductFragment products = tab(openPartner(), PartnerInfoProductFragment.class);
        ViewPager subMenus = products.getView().findViewById(R.id.partner_info_sub_menu);
        assertTrue(waitFor(() -> subMenus.getAdapter() != null));
        // The last sub menu page is the all-items page, which also lists a listing that belongs to
        // no sub menu.
        subMenus.setCurrentItem(subMenus.getAdapter().getCount() - 1);
        assertTrue(waitFor(() -> productRow(products, "Wisata Danau Toba") != null));
        productRow(products, "Wisata Danau Toba").itemView.performClick();
        // The row starts the update screen for a result; its intent carries the component the
        // listing was opened under.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("c-toko-sari", opened.intent.getStringExtra(Utility.EXTRA_SELECTED_COMPONENT_ID));
        // Robolectric does not run the started activity, so it is built from the same intent and
        // driven here.
        MyListUpdateActivity update = Robolectric.buildActivity(MyListUpdateActivity.class, opened.intent).setup().get();
        assertTrue(waitFor(() -> visibleText(update).contains("Wisata Danau Toba")));
        shadowOf(update).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(update::isFinishing));
        // The update screen's result code and intent are handed back to the main activity by hand;
        // that result is what makes the product list reload without the deleted listing.
        shadowOf(main).receiveResult(opened.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        assertTrue(waitFor(() -> productRow(products, "Kopi Sidikalang 250 g") != null && productRow(products, "Wisata Danau Toba") == null));
        assertEquals(null, record("items", "i-blog"));
    }

    @Test
    public void changeVariantStock() throws Exception {
        PartnerInfoProductFragment products = tab(openPartner(), PartnerInfoProductFragment.class);
        assertTrue(waitFor(() -> productRow(products, "Kain Ulos Ragi Hotang") != null));
        productRow(products, "Kain Ulos Ragi Hotang").itemView.findViewById(R.id.stock_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment variants = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(Utility.TAG_CHANGE_STOCK_VARIANT);
        RecyclerView list = variants.getView().findViewById(R.id.list_stock_variant);
        // Layout is redone inside the wait because the variant rows arrive after the dialog opens;
        // two rows are expected, one per variant.
        assertTrue(waitFor(() -> {
            layout(list);
            return list.getChildCount() == 2;
        }));
        assertTrue(text(list), text(list).contains("Merah") && text(list).contains("Biru"));
        View red = list.getChildAt(0);
        // Two plus clicks on the first variant and one minus on the second; the stored 7 and 1
        // checked below are the seeded quantities moved by these clicks.
        red.findViewById(R.id.plus).performClick();
        red.findViewById(R.id.plus).performClick();
        list.getChildAt(1).findViewById(R.id.minus).performClick();
        variants.getView().findViewById(R.id.save_button).performClick();
        assertTrue(waitFor(() -> "Stok varian disimpan.".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The variants the buyers' screens read.
        assertEquals(7, server.store.find("item_variants", "view_uid", "v-ulos-merah").getInt("quantity"));
        assertEquals(1, server.store.find("item_variants", "view_uid", "v-ulos-biru").getInt("quantity"));
    }

    @Test
    public void discountTabListsAndDeletes() throws Exception {
        PartnerInfoFragment partner = openPartner();
        // Page index 2 is the discount tab; it is not created until the pager moves near it, so
        // the looper is idled before tab looks for it.
        pager(partner).setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PartnerInfoDiscountFragment discounts = tab(partner, PartnerInfoDiscountFragment.class);
        assertNotNull(discounts);
        ListView list = discounts.getView().findViewById(R.id.discount_list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        View first = list.getAdapter().getView(0, null, list);
        // The first discount shows its name, code and percentage; the second shows a fixed amount
        // with a thousands separator.
        assertTrue(text(first), text(first).contains("Hemat 10%") && text(first).contains("HEMAT10") && text(first).contains("10%"));
        assertTrue(text(list.getAdapter().getView(1, null, list)).contains("Rp 5,000"));

        first.findViewById(R.id.discount_delete).performClick();
        // Delete first asks for confirmation; only the positive button sends the deletion, after
        // which the adapter shrinks to one row and the record is gone.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals(null, server.store.find("discounts", "view_uid", "d-hemat10"));
    }

    @Test
    public void adminSuspendsPartnerWithDateAndReason() throws Exception {
        // Logs in as the admin over the seller login from the setup method.
        loginAs("admin");
        // A bare activity hosts the dialog, so the test does not depend on the main view.
        FragmentActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PartnerSuspendDialog dialog = new PartnerSuspendDialog();
        // The dialog is given the seller's view uid to suspend and a fresh PrefManager; the other
        // arguments are left null.
        dialog.init(R.layout.dialog_suspend, "u-sari", new PrefManager(RuntimeEnvironment.getApplication()), null, null, null, null);
        dialog.show(host.getSupportFragmentManager(), "suspend_partner");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View v = dialog.getView();

        // Without a date the app asks for one.
        v.findViewById(R.id.save_suspend_button).performClick();
        // Saving with the date field empty only shows a toast and sends nothing.
        assertEquals("Isi tanggal penangguhan terlebih dahulu", String.valueOf(ShadowToast.getTextOfLatestToast()));

        v.findViewById(R.id.suspend_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 0 selects January.
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker opens only after the date is confirmed; idling lets it show before it is
        // taken as the latest dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field shows minutes only, while the store receives the time with :00 seconds
        // appended.
        assertEquals("2030-01-15 09:30", ((EditText) v.findViewById(R.id.suspend_date)).getText().toString());
        ((EditText) v.findViewById(R.id.suspend_reason)).setText("Stok fiktif");
        v.findViewById(R.id.save_suspend_button).performClick();
        assertTrue(waitFor(() -> record("users", "u-sari").has("partner_suspend_date")));
        JSONObject sari = server.store.find("users", "view_uid", "u-sari");
        assertEquals("2030-01-15 09:30:00", sari.getString("partner_suspend_date"));
        assertEquals("Stok fiktif", sari.getString("partner_suspend_reason"));
        // The dialog closes itself once the save succeeds.
        assertTrue(waitFor(() -> !dialog.isAdded()));
        assertFalse(sari.isNull("partner_suspend_date"));
    }
}
