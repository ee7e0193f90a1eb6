/*
 * Stand-in for Google Maps' MapView (play-services-maps needs Google Play services, which this host
 * lacks). A plain, empty FrameLayout holding one stand-in GoogleMap. As with the real view,
 * getMapAsync callbacks wait until onCreate has been called, then run on the main looper.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private boolean created;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : pendingCallbacks) {
            postMapReady(callback);
        }
        pendingCallbacks.clear();
    }

    public void onResume() {
        // the stand-in draws no map tiles, so there is nothing to start here
    }

    /**
     * Has no main-thread check, whereas the library throws IllegalStateException when this is
     * called from another thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) {
            postMapReady(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void postMapReady(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
