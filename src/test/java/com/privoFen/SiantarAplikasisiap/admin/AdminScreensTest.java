/*
 * Drives the admin screen of the main view against the test server's store. Each test may first
 * edit store records such as the admin role's rights, the orders or the users. It then logs in,
 * opens the admin menu, selects tabs and reads the views of the fragment it reaches. The static
 * helpers carry the shared steps: openAdmin logs in and opens the screen, select taps a tab and
 * pauses, find searches the fragment tree for a class, and text reads a TextView. Loading is
 * asynchronous, so checks on loaded data poll through waitFor, and settle's fixed pause follows
 * taps that have no single state to wait on.
 */
package com.privoFen.SiantarAplikasisiap.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.act.ordersell.OrderSellDetailActivity;
import com.privoFen.SiantarAplikasisiap.act.partner.PartnerDetailActivity;
import com.privoFen.SiantarAplikasisiap.driver.DriverSuspendTest;
import com.privoFen.SiantarAplikasisiap.fragment.admin.AdminInfoSalesFragment;
import com.privoFen.SiantarAplikasisiap.fragment.admin.AdminInfoUsersBalanceFragment;
import com.privoFen.SiantarAplikasisiap.fragment.admin.AdminInfoUsersPartnerFragment;
import com.privoFen.SiantarAplikasisiap.fragment.myapp.MyAppBalanceReportFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.widget.dialog.PartnerSuspendDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The admin's screens: the app's sales, its balance report, the users' balances and the partners. */
public class AdminScreensTest extends AppTest {

