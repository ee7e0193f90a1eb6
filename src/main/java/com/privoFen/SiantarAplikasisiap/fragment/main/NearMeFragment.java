/*
 * Shows a list of items near the device's location, fetched page by page from a search API.
 * Creating the view builds a ViewHolder, then loadFirst resets the list and page counter and calls
 * loadSearchProduct. That method checks location permission, then takes the last known location or
 * asks for a single fresh high-accuracy update, and passes it to loadSearchProductOnline.
 * loadSearchProductOnline builds a GET URL from the page number, the coordinates, and the query
 * and label read from a NearMeActivity host, then sends it through the shared Volley queue. On
 * reply it stores currentPage and numPage, fills the RecyclerView and decides whether the reload
 * button shows; pressing that button repeats loadSearchProduct.
 */
package com.privoFen.SiantarAplikasisiap.fragment.main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.main.NearMeActivity;
import com.privoFen.SiantarAplikasisiap.adapter.app.NearMeAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearMeFragment extends Fragment {

    private final static String TAG = "NearMeFragment";
    private static final String TAG_TYPE = "type";
    private static final String TAG_NEARME = "nearme";
    private final static String TAG_APP_VIEW_UID = "app_view_uid";
    private final static String TAG_SEARCH_LABEL = "label";
    private final static String TAG_SEARCH_QUERY = "param";
    private final static String TAG_SEARCH_PAGE = "page";
    private final static String TAG_LOCATION_LAT = "latitude";
    private final static String TAG_LOCATION_LNG = "longitude";

    /**
     * Built in onCreateView before init runs, because init wires a listener on its reload button.
     */
    private ViewHolder viewHolder;
    private PrefManager prefManager;
    private ArrayList<Item> items;
    /**
     * currentPage is the last page number the server reported, 0 before any successful reply;
     * numPage is the server's last page number and stays 0 until a reply sets it. Each request
     * asks for currentPage + 1.
     */
    private int numPage, currentPage;
    /**
     * Copied from a NearMeActivity host just before each request; if the host is another activity
     * they keep their earlier values, null at first.
     */
    private String query, label;
    FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    /**
     * Kept so an earlier callback can be removed before a new one is made, and again in
     * onDestroyView.
     */
    private LocationCallback locationCallback;

    private final static String TAG_LOAD_SEARCH_NEAR_ME = "load_search_near_me";
    private final static String TAG_SEARCH_PRODUCTS_CURRENT_PAGE = "current_page";
    private final static String TAG_SEARCH_PRODUCTS_NUM_PAGE = "last_page";
    /**
     * Only the most recent request is held here, so onStop can cancel just that one.
     */
    private StringRequest strReq;

    public NearMeFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_near_me, container, false);
        // Storing the holder as the root view's tag keeps it reachable from the view itself.
        view.setTag(viewHolder = new ViewHolder(view));
        init();
        return view;
    }

    private void init() {
        prefManager = new PrefManager(getActivity());
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // reload onclick
        viewHolder.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload goes through loadSearchProduct, not loadFirst, so items and currentPage
                // are kept and the next page is requested.
                loadSearchProduct();
            }
        });

        // update color and text
        Utility.changeTextColor(getContext(), viewHolder.reloadButton);

        // load first
        loadFirst();
    }

    public void loadFirst() {
        // init variables
        items = new ArrayList<>();
        // With currentPage at 0 the first request asks for page 1.
        currentPage = 0;

        // load search products
        this.loadSearchProduct();
    }

    /*
     * Search product
     */
    public void loadSearchProduct() {
        // check for permission
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only runs when neither fine nor coarse location is granted; having either one is
            // enough to continue. The answer arrives in onRequestPermissionsResult under the same
            // request code, and nothing loads until then.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, Utility.REQUEST_SEARCH_NEAR_ME);
            Toast.makeText(getContext(), getString(R.string.permission_location_error), Toast.LENGTH_LONG).show();
        } else {
            // check location services
            Utility.checkLocationEnabled(getContext());

            // check location
            mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // The last known location can be null, for example when no fix is cached; in
                    // that case the code falls back to asking for a live update below.
                    if (location != null) {
                        // check online status
                        if (Utility.isOnline(getActivity())) {
                            // get query
                            if (getActivity() instanceof NearMeActivity) {
                                // Query and label are re-read from the host on every load, so a
                                // changed search in the activity takes effect on the next request.
                                query = ((NearMeActivity) getActivity()).getQuery();
                                label = ((NearMeActivity) getActivity()).getLabel();
                            }

                            // load search product
                            loadSearchProductOnline(location);
                        } else {
                            // show error message
                            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // check location service
                        if (!Utility.isLocationEnabled(getContext())) {
                            Toast.makeText(getContext(), getString(R.string.permission_location_error), Toast.LENGTH_LONG).show();
                        }

                        // update location if possible
                        if (locationCallback != null) {
                            // Removing the old callback first means at most one update request
                            // from this fragment is pending at a time.
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                        }
                        locationRequest = LocationRequest.create();
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        // Updates are asked for every 1000 ms, but the callback removes itself
                        // after its first result, so in practice only one batch is used.
                        locationRequest.setInterval(1000);
                        locationCallback = new LocationCallback() {
                            @Override
                            public void onLocationResult(LocationResult locationResult) {
                                if (locationResult == null) {
                                    return;
                                }

                                // Each non-null location in the batch starts its own request, and
                                // strReq ends up holding the last of them.
                                for (Location location : locationResult.getLocations()) {
                                    if (location != null) {
                                        // check online status
                                        if (Utility.isOnline(getActivity())) {
                                            // get query
                                            if (getActivity() instanceof NearMeActivity) {
                                                query = ((NearMeActivity) getActivity()).getQuery();
                                                label = ((NearMeActivity) getActivity()).getLabel();
                                            }

                                            // load search product
                                            loadSearchProductOnline(location);
                                        } else {
                                            // show error message
                                            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                // stop
                                if (mFusedLocationClient != null) {
                                    // Stopping here makes the update one-shot; without it a new
                                    // search would be sent about once a second.
                                    mFusedLocationClient.removeLocationUpdates(locationCallback);
                                }
                            }
                        };

                        // check for permission
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // requestLocationUpdates needs one of the two location permissions, so
                            // without them it returns without asking for updates.
                            return;
                        } else {
                            // Looper.myLooper() is the looper of the thread running this success
                            // listener, which Play services runs on the main thread because an
                            // activity was given.
                            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                        }
                    }
                }
            });
        }
    }

    /*
     * Search product online by API
     */
    public void loadSearchProductOnline(Location location) {
        // set layout
        this.setLoadingLayout();

        // url
        String requestURL = Utility.URL_APP_LIST_SEARCH + "?";

        // app view uid
        requestURL += TAG_APP_VIEW_UID + "=" + getString(R.string.app_view_uid) + "&";

        // page
        requestURL += TAG_SEARCH_PAGE + "=" + (currentPage + 1) + "&";

        // type
        requestURL += TAG_TYPE + "=" + TAG_NEARME + "&";

        // location
        requestURL += TAG_LOCATION_LAT + "=" + location.getLatitude() + "&";
        // Trace with currentPage 0 and no query or label: the URL ends with
        // page=1&type=nearme&latitude=<lat>&longitude=<lng>& and the trailing & is left in place.
        requestURL += TAG_LOCATION_LNG + "=" + location.getLongitude() + "&";

        // query
        if (query != null) {
            // The query is fully encoded.
            requestURL += TAG_SEARCH_QUERY + "=" + Uri.encode(query) + "&";
        }

        // label
        if (label != null && label.length() > 0) {
            // The label is added only when non-empty, and unlike the query it is not passed
            // through Uri.encode.
            requestURL += TAG_SEARCH_LABEL + "=" + label + "&";
        }

        // request to API
        strReq = new StringRequest(Request.Method.GET, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw response body is logged before parsing.
                Log.d(TAG, String.format("[%s][%s] %s", TAG_LOAD_SEARCH_NEAR_ME, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject result = new JSONObject(response);
                    // getBoolean throws JSONException if the success key is missing or not
                    // boolean, which lands in the catch below and shows the reload button.
                    if (result.getBoolean(Utility.TAG_SUCCESS)) {
                        if (!result.isNull(Utility.TAG_DATA)) {
                            // obj
                            JSONObject objResult = result.getJSONObject(Utility.TAG_DATA);

                            // get values
                            currentPage = objResult.getInt(TAG_SEARCH_PRODUCTS_CURRENT_PAGE);
                            // Page numbers come from the nested data object
                            // (result.data.current_page and result.data.last_page), while the item
                            // list sits one level deeper under data.data.
                            numPage = objResult.getInt(TAG_SEARCH_PRODUCTS_NUM_PAGE);

                            // parse data
                            if (!objResult.isNull(Utility.TAG_DATA)) {
                                // When the inner list is null the displayed list is left as it
                                // was, though the page numbers have already been updated.
                                setSearchProducts(objResult.getJSONArray(Utility.TAG_DATA));
                            }
                        }
                        // After a successful reply, whether the reload button shows depends on the
                        // page numbers just stored.
                        setReloadButton();
                    } else {
                        if (!result.isNull(Utility.TAG_MESSAGE)) {
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_SEARCH_NEAR_ME, Utility.TAG_LOG_ERROR, result.getString(Utility.TAG_MESSAGE)));
                            // The server's own message is shown to the user as a toast.
                            Toast.makeText(getContext(), result.getString(Utility.TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                        }

                        // show reload button
                        setReloadButton();
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON ends here and still restores the reload
                    // button.
                    e.printStackTrace();

                    // show reload button
                    setReloadButton();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // response for error
                NetworkResponse networkResponse = error.networkResponse;
                // Every error, with or without a readable response body, ends by showing the
                // reload button again.
                if (networkResponse != null && networkResponse.data != null) {
                    // The error body is decoded with the platform default charset.
                    String jsonError = new String(networkResponse.data);

                    // log
                    com.privoFen.SiantarAplikasisiap.helper.Log.i(TAG, jsonError);

                    // parse error
                    try {
                        // Error bodies are expected in the same shape as success replies, with an
                        // optional message key.
                        JSONObject result = new JSONObject(jsonError);
                        if (!result.isNull(Utility.TAG_MESSAGE)) {
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_SEARCH_NEAR_ME, Utility.TAG_LOG_ERROR, result.getString(Utility.TAG_MESSAGE)));
                            Toast.makeText(getContext(), result.getString(Utility.TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // show reload button
                setReloadButton();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // Every request carries the stored bearer token and the saved language, read from
                // PrefManager when Volley builds the request.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_LOAD_SEARCH_NEAR_ME);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == Utility.REQUEST_SEARCH_NEAR_ME) {
            // Only the first result is checked, which matches ACCESS_FINE_LOCATION because it was
            // listed first in the request.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // check for permission
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Checked again because getLastLocation below needs one of the location
                    // permissions to be held.
                    return;
                }

                // check location
                mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            // check online status
                            if (Utility.isOnline(getActivity())) {
                                // get query
                                if (getActivity() instanceof NearMeActivity) {
                                    // Only the query is refreshed on this path; label keeps
                                    // whatever value it already had.
                                    query = ((NearMeActivity) getActivity()).getQuery();
                                }

                                // load search product
                                loadSearchProductOnline(location);
                            } else {
                                // show error message
                                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Unlike loadSearchProduct, this path has no live-update fallback, so
                            // a null last location only shows a toast.
                            Toast.makeText(getContext(), getString(R.string.permission_location_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }
    }

    /*
     * Set search products
     */
    private void setSearchProducts(JSONArray response) {
        // The helper receives the current list and the new JSON array; whatever it returns
        // replaces items and is what the adapter shows.
        items = Item.fromJsonSearchProduct(items, response);
        // A null or empty result hides the list and shows the no-product text instead.
        if (items != null && items.size() > 0) {
            // set recyclery view
            viewHolder.productGrid.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

            // set adapter
            NearMeAdapter adapter = new NearMeAdapter(getActivity(), items);
            // A new adapter is built on every reply rather than updating the old one.
            viewHolder.productGrid.setAdapter(adapter);

            // set layout
            viewHolder.productLayout.setVisibility(View.VISIBLE);
            viewHolder.noProductView.setVisibility(View.GONE);
        } else {
            viewHolder.productLayout.setVisibility(View.GONE);
            viewHolder.noProductView.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Set loading layout
     */
    private void setLoadingLayout() {
        // INVISIBLE rather than GONE keeps the button's space in the layout while loading.
        viewHolder.reloadButton.setVisibility(View.INVISIBLE);
        viewHolder.loadingLayout.setVisibility(View.VISIBLE);
    }

    /*
     * Set reload button
     */
    private void setReloadButton() {
        // Examples: currentPage 2 of numPage 5 shows reload to fetch page 3; 5 of 5 hides both
        // views; a failed first load leaves currentPage at 0, so reload shows for a retry.
        if (currentPage < numPage || currentPage == 0) {
            viewHolder.reloadButton.setVisibility(View.VISIBLE);
            viewHolder.loadingLayout.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.reloadButton.setVisibility(View.INVISIBLE);
            viewHolder.loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStop() {
        // cancel request if not finished
        if (strReq != null) {
            // Cancelling stops Volley from delivering a late reply to this fragment after it has
            // stopped.
            strReq.cancel();
        }

        // parent
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // stop location updates
        if (mFusedLocationClient != null && locationCallback != null) {
            // Without this, a pending callback could still fire and reach loadSearchProductOnline,
            // which changes views in viewHolder after the view is gone.
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }

        // parent
        super.onDestroyView();
    }

    /**
     * Looks up the list, reload button, loading layout, product layout and empty-state text once,
     * so later updates can reach them without searching the layout again.
     */
    public static class ViewHolder {
        public final RecyclerView productGrid;
        public final Button reloadButton;
        public final RelativeLayout loadingLayout, productLayout;
        public final TextView noProductView;

        public ViewHolder(View v) {
            productGrid = (RecyclerView) v.findViewById(R.id.search_product_grid);
            reloadButton = (Button) v.findViewById(R.id.search_product_reload_button);
            loadingLayout = (RelativeLayout) v.findViewById(R.id.search_product_reload_loading);

            productLayout = (RelativeLayout) v.findViewById(R.id.layout_product);
            noProductView = (TextView) v.findViewById(R.id.text_no_product);
        }
    }
}
