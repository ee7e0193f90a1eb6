/*
 * Checks the whole active cycle of the driver dashboard in one test. The device gets location
 * permission, overlay permission and a fixed position, and the driver screen is opened from the
 * main view's menu. The dashboard's labels, point list and map are then checked against that
 * position. Switching a service on through the services dialog is checked in the server's driver
 * record and by the LocationService that starts; that service is then run and given a moved
 * location. Switching the service off is checked by the service being stopped. The static helpers
 * setUpDevice, settle and switchService are also called from the other driver tests, so changes to
 * them reach those tests too.
 */
package com.privoFen.SiantarAplikasisiap.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.privoFen.SiantarAplikasisiap.AppTest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.service.LocationService;
import com.privoFen.SiantarAplikasisiap.widget.dialog.DriverActiveDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** The driver's dashboard: going active and inactive, the map and the location sent while active. */
public class DriverDashboardTest extends AppTest {
    /**
     * The device position the app reads through the system properties set in setUpDevice. Later
     * the stored driver_lat and the map camera target are compared with these same values, so
     * changing them moves all of those expectations together.
     */
    static final double LAT = 2.9595, LNG = 99.0687;

    @Before
    public void device() {
        // Runs before each test here; DriverOrderTest calls setUpDevice from its own setup, so
        // both classes start from the same device state.
        setUpDevice();
    }

