/*
 * Stand-in for the Places SDK's Place (the real SDK needs Google Play services, which this host
 * lacks). Only the members the app calls: the name and location of a selected place, and the
 * Field values the app asks for.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    public enum Field {
        NAME,
        LAT_LNG
    }

    private final String name;
    private final LatLng latLng;

    /**
     * A public constructor stands in for the real Place, which is abstract and is built through
     * Place.builder().
     */
    public Place(String name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
