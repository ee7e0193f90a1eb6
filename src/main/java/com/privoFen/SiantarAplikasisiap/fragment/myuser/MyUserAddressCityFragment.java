/*
 * Lets the user pick a city for an address. On view creation it takes the address object from the
 * host activity and sets the toolbar title. If the device is online, it posts the address's
 * province id, the user token and the language to the city endpoint through the shared Volley
 * queue. The response fills two parallel lists of labels and ids that back a ListView. Tapping a
 * row writes that city into the address, clears the district when the city changed, and goes back.
 * A response without a city list finishes the host with RESULT_OK, and stopping the fragment
 * cancels the pending request.
 */
package com.privoFen.SiantarAplikasisiap.fragment.myuser;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomFragmentActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountSettingActivity;
import com.privoFen.SiantarAplikasisiap.act.user.AddressUpdateActivity;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUserAddressCityFragment extends Fragment {
    private static final String TAG = "MyUserAddressCityFragment";

    @Nullable
    private ViewHolder viewHolder;

    private PrefManager prefManager;
    private StringRequest strReq;
    /**
     * Address being edited; a row tap writes into this object's fields, and getParams reads its
     * province id when the request body is built.
     */
    private Address Address;

    private static final String TAG_VIEW_CITY = "view_city";
    private static final String TAG_CITY = "city";
    private static final String TAG_CITY_ID = "city_id";
    private static final String TAG_CITY_NAME = "city_name";
    private static final String TAG_CITY_TYPE = "type";
    private static final String TAG_PROVINCE = "province";

    public MyUserAddressCityFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_city, container, false);
        // The holder is stored both as the view's tag and in the field before init runs, because
        // init and the response listener reach the toolbar and list through viewHolder.
        view.setTag(viewHolder = new ViewHolder(view, getActivity()));
        init();
        return view;
    }

    private void init() {
        // Only these three host types expose getAddress; the first matching type supplies the
        // object, checked in this order.
        if (getActivity() instanceof AddressUpdateActivity) {
            Address = ((AddressUpdateActivity) getActivity()).getAddress();
        } else if (getActivity() instanceof AccountSettingActivity) {
            Address = ((AccountSettingActivity) getActivity()).getAddress();
        } else if (getActivity() instanceof CustomFragmentActivity) {
            Address = ((CustomFragmentActivity) getActivity()).getAddress();
        }
/* TITLE  */
        viewHolder.toolbarText.setText(getString(R.string.my_list_form_select_city));

        /* Begin View City */
        viewCity();
    }

    /**
     * Filled together from the same JSON element, so index i of citiesName is the label for the id
     * at index i of cities; the click listener relies on that pairing.
     */
    private ArrayList<String> citiesName;
    private ArrayList<Integer> cities;

    private void viewCity() {
        if (Utility.isOnline(getActivity())) {
            // Created only on the online path, right before the request, because getParams reads
            // the token and language from it when Volley builds the POST body.
            prefManager = new PrefManager(getActivity());
            viewCityOnline();
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stays -1 until a row is tapped; only the click listener sets it.
     */
    private int selectedPosition = -1;

    private void viewCityOnline() {
        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_VIEW_CITY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_CITY,
                        Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject responseJSONObject = new JSONObject(response);

                    // getBoolean throws JSONException when the flag is missing, so such a response
                    // falls to the catch below and no list is shown.
                    boolean error = responseJSONObject.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        // isNull is true both for a missing key and for JSON null; either case
                        // takes the else branch and closes the host activity instead of showing an
                        // empty list.
                        if (!responseJSONObject.isNull(TAG_CITY)) {
                            JSONArray citiesJSONArray = responseJSONObject.getJSONArray(TAG_CITY);
                            int totalCities = citiesJSONArray.length();
                            citiesName = new ArrayList<>();
                            cities = new ArrayList<>();

                            for (int i = 0; i < totalCities; i++) {
                                String type = citiesJSONArray.getJSONObject(i).getString(TAG_CITY_TYPE);
                                // Only a type equal to the district string resource is shortened
                                // to its abbreviation; other types are kept as sent. For example,
                                // type "City" and name "Medan" give the label "City Medan".
                                if (type.equals(getString(R.string.rajaongkir_city_type_district))) {
                                    type = getString(R.string.rajaongkir_city_type_district_abbr);
                                }
                                String cityName = citiesJSONArray.getJSONObject(i).getString(TAG_CITY_NAME);

                                citiesName.add(type + " " + cityName);
                                cities.add(citiesJSONArray.getJSONObject(i).getInt(TAG_CITY_ID));
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                                    R.layout.limlip, citiesName);
                            viewHolder.listView.setAdapter(adapter);
                            viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    selectedPosition = i;
                                    // District fields are cleared only when a different city is
                                    // picked, since a district chosen under the old city would no
                                    // longer match; re-tapping the current city keeps the existing
                                    // district.
                                    if (Address.city != cities.get(selectedPosition)) {
                                        Address.city = cities.get(selectedPosition);
                                        Address.city_name = citiesName.get(selectedPosition);
                                        Address.district = -1;
                                        Address.district_name = "";
                                    }
                                    Activity activity = getActivity();
                                    // Going back returns to the previous screen, which reads the
                                    // updated address.
                                    activity.onBackPressed();
                                }

                            });
                        } else {
                            // With no city list there is nothing to choose, so the host is closed
                            // with RESULT_OK.
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }
                    } else {
                        String errorMsg = responseJSONObject.getString(Utility.TAG_ERROR_MESSAGE);

                        Log.e(TAG, String.format("[%s][%s] %s",
                                TAG_VIEW_CITY, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed body is only printed; no toast is shown and the list keeps its
                    // previous contents.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures are only logged; the user sees no message and the
                // list stays empty.
                Log.e(TAG, String.format("[%s][%s] %s",
                        TAG_VIEW_CITY, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it sends the request; the province id is sent as its
                // decimal string, e.g. 12 becomes "12".
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_PROVINCE, String.valueOf(Address.province));

                return params;
            }
        };

        // The tag names this request in the shared queue.
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_CITY);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onStop() {
        // Cancelling keeps Volley from delivering the response after the fragment stops, so the
        // listener never touches the views or the address afterwards.
        if (strReq != null) {
            strReq.cancel();
        }
        super.onStop();
    }

    public static class ViewHolder {
        public final TextView toolbarText;
        public final ListView listView;

        public ViewHolder(View view, Activity activity) {
            // The toolbar title is part of the host activity's layout, so it is looked up in the
            // activity; the list belongs to the fragment's own view.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            listView = view.findViewById(R.id.list);
        }
    }
}
