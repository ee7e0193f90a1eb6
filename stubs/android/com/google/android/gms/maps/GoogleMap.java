/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps needs Google Play services, which this
 * host lacks, so a real map never becomes ready). Only the members the app calls. It draws nothing:
 * it keeps its markers, its camera and the "my location" flag, and after every camera move calls
 * the camera-idle listener on the main looper, as the real map does once the camera stops.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    // the real map starts over (0, 0) at a world-wide zoom
    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private boolean myLocationEnabled;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap() { }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /**
     * Zoom is stored unclamped, whereas the library limits it to the map's supported zoom range.
     */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        notifyCameraIdle();
    }

    /** No animation here: the camera is at its end position straight away. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Only a flag is stored, with no location permission check and no location dot or button,
     * whereas the library throws SecurityException without the permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    private void notifyCameraIdle() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }
}
