/*
 * Stand-in for the Places SDK's AutocompleteSupportFragment (the real widget searches Google's
 * place index through Play services, which this host lacks). A search field and a search button
 * with the real widget's view ids. There is no place index here: searching (the button or the
 * keyboard's search/done key) hands the typed text back as the place name, at the fixed location
 * that the stand-in location client also reports (system properties "siantar.location.lat" /
 * "siantar.location.lng"). Only the fields set with setPlaceFields are filled in, as in the real one.
 */
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.privoFen.SiantarAplikasisiap.R;

import java.util.Collections;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private static final String DEFAULT_LAT = "-6.178403817595555";
    private static final String DEFAULT_LNG = "106.83267849999993";

    private EditText searchInput;
    private List<Place.Field> placeFields = Collections.emptyList();
    private PlaceSelectionListener placeSelectionListener;
    // kept as the real widget keeps them; with no place index they do not narrow anything here
    private List<String> countries = Collections.emptyList();
    private RectangularBounds locationBias;

    public AutocompleteSupportFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.places_autocomplete_fragment, container, false);
        searchInput = view.findViewById(R.id.places_autocomplete_search_input);

        view.findViewById(R.id.places_autocomplete_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searches at once with the typed text, whereas a tap on the real widget opens its
                // own autocomplete screen and reports the place picked there.
                selectTypedPlace();
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    selectTypedPlace();
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    public AutocompleteSupportFragment setCountries(List<String> countries) {
        this.countries = countries;
        return this;
    }

    public AutocompleteSupportFragment setCountry(String country) {
        return setCountries(Collections.singletonList(country));
    }

    public AutocompleteSupportFragment setLocationBias(RectangularBounds locationBias) {
        this.locationBias = locationBias;
        return this;
    }

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = placeFields;
        return this;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.placeSelectionListener = listener;
    }

    private void selectTypedPlace() {
        String name = searchInput.getText().toString().trim();
        // Blank text or a missing listener returns silently; this stub never calls onError, which
        // the real widget uses to report failures.
        if (name.isEmpty() || placeSelectionListener == null) {
            return;
        }

        LatLng latLng = new LatLng(
                Double.parseDouble(System.getProperty("siantar.location.lat", DEFAULT_LAT)),
                Double.parseDouble(System.getProperty("siantar.location.lng", DEFAULT_LNG)));

        placeSelectionListener.onPlaceSelected(new Place(
                placeFields.contains(Place.Field.NAME) ? name : null,
                placeFields.contains(Place.Field.LAT_LNG) ? latLng : null));
    }
}
