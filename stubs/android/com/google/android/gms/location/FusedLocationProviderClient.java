/*
 * Stand-in for the fused location provider client (play-services-location asks Google Play
 * services for fixes, and this host lacks it, so no location would ever come). The device is taken
 * to stand still at one place, set by the system properties "siantar.location.lat" and
 * "siantar.location.lng" (default: the app's own fallback point in Jakarta). getLastLocation gives
 * it at once; requestLocationUpdates delivers it on the given looper at the request's interval
 * until removeLocationUpdates.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String DEFAULT_LAT = "-6.178403817595555";
    private static final String DEFAULT_LNG = "106.83267849999993";

    private final Map<LocationCallback, Updates> updates = new HashMap<>();

    FusedLocationProviderClient(Context context) { }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(currentLocation());
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Updates registration = new Updates(new Handler(looper != null ? looper : Looper.getMainLooper()), callback, request.interval);
        updates.put(callback, registration);
        registration.handler.post(registration);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Updates registration = updates.remove(callback);
        if (registration != null) {
            registration.handler.removeCallbacks(registration);
        }
        return Tasks.forResult(null);
    }

    private static Location currentLocation() {
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(System.getProperty("siantar.location.lat", DEFAULT_LAT)));
        location.setLongitude(Double.parseDouble(System.getProperty("siantar.location.lng", DEFAULT_LNG)));
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private class Updates implements Runnable {
        final Handler handler;
        final LocationCallback callback;
        final long interval;

        Updates(Handler handler, LocationCallback callback, long interval) {
            this.handler = handler;
            this.callback = callback;
            this.interval = interval;
        }

        @Override
        public void run() {
            callback.onLocationResult(LocationResult.create(Collections.singletonList(currentLocation())));
            // the callback may have removed itself while handling the result
            if (updates.get(callback) == this) {
                handler.postDelayed(this, interval);
            }
        }
    }
}
