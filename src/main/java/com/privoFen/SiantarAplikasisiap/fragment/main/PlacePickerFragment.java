/*
 * Lets the user pick a place, either by typing into a Places autocomplete box or by panning the
 * map until the spot sits under a fixed center marker, and returns the choice to the hosting
 * activity as a result intent with a name, latitude and longitude. onCreateView inflates the
 * layout, builds the ViewHolder and calls init, which wires the buttons and the autocomplete box
 * and requests the map asynchronously. onMapReady then centers the camera on the last known device
 * location or on fixed fallback coordinates. The marker button works in two taps: the first saves
 * the camera center and looks up its address, the second returns it, and any camera movement
 * resets it to the first stage.
 */
package com.privoFen.SiantarAplikasisiap.fragment.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.Arrays;

public class PlacePickerFragment extends Fragment implements OnMapReadyCallback {
    private static final String TAG = "PlacePickerFragment";

    private View rootView;
    private ViewHolder viewHolder;

    private GoogleMap mMap;

    //the last location to set the suggestion box
    private LatLng lastLocation;

    //defined for saving marker location and address
    private LatLng mCenterLatLong;
    /**
     * Set by saveLocation to the camera center at the first marker tap; the second tap reads its
     * coordinates for the result.
     */
    private Location mLocation;
    /**
     * True between a first marker tap and the next camera idle event, and decides whether a marker
     * tap saves the center or returns it.
     */
    private boolean markerSelected;
    /**
     * Written from the background thread started in saveLocation; the second tap passes whatever
     * value it holds at that moment as the place name.
     */
    private String mAddress;

