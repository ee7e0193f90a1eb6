/*
 * Plain holder with no parsing of its own: callers set the fields directly, and coordinates stay
 * as text, so nothing here checks that they are numbers.
 */
package com.privoFen.SiantarAplikasisiap.model;

/**
 * The courier request chosen on the courier screen and kept on the cart's expedition: route end
 * points as text coordinates, the customer's own position, the chosen courier type and services,
 * and the filled-in form as JSON text. mockLocation is 1 when the position came from a mock
 * location provider.
 */
public class Courrier {
    public String originLat, originLng, originAddress;
    public String destinationLat, destinationLng, destinationAddress;
    public String customerLat, customerLng;
    public int courrier_type, mockLocation;
    public String services, formData;
}
