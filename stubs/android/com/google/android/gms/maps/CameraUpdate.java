/*
 * Stand-in for Google Maps' CameraUpdate (play-services-maps needs Google Play services, which this
 * host lacks). Holds the camera position a move ends at; made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