    FusedLocationProviderClient mFusedLocationClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept in a field, so a view left from an earlier call is first detached from
        // its parent before a fresh one is inflated.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.fragment_place_picker, container, false);
        } catch (InflateException e) {

        }

        // The ViewHolder finds the map and autocomplete child fragments through the child fragment
        // manager, so it can only be built after inflation, and init depends on it.
        viewHolder = new ViewHolder(rootView, this);
        rootView.setTag(viewHolder);

        init();

        return rootView;
    }

    private void init() {
        markerSelected = false;
        // Places is initialized once per process with the key from resources before the
        // autocomplete fragment is configured; the check keeps a recreated fragment from
        // initializing it again.
        if (!Places.isInitialized()) {
            Places.initialize(getActivity().getApplicationContext(), getString(R.string.map_key));
        }

        if (getActivity() != null)
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // onMapReady runs later, once the map has loaded; until then mMap is null.
        viewHolder.mapFragment.getMapAsync(this);

        viewHolder.placesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither fine nor coarse location granted, this tap only requests the
                // permissions and leaves the camera where it is.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Utility.REQUEST_PERMISSION_LOCATION);
                } else {
                    mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {

                            // getLastLocation can deliver null when no fix is cached; then a toast
                            // is shown instead of moving the camera.
                            if (location != null) {
                                lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(lastLocation, getResources().getInteger(R.integer.list_courrier_default_zoom_map));
                                mMap.moveCamera(cameraUpdate);
                            } else {
                                Toast.makeText(getContext(), PlacePickerFragment.this.getString(R.string.permission_location_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });

        // When the app_view_uid string resource equals this value, autocomplete suggestions are
        // limited to the two listed countries; otherwise only to ID.
        if ((getString(R.string.app_view_uid)).equals("5e640e2994679")) {
            viewHolder.placesFragment.setCountries(Arrays.asList("ID", "MY"));
        } else {
            viewHolder.placesFragment.setCountry("ID");
        }

        // Only the name and coordinates are requested, which is exactly what finishResult needs.
        viewHolder.placesFragment.setPlaceFields(Arrays.asList(Place.Field.NAME, Place.Field.LAT_LNG));

        // Set up a PlaceSelectionListener to handle the response.
        viewHolder.placesFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // A place without coordinates is ignored and the picker stays open.
                if (place.getLatLng() != null) {
                    finishResult(place.getName(), place.getLatLng().latitude, place.getLatLng().longitude);
                }
            }

            @Override
            public void onError(Status status) {

            }
        });

        viewHolder.markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap after the camera has stopped and a center was saved returns that center
                // with its looked-up address; otherwise the tap saves the current center, starts
                // the address lookup and switches the label to the save text.
                if (markerSelected) {
                    finishResult(mAddress, mLocation.getLatitude(), mLocation.getLongitude());
                } else {
                    saveLocation();
                    markerSelected = true;
                    viewHolder.markerView.setText(getString(R.string.place_picker_marker_save));
                }
            }
        });
    }

    /**
     * Puts the name and coordinates under the Utility tag keys, sets RESULT_OK and finishes the
     * hosting activity; when the fragment is detached nothing happens. For example, a place named
     * X at 1.5, 2.5 gives the extras X, 1.5 and 2.5.
     */
    public void finishResult(String name , double latitude, double longitude) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra(Utility.TAG_PLACE_NAME, name);
            intent.putExtra(Utility.TAG_PLACE_LAT, latitude);
            intent.putExtra(Utility.TAG_PLACE_LNG, longitude);

            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The camera is only moved automatically while no location has been set yet.
        if (lastLocation == null) {
            // Without permission the request goes out with a request code separate from the places
            // button's, and the camera moves at once to the fixed fallback coordinates.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Utility.REQUEST_PERMISSION_LOCATION_ONMAPREADY);
                lastLocation = new LatLng(-6.178403817595555, 106.83267849999993);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(lastLocation, getResources().getInteger(R.integer.list_courrier_default_zoom_map));
                mMap.moveCamera(cameraUpdate);
            } else {
                // With permission the my-location layer is shown; the camera moves once the last
                // known location arrives, which also biases autocomplete results toward it, or to
                // the same fallback coordinates when none is cached.
                mMap.setMyLocationEnabled(true);
                mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
                            Utility.setLocationBias(viewHolder.placesFragment, lastLocation);
                        } else {
                            lastLocation = new LatLng(-6.178403817595555, 106.83267849999993);
                            Toast.makeText(getContext(), PlacePickerFragment.this.getString(R.string.permission_location_error), Toast.LENGTH_LONG).show();
                        }

                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(lastLocation, getResources().getInteger(R.integer.list_courrier_default_zoom_map));
                        mMap.moveCamera(cameraUpdate);
                    }
                });
            }
        }

        // Idle fires after every camera stop, including the programmatic moves above, so any
        // movement puts the marker back into its first-tap state.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // camera moved, the marker has to be confirmed again
                markerSelected = false;
                viewHolder.markerView.setText(getString(R.string.place_picker_marker));
            }
        });

    }

    /**
     * Takes the camera target, the point under the centered marker, as the saved location, then
     * resolves its address on a new thread and posts only the display of the result back to the UI
     * thread.
     */
    public void saveLocation() {
        mCenterLatLong = mMap.getCameraPosition().target;
        try {
            // save the map center coordinates and look up their address in the background
            mLocation = new Location("");
            mLocation.setLatitude(mCenterLatLong.latitude);
            mLocation.setLongitude(mCenterLatLong.longitude);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    mAddress = Utility.getAddress(getActivity(), mLocation.getLatitude(), mLocation.getLongitude());

                    // When the fragment has been detached or no address was found, the
                    // autocomplete input keeps its text.
                    if (getActivity() == null || mAddress == null)
                        return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.placesText.setText(mAddress);
                        }
                    });
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks views up once; the map and places entries are child fragments, and placesText and
     * placesSearchButton are inner views of the autocomplete fragment, so that fragment's view
     * must already exist when this runs.
     */
    public static class ViewHolder {
        public final SupportMapFragment mapFragment;
        public final Button markerView;
        public final LinearLayout locationMarkerLayout;
        public final AutocompleteSupportFragment placesFragment;
        public final ImageButton placesButton;
        public final EditText placesText;
        public final ImageButton placesSearchButton;

        public ViewHolder(View view, Fragment fragment) {
            mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
            markerView = (Button) view.findViewById(R.id.locationMarkertext);
            locationMarkerLayout = (LinearLayout) view.findViewById(R.id.locationMarker);
            placesFragment = (AutocompleteSupportFragment) fragment.getChildFragmentManager().findFragmentById(R.id.places);
            placesText = placesFragment.getView().findViewById(R.id.places_autocomplete_search_input);
            placesSearchButton = placesFragment.getView().findViewById(R.id.places_autocomplete_search_button);
            placesButton = (ImageButton) view.findViewById(R.id.places_button);
        }
    }
}
