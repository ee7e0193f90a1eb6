/*
 * Fetches the list of PPOB headers from the server and shows it as a vertical list. onCreateView
 * reads view_uid from the arguments, init creates the PrefManager, and listHeader checks
 * connectivity and login before listHeaderOnline sends the GET. init must run first because both
 * the login check and the request headers read prefManager. On success the phone value and the
 * header array from the response are passed, together with the activity and view_uid, to
 * ComponentPPOBAdapter.
 */
package com.privoFen.SiantarAplikasisiap.fragment.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.component.ComponentPPOBAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.ComponentPPOB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentPPOBFragment extends Fragment {
    private static final String TAG = ComponentPPOBFragment.class.getSimpleName();

    private static final String TAG_COMPONENT_VIEW_UID = "component_view_uid";
    /**
     * Key of the phone value in the response data; this screen takes the phone from the server
     * rather than from its arguments.
     */
    private static final String TAG_PHONE = "phone";

    // view_list_header_ppob
    private static final String TAG_VIEW_LIST_HEADER_PPOB = "view_list_header_ppob";
    /**
     * Query parameter name; the request always sends version=1.
     */
    private static final String TAG_VERSION = "version";
    private static final String TAG_HEADER = "header";

    /**
     * Current request, kept so onStop can cancel it.
     */
    private StringRequest strReq;

    private String view_uid;
    /**
     * Header entries parsed from the response and shown by the adapter.
     */
    private ArrayList<ComponentPPOB> componentPPOB;
    private ViewHolder viewHolder;
    private PrefManager prefManager;

    public static class ViewHolder {
        public final RecyclerView listHeader;

        public ViewHolder(View v) {
            listHeader = v.findViewById(R.id.list_header);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_component_ppob, container, false);
        // view holder
        viewHolder = new ViewHolder(v);
        v.setTag(viewHolder);

        Bundle bundle = getArguments();
        // Without arguments view_uid stays null and is passed to the adapter as such.
        if (bundle != null) {
            view_uid = bundle.getString(TAG_COMPONENT_VIEW_UID);
        }

        init();
        // The list is fetched on every onCreateView, so a recreated view reloads it.
        listHeader();

        return v;
    }

    @Override
    public void onStop() {
        if (strReq != null) {
            // Cancelling stops Volley from delivering the response after the fragment stops, so no
            // toast or adapter change happens then.
            strReq.cancel();
        }
        super.onStop();
    }

    private void init() {
        prefManager = new PrefManager(getContext());
    }

    private void listHeader() {
        // Offline or logged-out users get a short toast and no request is sent; the list stays
        // empty.
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                listHeaderOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void listHeaderOnline() {
        // Builds URL_LIST_HEADER_PPOB?version=1; no user input goes into the query.
        strReq = new StringRequest(Request.Method.GET, String.format("%s?%s=%s", Utility.URL_LIST_HEADER_PPOB, TAG_VERSION, "1"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_HEADER_PPOB, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getBoolean(Utility.TAG_SUCCESS)) {
                        // A successful response with null data leaves the list empty.
                        if (!jObj.isNull(Utility.TAG_DATA)) {
                            JSONObject data = jObj.getJSONObject(Utility.TAG_DATA);
                            // phone and header are both required inside data; if either is
                            // missing, a JSONException skips the adapter setup.
                            String phone = data.getString(TAG_PHONE);
                            JSONArray json_header = data.getJSONArray(TAG_HEADER);

                            componentPPOB = ComponentPPOB.fromJsonComponentPPOB(json_header);

                            ComponentPPOBAdapter adapter = new ComponentPPOBAdapter(getContext(), componentPPOB, getActivity(), view_uid, phone);
                            viewHolder.listHeader.setAdapter(adapter);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                            viewHolder.listHeader.setLayoutManager(linearLayoutManager);
                        }
                    } else {
                        // A failed response must carry a message, which is logged and shown as a
                        // long toast.
                        String errorMsg = jObj.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_HEADER_PPOB, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; the list stays empty and the user sees
                    // nothing.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged, with no message to the user.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_HEADER_PPOB, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Every request carries a JSON Accept header plus the saved bearer token and
                // language from prefManager.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());

                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_LIST_HEADER_PPOB);
    }
}
