/*
 * Shows a list of provinces fetched from the server and records the one the user taps in the
 * Address held by the host activity. onCreateView builds the ViewHolder, then init takes the
 * Address from the host, sets the toolbar title and, when online, posts a request carrying the
 * user token and language. The response fills two parallel arrays of names and ids and binds the
 * names to the list. A tap writes the chosen province into the Address, clears city and district
 * when the province changes, and goes back. The pending request is cancelled in onStop.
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

public class MyUserAddressProvinceFragment extends Fragment {
    private static final String TAG = MyUserAddressProvinceFragment.class.getSimpleName();
    private static final String TAG_VIEW_PROVINCE = "view_province";
    private static final String TAG_PROVINCE = "province";
    private static final String TAG_PROVINCE_ID = "province_id";
    /**
     * Same key as TAG_PROVINCE: "province" names both the response array and each entry's name
     * field.
     */
    private static final String TAG_PROVINCE_NAME = "province";

    /**
     * Stays -1 until a row is tapped, and is set only in the click handler.
     */
    private int selectedPosition = -1;
    private ViewHolder viewHolder;
    private PrefManager prefManager;

    /**
     * Parallel arrays built together from the response, so index i in both refers to the same JSON
     * entry; the list shows names and ids are looked up by the same position.
     */
    int[] provinces;
    String[] provincesName;

    /**
     * Set in init from whichever of the three host activity types matches; stays null if the host
     * is none of them.
     */
    private Address Address;

    private StringRequest strReq;

    /**
     * The options menu is enabled, but onCreateOptionsMenu adds nothing to it.
     */
    public MyUserAddressProvinceFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_province, container, false);

        // The activity is passed because the toolbar title view belongs to the activity's layout,
        // not the fragment's.
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        init();

        return rootView;
    }

    private void init() {
        // The checks run in order, so the first matching host type supplies the Address.
        if (getActivity() instanceof AddressUpdateActivity) {
            Address = ((AddressUpdateActivity) getActivity()).getAddress();
        }else if (getActivity() instanceof AccountSettingActivity) {
            Address = ((AccountSettingActivity) getActivity()).getAddress();
        }else if (getActivity() instanceof CustomFragmentActivity) {
            Address = ((CustomFragmentActivity) getActivity()).getAddress();
        }

        viewHolder.toolbarText.setText(getString(R.string.my_list_form_select_province));

        viewProvince();
    }

    private void viewProvince() {
        if (Utility.isOnline(getActivity())) {
            // prefManager is created here, before the request is built, because getParams reads it
            // when the request is sent.
            prefManager = new PrefManager(getActivity());

            viewProvinceOnline();
        }
        else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewProvinceOnline() {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_VIEW_PROVINCE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG,String.format("[%s][%s] %s", TAG_VIEW_PROVINCE,Utility.TAG_LOG_RESPONSE,response));

                        try {
                            JSONObject result = new JSONObject(response);

                            // A missing error key throws JSONException, which the catch below only
                            // prints, leaving the list empty.
                            boolean error = result.getBoolean(Utility.TAG_ERROR);

                            if (!error) {
                                // isNull is true both when the key is absent and when it holds
                                // JSON null.
                                if(!result.isNull(TAG_PROVINCE)){
                                    JSONArray array = result.getJSONArray(TAG_PROVINCE);

                                    int count = array.length();
                                    // For a response with two entries, both arrays get length 2
                                    // and are filled in the same loop pass.
                                    provincesName = new String[count];
                                    provinces = new int[count];
                                    for (int i = 0; i < count; i++) {
                                        provincesName[i] = array.getJSONObject(i).getString(TAG_PROVINCE_NAME);
                                        provinces[i] = array.getJSONObject(i).getInt(TAG_PROVINCE_ID);
                                    }

                                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.limlip, provincesName);
                                    viewHolder.listView.setAdapter(adapter);
                                    viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Example: with provinces {11, 12}, tapping row 1
                                            // selects id 12; if the Address already holds 12,
                                            // nothing is changed and the city and district are
                                            // kept.
                                            selectedPosition = position;

                                            // A new province invalidates the previously chosen city and district
                                            if(Address.province != provinces[selectedPosition]){
                                                Address.province = provinces[selectedPosition];
                                                Address.province_name = provincesName[selectedPosition];

                                                // -1 and an empty name mark city and district as not
                                                // yet chosen.
                                                Address.city = -1;
                                                Address.city_name = "";

                                                Address.district = -1;
                                                Address.district_name = "";
                                            }

                                            // Leaves the screen after every tap, whether or not
                                            // the province changed.
                                            getActivity().onBackPressed();
                                        }
                                    });
                                }
                                else if(getActivity() != null){
                                    // With no province list in the response, the host activity is
                                    // closed with RESULT_OK instead of showing an empty list.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }
                            else {
                                // When error is true, the server's message is logged and shown as
                                // a toast and the list is left untouched.
                                String errorMsg = result.getString(Utility.TAG_ERROR_MESSAGE);

                                Log.e(TAG,String.format("[%s][%s] %s", TAG_VIEW_PROVINCE,Utility.TAG_LOG_ERROR,errorMsg));
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the user sees no message.
                Log.e(TAG,String.format("[%s][%s] %s", TAG_VIEW_PROVINCE,Utility.TAG_LOG_ERROR,error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Token and language are sent as POST form fields.
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());

                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_PROVINCE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    }

    @Override
    public void onStop() {
        // strReq is null when the device was offline in viewProvince, since the request is only
        // built when online; cancelling stops Volley from delivering a response after the fragment
        // stops.
        if(strReq != null){
            strReq.cancel();
        }
        super.onStop();
    }

    public static class ViewHolder {
        public final TextView toolbarText;
        public final ListView listView;

        public ViewHolder(View view, Activity activity){

            // Looked up in the activity's view tree, while the list is found in this fragment's
            // inflated view.
            toolbarText = (TextView) activity.findViewById(R.id.toolbar_title);
            listView = (ListView) view.findViewById(R.id.list);
        }
    }
}
