/*
 * Stand-in for the fused location provider's LocationRequest (play-services-location needs Google
 * Play services, which this host lacks). Only the members the app calls; the stand-in client reads
 * the interval.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    // the real create() defaults: one-hour interval, balanced power
    long interval = 3600000L;
    int priority = 102;

    private LocationRequest() { }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * A negative interval is stored as given, whereas the library throws IllegalArgumentException.
     */
    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