    /** Location permission and position, as a driver's phone has them. */
    static void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted on the application up front, so no permission check for
        // them fails while the dashboard or the location service runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.FOREGROUND_SERVICE);
        // Makes Settings.canDrawOverlays report true for the app.
        ShadowSettings.setCanDrawOverlays(true);
        // The position is passed as strings equal to String.valueOf(LAT) and String.valueOf(LNG),
        // which is the exact text the test later expects in the driver record.
        System.setProperty("siantar.location.lat", String.valueOf(LAT));
        System.setProperty("siantar.location.lng", String.valueOf(LNG));
    }

    /** Logs the user in, opens the main view and picks the driver screen from its menu. */
    static AppViewActivity openDriverScreen(String user) throws Exception {
        // Logs in before the activity is built, so the activity set up on the next line starts
        // with that user.
        loginAs(user);
        AppViewActivity a = Robolectric.buildActivity(AppViewActivity.class).setup().get();
        // The menu item is clicked only after the activity has its app object; the test fails here
        // if that never happens.
        assertTrue(waitFor(() -> a.getApp() != null));
        shadowOf(a).clickMenuItem(R.id.action_driver);
        // The second of settling lets the driver screen load before the caller inspects it.
        settle();
        return a;
    }

    /** Lets the screen settle: runs the main looper for a second while the stand-in answers. */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // The deadline is wall-clock time, so the condition stays false for about a second and
        // waitFor keeps going until then. Its result is ignored, so settle never fails a test by
        // itself.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static String text(AppViewActivity a, int id) {
        // The cast is unchecked, so the id must name a TextView in the activity's current layout,
        // or a ClassCastException or NullPointerException follows.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the services dialog from the dashboard, flips the named service and saves. */
    static void switchService(AppViewActivity a, String name) {
        a.findViewById(R.id.active_service_layout).performClick();
        settle();
        // The dialog is looked up by its tag. If the click has not shown it by the end of the
        // settle, dialog is null and the next line throws.
        DriverActiveDialog dialog = (DriverActiveDialog) a.getSupportFragmentManager().findFragmentByTag("dialog_active_service");
        RecyclerView list = dialog.getView().findViewById(R.id.list_active_driver);
        boolean found = false;
        // Only rows the RecyclerView has laid out as children are searched. Every row whose switch
        // text equals name is clicked, so two matching rows would both be flipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            Switch s = (Switch) list.getChildAt(i).findViewById(R.id.active);
            if (s.getText().toString().equals(name)) {
                s.performClick();
                found = true;
            }
        }
        // Fails with the service name in the message when no switch matched, before save is
        // pressed.
        assertTrue(name + " listed", found);
        // Save is pressed whether the switch went on or off, so the same helper serves both
        // directions.
        dialog.getView().findViewById(R.id.active_driver_save).performClick();
    }

    @Test
    public void driverGoesActiveShowsMapAndSendsLocationThenInactive() throws Exception {
        AppViewActivity a = openDriverScreen("dodi");
        // The test reads this same object after each action without fetching it again, so it
        // relies on find returning the record held in the store.
        JSONObject driver = server.store.find("drivers", "view_uid", "u-dodi");

        // The dashboard loads, sends the device's location and shows it on the map.
        assertTrue(waitFor(() -> text(a, R.id.active_service_label).equals("0 layanan aktif")));
        assertEquals("0 pesanan aktif", text(a, R.id.order_label));
        // the driver's point history
        RecyclerView points = a.findViewById(R.id.list_point_driver);
        assertEquals(3, points.getAdapter().getItemCount());
        assertTrue(visibleText(a).contains("Pesanan INV-1902 selesai"));
        // Only the dashboard's own load has run at this point, so this shows it sent the position
        // from setUpDevice, in the exact string form of LAT.
        assertEquals(String.valueOf(LAT), driver.getString("driver_lat"));
        View map = a.findViewById(R.id.map_view);
        assertEquals(View.VISIBLE, map.getVisibility());
        // A one-element array lets the asynchronous map callback hand back the camera target,
        // because a lambda can only capture effectively final locals.
        LatLng[] marker = new LatLng[1];
        ((com.google.android.gms.maps.MapView) map).getMapAsync(m -> marker[0] = m.getCameraPosition().target);
        // The wait is not asserted. If the map never answers, marker[0] stays null and the next
        // line fails with a NullPointerException.
        waitFor(() -> marker[0] != null);
        assertEquals(LAT, marker[0].latitude, 1e-6);
        assertEquals(LNG, marker[0].longitude, 1e-6);

        // Switching a service on makes the driver active and starts the location service.
        switchService(a, "Kurir Barang");
        assertTrue(waitFor(() -> text(a, R.id.active_service_label).equals("1 layanan aktif")));
        assertEquals("Anda aktif menerima pesanan", ShadowToast.getTextOfLatestToast());
        // With the courier service on, the record holds the flag as the string "2" and
        // driver_order 1. Switching off later brings driver_order back to 0.
        assertEquals("2", driver.getString("driver_types_active_flag"));
        assertEquals(1, driver.getInt("driver_order"));
        // Takes the oldest recorded service start off the shadow application's list. It is read
        // once here and reused for building the service and for the running-service entry.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());

        // The running service sends where the device moves to.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(2.97);
        moved.setLongitude(99.07);
        moved.setTime(System.currentTimeMillis());
        // The shadow LocationManager delivers this fix to the listeners registered with it.
        shadowOf(lm).simulateLocation(moved);
        // the next round goes out update_location_duration (10 s) later
        assertTrue(waitFor(() -> {
            // Each poll moves the main looper's clock one second ahead, so the 10 s delay passes
            // after about ten polls without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "2.97".equals(driver.optString("driver_lat"));
        }));
        assertEquals("99.07", driver.getString("driver_lng"));

        // Switching it off again makes the driver inactive and stops the service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        // Makes the shadow ActivityManager list the started location service as running before the
        // service is switched off.
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        switchService(a, "Kurir Barang");
        // The wait's result is not asserted; the next line checks the label itself.
        waitFor(() -> text(a, R.id.active_service_label).equals("0 layanan aktif"));
        assertEquals("0 layanan aktif", text(a, R.id.active_service_label));
        assertEquals(0, driver.getInt("driver_order"));
        assertEquals("Anda tidak aktif menerima pesanan", ShadowToast.getTextOfLatestToast());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(LocationService.class.getName(), stopped.getComponent().getClassName());
        // Ends the lifecycle of the service controller built above.
        service.destroy();
    }
}
