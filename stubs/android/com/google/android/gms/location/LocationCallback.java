/*
 * Stand-in for the fused location provider's LocationCallback (play-services-location needs Google
 * Play services, which this host lacks). The app overrides onLocationResult.
 */
package com.google.android.gms.location;

/**
 * Lacks the library's onLocationAvailability method.
 */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
