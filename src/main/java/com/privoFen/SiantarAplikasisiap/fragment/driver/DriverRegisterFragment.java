/*
 * Registers the signed-in user as a driver. onCreateView builds the views, then init wires the
 * type button, then the courier icons are fetched; every failure of that fetch still ends in
 * loadTypes(null), so the default vehicle types are offered instead. The shared types list is what
 * the type dialog ticks and what setTypes and getSelectedTypes read back. Tapping the check item
 * runs register, which checks the three inputs before registerOnline posts them. The item stays
 * disabled while the post is pending and is re-enabled on any failure. strReq holds the last
 * queued request so onStop can cancel it.
 */
package com.privoFen.SiantarAplikasisiap.fragment.driver;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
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

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.CourrierIcon;
import com.privoFen.SiantarAplikasisiap.model.DriverType;
import com.privoFen.SiantarAplikasisiap.widget.dialog.DriverTypeDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the signed-in user as a driver: licence plate, vehicle model and the courier types
 * to drive, picked in DriverTypeDialog from the app's courier icons (or the default vehicle
 * types). The check action sends it; success closes the screen.
 */
public class DriverRegisterFragment extends Fragment {

    private static final String TAG = DriverRegisterFragment.class.getSimpleName();

    /**
     * Each request tag serves both as the queue tag and as the log prefix; TAG_DRIVER_TYPE is also
     * the dialog's fragment tag and the name of the POST field holding the picked types.
     */
    private static final String TAG_VIEW_APP_DRIVER_ICON = "view_app_driver_icon";
    private static final String TAG_REGISTER_DRIVER = "register_driver";
    private static final String TAG_DRIVER_TYPE = "driver_type";
    private static final String TAG_DRIVER_LICENSE_PLATE = "driver_license_plate";
    private static final String TAG_DRIVER_MODEL = "driver_model";

    private ViewHolder viewHolder;
    private PrefManager prefManager;
    /**
     * Holds whichever request was queued last, either the icon fetch or the registration; onStop
     * cancels only that one.
     */
    private StringRequest strReq;

    /**
     * Every type offered, with the picks marked selected; the type dialog edits it in place.
     */
    private final ArrayList<DriverType> types = new ArrayList<>();

