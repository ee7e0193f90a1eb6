/*
 * Shows a partner's name and photo. It reads the viewed id from the host intent and posts it, with
 * partner set to 1, to the partner-detail endpoint, sending a bearer token and the language as
 * headers. On success it builds an Account from the data object and loads the name and the photo
 * through Glide. The check menu item closes the host with RESULT_OK. As in the track screen,
 * onStop cancels the pending request and onStart resends it while partner is still null. isFirst
 * is true after onCreate and onDestroy and is set false before the first load.
 */
package com.privoFen.SiantarAplikasisiap.fragment.partner;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerDetailFragment extends Fragment{
    private static final String TAG = PartnerDetailFragment.class.getSimpleName();
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_PARTNER = "partner";
    private static final String TAG_VIEW_PARTNER_DETAIL = "view_partner_detail";

    private ViewHolder viewHolder;

    private PrefManager prefManager;
    private Account partner;
    private View rootView;
    private StringRequest strReq;
    private String view_uid;
    private boolean isFirst = true;

    public PartnerDetailFragment() {
        // Set in the constructor so the framework calls onCreateOptionsMenu and
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new lifecycle of this instance starts with a pending first load.
        isFirst = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_partner_form, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // init sets view_uid and prefManager, which the request's getParams and getHeaders read
        // later, so it must come before viewPartner.
        init();
        if (isFirst) {
            isFirst = false;
            viewPartner();
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.check, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the check item acts. Every item, this one included after finish() has been called,
        // is then passed to the superclass.
        if (item.getItemId() == R.id.check) {
            Utility.HideSoftKeyboard(getActivity());
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        // Read again on every view creation, so the value sent is whatever the intent holds at
        // that moment.
        view_uid = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID);
        prefManager = new PrefManager(getActivity());
        viewHolder.toolbarText.setText(getString(R.string.partner_detail_fragment_title));
    }

    private void viewPartner() {
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                viewPartnerOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewPartnerOnline() {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_VIEW_PARTNER_DETAIL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s",
                                TAG_VIEW_PARTNER_DETAIL, Utility.TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Unlike the track endpoint, this one uses success and message keys
                            // instead of error and error_message.
                            if (jObj.getBoolean(Utility.TAG_SUCCESS)) {
                                if (!jObj.isNull(Utility.TAG_DATA)) {
                                    JSONObject jData = jObj.getJSONObject(Utility.TAG_DATA);
                                    partner = new Account(jData, Account.FROM_PARTNER_DETAIL);
                                    loadPartner();
                                }
                            } else {
                                String errorMsg = jObj.getString(Utility.TAG_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s",
                                        TAG_VIEW_PARTNER_DETAIL, Utility.TAG_LOG_ERROR, errorMsg));
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the raw error body is logged, and only when the server sent one; the user
                // gets no message.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String jsonError = new String(networkResponse.data);
                    Log.i(TAG, jsonError);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(TAG_VIEW_UID, view_uid);
                // The partner field is always the string 1.
                params.put(TAG_PARTNER, String.valueOf(1));

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_PARTNER_DETAIL);
    }

    private void loadPartner() {
        viewHolder.nameText.setText(partner.name);

        // With a null photo, the ImageView keeps whatever the layout gives it. Otherwise the file
        // name is appended directly to URL_USER_PHOTO with no separator added.
        if (partner.photo != null) {
            String path = Utility.URL_USER_PHOTO + partner.photo;
            Glide.with(getContext()).load(path)
                    .apply(Utility.defaultRequestOptions())
                    .into(viewHolder.photoImage);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A request cancelled in onStop before its answer is issued again.
        if (partner == null && strReq != null && strReq.isCanceled()) {
            viewPartner();
        }
    }

    @Override
    public void onStop() {
        if (strReq != null) {
            strReq.cancel();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the next creation of this instance load again.
        isFirst = true;
    }

    /**
     * toolbarText comes from the activity, while the photo and name views come from the fragment's
     * own layout.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final ImageView photoImage;
        public final AppCompatEditText nameText;

        public ViewHolder(View rootView, Activity activity) {
            toolbarText = (TextView) activity.findViewById(R.id.toolbar_title);
            photoImage = (ImageView) rootView.findViewById(R.id.account_photo);
            nameText = (AppCompatEditText) rootView.findViewById(R.id.account_name);
        }
    }
}
