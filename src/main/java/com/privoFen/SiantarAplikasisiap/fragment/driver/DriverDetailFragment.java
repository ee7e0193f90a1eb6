/*
 * Shows a driver's details from the server through two chained Volley requests. The first fetches
 * the app's courier icon list, and only when it succeeds with data does the second, a POST
 * carrying the selected view_uid, fetch the driver. The driver's name, plate, model, type names
 * and photo are then written into the form. Type names are resolved against the icon list, so the
 * icons must be loaded before loadDriver runs. strReq holds whichever request started last, and
 * onStop and onStart cancel and restart the chain; the check menu item closes the host activity
 * with RESULT_OK.
 */
package com.privoFen.SiantarAplikasisiap.fragment.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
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
import com.privoFen.SiantarAplikasisiap.model.CourrierIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverDetailFragment extends Fragment {

    private static final String TAG = DriverDetailFragment.class.getSimpleName();

    /**
     * Form keys sent in the body of the driver-detail POST; see getParams.
     */
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_DRIVER = "driver";

    /**
     * Labels used both in log lines and as the queue tag each request is added under.
     */
    private static final String TAG_VIEW_APP_DRIVER_ICON = "view_app_driver_icon";
    private static final String TAG_VIEW_DRIVER = "view_driver";

    private View rootView;
    private ViewHolder viewHolder;

    private PrefManager prefManager;
    /**
     * The icon request at first, replaced by the driver request once the icons arrive.
     */
    private StringRequest strReq;

    /**
     * Null until the driver response has been parsed; onStart reads null as a sign that the chain
     * did not finish.
     */
    private Account driver;

    private ArrayList<CourrierIcon> courrierIcons;

    /**
     * Read from the host activity's intent in init and posted as the view_uid parameter.
     */
    private String view_uid;

    /**
     * Reset to true in onCreate, so a view recreated within the same instance does not start the
     * icon request again from onCreateView.
     */
    private boolean isFirst = true;

    public DriverDetailFragment() {
        // Without this the framework would not call onCreateOptionsMenu and the check item would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isFirst = true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_driver_form, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        init();

        // init must run before this, because the request chain reads prefManager for headers and
        // view_uid for the POST body.
        if (isFirst) {
            isFirst = false;

            viewAppDriverIcon();
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.check, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The activity closes with RESULT_OK whether or not the driver data has loaded; nothing on
        // the form is sent or stored here.
        if (id == R.id.check) {
            Utility.HideSoftKeyboard(getActivity());

            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        view_uid = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID);

        prefManager = new PrefManager(getActivity());

        // The title is set on the activity's toolbar, which is found through the activity rather
        // than through this fragment's view.
        viewHolder.toolbarText.setText(getString(R.string.driver_detail_fragment_title));
    }

    private void viewAppDriverIcon() {
        // When offline only a toast is shown and strReq stays null, so onStart will not retry
        // later; the chain restarts only from a cancelled request.
        if (Utility.isOnline(getActivity()))
            viewAppDriverIconOnline();
        else
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
    }

    private void viewAppDriverIconOnline() {
        // The app's own view uid string resource is appended directly to the URL, with no
        // separator or encoding added here.
        strReq = new StringRequest(Request.Method.GET, Utility.URL_APP_COURRIER_ICON_VIEW_ALL + getString(R.string.app_view_uid), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP_DRIVER_ICON, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject obj = new JSONObject(response);

                    if (obj.getBoolean(Utility.TAG_SUCCESS)) {
                        if (!obj.isNull(Utility.TAG_DATA)) {
                            JSONArray jsonArray = obj.getJSONArray(Utility.TAG_DATA);
                            // Icons must be stored before viewDriver runs, because loadDriver
                            // later iterates over this list.
                            courrierIcons = CourrierIcon.fromJsonCourrierIcon(jsonArray, getContext());

                            viewDriver();
                        } else {
                            // A successful response with null data closes the activity with
                            // RESULT_OK, so the driver request is never made.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    } else {
                        String message = obj.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP_DRIVER_ICON, Utility.TAG_LOG_ERROR, message));

                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a missing success or message key, is only printed: the
                    // user sees no message and the driver request is not made.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the raw error body is logged, decoded with the platform's default charset;
                // no toast is shown, and an error without a response, such as a timeout, logs
                // nothing.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String jsonError = new String(networkResponse.data);
                    Log.i(TAG, jsonError);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley builds these headers when it performs the request, so the bearer token
                // and language reflect the preferences at send time.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_APP_DRIVER_ICON);
    }

    private void viewDriver() {
        if (Utility.isOnline(getActivity())) {
            // The login check comes after the connectivity check, so a user who is offline sees
            // the connection message even when logged out.
            if (prefManager.isLoggedIn())
                viewDriverOnline();
            else
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(getContext(), R.string.no_connection_text, Toast.LENGTH_SHORT).show();
    }

    private void viewDriverOnline() {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_VIEW_DRIVER_DETAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_DRIVER, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean(Utility.TAG_SUCCESS)) {
                        // Success with null data leaves the form unfilled and shows no message.
                        if (!obj.isNull(Utility.TAG_DATA)) {
                            JSONObject dataObj = obj.getJSONObject(Utility.TAG_DATA);
                            driver = new Account(dataObj, Account.FROM_DRIVER_DETAIL);

                            loadDriver();
                        }
                    } else {
                        String message = obj.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_DRIVER, Utility.TAG_LOG_ERROR, message));

                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String jsonError = new String(networkResponse.data);
                    Log.i(TAG, jsonError);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as form fields, and driver is always the string 1.
                params.put(TAG_VIEW_UID, view_uid);
                params.put(TAG_DRIVER, String.valueOf(1));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_DRIVER);
    }

    private void loadDriver() {
        viewHolder.nameText.setText(driver.name);
        viewHolder.licensePlateText.setText(driver.driver_license_plate);
        viewHolder.modelText.setText(driver.driver_model);

        // With no type entries the label is hidden; with entries but no match it stays visible and
        // keeps the layout's own text.
        if (driver.driverTypesStr != null && driver.driverTypesStr.length > 0) {
            viewHolder.typeLabelText.setVisibility(View.VISIBLE);

            StringBuilder driverType = new StringBuilder();

            int size = driver.driverTypesStr.length;

            String[] resources = getContext().getResources().getStringArray(R.array.vehicle_type);

            // match the driver's types to courier icon names, falling back to the vehicle_type array
            int couriersSize = courrierIcons.size();
            // Each entry in driverTypesStr must be a numeric string, since Integer.parseInt throws
            // on anything else. Output follows icon order, not the driver's order. Example: icons
            // [A type 1, null, B type 3] with types ["3","1"] give ", A" at i 0, resources[1] at
            // the null slot i 1, then ", B" at i 2. substring(2) then strips the leading
            // separator, leaving "A, resources[1], B".
            for (int i = 0; i < couriersSize; i++) {
                for (int j = 0; j < size; j++) {
                    if (courrierIcons.get(i) != null && courrierIcons.get(i).courrier_type == Integer.parseInt(driver.driverTypesStr[j])) {
                        driverType.append(", ");
                        driverType.append(courrierIcons.get(i).name);
                    } else if (courrierIcons.get(i) == null && i == Integer.parseInt(driver.driverTypesStr[j]) && i < resources.length) {
                        driverType.append(", ");
                        driverType.append(resources[i]);
                    }
                }
            }

            if (driverType.length() > 0)
                viewHolder.typeLabelText.setText(String.format(Locale.getDefault(), getContext().getString(R.string.admin_driver_detail_driver_types), driverType.substring(2)));
        } else
            viewHolder.typeLabelText.setVisibility(View.GONE);

        // The photo value is appended to the user photo base URL; with no photo the image view
        // keeps whatever the layout shows.
        if (driver.photo != null) {
            String url = Utility.URL_USER_PHOTO + driver.photo;
            Glide.with(getContext()).load(url).apply(Utility.defaultRequestOptions()).into(viewHolder.photoImage);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts from the icon request only when the driver never arrived and the last request
        // was cancelled, as onStop does; a request that failed without being cancelled is not
        // retried.
        if (driver == null && strReq != null && strReq.isCanceled())
            viewAppDriverIcon();
    }

    @Override
    public void onStop() {
        // Cancels only the most recent request, because strReq is overwritten when the driver
        // request starts. Cancelling stops the chain; onStart runs it again from the icons if the
        // cancelled request had not answered.
        if (strReq != null)
            strReq.cancel();

        super.onStop();
    }

    /**
     * Looks up the form views once per inflated view; toolbarText comes from the activity, so the
     * activity layout must contain toolbar_title.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final AppCompatEditText nameText;
        public final AppCompatEditText licensePlateText;
        public final AppCompatEditText modelText;
        public final TextView typeLabelText;
        public final ImageView photoImage;
        public final Button typeButton;

        public ViewHolder(View view, Activity activity) {
            toolbarText = activity.findViewById(R.id.toolbar_title);
            nameText = view.findViewById(R.id.account_name);
            licensePlateText = view.findViewById(R.id.driver_license_plate);
            modelText = view.findViewById(R.id.driver_model);
            typeLabelText = view.findViewById(R.id.type_label);
            photoImage = view.findViewById(R.id.account_photo);
            typeButton = view.findViewById(R.id.type_button);
        }
    }
}
