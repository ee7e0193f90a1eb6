/*
 * Stand-in for Google Maps' MarkerOptions (play-services-maps needs Google Play services, which
 * this host lacks). Only the members the app calls, plus the getters the stand-in map reads.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng latlng) {
        // A null LatLng is accepted here, while the real MarkerOptions.position throws
        // IllegalArgumentException for null.
        this.position = latlng;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