    /**
     * Gives waitFor a condition that only turns true once 800 ms have passed and discards the
     * result, so the call serves purely as a pause.
     */
    static void settle() {
        long end = System.currentTimeMillis() + 800;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Depth-first search. Each fragment of the manager is checked in order and the first instance
     * of type is returned; otherwise that fragment's child manager is searched before the next
     * sibling. Child managers are only read for added fragments. Returns null when nothing
     * matches, including for an empty manager, which assertNull relies on.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /**
     * A missing id gives a null view and so a NullPointerException on getText, and an id on
     * another view type gives a ClassCastException; either fails the test.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The admin screen from the main view's menu, on the given tab of the given strip. */
    static AppViewActivity openAdmin(String user) throws Exception {
        // The parameter only picks the login; tabs are chosen afterwards through select.
        loginAs(user);
        AppViewActivity a = Robolectric.buildActivity(AppViewActivity.class).setup().get();
        // The menu is clicked only once the app is loaded; asserting waitFor's result makes a load
        // that never finishes fail here rather than at the click.
        assertTrue(waitFor(() -> a.getApp() != null));
        shadowOf(a).clickMenuItem(R.id.action_admin);
        // The admin fragment and its tab strips are built after the click, so the activity is
        // returned only after a pause.
        settle();
        return a;
    }

    /**
     * Position counts from zero; getTabAt returns null past the strip's end, so a wrong index
     * fails with a NullPointerException.
     */
    static void select(AppViewActivity a, int tabsId, int position) {
        ((TabLayout) a.findViewById(tabsId)).getTabAt(position).select();
        settle();
    }

    @Test
    public void adminSeesTheSalesAndOpensAnOrder() throws Exception {
        AppViewActivity a = openAdmin("admin");
        // Outer tab 0 is the transaction section, and its inner tab 0 is the sales list that the
        // find below looks for.
        select(a, R.id.admin_info_tab, 0);
        select(a, R.id.admin_info_transaction_tab, 0);
        AdminInfoSalesFragment sales = find(a.getSupportFragmentManager(), AdminInfoSalesFragment.class);
        ListView list = sales.getView().findViewById(R.id.order_list);
        // The adapter and the first child only appear once the orders load, so both are awaited
        // before the count of 4 is read.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0));
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        // The row title and the id carried by the detail intent are asserted as different strings,
        // so the row shows one field and the intent carries another.
        assertEquals("ORD20241004", text(row, R.id.title_text));
        assertEquals("Budi Santoso", text(row, R.id.buyer_name));
        assertEquals("Paid", text(row, R.id.status));

        row.findViewById(R.id.detail_text).performClick();
        // getNextStartedActivity takes the intent the click recorded, and that intent then builds
        // the real detail activity.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderSellDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ORD-1004", detail.getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID));
        // the detail shows the admin the order's delivery, as it shows its seller
        OrderSellDetailActivity d = Robolectric.buildActivity(OrderSellDetailActivity.class, detail).setup().get();
        assertTrue(waitFor(() -> visibleText(d).contains("Kurir Motor")));
    }

    @Test
    public void transactionTabsFollowTheRoleAndNoSalesShowsText() throws Exception {
        // Without the balance right only the sales tab is left, without a tab strip.
        server.store.list("apps").getJSONObject(0).getJSONObject("admin_role").put("admin_role_manager_balance", "0");
        JSONArray orders = server.store.list("orders");
        while (orders.length() > 0) orders.remove(0);
        AppViewActivity a = openAdmin("admin");
        select(a, R.id.admin_info_tab, 0);
        TabLayout tabs = a.findViewById(R.id.admin_info_transaction_tab);
        // A strip with a single tab is hidden, and the balance report fragment is never created,
        // so find returns null.
        assertEquals(1, tabs.getTabCount());
        assertEquals(View.GONE, tabs.getVisibility());
        assertNull(find(a.getSupportFragmentManager(), MyAppBalanceReportFragment.class));
        AdminInfoSalesFragment sales = find(a.getSupportFragmentManager(), AdminInfoSalesFragment.class);
        TextView none = sales.getView().findViewById(R.id.no_order);
        // The empty-state text only shows once the empty load completes, so its visibility is
        // polled.
        assertTrue(waitFor(() -> none.getVisibility() == View.VISIBLE));
        assertEquals("No sales yet", none.getText().toString());
    }

    @Test
    public void adminSeesTheBalanceReport() throws Exception {
        AppViewActivity a = openAdmin("admin");
        select(a, R.id.admin_info_tab, 0);
        // Inner tab 1 is the balance report, reachable here because the role's rights are left
        // unchanged.
        select(a, R.id.admin_info_transaction_tab, 1);
        MyAppBalanceReportFragment report = find(a.getSupportFragmentManager(), MyAppBalanceReportFragment.class);
        View v = report.getView();
        ListView list = v.findViewById(R.id.balance_list);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0));
        // The total is read from the fragment's root view, outside the list rows; three entries
        // make up the list.
        assertEquals("Rp 850,000", text(v, R.id.balance_report_total));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void adminSeesTheUsersBalances() throws Exception {
        // Before login, one user is marked with balance_status 1 and another's balance is zeroed.
        // The first then shows under the blocked filter, and the second drops out of the
        // with-a-balance count.
        server.store.find("users", "view_uid", "u-dodi").put("balance_status", 1);
        server.store.find("users", "view_uid", "u-sari").put("balance", 0);
        AppViewActivity a = openAdmin("admin");
        // Outer tab 1 is the users section, whose first inner tab is the balances list.
        select(a, R.id.admin_info_tab, 1);
        AdminInfoUsersBalanceFragment balances = find(a.getSupportFragmentManager(), AdminInfoUsersBalanceFragment.class);
        RecyclerView list = balances.getView().findViewById(R.id.account_list);
        TextView title = a.findViewById(R.id.admin_users_title);
        // Active users (not blocked, not admins) first.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        assertEquals("2 active users", title.getText().toString());
        assertEquals("Budi Santoso", text(list.getChildAt(0), R.id.name));
        assertEquals("budi", text(list.getChildAt(0), R.id.username));
        assertEquals("Rp 500,000", text(list.getChildAt(0), R.id.balance));

        // The state filter: blocked, then with a balance.
        Spinner state = a.findViewById(R.id.admin_users_state);
        // The filter constants are spinner positions. Selecting one reloads the list, so each new
        // title is polled rather than read at once.
        state.setSelection(AdminInfoUsersBalanceFragment.USER_BLOCKED);
        assertTrue(waitFor(() -> "1 blocked users".equals(title.getText().toString())));
        assertEquals("Dodi Pratama", text(list.getChildAt(0), R.id.name));
        state.setSelection(AdminInfoUsersBalanceFragment.USER_HAVE_BALANCE);
        assertTrue(waitFor(() -> "2 users with a balance".equals(title.getText().toString())));

        // A search narrows the list; clearing it brings the list back.
        SearchView search = a.findViewById(R.id.admin_users_search);
        // The submitted query filters within the selected state: the title keeps "with a balance"
        // and its count drops from 2 to 1.
        search.setQuery("dodi", true);
        assertTrue(waitFor(() -> "1 users with a balance".equals(title.getText().toString())));
        // An empty query set without submitting still reloads, as the title's return to 2 shows.
        search.setQuery("", false);
        assertTrue(waitFor(() -> "2 users with a balance".equals(title.getText().toString())));
        // The title can change before the list's items are replaced, so a pause comes before the
        // item count is read.
        settle();
        assertEquals(2, list.getAdapter().getItemCount());

        // Pages of ten: "load more" appends the next page and goes once the last one is in.
        for (int i = 0; i < 10; i++) {
            // Ten users with a balance of 1000 and ids 100 to 109 are added, bringing the total
            // beyond one page of ten.
            server.store.list("users").put(new JSONObject().put("id", 100 + i).put("view_uid", "u-x" + i)
                    .put("username", "user" + i).put("name", "User " + i).put("balance", 1000));
        }
        // USER_ALL counts everyone: the title says 13 while only the first ten are listed.
        state.setSelection(AdminInfoUsersBalanceFragment.USER_ALL);
        assertTrue(waitFor(() -> "13 users".equals(title.getText().toString())));
        Button more = balances.getView().findViewById(R.id.reload_button);
        // Ten of the 13 fill the first page, so the load-more button is visible.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The second page appends the remaining 3 (13 − 10); with nothing left to load, the button
        // is hidden.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 13));
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void aPartnerRowOpensThePartnersDetails() throws Exception {
        AppViewActivity a = openAdmin("admin");
        select(a, R.id.admin_info_tab, 1);
        // Inner tab 1 of the users strip is the partners list, which holds a single row.
        select(a, R.id.admin_users_tab, 1);
        RecyclerView list = find(a.getSupportFragmentManager(), AdminInfoUsersPartnerFragment.class).getView().findViewById(R.id.account_list);
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PartnerDetailActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is replayed into a real PartnerDetailActivity so that its loaded
        // content can be checked.
        PartnerDetailActivity detail = Robolectric.buildActivity(PartnerDetailActivity.class, next).setup().get();
        // The decor view is used as the root so that text searches the activity's whole view tree.
        assertTrue(waitFor(() -> "Sari Dewi".equals(text(detail.getWindow().getDecorView(), R.id.account_name))));
        assertTrue(visibleText(detail).contains("Detail mitra"));
    }

    @Test
    public void adminSuspendsAPartnerAndLiftsIt() throws Exception {
        AppViewActivity a = openAdmin("admin");
        select(a, R.id.admin_info_tab, 1);
        select(a, R.id.admin_users_tab, 1);
        AdminInfoUsersPartnerFragment partners = find(a.getSupportFragmentManager(), AdminInfoUsersPartnerFragment.class);
        RecyclerView list = partners.getView().findViewById(R.id.account_list);
        // Both counts are awaited: the adapter's comes from the load and the child count from
        // layout, and the row view is clicked next.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1));
        assertEquals("1 partners", text(a.getWindow().getDecorView(), R.id.admin_users_title));
        assertEquals("Sari Dewi", text(list.getChildAt(0), R.id.name));

        // The row's suspend button opens the dialog; a save without a date is refused.
        list.getChildAt(0).findViewById(R.id.suspend_button).performClick();
        // The dialog fragment is added by a transaction after the click, so it is looked up by tag
        // only after a pause.
        settle();
        PartnerSuspendDialog dialog = (PartnerSuspendDialog) a.getSupportFragmentManager().findFragmentByTag("suspend_partner");
        View v = dialog.getView();
        // A save with no date picked only raises the toast and writes nothing.
        v.findViewById(R.id.save_suspend_button).performClick();
        assertEquals("Isi tanggal penangguhan terlebih dahulu", ShadowToast.getTextOfLatestToast());

        // The month argument is one lower than the month in the stored string checked below, so
        // pickDate takes a zero-based month.
        DriverSuspendTest.pickDate(v, 2031, 2, 15, 9, 0);
        ((EditText) v.findViewById(R.id.suspend_reason)).setText("Produk palsu");
        v.findViewById(R.id.save_suspend_button).performClick();
        JSONObject sari = server.store.find("users", "view_uid", "u-sari");
        // The save reaches the store asynchronously, so the same store record is polled until the
        // field appears.
        assertTrue(waitFor(() -> sari.has("partner_suspend_date")));
        // The stored form is year-month-day followed by a 24-hour time with zero seconds.
        assertEquals("2031-03-15 09:00:00", sari.getString("partner_suspend_date"));
        assertEquals("Produk palsu", sari.getString("partner_suspend_reason"));
        // Reloaded: no active partner left; among the blocked ones she shows with her date.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 0));
        ((Spinner) a.findViewById(R.id.admin_users_state)).setSelection(AdminInfoUsersBalanceFragment.USER_BLOCKED);
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        // The row's info line joins a fixed prefix to the stored date string unchanged.
        assertEquals("Suspended until 2031-03-15 09:00:00", text(list.getChildAt(0), R.id.suspend_info));

        // Its dialog offers lifting the suspension, after a confirmation.
        list.getChildAt(0).findViewById(R.id.suspend_button).performClick();
        // The dialog opens through a fragment transaction again, so the pause precedes the tag
        // lookup.
        settle();
        View lift = ((PartnerSuspendDialog) a.getSupportFragmentManager().findFragmentByTag("suspend_partner")).getView();
        // Opened on a suspended partner, the dialog starts filled with the stored reason.
        assertEquals("Produk palsu", ((EditText) lift.findViewById(R.id.suspend_reason)).getText().toString());
        // On a suspended partner this button lifts the suspension only after a confirmation
        // AlertDialog, whose positive button is pressed next.
        lift.findViewById(R.id.cancel_suspend_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lifting removes the date field from the store record altogether, so has() turns false.
        assertTrue(waitFor(() -> !sari.has("partner_suspend_date")));
        // The blocked filter is still selected, so once the partner is no longer suspended the
        // list is empty.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 0));
    }
}