    /**
     * Without this call the fragment gets no onCreateOptionsMenu, so there would be no check item
     * and no way to send the form.
     */
    public DriverRegisterFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_driver_form, container, false);
        // The activity is passed because the toolbar title lives in the activity's layout, not in
        // this fragment's view.
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // init must run first: it sets prefManager, which the icon request reads for its headers.
        init();
        viewAppDriverIcon();

        return rootView;
    }

    private void init() {
        prefManager = new PrefManager(getActivity());

        // The title string takes the driver wording from preferences as its only format argument.
        viewHolder.toolbarText.setText(String.format(Locale.getDefault(), getString(R.string.driver_register_title), prefManager.getTextDriver()));

        // The form is shared with the admin's driver detail; a new driver has no name or photo
        // to show here.
        viewHolder.nameText.setVisibility(View.GONE);
        viewHolder.photoImage.setVisibility(View.GONE);
        // The types label stays hidden until setTypes finds at least one pick.
        viewHolder.typeLabelText.setVisibility(View.GONE);

        viewHolder.typeButton.setText(getString(R.string.driver_register_select_type));
        viewHolder.typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap and shown through the activity's fragment
                // manager, with this fragment passed in rather than the list.
                DriverTypeDialog dialog = new DriverTypeDialog(DriverRegisterFragment.this);
                dialog.show(getActivity().getSupportFragmentManager(), TAG_DRIVER_TYPE);
            }
        });

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.typeButton, 10);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // prefManager is only set in onCreateView, so if the menu is built earlier the plain check
        // menu is used.
        if (prefManager != null && prefManager.getLayoutColorIcon())
            inflater.inflate(R.menu.check_black, menu);
        else
            inflater.inflate(R.menu.check, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The check item is handled here, but the superclass result is still returned.
        if (item.getItemId() == R.id.check) {
            Utility.HideSoftKeyboard(getActivity());
            register(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The list the type dialog shows and ticks.
     */
    public ArrayList<DriverType> getTypes() {
        return types;
    }

    /**
     * Called when the type dialog closes: shows the picked types under the button.
     */
    public void setTypes() {
        // Example: types "Car" (ticked), "Bike" and "Van" (ticked) give names ["Car", "Van"],
        // shown joined as "Car, Van" in the driver-types string.
        ArrayList<String> names = new ArrayList<>();
        for (DriverType type : types) {
            if (type.selected)
                names.add(type.name);
        }

        // With nothing ticked the label is hidden rather than left showing an empty list.
        if (names.isEmpty()) {
            viewHolder.typeLabelText.setVisibility(View.GONE);
        } else {
            viewHolder.typeLabelText.setVisibility(View.VISIBLE);
            viewHolder.typeLabelText.setText(String.format(Locale.getDefault(),
                    getString(R.string.admin_driver_detail_driver_types), TextUtils.join(", ", names)));
        }
    }

    private void viewAppDriverIcon() {
        // Offline, the types list stays empty and no retry is scheduled. Until the screen is
        // opened again, register will always stop at the no-type toast.
        if (Utility.isOnline(getActivity()))
            viewAppDriverIconOnline();
        else
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
    }

    private void viewAppDriverIconOnline() {
        // The GET address is the icon URL with the app's view uid appended directly.
        strReq = new StringRequest(Request.Method.GET, Utility.URL_APP_COURRIER_ICON_VIEW_ALL + getString(R.string.app_view_uid), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP_DRIVER_ICON, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean(Utility.TAG_SUCCESS)) {
                        // A null data field becomes a null list, which loadTypes treats the same
                        // as a failed fetch.
                        ArrayList<CourrierIcon> icons = obj.isNull(Utility.TAG_DATA) ? null
                                : CourrierIcon.fromJsonCourrierIcon(obj.getJSONArray(Utility.TAG_DATA), getContext());
                        loadTypes(icons);
                    } else {
                        String message = obj.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP_DRIVER_ICON, Utility.TAG_LOG_ERROR, message));
                        // A server-side failure still calls loadTypes(null) so that the default
                        // vehicle types appear.
                        loadTypes(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response also falls back to the default types rather than
                    // leaving the button with nothing to pick.
                    loadTypes(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP_DRIVER_ICON, Utility.TAG_LOG_ERROR, error.getMessage()));
                // A network failure takes the same fallback as the other failure paths.
                loadTypes(null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_APP_DRIVER_ICON);
    }

    /**
     * One type per courier icon, named by the icon; a position without an icon (or without any
     * icons) falls back to the vehicle_type name with its index as the type.
     */
    private void loadTypes(ArrayList<CourrierIcon> icons) {
        // The response can arrive after the fragment has been detached; without a context,
        // getResources would throw.
        if (getContext() == null)
            return;

        String[] vehicleTypes = getResources().getStringArray(R.array.vehicle_type);
        // Clearing makes a reload replace the list instead of appending to it, and any earlier
        // ticks are lost.
        types.clear();

        // Example: 3 icons and 5 vehicle names loop i = 0..2, and an icon at i = 1 with no name
        // becomes DriverType(1, vehicleTypes[1]). With null icons all 5 names are used, each with
        // its index as its type. With 7 icons, a nameless one at i = 6 is dropped because 6 is not
        // below 5.
        int size = icons == null ? vehicleTypes.length : icons.size();
        for (int i = 0; i < size; i++) {
            // Null entries in the icon list are allowed and take the vehicle-name fallback.
            CourrierIcon icon = icons == null ? null : icons.get(i);
            if (icon != null && icon.name != null)
                types.add(new DriverType(icon.courrier_type, icon.name));
            else if (i < vehicleTypes.length)
                types.add(new DriverType(i, vehicleTypes[i]));
        }

        // Refreshes the label so it matches the rebuilt list.
        setTypes();
    }

    private void register(MenuItem menuItem) {
        String emptyText = getString(R.string.form_error_empty);
        boolean valid = true;

        // length() counts raw characters, so a plate made only of spaces passes this check.
        if (viewHolder.licensePlateText.length() == 0) {
            valid = false;
            viewHolder.licensePlateText.setError(String.format(emptyText, getString(R.string.driver_register_license_plate)));
        }
        if (viewHolder.modelText.length() == 0) {
            valid = false;
            viewHolder.modelText.setError(String.format(emptyText, getString(R.string.driver_register_model)));
        }
        // No check returns early, so all three problems are reported together on a single tap.
        if (getSelectedTypes().isEmpty()) {
            valid = false;
            Toast.makeText(getContext(), R.string.driver_register_no_type, Toast.LENGTH_SHORT).show();
        }

        if (!valid)
            return;

        // The connection and login checks run only once the inputs are valid, so each tap shows at
        // most one of these toasts.
        if (!Utility.isOnline(getActivity())) {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        } else if (!prefManager.isLoggedIn()) {
            Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
        } else {
            registerOnline(menuItem);
        }
    }

    /**
     * Builds type codes joined by a comma with no spaces: ticked types 0 and 2 give "0,2". With
     * nothing ticked the result is "", which register treats as no pick.
     */
    private String getSelectedTypes() {
        ArrayList<String> selected = new ArrayList<>();
        for (DriverType type : types) {
            if (type.selected)
                selected.add(String.valueOf(type.type));
        }
        return TextUtils.join(",", selected);
    }

    private void registerOnline(final MenuItem menuItem) {
        // Disabled while sending so one tap registers once.
        menuItem.setEnabled(false);

        // The values are captured when the tap happens, so edits made while the request is pending
        // do not change what is sent.
        final String licensePlate = viewHolder.licensePlateText.getText().toString();
        final String model = viewHolder.modelText.getText().toString();
        final String driverTypes = getSelectedTypes();

        strReq = new StringRequest(Request.Method.POST, Utility.URL_ACCOUNT_DRIVER_REGISTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_REGISTER_DRIVER, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The registration reply signals failure with an error flag, whereas the icon
                    // reply uses a success flag.
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        if (!jObj.isNull(Utility.TAG_MESSAGE))
                            Toast.makeText(getContext(), jObj.getString(Utility.TAG_MESSAGE), Toast.LENGTH_LONG).show();

                        // RESULT_OK tells the opening activity that the registration went through
                        // before this screen closes.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_REGISTER_DRIVER, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        // Re-enabling the check item lets the user correct the form and send it
                        // again.
                        menuItem.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable reply is treated as a failure, so the check item is
                    // re-enabled.
                    menuItem.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_REGISTER_DRIVER, Utility.TAG_LOG_ERROR, error.getMessage()));
                // A network failure also re-enables the check item so the user can retry.
                menuItem.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The user token, language and app uid go in the POST body next to the three
                // driver fields.
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                params.put(TAG_DRIVER_LICENSE_PLATE, licensePlate);
                params.put(TAG_DRIVER_MODEL, model);
                params.put(TAG_DRIVER_TYPE, driverTypes);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_REGISTER_DRIVER);
    }

    @Override
    public void onStop() {
        // Cancelling stops a pending response from reaching a fragment that is no longer shown.
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    /**
     * Holds the form's views, including the name and photo views that init hides.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final AppCompatEditText nameText, licensePlateText, modelText;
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
