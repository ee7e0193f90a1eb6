/*
 * Plain holder filled in one constructor call; the coordinates stay as text and are not parsed or
 * checked here.
 */
package com.privoFen.SiantarAplikasisiap.model;

/**
 * One stop of a multi-destination courier request: the address shown in the list and its position
 * as text coordinates.
 */
public class Destination {
    public String address, lat, lng;

    public Destination(String address, String lat, String lng) {
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }
}
