/*
 * Stand-in for Google Maps' OnMapReadyCallback (play-services-maps needs Google Play services,
 * which this host lacks). Called by the stand-in MapView / SupportMapFragment on the main looper.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
