/*
 * Covers the driver's side of an order's life using seeded store records. One test opens the
 * driver screen and finds the waiting order in the activities tab. It opens that order in driver
 * mode and moves it from taken to picked up to delivered, checking the order record, tracks,
 * points and the history list. The other test opens the same order directly and checks three
 * refusals of the take step. Setup reuses DriverDashboardTest's device helpers and edits the
 * store's order and driver objects in place, and the tests assert on those same objects as the app
 * updates them. DriverSuspendTest reuses find and text.
 */
package com.privoFen.SiantarAplikasisiap.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderDetailActivity;
import com.privoFen.SiantarAplikasisiap.fragment.driver.DriverInfoHistoryFragment;
import com.privoFen.SiantarAplikasisiap.fragment.driver.DriverInfoWaitingFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.widget.dialog.DriverOrderActiveDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** A driver sees an order waiting, takes it and moves it through its steps to done. */
public class DriverOrderTest extends AppTest {
    /**
     * Both are fetched from the store once per test in seed; the tests change them and read them
     * directly.
     */
    private JSONObject order, driver;

    @Before
    public void seed() throws Exception {
        DriverDashboardTest.setUpDevice();
        // budi's delivery order, for which he looks for a driver; dodi has a service switched on
        order = server.store.find("orders", "unique_id", "ORD-1004").put("driver_find", 1);
        driver = server.store.find("drivers", "view_uid", "u-dodi").put("driver_types_active_flag", "2").put("driver_order", 1);
    }

