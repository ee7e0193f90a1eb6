/*
 * Lets the user pick a district for an address whose city is already set. On view creation it
 * takes the address object from the host activity and sets the toolbar title. If the device is
 * online, it posts the address's city id, the user token and the language to the district endpoint
 * through the shared Volley queue. The reply fills two parallel arrays of names and ids that back
 * a ListView. Tapping a row stores that district in the address and goes back. A reply without a
 * district list finishes the host with RESULT_OK, and stopping the fragment cancels the request.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUserAddressDistrictFragment extends Fragment {
    private static final String TAG = "MyUserAddressDistrictFragment";

    @Nullable
    private ViewHolder viewHolder;

    private PrefManager prefManager;
    private StringRequest strReq;
    /**
     * Shared address object; its city id selects which districts are fetched, and a row tap
     * overwrites its district id and name.
     */
    private Address Address;

    private static final String TAG_VIEW_DISTRICT = "view_district";
    private static final String TAG_DISTRICT = "district";
    private static final String TAG_CITY = "city";
    private static final String TAG_DISTRICT_ID = "subdistrict_id";
    private static final String TAG_DISTRICT_NAME = "subdistrict_name";

    public MyUserAddressDistrictFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_district, container, false);
        // The holder must be assigned before init, which sets the title through it and later lets
        // the response listener fill the list.
        view.setTag(viewHolder = new ViewHolder(view, getActivity()));
        init();
        return view;
    }

    private void init() {
        // Host types are checked in this order; the first match supplies the address.
        if (getActivity() instanceof AddressUpdateActivity) {
            Address = ((AddressUpdateActivity) getActivity()).getAddress();
        } else if (getActivity() instanceof AccountSettingActivity) {
            Address = ((AccountSettingActivity) getActivity()).getAddress();
        } else if (getActivity() instanceof CustomFragmentActivity) {
            Address = ((CustomFragmentActivity) getActivity()).getAddress();
        }
/* TITLE  */
        viewHolder.toolbarText.setText(getString(R.string.my_list_form_select_district));

        /* Begin View District */
        viewDistrict();
    }

    /**
     * Sized to the reply's element count and filled at the same index, so districtsName[i] labels
     * districts[i]; a tap at position i reads both.
     */
    int[] districts;
    String[] districtsName;

    private void viewDistrict() {
        if (Utility.isOnline(getActivity())) {
            // Built just before the request because getParams needs the token and language.
            prefManager = new PrefManager(getActivity());
            viewDistrictOnline();
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * -1 until the user taps a row.
     */
    private int selectedPosition = -1;

    private void viewDistrictOnline() {
        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_VIEW_DISTRICT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_DISTRICT,
                        Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject responseJSONObject = new JSONObject(response);

                    // A missing flag throws JSONException and is handled by the catch below.
                    boolean error = responseJSONObject.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        // True for both a missing key and JSON null; the host is then finished
                        // instead of showing an empty list.
                        if (!responseJSONObject.isNull(TAG_DISTRICT)) {
                            JSONArray districtsJSONArray = responseJSONObject.getJSONArray(TAG_DISTRICT);
                            int totalDistricts = districtsJSONArray.length();
                            districtsName = new String[totalDistricts];
                            districts = new int[totalDistricts];

                            for (int i = 0; i < totalDistricts; i++) {
                                districtsName[i] = districtsJSONArray.getJSONObject(i).getString(TAG_DISTRICT_NAME);
                                // getInt throws JSONException on a missing or non-numeric id,
                                // which abandons the whole list.
                                districts[i] = districtsJSONArray.getJSONObject(i).getInt(TAG_DISTRICT_ID);
                            }

                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                                    R.layout.limlip, districtsName);
                            viewHolder.listView.setAdapter(adapter);
                            viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    selectedPosition = i;
                                    // Unlike the city screen, the district is written on every
                                    // tap, even when it equals the current one.
                                    Address.district = districts[selectedPosition];
                                    Address.district_name = districtsName[selectedPosition];
                                    Activity activity = getActivity();
                                    activity.onBackPressed();
                                }

                            });
                        } else {
                            // Nothing to choose, so the host closes with RESULT_OK.
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }
                    } else {
                        String errorMsg = responseJSONObject.getString(Utility.TAG_ERROR_MESSAGE);

                        Log.e(TAG, String.format("[%s][%s] %s",
                                TAG_VIEW_DISTRICT, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Parse failures are only printed; the list is not updated and no toast
                    // appears.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Request failures are only logged; the user gets no message.
                Log.e(TAG, String.format("[%s][%s] %s",
                        TAG_VIEW_DISTRICT, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Read by Volley at send time, so the city id is the one held by the address when
                // the request goes out, e.g. city 5 is sent as "5".
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_CITY, String.valueOf(Address.city));

                return params;
            }
        };

        // The tag names the request in the shared queue.
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_DISTRICT);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onStop() {
        // Cancelling on stop keeps Volley from delivering the response after the fragment stops,
        // so neither the list nor the address is touched afterwards.
        if (strReq != null) {
            strReq.cancel();
        }
        super.onStop();
    }

    public static class ViewHolder {
        public final TextView toolbarText;
        public final ListView listView;

        public ViewHolder(View view, Activity activity) {
            // The title view lives in the host activity's layout, while the list comes from this
            // fragment's view.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            listView = view.findViewById(R.id.list);
        }
    }
}
