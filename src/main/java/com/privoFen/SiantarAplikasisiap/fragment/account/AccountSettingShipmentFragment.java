/*
 * Shows the account's shipping-address form, fills it from the server, and saves it back. The
 * address is fetched only on the first onCreateView of an instance: viewUserAddressOnline stores
 * the result in the Address field, loadAddress copies it into the views and then starts
 * viewAppDriverOnline, whose flags decide in loadDriver which driver and partner buttons appear.
 * Province, city and district are picked in other fragments that replace R.id.container, and
 * onResume redraws those fields and the buttons from the cached state. The check menu item
 * validates and posts the form. Logout-all, driver cancel and partner cancel each post their own
 * request, and every request is stored in the shared strReq field that onStop cancels.
 */
package com.privoFen.SiantarAplikasisiap.fragment.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomFragmentActivity;
import com.privoFen.SiantarAplikasisiap.act.account.AccountSettingActivity;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.act.driver.DriverRegisterActivity;
import com.privoFen.SiantarAplikasisiap.fragment.myuser.MyUserAddressCityFragment;
import com.privoFen.SiantarAplikasisiap.fragment.myuser.MyUserAddressDistrictFragment;
import com.privoFen.SiantarAplikasisiap.fragment.myuser.MyUserAddressProvinceFragment;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.model.Address;
import com.privoFen.SiantarAplikasisiap.service.LocationService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.privoFen.SiantarAplikasisiap.helper.Utility.HideSoftKeyboard;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.REQUEST_LOGIN;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_APPUID;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_ERROR;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_ERROR_MESSAGE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_FIREBASE_TOPIC;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_HL;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_LOG_ERROR;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_LOG_RESPONSE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_TOKEN;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.URL_ACCOUNT_DRIVER_CANCEL;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.URL_ACCOUNT_PARTNER_CANCEL;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.URL_ACCOUNT_SETTING_SHIPMENT_UPDATE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.URL_ACCOUNT_SETTING_SHIPMENT_VIEW;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.URL_APP_VIEW_DRIVER;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.URL_LOGOUT_ALL;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.changeTextColor;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.getDefaultOnShowListener;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.isMyServiceRunning;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.isOnline;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.savePartnerOnline;
import static com.privoFen.SiantarAplikasisiap.model.Address.FROM_ACCOUNT_SETTING_SHIPMENT;

/**
 * The Volley callbacks below touch views and call getActivity() directly. They rely on the
 * fragment still being attached when a response arrives, which is why onStop cancels the request
 * held in strReq.
 */
public class AccountSettingShipmentFragment extends Fragment {

    /**
     * Log tag for every Log.d and Log.e call in this class.
     */
    private static final String TAG = "AccountSettingShipmentFragment";

    /**
     * Keys used both for JSON responses and for POST form fields. TAG_APP and TAG_USER_ADDRESS
     * name response objects, the flag and status keys name ints inside the "app" object, and the
     * remaining keys are request parameters or response fields.
     */
    private final static String TAG_APP = "app";
    private final static String TAG_ADDRESS = "address";
    private final static String TAG_NAME = "full_name";
    private final static String TAG_PHONE_NUMBER = "phone_number";
    private final static String TAG_PROVINCE = "province";
    private final static String TAG_CITY = "city";
    private final static String TAG_DISTRICT = "district";
    private final static String TAG_LANGUAGE = "language";
    private final static String TAG_SUBSCRIBE = "subscribe";
    private final static String TAG_DRIVER_FLAG = "driver_flag";
    private final static String TAG_DRIVER_STATUS = "driver_status";
    private final static String TAG_PARTNER_FLAG = "partner_flag";
    private final static String TAG_PARTNER_ALL_FLAG = "partner_all_flag";
    private final static String TAG_PARTNER_STATUS = "partner_status";
    private final static String TAG_FIREBASE_TOKEN = "firebase_token";
    private final static String TAG_MESSAGE = "message";
    private final static String TAG_VERSION = "version";
    private final static String TAG_USER_ADDRESS = "user_address";
    /**
     * Request-queue tags, one per endpoint. Each is also printed as the first bracketed value in
     * that endpoint's log lines, so the traffic of different requests can be told apart in the
     * log.
     */
    private final static String TAG_VIEW_MY_USER_ADDRESS = "view_my_user_address";
    private final static String TAG_UPDATE_MY_USER_ADDRESS = "update_my_user_address";
    private final static String TAG_VIEW_APP_DRIVER = "view_app_driver";
    private final static String TAG_LOGOUT_ALL = "logout_all";
    private final static String TAG_VIEW_UID = "view_uid";
    private final static String TAG_CANCEL_ACCOUNT_DRIVER = "cancel_account_driver";
    private final static String TAG_CANCEL_ACCOUNT_PARTNER = "cancel_account_partner";

