/*
 * Stand-in for the fused location provider client (play-services-location asks Google Play
 * services for fixes, and this host lacks it, so no location would ever come). The device is taken
 * to stand still at one place, set by the system properties "siantar.location.lat" and
 * "siantar.location.lng". getLastLocation gives it at once; requestLocationUpdates delivers it on the
 * given looper at the request's interval until removeLocationUpdates. While no place is set there is
 * no fix, as with the real client: getLastLocation gives null and no update is delivered.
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
    private final Map<LocationCallback, Updates> updates = new HashMap<>();

    FusedLocationProviderClient(Context context) { }

    /**
     * Neither this nor requestLocationUpdates checks location permission, whereas the library's
     * client throws SecurityException without it.
     */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(currentLocation());
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        // The request's priority is never read, and every fix reports the same 10 m accuracy.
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
        String lat = System.getProperty("siantar.location.lat"), lng = System.getProperty("siantar.location.lng");
        if (lat == null || lng == null) return null;
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lng));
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
            Location location = currentLocation();
            if (location != null) callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            // the callback may have removed itself while handling the result
            if (updates.get(callback) == this) {
                handler.postDelayed(this, interval);
            }
        }
    }
}
