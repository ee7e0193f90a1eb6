/*
 * Stand-in for the fused location provider's LocationResult (play-services-location needs Google
 * Play services, which this host lacks). A batch of locations handed to a LocationCallback.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * Lacks the library's getLastLocation helper.
 */
public final class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    public List<Location> getLocations() {
        return locations;
    }
}