    /**
     * Created in init during onCreateView. It supplies the user token, the language, the login
     * state and the layout flags read by almost every method, so nothing that reads it may run
     * before the first onCreateView.
     */
    private PrefManager prefManager;
    private ViewHolder viewHolder;
    /**
     * Stays null until the first successful view response. While it is null the three picker
     * openers return early, onResume skips its redraw, and validation fails on province, city and
     * district. onResume reads province, city and district from this same object, so values placed
     * on it while another fragment is shown appear when this one returns.
     */
    private Address Address;
    /**
     * These five ints are filled by viewAppDriverOnline and read only by loadDriver. They start at
     * 0, and with driver_flag and partner_flag at 0 loadDriver leaves all four driver and partner
     * buttons hidden.
     */
    private int app_partner_all;
    private int app_driver_flag;
    private int app_driver_status;
    private int app_partner_flag;
    private int app_partner_status;
    /**
     * Holds whichever request was built last. Every online method overwrites it, so onStop can
     * cancel only the most recent one. For example, after loadAddress chains viewAppDriverOnline,
     * it holds the driver request and no longer the address request.
     */
    private StringRequest strReq;
    /**
     * Remains null until the asynchronous instance-id lookup in init succeeds. logoutAllOnline
     * leaves the parameter out while it is still null.
     */
    private String firebaseToken;
    /**
     * Starts true, and the first onCreateView sets it to false so the address is fetched once per
     * instance. When the view is rebuilt after coming back from a picker on the back stack, no
     * second fetch happens, so the Address edited there is not overwritten by server data.
     */
    public Boolean isFirst=true;

    /**
     * Enables the options menu. Without this call onCreateOptionsMenu is never invoked and the
     * check item that saves the form does not appear.
     */
    public AccountSettingShipmentFragment() {
        setHasOptionsMenu(true);
    }

    /**
     * Takes no arguments. All data is loaded from the server once the view is created.
     */
    public static AccountSettingShipmentFragment newInstance() {
        return new AccountSettingShipmentFragment();
    }

