/*
 * Stand-in for Google Maps' CameraPosition (play-services-maps needs Google Play services, which
 * this host lacks). Only the members the app and the stand-in map use: the target and zoom, made
 * with the Builder.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng location) {
            this.target = location;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /**
         * A missing target is kept as null here, whereas the library's CameraPosition throws
         * NullPointerException.
         */
        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
