/*
 * Checks the admin's handling of drivers. The admin reaches the drivers list through the last
 * admin tab and its last section, opens a driver's details from a row, and suspends the driver
 * through a dialog. That dialog's date field chains a date picker into a time picker. The first
 * test also checks that saving with no date is refused and that the saved driver drops out of the
 * list. The second test starts from a past suspension and checks that a new date and reason
 * overwrite it in the user record.
 */
package com.privoFen.SiantarAplikasisiap.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.act.driver.DriverDetailActivity;
import com.privoFen.SiantarAplikasisiap.fragment.admin.AdminInfoUsersDriverFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.widget.dialog.DriverSuspendDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An admin sees a driver's details and suspends the driver with a date and reason. */
public class DriverSuspendTest extends AppTest {
    /** The admin's users tab, on its drivers section. */
    static AdminInfoUsersDriverFragment openDrivers(AppViewActivity a) {
        // Each click is followed by a settle, so the next view exists before it is looked up.
        shadowOf(a).clickMenuItem(R.id.action_admin);
        DriverDashboardTest.settle();
        TabLayout adminTabs = a.findViewById(R.id.admin_info_tab);
        // Both tab choices take the last tab rather than a fixed index.
        adminTabs.getTabAt(adminTabs.getTabCount() - 1).select();
        DriverDashboardTest.settle();
        TabLayout sections = a.findViewById(R.id.admin_users_tab);
        sections.getTabAt(sections.getTabCount() - 1).select();
        DriverDashboardTest.settle();
        return DriverOrderTest.find(a.getSupportFragmentManager(), AdminInfoUsersDriverFragment.class);
    }

    /** A suspend dialog's date field: the date (month from 0) and time picked in its two pickers. */
    public static void pickDate(View v, int year, int month, int day, int hour, int minute) {
        v.findViewById(R.id.suspend_date).performClick();
        // No wait comes before this lookup, so the click has to show the date picker right away
        // for the cast to succeed.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is zero-based, as in DatePickerDialog.updateDate, so 0 is January.
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker opens only after the date is confirmed, so the test waits until it is
        // the newest dialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DriverDashboardTest.settle();
    }

    @Test
    public void adminSeesDriverDetailsAndSuspendsDriver() throws Exception {
        loginAs("admin");
        AppViewActivity a = Robolectric.buildActivity(AppViewActivity.class).setup().get();
        assertTrue(waitFor(() -> a.getApp() != null));
        AdminInfoUsersDriverFragment drivers = openDrivers(a);
        RecyclerView list = drivers.getView().findViewById(R.id.account_list);
        // One row is expected, the only driver in the seeded data shown on this list.
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        View row = list.getChildAt(0);
        assertEquals("Dodi Pratama", DriverOrderTest.text(row, R.id.name));

        // The row opens the driver's details.
        row.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DriverDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row passes the driver's view uid as the selected-id extra.
        assertEquals("u-dodi", detail.getStringExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID));
        DriverDetailActivity d = Robolectric.buildActivity(DriverDetailActivity.class, detail).setup().get();
        assertTrue(waitFor(() -> "Dodi Pratama".equals(((TextView) d.findViewById(R.id.account_name)).getText().toString())));
        assertEquals("BK 1234 AB", ((TextView) d.findViewById(R.id.driver_license_plate)).getText().toString());
        assertEquals("Honda Vario", ((TextView) d.findViewById(R.id.driver_model)).getText().toString());
        assertEquals("Layanan: Ojek Motor, Kurir Barang", ((TextView) d.findViewById(R.id.type_label)).getText().toString());

        // Its suspend button: a date and time are picked, a reason written, and saved.
        row.findViewById(R.id.suspend_button).performClick();
        DriverDashboardTest.settle();
        DriverSuspendDialog dialog = (DriverSuspendDialog) a.getSupportFragmentManager().findFragmentByTag("suspend_driver");
        View v = dialog.getView();
        // Saving before any date is picked is refused with a toast.
        v.findViewById(R.id.save_suspend_button).performClick();
        assertEquals("Isi tanggal suspend", ShadowToast.getTextOfLatestToast());

        // Picks 31 January 2030, 17:30. The field shows it as yyyy-MM-dd HH:mm, and the stored
        // value adds seconds: 2030-01-31 17:30:00.
        pickDate(v, 2030, 0, 31, 17, 30);
        assertEquals("2030-01-31 17:30", ((EditText) v.findViewById(R.id.suspend_date)).getText().toString());
        ((EditText) v.findViewById(R.id.suspend_reason)).setText("Terlambat mengantar");
        v.findViewById(R.id.save_suspend_button).performClick();

        JSONObject dodi = server.store.find("users", "view_uid", "u-dodi");
        assertTrue(waitFor(() -> dodi.has("suspend_date")));
        assertEquals("2030-01-31 17:30:00", dodi.getString("suspend_date"));
        assertEquals("Terlambat mengantar", dodi.getString("suspend_reason"));
        // The list, reloaded, no longer holds the suspended driver among the active ones.
        assertTrue(waitFor(() -> list.getChildCount() == 0));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aNewDateReplacesAnEarlierSuspension() throws Exception {
        loginAs("admin");
        JSONObject dodi = server.store.find("users", "view_uid", "u-dodi");
        // A past suspend date is stored first, and the driver is still listed, as the wait for one
        // row checks.
        dodi.put("suspend_date", "2020-01-01 00:00:00");
        AppViewActivity a = Robolectric.buildActivity(AppViewActivity.class).setup().get();
        assertTrue(waitFor(() -> a.getApp() != null));
        RecyclerView list = openDrivers(a).getView().findViewById(R.id.account_list);
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        list.getChildAt(0).findViewById(R.id.suspend_button).performClick();
        DriverDashboardTest.settle();
        View v = a.getSupportFragmentManager().findFragmentByTag("suspend_driver").getView();
        pickDate(v, 2030, 0, 31, 17, 30);
        ((EditText) v.findViewById(R.id.suspend_reason)).setText("Terlambat mengantar");
        v.findViewById(R.id.save_suspend_button).performClick();
        // The wait is on the reason, because suspend_date already exists and a has check would
        // pass at once. The date is then checked to have been replaced.
        assertTrue(waitFor(() -> "Terlambat mengantar".equals(dodi.optString("suspend_reason"))));
        assertEquals("2030-01-31 17:30:00", dodi.getString("suspend_date"));
    }
}
