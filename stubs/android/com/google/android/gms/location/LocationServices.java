/*
 * Stand-in for LocationServices (play-services-location needs Google Play services, which this host
 * lacks). Hands out the stand-in fused location client.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() { }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
