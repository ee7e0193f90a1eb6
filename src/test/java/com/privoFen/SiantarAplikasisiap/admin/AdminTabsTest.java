/*
 * Checks how the admin role's rights in the store shape the admin screen's tab strips for one
 * admin login. The test covers all rights, then the user rights removed, then none at all. Each
 * change is written to the store and the screen is opened again, so every step sees the edited
 * role.
 */
package com.privoFen.SiantarAplikasisiap.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The admin screen offers the tabs that the admin's level and the app's admin role allow. */
public class AdminTabsTest extends AppTest {
    /**
     * Joins each tab's label with a trailing ';' so that order and count compare as one string. A
     * tab with a custom view is read from its tab_menu_text, and any other tab from its own text.
     */
    private static String tabs(AppViewActivity a, int id) {
        TabLayout t = a.findViewById(id);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < t.getTabCount(); i++) {
            View v = t.getTabAt(i).getCustomView();
            b.append(v != null ? ((TextView) v.findViewById(R.id.tab_menu_text)).getText() : t.getTabAt(i).getText()).append(';');
        }
        return b.toString();
    }

    private static AppViewActivity openAdmin() throws Exception {
        loginAs("admin");
        AppViewActivity a = Robolectric.buildActivity(AppViewActivity.class).setup().get();
        assertTrue(waitFor(() -> a.getApp() != null));
        shadowOf(a).clickMenuItem(R.id.action_admin);
        // Pauses for a second while the admin screen builds after the menu click; the condition
        // only turns true once the time has passed.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        return a;
    }

    @Test
    public void tabsFollowTheRole() throws Exception {
        // The manager may see transactions and all three user sections.
        AppViewActivity a = openAdmin();
        assertEquals("Transaksi;Pengguna;", tabs(a, R.id.admin_info_tab));
        ((TabLayout) a.findViewById(R.id.admin_info_tab)).getTabAt(1).select();
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("Balance;Partners;Drivers;", tabs(a, R.id.admin_users_tab));

        // Without the user rights the users tab goes; a single tab shows without a tab strip.
        JSONObject role = server.store.list("apps").getJSONObject(0).getJSONObject("admin_role");
        // The edits land on the store's role object itself, so later steps keep these rights off
        // as well.
        role.put("admin_role_manager_driver", "0").put("admin_role_manager_partner", "0").put("admin_role_manager_balance_manage", "0");
        a = openAdmin();
        assertEquals("Transaksi;", tabs(a, R.id.admin_info_tab));
        assertEquals(View.GONE, a.findViewById(R.id.admin_info_tab).getVisibility());

        // Without any right the screen says there is no access.
        role.put("admin_role_manager_sales", "0").put("admin_role_manager_balance", "0");
        // Together with the rights cleared before, this reopen has every right off, and the
        // no-access view replaces the tabs.
        a = openAdmin();
        assertEquals(View.VISIBLE, a.findViewById(R.id.admin_info_no_access).getVisibility());
        assertTrue(visibleText(a).contains("Akun admin ini belum punya akses"));
    }
}
