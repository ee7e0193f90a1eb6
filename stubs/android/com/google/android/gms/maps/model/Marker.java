/*
 * Stand-in for Google Maps' Marker (play-services-maps needs Google Play services, which this host
 * lacks). A marker kept by the stand-in GoogleMap; it only holds its position and title.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public void setPosition(LatLng latlng) {
        // A null position is stored as given here; the real Marker.setPosition throws
        // IllegalArgumentException when the position is null.
        this.position = latlng;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
