/*
 * Stand-in for the Places SDK's PlaceSelectionListener (the real SDK needs Google Play services,
 * which this host lacks). Status is the real class from play-services-basement.
 */
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