    /**
     * The ViewHolder must exist before init runs, because init attaches listeners through it. It
     * is also stored as the root view's tag. The address request is started only while isFirst is
     * true, and the view is returned before any response can arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_account_setting_shipment_form, container, false);
        rootView.setTag(viewHolder = new ViewHolder(rootView, getActivity()));
        // init runs on every onCreateView, not only the first, because each new view needs its
        // listeners, colours and spinner adapter set again.
        init();
        if(isFirst){
            isFirst=false;
            viewUserAddress();
        }
        return rootView;
    }

    /**
     * Depends on prefManager, which init sets during onCreateView. The black-icon menu is used
     * when getLayoutColorIcon() is true, and the default menu otherwise. onOptionsItemSelected
     * expects an item with id check in whichever menu is inflated.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        //Inflate the menu; this adds items to the action bar if it is present.
        if(prefManager.getLayoutColorIcon()){
            inflater.inflate(R.menu.check_black, menu);
        }else if(prefManager.getLayoutColorIcon()){
            inflater.inflate(R.menu.check_black, menu);
        }else{
            inflater.inflate(R.menu.check, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the check item is handled. Every item, including check, still goes on to super, so
        // the value returned is always super's.
        switch (item.getItemId()) {
            case R.id.check:
                // saveUserAddress disables this item itself, so a second tap cannot post the form
                // again while a save is pending.
                saveUserAddress(item);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Wires the views for a freshly inflated layout. It creates prefManager, connects the pickers
     * and the error-clearing watchers, sets up the logout-all dialog, subscribes to the messaging
     * topic, fetches the instance token, and shows the language spinner only for dual-language
     * setups.
     */
    private void init() {
        prefManager = new PrefManager(getActivity());
        // Each picker opener returns at once while Address is still null, so these buttons do
        // nothing until the first address response has been loaded.
        viewHolder.provinceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProvince();
            }
        });

        viewHolder.cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCity();
            }
        });

        viewHolder.districtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDistrict();
            }
        });

        // Formats the apply label with the driver wording from preferences. loadDriver decides
        // later whether this button is visible at all.
        viewHolder.driverButton.setText(String.format(Locale.getDefault(), getString(R.string.account_driver_apply), prefManager.getTextDriver()));

        // Each of the six watchers does its work only in afterTextChanged, where it turns off the
        // error that validateUserAddress set on the matching layout, so the message disappears as
        // soon as the field changes.
        viewHolder.nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                viewHolder.nameLayout.setErrorEnabled(false);
            }
        });

        viewHolder.addressText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                viewHolder.addressLayout.setErrorEnabled(false);
            }
        });

        viewHolder.phoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                viewHolder.phoneLayout.setErrorEnabled(false);
            }
        });

        // This watcher, like the city and district ones, also fires when loadAddressLocation sets
        // the text in code. A value chosen in the province picker therefore clears an earlier
        // province error once the fragment resumes.
        viewHolder.provinceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                viewHolder.provinceLayout.setErrorEnabled(false);
            }
        });

        viewHolder.cityText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                viewHolder.cityLayout.setErrorEnabled(false);
            }
        });

        viewHolder.districtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                viewHolder.districtLayout.setErrorEnabled(false);
            }
        });

        // Asks for confirmation first. The positive button checks isOnline and shows the
        // no-connection toast instead of sending. The negative button has a null listener, so it
        // only dismisses the dialog.
        viewHolder.logoutAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(getContext().getString(R.string.account_setting_shipment_logout_all_confirmation_title))
                        .setMessage(getContext().getString(R.string.account_setting_shipment_logout_all_confirmation_message))
                        .setPositiveButton(getContext().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (isOnline(getActivity())) {
                                            logoutAllOnline();
                                        } else {
                                            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                        )
                        .setNegativeButton(getContext().getString(R.string.cancel), null).create();
                // The shared show listener is attached before show() so that it runs when the
                // dialog first appears.
                dialog.setOnShowListener(getDefaultOnShowListener(getContext(), dialog));
                dialog.show();
            }
        });

        // Applies the shared text colour to the static buttons here. The driver and partner
        // buttons are coloured in loadDriver when they are made visible.
        changeTextColor(getContext(), viewHolder.provinceButton);
        changeTextColor(getContext(), viewHolder.cityButton);
        changeTextColor(getContext(), viewHolder.districtButton);
        changeTextColor(getContext(), viewHolder.logoutAllButton);

        // The topic subscription is requested again on every init. The token lookup is
        // asynchronous, and its listener is registered against the activity, so Play Services
        // drops it when that activity stops.
        FirebaseMessaging.getInstance().subscribeToTopic(TAG_FIREBASE_TOPIC);
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                // Only logoutAllOnline reads this token.
                firebaseToken = instanceIdResult.getToken();
            }
        });

        // The language row is shown only in dual-language mode. loadAddress maps "en" to position
        // 1 and anything else to 0, and saveUserAddress maps position 1 back to "en" and any other
        // position to "in".
        if(prefManager.isHLDual()) {
            viewHolder.languageLayout.setVisibility(View.VISIBLE);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                    R.array.account_language, R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            viewHolder.languageSpinner.setAdapter(adapter);
        } else {
            // In single-language mode the spinner has no adapter, so getSelectedItemPosition
            // returns -1 and saveUserAddress computes "in". That value is not sent, because
            // saveUserAddressOnline adds the language parameter only in dual mode.
            viewHolder.languageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Disables the logout-all button for the length of the request. On success it moves on to
     * logoutUser. A server error flag or a network error turns the button back on and is only
     * logged, with no toast shown.
     */
    private void logoutAllOnline() {

        viewHolder.logoutAllButton.setEnabled(false);

        // Volley calls getParams only when it sends the request. The token, the language and
        // firebaseToken are therefore read at send time, not when this object is built.
        strReq = new StringRequest(Request.Method.POST, URL_LOGOUT_ALL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_LOGOUT_ALL, TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            boolean error = responseObject.getBoolean(TAG_ERROR);

                            // Check for error node in json
                            if (!error) {
                                // The server accepted the request, so the local session is ended
                                // as well and the login screen is opened.
                                logoutUser();
                            } else {
                                // Error. Get the error message
                                String errorMsg = responseObject.getString(TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_LOGOUT_ALL, TAG_LOG_ERROR, errorMsg));
                                viewHolder.logoutAllButton.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_LOGOUT_ALL, TAG_LOG_ERROR, error.getMessage()));
                viewHolder.logoutAllButton.setEnabled(true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                // If the instance-token lookup has not yet succeeded, the request is sent without
                // the firebase_token field.
                if (firebaseToken != null) {
                    params.put(TAG_FIREBASE_TOKEN, firebaseToken);
                }
                // Identifies the calling app to the server with the app_view_uid string resource.
                // The other requests in this class send the same value.
                params.put(TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_LOGOUT_ALL);
    }

    /**
     * Calls prefManager.setLogout(), stops LocationService if isMyServiceRunning reports it, and
     * then opens LoginActivity for a result. onActivityResult handles what follows once the login
     * screen returns.
     */
    private void logoutUser() {
        prefManager.setLogout();
        // stopService is called only when the service is reported as running.
        if (isMyServiceRunning(getContext(), LocationService.class)) {
            Intent intent = new Intent(getContext(), LocationService.class);
            getContext().stopService(intent);
        }

        startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_LOGIN);
    }

    /**
     * Redraws from cached state without any network call. On the first resume Address is still
     * null, so nothing happens. On later resumes, such as coming back from a picker or from
     * DriverRegisterActivity, the location fields and the buttons are rebuilt from the current
     * Address and the stored flags.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Address != null){
            loadAddressLocation();
            loadDriver();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code for REQUEST_LOGIN, including a cancelled login, restarts AppViewActivity
        // and closes the host. The null check covers a fragment that is no longer attached when
        // the result is delivered.
        if ((requestCode == REQUEST_LOGIN) && getActivity() != null) {
            startActivity(new Intent(getContext(), AppViewActivity.class));
            getActivity().finish();
        }
    }

    /**
     * A value of -1 marks an unset level. For example, with province 5 and city -1, provinceText
     * shows province_name and cityText is cleared to empty. Setting the text also fires the
     * watchers, which clear any errors on these fields.
     */
    private void loadAddressLocation() {

        if (Address.province != -1) {
            viewHolder.provinceText.setText(Address.province_name);
        }
        else {
            viewHolder.provinceText.setText(null);
        }
        if (Address.city != -1) {
            viewHolder.cityText.setText(Address.city_name);
        }
        else {
            viewHolder.cityText.setText(null);
        }
        if (Address.district != -1) {
            viewHolder.districtText.setText(Address.district_name);
        }
        else {
            viewHolder.districtText.setText(null);
        }
    }

    /**
     * Hides the keyboard and replaces the shared container with the province picker. The
     * transaction is added to the back stack, so Back returns to this fragment with a rebuilt
     * view, and onResume then redraws the location fields.
     */
    private void openProvince() {
        if (Address == null) return;
        HideSoftKeyboard(getActivity());
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = new MyUserAddressProvinceFragment();
        // setCustomAnimations takes its arguments in this order: enter, exit, pop-enter, pop-exit.
        // The two back variants therefore play when the picker is popped off the back stack.
        ft.setCustomAnimations(R.anim.nimation_enter, R.anim.nimation_leave,
                R.anim.nimation_leave_back, R.anim.nimation_enter_back);
        ft.replace(R.id.container, prev);
        // The back-stack entry is named after the picker class, which lets the entry be found or
        // popped by that name.
        ft.addToBackStack(prev.getClass().getName());
        ft.commit();
    }

    /**
     * Follows the same guard and transaction as openProvince, using the city picker instead.
     */
    private void openCity() {
        if (Address == null) return;
        HideSoftKeyboard(getActivity());
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = new MyUserAddressCityFragment();
        ft.setCustomAnimations(R.anim.nimation_enter, R.anim.nimation_leave,
                R.anim.nimation_leave_back, R.anim.nimation_enter_back);
        ft.replace(R.id.container, prev);
        ft.addToBackStack(prev.getClass().getName());
        ft.commit();
    }

    /**
     * Follows the same guard and transaction as openProvince, using the district picker instead.
     */
    private void openDistrict() {
        if (Address == null) return;
        HideSoftKeyboard(getActivity());
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = new MyUserAddressDistrictFragment();
        ft.setCustomAnimations(R.anim.nimation_enter, R.anim.nimation_leave,
                R.anim.nimation_leave_back, R.anim.nimation_enter_back);
        ft.replace(R.id.container, prev);
        ft.addToBackStack(prev.getClass().getName());
        ft.commit();
    }

    /**
     * When offline it shows only a toast and does not retry. Address then stays null, so the
     * pickers stay inert and a save fails validation until the view is created again with isFirst
     * true.
     */
    private void viewUserAddress() {
        if (isOnline(getActivity())) {
            viewUserAddressOnline();
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the token and the language. A success with a non-null user_address replaces Address,
     * hands it to the host activity and fills the form. A success with a null user_address closes
     * the host with RESULT_OK. A server error shows its message, a network error is only logged,
     * and a parse failure prints its stack trace.
     */
    private void viewUserAddressOnline() {
        strReq = new StringRequest(Request.Method.POST, URL_ACCOUNT_SETTING_SHIPMENT_VIEW,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_USER_ADDRESS, TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            boolean error = responseObj.getBoolean(TAG_ERROR);
                            // Check for error node in json
                            if (!error) {

                                // JSONObject.isNull is true both when the key is missing and when
                                // it holds JSON null, so both cases take the branch that closes
                                // the host.
                                if (!responseObj.isNull(TAG_USER_ADDRESS)) {

                                    JSONObject addressObj = responseObj.getJSONObject(TAG_USER_ADDRESS);
                                    Address tempAddress = Address;
                                    // A new Address object replaces the previous one, built with
                                    // the FROM_ACCOUNT_SETTING_SHIPMENT constant. Any reference
                                    // that was taken to the old object no longer sees the updates.
                                    Address = new Address(addressObj, FROM_ACCOUNT_SETTING_SHIPMENT);
                                    // Only these two host types receive the loaded Address through
                                    // setAddress. Under any other host the object stays in this
                                    // fragment alone.
                                    if (getActivity() instanceof AccountSettingActivity){
                                        ((AccountSettingActivity) getActivity()).setAddress(Address);
                                    }else if (getActivity() instanceof CustomFragmentActivity){
                                        ((CustomFragmentActivity) getActivity()).setAddress(Address);
                                    }
                                    loadAddress();
                                }
                                else {
                                    // With no address object in the response, the host is closed
                                    // with RESULT_OK instead of showing an empty form.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }
                            else {
                                // Error. Get the error message
                                String errorMsg = responseObj.getString(TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_USER_ADDRESS, TAG_LOG_ERROR, errorMsg));
                                // Server-side errors are shown to the user. Transport errors in
                                // onErrorResponse below are logged only.
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_USER_ADDRESS, TAG_LOG_ERROR, error.getMessage()));
            }
        })

        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_MY_USER_ADDRESS);
    }

    /**
     * Re-checks connectivity before the chained driver request, which loadAddress starts, and
     * shows only a toast when offline. In that case the stored flags stay 0 and the driver and
     * partner buttons stay hidden.
     */
    private void viewAppDriver() {
        if (isOnline(getActivity())) {
            prefManager = new PrefManager(getActivity());
            viewAppDriverOnline();
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the "app" object into the five flag fields and then draws the buttons. driver_flag,
     * partner_flag and partner_all_flag are required: if any is missing, getInt throws, and the
     * JSONException is caught before loadDriver runs. Both status fields are optional.
     */
    private void viewAppDriverOnline() {
        strReq = new StringRequest(Request.Method.POST, URL_APP_VIEW_DRIVER,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP_DRIVER, TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            boolean error = responseObj.getBoolean(TAG_ERROR);
                            // Check for error node in json
                            if (!error) {

                                if (!responseObj.isNull(TAG_APP)) {
                                    JSONObject addressObj = responseObj.getJSONObject(TAG_APP);
                                    app_driver_flag = addressObj.getInt(TAG_DRIVER_FLAG);
                                    // A missing or null status counts as 0. For example,
                                    // {"driver_flag":1,"driver_status":null} gives status 0, and
                                    // loadDriver then shows the apply button.
                                    app_driver_status = !addressObj.isNull(TAG_DRIVER_STATUS) ?
                                            addressObj.getInt(TAG_DRIVER_STATUS) : 0;
                                    app_partner_flag = addressObj.getInt(TAG_PARTNER_FLAG);
                                    app_partner_all = addressObj.getInt(TAG_PARTNER_ALL_FLAG);
                                    app_partner_status = !addressObj.isNull(TAG_PARTNER_STATUS) ?
                                            addressObj.getInt(TAG_PARTNER_STATUS) : 0;
                                    loadDriver();
                                }
                                else {
                                    // A null "app" object closes the host with RESULT_OK, the same
                                    // way the address request does.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }
                            else {
                                // Error. Get the error message
                                String errorMsg = responseObj.getString(TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP_DRIVER, TAG_LOG_ERROR, errorMsg));
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP_DRIVER, TAG_LOG_ERROR, error.getMessage()));
            }
        })

        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends the same app_view_uid value under both the app-uid key and the view_uid
                // key.
                params.put(TAG_APPUID, getString(R.string.app_view_uid));
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                params.put(TAG_VIEW_UID, getString(R.string.app_view_uid));
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_APP_DRIVER);
    }

    /**
     * Copies the loaded Address into the text fields and checks subscribe only when its value is
     * exactly 1. The spinner's selection comes from the stored preference language, not from the
     * address. The location fields are filled next, and the driver request is chained last, which
     * replaces strReq.
     */
    private void loadAddress() {
        viewHolder.nameText.setText(Address.name);
        viewHolder.phoneText.setText(Address.phone_number);
        viewHolder.addressText.setText(Address.address);
        viewHolder.subscribeCheck.setChecked(Address.subscribe == 1);
        if(prefManager.isHLDual()) {
            // "en" selects position 1 and any other stored language selects 0. This matches the
            // reverse mapping in saveUserAddress, so saving without touching the spinner keeps the
            // language, provided it was "en" or "in".
            if (prefManager.getLanguage().equals("en")) {
                viewHolder.languageSpinner.setSelection(1);
            } else {
                viewHolder.languageSpinner.setSelection(0);
            }
        }
        loadAddressLocation();
        // Chaining the request here means the driver and partner flags are fetched only after an
        // address has loaded successfully.
        viewAppDriver();
    }

    /**
     * Hides all four buttons first, so each call, including the redraw in onResume, starts from a
     * blank state and only the buttons that qualify are shown again.
     */
    private void loadDriver() {
        viewHolder.cancelButton.setVisibility(View.GONE);
        viewHolder.driverButton.setVisibility(View.GONE);
        viewHolder.cancelPartnerButton.setVisibility(View.GONE);
        viewHolder.partnerButton.setVisibility(View.GONE);
        // app_type 1 is the driver app, 2 the partner app
        if ((!prefManager.getLayoutGoldFlag() || prefManager.getDriverHideMainFlag() == 0 || getActivity().getResources().getInteger(R.integer.app_type) == 1)
                && app_driver_flag == 1) {
            // The outer condition needs driver_flag 1 plus at least one of: gold layout off,
            // driver hide flag 0, or app_type 1. For example, with gold on, hide flag 1 and
            // app_type 2, the block is skipped even when driver_flag is 1. Inside it, status 0
            // shows the apply button, status 2 shows the cancel button, and any other status shows
            // neither.
            if (app_driver_status == 0) {
                viewHolder.driverButton.setVisibility(View.VISIBLE);
                changeTextColor(getContext(), viewHolder.driverButton);
                // The click listener is set again on each call. DriverRegisterActivity is started
                // without waiting for a result, so when it returns, onResume redraws from the
                // cached flags and does not fetch them again.
                viewHolder.driverButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), DriverRegisterActivity.class);
                        startActivity(intent);
                    }
                });
            } else if (app_driver_status == 2) {
                // The cancel label and both texts of the confirmation dialog are formatted with
                // the driver wording from preferences.
                viewHolder.driverButton.setVisibility(View.GONE);
                viewHolder.cancelButton.setVisibility(View.VISIBLE);
                viewHolder.cancelButton.setText(String.format(Locale.getDefault(), getString(R.string.account_driver_cancel), prefManager.getTextDriver()));
                viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(String.format(Locale.getDefault(), getContext().getString(R.string.account_driver_cancel_confirmation_title), prefManager.getTextDriver()))
                                .setMessage(String.format(Locale.getDefault(),
                                        getContext().
                                                getString(R.string.account_driver_cancel_confirmation_message), prefManager.getTextDriver()))
                                .setPositiveButton(getContext().getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // cancelButton is passed in so that cancelDriver can
                                                // disable it while the request is running.
                                                cancelDriver(viewHolder.cancelButton);
                                            }
                                        }
                                )
                                .setNegativeButton(getContext().getString(R.string.cancel), null).create();
                        dialog.setOnShowListener(getDefaultOnShowListener(getContext(), dialog));
                        dialog.show();
                    }
                });
            }
        }

        if ((!prefManager.getLayoutGoldFlag() || prefManager.getPartnerHideMainFlag() == 0 || getActivity().getResources().getInteger(R.integer.app_type) == 2)
                && app_partner_flag == 1
                && app_partner_all == 0) {
            // The outer condition needs partner_flag 1, partner_all_flag 0, and at least one of:
            // gold layout off, partner hide flag 0, or app_type 2. Inside it, status 0 offers
            // registration after a confirmation dialog, status 2 offers cancellation, and any
            // other status shows neither button.
            if (app_partner_status == 0) {
                viewHolder.partnerButton.setVisibility(View.VISIBLE);
                changeTextColor(getContext(), viewHolder.partnerButton);
                viewHolder.partnerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog dialog = new AlertDialog.Builder(getContext())
                                .setTitle(getContext().getString(R.string.account_partner_register_confirmation_title))
                                .setMessage(getContext().getString(R.string.account_partner_register_confirmation_message))
                                .setPositiveButton(getContext().getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // savePartner receives status 1 and
                                                // cancelPartnerButton as the button to disable and
                                                // re-enable around the call.
                                                savePartner(viewHolder.cancelPartnerButton, 1);
                                            }
                                        }
                                )
                                .setNegativeButton(getContext().getString(R.string.cancel), null).create();
                        dialog.setOnShowListener(getDefaultOnShowListener(getContext(), dialog));
                        dialog.show();

                    }
                });
            } else if (app_partner_status == 2) {
                // Status 2 hides the register button and shows the partner cancel button. The
                // cancel button's label comes from the layout, not from a formatted string.
                viewHolder.partnerButton.setVisibility(View.GONE);
                viewHolder.cancelPartnerButton.setVisibility(View.VISIBLE);
                viewHolder.cancelPartnerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog dialog = new AlertDialog.Builder(getContext())
                                .setTitle(getContext().getString(R.string.account_partner_cancel_confirmation_title))
                                .setMessage(getContext().getString(R.string.account_partner_cancel_confirmation_message))
                                .setPositiveButton(getContext().getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                cancelPartner(viewHolder.cancelPartnerButton);
                                            }
                                        }
                                )
                                .setNegativeButton(getContext().getString(R.string.cancel), null).create();
                        dialog.setOnShowListener(getDefaultOnShowListener(getContext(), dialog));
                        dialog.show();
                    }
                });
            }
        }
    }

    /**
     * Disables the button first. If the device is offline or the user is not logged in, it shows a
     * toast and re-enables the button. Otherwise the button stays disabled until
     * cancelDriverOnline finishes.
     */
    private void cancelDriver(final Button item) {
        item.setEnabled(false);
        if (isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                cancelDriverOnline(item);
            } else {
                Toast.makeText(getContext(),  R.string.not_login_error, Toast.LENGTH_SHORT).show();
                item.setEnabled(true);
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            item.setEnabled(true);
        }
    }

    /**
     * Posts the token, the language and the app uid. On success it shows the optional server
     * message as a long toast and closes the host with RESULT_OK. A server error, a parse failure
     * or a network error re-enables the button.
     */
    private void cancelDriverOnline(final Button item) {
        strReq = new StringRequest(Request.Method.POST, URL_ACCOUNT_DRIVER_CANCEL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_CANCEL_ACCOUNT_DRIVER, TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            boolean error = responseObject.getBoolean(TAG_ERROR);

                            // Check for error node in json
                            if (!error) {
                                if (!responseObject.isNull(TAG_MESSAGE)) {
                                    String message = responseObject.getString(TAG_MESSAGE);
                                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                }
                                // The host closes right after a success, so the button is not
                                // re-enabled on that path.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            } else {
                                // Error. Get the error message
                                String errorMsg = responseObject.getString(TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_CANCEL_ACCOUNT_DRIVER, TAG_LOG_ERROR, errorMsg));
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                item.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            item.setEnabled(true);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CANCEL_ACCOUNT_DRIVER, TAG_LOG_ERROR, error.getMessage()));
                item.setEnabled(true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                params.put(TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_CANCEL_ACCOUNT_DRIVER);
    }

    /**
     * Uses the same disable, online and login guards as cancelDriver, then hands the context,
     * prefManager, strReq, the status, the button and a constant 1 to the shared savePartnerOnline
     * helper.
     */
    private void savePartner(Button item, int status) {
        item.setEnabled(false);
        if (isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                savePartnerOnline(getContext(),prefManager, strReq, status, item, 1);
            } else {
                Toast.makeText(getContext(),  R.string.not_login_error, Toast.LENGTH_SHORT).show();
                item.setEnabled(true);
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            item.setEnabled(true);
        }
    }

    /**
     * Uses the same guards as cancelDriver, then sends the partner cancellation.
     */
    private void cancelPartner(Button item) {
        item.setEnabled(false);
        if (isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                cancelPartnerOnline(item);
            } else {
                Toast.makeText(getContext(),  R.string.not_login_error, Toast.LENGTH_SHORT).show();
                item.setEnabled(true);
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            item.setEnabled(true);
        }
    }

    /**
     * Works like cancelDriverOnline, but sends to the partner cancel URL and uses the partner log
     * tag.
     */
    private void cancelPartnerOnline(final Button item) {
        strReq = new StringRequest(Request.Method.POST, URL_ACCOUNT_PARTNER_CANCEL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_CANCEL_ACCOUNT_PARTNER, TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            boolean error = responseObject.getBoolean(TAG_ERROR);

                            // Check for error node in json
                            if (!error) {
                                if (!responseObject.isNull(TAG_MESSAGE)) {
                                    String message = responseObject.getString(TAG_MESSAGE);
                                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                }
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            } else {
                                // Error. Get the error message
                                String errorMsg = responseObject.getString(TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_CANCEL_ACCOUNT_PARTNER, TAG_LOG_ERROR, errorMsg));
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                item.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            item.setEnabled(true);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CANCEL_ACCOUNT_PARTNER, TAG_LOG_ERROR, error.getMessage()));
                item.setEnabled(true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                params.put(TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_CANCEL_ACCOUNT_PARTNER);
    }

    /**
     * Disables the menu item and re-enables it on every path that does not send a request, so a
     * rejected tap never leaves the item dead. The province, city and district ids come from
     * Address as strings. The language is "en" for position 1 and "in" otherwise, and subscribe is
     * "1" or "0".
     */
    private void saveUserAddress(MenuItem item) {
        item.setEnabled(false);
        if (validateUserAddress()) {
            if (isOnline(getActivity())) {
                // The getText null checks share one branch with the login check, so a null
                // Editable shows the not-logged-in toast.
                if (prefManager.isLoggedIn() && viewHolder.nameText.getText() != null && viewHolder.phoneText.getText() != null && viewHolder.addressText.getText() != null) {
                    saveUserAddressOnline(item, viewHolder.nameText.getText().toString(),
                            viewHolder.phoneText.getText().toString(), viewHolder.addressText.getText().toString(), String.valueOf(Address.province), String.valueOf(Address.city), String.valueOf(Address.district),
                            viewHolder.languageSpinner.getSelectedItemPosition() == 1 ? "en" : "in", viewHolder.subscribeCheck.isChecked()?"1":"0");
                } else {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                    item.setEnabled(true);
                }
            } else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                item.setEnabled(true);
            }
        } else {
            item.setEnabled(true);
        }
    }

    /**
     * Every value is passed in as a final snapshot taken at tap time. getParams therefore sends
     * exactly what the user had entered, even if the fields change while the request is waiting in
     * the queue.
     */
    private void saveUserAddressOnline(final MenuItem item, final String name,final String phone,final String address,final String province,final String city,final String district
    ,final String language, final String subscribe) {
        strReq = new StringRequest(com.android.volley.Request.Method.POST, URL_ACCOUNT_SETTING_SHIPMENT_UPDATE,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_USER_ADDRESS, TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            boolean error = responseObject.getBoolean(TAG_ERROR);

                            // Check for error node in json
                            if (!error) {
                                // The stored language is compared before setLanguage overwrites
                                // it, so RESULT_OK is set only when the chosen language differs.
                                // Doing it the other way round would make the comparison always
                                // equal. In single-language mode the host simply finishes without
                                // setting any result.
                                if (prefManager.isHLDual()) {
                                    if (!prefManager.getLanguage().equals(language)) {
                                        getActivity().setResult(Activity.RESULT_OK);
                                    }
                                    prefManager.setLanguage(language);
                                }
                                getActivity().finish();
                            } else {
                                // Error. Get the error message
                                String errorMsg = responseObject.getString(TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_USER_ADDRESS, TAG_LOG_ERROR, errorMsg));
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                item.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            item.setEnabled(true);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_USER_ADDRESS, TAG_LOG_ERROR, error.getMessage()));
                item.setEnabled(true);
            }
        })

        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(TAG_TOKEN, prefManager.getUserToken());
                // hl carries the language stored before this save, while the language field
                // carries the new choice. For example, with "in" stored and position 1 selected,
                // the request sends hl=in and language=en.
                params.put(TAG_HL, prefManager.getLanguage());
                params.put(TAG_NAME, name);
                params.put(TAG_PHONE_NUMBER, phone);
                params.put(TAG_ADDRESS, address);
                params.put(TAG_PROVINCE, province);
                params.put(TAG_CITY, city);
                params.put(TAG_DISTRICT, district);
                // The language field is sent only in dual mode, which matches the visibility of
                // the spinner in init.
                if(prefManager.isHLDual()) {
                    params.put(TAG_LANGUAGE, language);
                }
                params.put(TAG_SUBSCRIBE, subscribe);
                // The version field is always sent as the literal "1".
                params.put(TAG_VERSION, "1");
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_UPDATE_MY_USER_ADDRESS);
    }

    /**
     * Runs every check instead of stopping at the first failure, so all invalid fields show their
     * errors at once. It returns false if any check fails. The minimum lengths come from integer
     * resources.
     */
    private Boolean validateUserAddress() {
        Boolean valid = true;
        String error_empty = getString(R.string.form_error_empty);
        String error_min_length = getString(R.string.form_error_min_length);

        String name = getString(R.string.my_user_address_form_name);
        int name_min_length = getResources().getInteger(R.integer.my_user_address_form_name_min_length);
        // An empty field gets the empty message. A length from 1 up to one less than the minimum
        // gets the min-length message, with the label and the minimum as its format arguments. A
        // field can therefore never show both messages.
        if (viewHolder.nameText.length() == 0) {
            valid = false;
            viewHolder.nameLayout.setError(String.format(error_empty, name));
        } else if (viewHolder.nameText.length() < name_min_length) {
            valid = false;
            viewHolder.nameLayout.setError(String.format(error_min_length, name, name_min_length));
        }

        String address = getString(R.string.my_user_address_form_address);
        int address_min_length = getResources().getInteger(R.integer.my_user_address_form_address_min_length);
        if (viewHolder.addressText.length() == 0) {
            valid = false;
            viewHolder.addressLayout.setError(String.format(error_empty, address));
        } else if (viewHolder.addressText.length() < address_min_length) {
            valid = false;
            viewHolder.addressLayout.setError(String.format(error_min_length, address, address_min_length));
        }

        String phone_number = getString(R.string.my_user_address_form_phone_number);
        int phone_number_min_length = getResources().getInteger(R.integer.my_user_address_form_phone_number_min_length);
        if (viewHolder.phoneText.length() == 0) {
            valid = false;
            viewHolder.phoneLayout.setError(String.format(error_empty, phone_number));
        } else if (viewHolder.phoneText.length() < phone_number_min_length) {
            valid = false;
            viewHolder.phoneLayout.setError(String.format(error_min_length, phone_number, phone_number_min_length));
        }

        String province = getString(R.string.my_user_address_form_province);
        // The location checks look at the names stored on Address, not at the text fields. If
        // Address is null because the first fetch failed, all three location fields fail
        // validation.
        if (Address == null || Address.province_name == null) {
            valid = false;
            viewHolder.provinceLayout.setError(String.format(error_empty, province));
        }

        String city = getString(R.string.my_user_address_form_city);
        if (Address == null || Address.city_name == null) {
            valid = false;
            viewHolder.cityLayout.setError(String.format(error_empty, city));
        }

        String district = getString(R.string.my_user_address_form_district);
        if (Address == null || Address.district_name == null) {
            valid = false;
            viewHolder.districtLayout.setError(String.format(error_empty, district));
        }

        return valid;
    }

    /*stop request*/

    @Override
    public void onStop() {
        // Only the last request is cancelled, because every online method overwrites strReq.
        // Volley never delivers a response to the callbacks of a cancelled request, so its
        // handlers will not touch views after the stop.
        if (strReq != null) {
            strReq.cancel();
        }
        super.onStop();
    }
    @Override
    public void onDestroy() {
        // Resets isFirst so that if this same instance creates a view again, the address is
        // fetched once more.
        super.onDestroy();
        isFirst=true;
    }

    /**
     * Looks up every view of the form once, so the rest of the class reaches views through final
     * fields instead of repeated findViewById calls.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final AppCompatEditText nameText;
        public final TextInputLayout nameLayout;
        public final AppCompatEditText addressText;
        public final TextInputLayout addressLayout;
        public final AppCompatEditText phoneText;
        public final TextInputLayout phoneLayout;
        public final Button provinceButton;
        public final AppCompatEditText provinceText;
        public final TextInputLayout provinceLayout;
        public final Button cityButton;
        public final AppCompatEditText cityText;
        public final TextInputLayout cityLayout;
        public final Button districtButton;
        public final AppCompatEditText districtText;
        public final TextInputLayout districtLayout;
        public final Button driverButton;
        public final Button cancelButton;
        public final Button partnerButton;
        public final Button cancelPartnerButton;
        public final LinearLayout languageLayout;
        public final Spinner languageSpinner;
        public final Button logoutAllButton;
        public final CheckBox subscribeCheck;

        public ViewHolder(View v, Activity act) {
            // This needs an attached activity, which is why onCreateView passes
            // getActivity().
            toolbarText = (TextView) act.findViewById(R.id.toolbar_title);
            // Every field except toolbarText comes from the inflated fragment layout. An id
            // missing from that layout leaves its field null, which fails later when init or
            // loadAddress uses it.
            nameText = (AppCompatEditText) v.findViewById(R.id.address_name);
            nameLayout = (TextInputLayout) v.findViewById(R.id.address_name_layout);
            addressText = (AppCompatEditText) v.findViewById(R.id.address_address);
            addressLayout = (TextInputLayout) v.findViewById(R.id.address_address_layout);
            phoneText = (AppCompatEditText) v.findViewById(R.id.address_phone_number);
            phoneLayout = (TextInputLayout) v.findViewById(R.id.address_phone_number_layout);
            provinceButton = (Button) v.findViewById(R.id.address_province_button);
            provinceText = (AppCompatEditText) v.findViewById(R.id.address_province);
            provinceLayout = (TextInputLayout) v.findViewById(R.id.address_province_layout);
            cityButton = (Button) v.findViewById(R.id.address_city_button);
            cityText = (AppCompatEditText) v.findViewById(R.id.address_city);
            cityLayout = (TextInputLayout) v.findViewById(R.id.address_city_layout);
            districtButton = (Button) v.findViewById(R.id.address_district_button);
            districtText = (AppCompatEditText) v.findViewById(R.id.address_district);
            districtLayout = (TextInputLayout) v.findViewById(R.id.address_district_layout);
            driverButton = (Button) v.findViewById(R.id.driver_button);
            cancelButton = (Button) v.findViewById(R.id.button_cancel);
            partnerButton = (Button) v.findViewById(R.id.partner_button);
            cancelPartnerButton = (Button) v.findViewById(R.id.button_partner_cancel);
            languageLayout = (LinearLayout) v.findViewById(R.id.language_layout);
            languageSpinner = (Spinner) v.findViewById(R.id.spinner_language);
            logoutAllButton = (Button) v.findViewById(R.id.logout_all);
            subscribeCheck = (CheckBox) v.findViewById(R.id.subscribe);
        }
    }

}