    /**
     * Searches depth first: each fragment is checked, then the child fragments of each added
     * fragment, so fragments nested in other fragments are found too. The first match wins, and
     * null means no match anywhere.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            // Only added fragments are descended into, because getChildFragmentManager throws on a
            // fragment with no host.
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the order as the list rows do, in driver mode. */
    static OrderDetailActivity openOrder(Intent intent) {
        // Checks that the intent targets the detail activity in driver mode before building it. A
        // missing driver flag defaults to 0 and fails the check.
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra(Utility.EXTRA_DRIVER_FLAG, 0));
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // A non-empty order id is taken as the sign that the order loaded. The wait is not
        // asserted, so a load that never finishes shows up in the later checks.
        waitFor(() -> ((TextView) d.findViewById(R.id.order_id)).length() > 0);
        return d;
    }

    /**
     * Checks the button's label, clicks it, then waits for the label of the next step. A null next
     * marks the last step, after which the button must be GONE.
     */
    static void step(OrderDetailActivity d, String button, String next) {
        Button b = d.findViewById(R.id.order_next_button);
        assertEquals(button, b.getText().toString());
        b.performClick();
        assertTrue(waitFor(() -> next == null ? b.getVisibility() == View.GONE : b.getText().toString().equals(next)));
    }

    @Test
    public void driverTakesWaitingOrderAndDeliversIt() throws Exception {
        loginAs("dodi");
        // Built inline rather than through openDriverScreen, so the ActivityController c stays
        // available for the pause and resume calls below.
        ActivityController<AppViewActivity> c = Robolectric.buildActivity(AppViewActivity.class).setup();
        AppViewActivity a = c.get();
        assertTrue(waitFor(() -> a.getApp() != null));
        shadowOf(a).clickMenuItem(R.id.action_driver);
        DriverDashboardTest.settle();

        // Activities: the waiting list shows budi's order.
        ((TabLayout) a.findViewById(R.id.driver_info_tab)).getTabAt(1).select();
        // Tab 1 holds the waiting list; find walks the nested fragment managers to reach its
        // fragment.
        DriverInfoWaitingFragment waiting = find(a.getSupportFragmentManager(), DriverInfoWaitingFragment.class);
        ListView list = waiting.getView().findViewById(R.id.order_list);
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        assertEquals("Budi Santoso", text(list.getChildAt(0), R.id.order_customer_name));
        assertEquals("ORD20241004", text(list.getChildAt(0), R.id.order_id));
        assertEquals("Paid", text(list.getChildAt(0), R.id.order_status));
        // made at 11:00 server time (UTC), shown in the device's time zone
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(utc.parse("2024-05-03 11:00")),
                text(list.getChildAt(0), R.id.order_date));

        // The driver opens it and takes it.
        list.getChildAt(0).performClick();
        // The row starts the detail for a result. The recorded intent is kept so its result can be
        // fed back to the list later.
        ShadowActivity.IntentForResult opened = shadowOf(a).getNextStartedActivityForResult();
        OrderDetailActivity d = openOrder(opened.intent);
        assertTrue(visibleText(d).contains("Budi Santoso"));
        // Taking the order assigns the driver and sets status 3, and the button then offers the
        // pick-up step.
        step(d, "Ambil pesanan", "Barang sudah diambil");
        assertEquals("u-dodi", order.getString("driver_view_uid"));
        assertEquals(3, order.getInt("status"));
        assertEquals("Pesanan diambil oleh driver Dodi Pratama", ShadowToast.getTextOfLatestToast());

        // Back in the list, the order no longer waits.
        shadowOf(a).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> waiting.getView().findViewById(R.id.no_order).getVisibility() == View.VISIBLE));
        assertEquals("Belum ada pesanan yang menunggu Driver", text(waiting.getView(), R.id.no_order));

        // The dashboard, shown again, counts it among the driver's orders and opens it.
        ((TabLayout) a.findViewById(R.id.driver_info_tab)).getTabAt(0).select();
        // Pausing and resuming the dashboard comes before the label check, which expects the
        // active order count to have been reloaded.
        c.pause().resume();
        assertTrue(waitFor(() -> text(a.getWindow().getDecorView(), R.id.order_label).equals("1 pesanan aktif")));
        a.findViewById(R.id.order_layout).performClick();
        DriverDashboardTest.settle();
        // The active-order sheet is found by its tag after settling. Its row starts the detail
        // again, and openOrder checks that intent for driver mode as well.
        DriverOrderActiveDialog sheet = (DriverOrderActiveDialog) a.getSupportFragmentManager().findFragmentByTag("dialog_active_order");
        View row = sheet.getView().findViewById(R.id.order_layout);
        assertEquals("ORD20241004", text(row, R.id.order_id));
        row.performClick();
        d = openOrder(shadowOf(a).getNextStartedActivityForResult().intent);

        // Picked up, then delivered: done, with a track for each step.
        step(d, "Barang sudah diambil", "Pesanan selesai diantar");
        assertEquals(4, order.getInt("status"));
        step(d, "Pesanan selesai diantar", null);
        assertEquals(5, order.getInt("status"));
        assertEquals("Done", text(d.getWindow().getDecorView(), R.id.order_status));
        JSONArray tracks = order.getJSONArray("tracks");
        // Three tracks, one for each of the three steps clicked in this test; the third carries
        // the delivery text.
        assertEquals(3, tracks.length());
        assertEquals("Pesanan telah diantar oleh driver Dodi Pratama", tracks.getJSONObject(2).getString("description"));
        assertEquals(3, ((ListView) d.findViewById(R.id.track_list)).getAdapter().getCount());
        // Points are expected at 130 after delivery. The newest driver_points entry names the
        // order by its displayed id, not by its unique_id.
        assertEquals(130, driver.getInt("driver_point"));
        JSONArray points = server.store.list("driver_points");
        assertEquals("Pesanan ORD20241004 selesai", points.getJSONObject(points.length() - 1).getString("description"));

        // The history lists it as done.
        ((TabLayout) a.findViewById(R.id.driver_info_tab)).getTabAt(1).select();
        ((TabLayout) a.findViewById(R.id.driver_info_activities_tab)).getTabAt(1).select();
        c.pause().resume();
        DriverInfoHistoryFragment history = find(a.getSupportFragmentManager(), DriverInfoHistoryFragment.class);
        // The history fragment's onActivityResult is called directly with the shopping-order
        // request code and RESULT_OK, and the list is expected to reload after it.
        history.onActivityResult(Utility.REQUEST_ACCOUNT_VIEW_ORDER_SHOPPING, Activity.RESULT_OK, null);
        ListView done = history.getView().findViewById(R.id.order_list);
        assertTrue(waitFor(() -> done.getChildCount() == 1));
        assertEquals("Done", text(done.getChildAt(0), R.id.order_status));
    }

    /**
     * Taps the next step and waits for the server's refusal among the toasts shown: a toast of another
     * screen may come after it.
     */
    static void refused(OrderDetailActivity d, String message) {
        d.findViewById(R.id.order_next_button).performClick();
        // ShadowToast.showedToast searches every toast shown so far, so a later toast cannot hide
        // the refusal. The message also serves as the assertion's failure text.
        assertTrue(message, waitFor(() -> ShadowToast.showedToast(message)));
    }

    @Test
    public void takingIsRefusedWhenInactiveOrTakenByAnother() throws Exception {
        loginAs("dodi");
        // Builds the detail intent directly, without the list, carrying driver flag 1 and the
        // order id. openOrder's checks pass, and each case gets a fresh detail activity.
        Intent intent = new Intent().setClassName("com.privoFen.SiantarAplikasisiap", OrderDetailActivity.class.getName())
                .putExtra(Utility.EXTRA_DRIVER_FLAG, 1).putExtra(Utility.EXTRA_SELECTED_ORDER_ID, "ORD-1004");

        // With no service switched on the driver may not take it.
        driver.put("driver_types_active_flag", "").put("driver_order", 0);
        OrderDetailActivity d = openOrder(intent);
        refused(d, "Aktifkan layanan untuk mengambil pesanan");
        // The order must stay unassigned: the field is JSON null, absent or empty.
        assertTrue(order.isNull("driver_view_uid") || order.optString("driver_view_uid").isEmpty());

        // Active again, but another driver took it meanwhile.
        driver.put("driver_types_active_flag", "2").put("driver_order", 1);
        d = openOrder(intent);
        // The order goes to another driver after the detail has opened, so the screen still offers
        // the take step and only the server refuses it.
        order.put("driver_view_uid", "u-lain").put("status", 3);
        refused(d, "Pesanan sudah diambil driver lain");
        assertEquals("u-lain", order.getString("driver_view_uid"));
        // No tracks key shows the refused take added no track.
        assertFalse(order.has("tracks"));

        // Waiting again, but the driver is suspended by an admin.
        order.remove("driver_view_uid");
        // The order waits again without a driver, and the user record gets a suspend_date that the
        // refusal text quotes word for word.
        server.store.find("users", "view_uid", "u-dodi").put("suspend_date", "2030-01-31 17:30:00");
        d = openOrder(intent);
        refused(d, "Akun driver disuspend sampai 2030-01-31 17:30:00");
        assertTrue(order.optString("driver_view_uid").isEmpty());
    }
}
