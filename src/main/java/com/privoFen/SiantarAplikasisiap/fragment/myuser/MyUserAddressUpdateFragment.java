/*
 * Loads, edits and saves the signed-in user's saved address. On first display it POSTs the user
 * token and language to a view endpoint, fills the name, phone and address fields from the reply,
 * and passes the parsed Address to the host activity when the host is one of two known activity
 * types. Province, city and district are chosen in picker fragments that replace this form on the
 * back stack, and each resume redraws the location fields from the Address field. The check menu
 * item validates the form and POSTs every field plus the three location ids to an update endpoint,
 * finishing the activity with RESULT_OK on success. The Address field, the isFirst flag and strReq
 * are shared by the lifecycle callbacks to decide when to fetch and which request to cancel.
 */
package com.privoFen.SiantarAplikasisiap.fragment.myuser;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomFragmentActivity;
import com.privoFen.SiantarAplikasisiap.act.user.AddressUpdateActivity;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Address;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.privoFen.SiantarAplikasisiap.model.Address.FROM_MY_USER_ADDRESS;

public class MyUserAddressUpdateFragment extends Fragment {

    private static final String TAG = MyUserAddressUpdateFragment.class.getSimpleName();

    /**
     * Request tags passed to the request queue and written as the first bracket of every log line,
     * so fetch logs and save logs can be told apart.
     */
    private static final String TAG_VIEW_MY_USER_ADDRESS = "view_my_user_address";
    private static final String TAG_UPDATE_MY_USER_ADDRESS = "update_my_user_address";
    /**
     * Key of the address object in the view response. A missing key or JSON null means there is no
     * saved address, and the activity is closed instead of showing the form.
     */
    private static final String TAG_USER_ADDRESS = "user_address";
    /**
     * Form parameter names sent only by the update request, together with the token and language.
     */
    private static final String TAG_NAME = "full_name";
    private static final String TAG_PHONE_NUMBER = "phone_number";
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_PROVINCE = "province";
    private static final String TAG_CITY = "city";
    private static final String TAG_DISTRICT = "district";

    /**
     * Replaced on every onCreateView, so after returning from a picker all field access goes to
     * the newly inflated views rather than the discarded ones.
     */
    private ViewHolder viewHolder;
    private PrefManager prefManager;
    /**
     * Holds only the latest request, fetch or save; starting a new one drops the reference to the
     * old, so onStop can cancel only the most recent.
     */
    private StringRequest strReq;
    /**
     * Null until a fetch returns a non-null user address object. loadAddressLocation treats -1 in
     * province, city or district as "nothing chosen", and validateUserAddress treats a null
     * Address as all three locations missing.
     */
    private Address Address;
    /**
     * This guards the initial server fetch so it runs only until an address has loaded. Opening a picker
     * replaces this fragment on the back stack, and coming back recreates the view without
     * destroying the instance. Fetching again at that point would overwrite the location the user
     * just picked with the server copy.
     */
    private Boolean isFirst = true;

    public MyUserAddressUpdateFragment() {
        // Set in the constructor so the fragment manager calls onCreateOptionsMenu and
        // onOptionsItemSelected; without it the check item never appears and the form cannot be
        // saved.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_form, container, false);
        // ViewHolder reads the toolbar title from the activity, so the activity's own layout must
        // already be set. The holder is also stored as the root view's tag.
        view.setTag(viewHolder = new ViewHolder(view, getActivity()));

        // Runs on every view creation because the listeners belong to the freshly inflated views.
        init();

        // The flag is cleared before the fetch starts, so the onResume that follows onCreateView
        // sees isFirst false and does not queue a second fetch while the first is pending.
        if (isFirst) {
            isFirst = false;
            viewUserAddress();
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reads prefManager, which viewUserAddress assigns; a true layout color flag picks the
        // black check icon menu, otherwise the default one.
        if (prefManager.getLayoutColorIcon())
            inflater.inflate(R.menu.check_black, menu);
        else
            inflater.inflate(R.menu.check, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.check) {
            // Saving is asynchronous; this call only validates and queues the request, and the
            // outcome arrives later in the response handlers.
            saveUserAddress(item);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the toolbar title, connects each picker button to its open method, and adds a watcher
     * to every text field that hides that field's error as soon as its text changes, so errors
     * raised by validateUserAddress vanish while the user edits.
     */
    private void init() {
        viewHolder.toolbarText.setText(R.string.my_user_address_toolbar_title);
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
        viewHolder.nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setErrorEnabled(false) removes both the message and its reserved space; the next
                // setError from validateUserAddress turns it back on.
                viewHolder.nameLayout.setErrorEnabled(false);
            }
        });
        viewHolder.addressText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                viewHolder.addressLayout.setErrorEnabled(false);
            }
        });
        viewHolder.phoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                viewHolder.phoneLayout.setErrorEnabled(false);
            }
        });
        viewHolder.provinceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For the location fields the text is set by loadAddressLocation rather than
                // typed, so a newly picked province also clears its earlier error.
                viewHolder.provinceLayout.setErrorEnabled(false);
            }
        });
        viewHolder.cityText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                viewHolder.cityLayout.setErrorEnabled(false);
            }
        });
        viewHolder.districtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                viewHolder.districtLayout.setErrorEnabled(false);
            }
        });
        // Applies the themed text color to the three picker buttons.
        Utility.changeTextColor(getContext(), viewHolder.provinceButton);
        Utility.changeTextColor(getContext(), viewHolder.cityButton);
        Utility.changeTextColor(getContext(), viewHolder.districtButton);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The location fields are reapplied from Address on every resume, for example after
        // returning from a picker. A null Address means the first fetch has not completed yet, so
        // there is nothing to show, and the fetch is started again if it is no longer pending.
        if (Address != null)
            loadAddressLocation();
        else if (isFirst) {
            isFirst = false;
            viewUserAddress();
        }
    }

    /**
     * Each level is shown by name only when its id is not -1, and is otherwise cleared with null
     * so a stale name does not remain. For example, province 5 with city -1 shows the province
     * name and an empty city field.
     */
    private void loadAddressLocation() {
        if (Address.province != -1)
            viewHolder.provinceText.setText(Address.province_name);
        else
            viewHolder.provinceText.setText(null);

        if (Address.city != -1)
            viewHolder.cityText.setText(Address.city_name);
        else
            viewHolder.cityText.setText(null);

        if (Address.district != -1)
            viewHolder.districtText.setText(Address.district_name);
        else
            viewHolder.districtText.setText(null);
    }

    private void openProvince() {
        // The keyboard is hidden first so it does not stay open over the picker screen.
        Utility.HideSoftKeyboard(getActivity());

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = new MyUserAddressProvinceFragment();
        // The four animations are enter and exit for this transaction, and pop enter and pop exit
        // for the back press that returns here.
        fragmentTransaction.setCustomAnimations(R.anim.nimation_enter, R.anim.nimation_leave, R.anim.nimation_leave_back, R.anim.nimation_enter_back);
        // The new fragment replaces this form and is added to the back stack under its class name.
        // Pressing back therefore returns to this form, and onCreateView runs again with isFirst
        // false once the address has loaded, so the picked location is kept.
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
    }

    /**
     * Same replace-and-back-stack pattern as openProvince, opening the city picker.
     */
    private void openCity() {
        Utility.HideSoftKeyboard(getActivity());

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = new MyUserAddressCityFragment();
        fragmentTransaction.setCustomAnimations(R.anim.nimation_enter, R.anim.nimation_leave, R.anim.nimation_leave_back, R.anim.nimation_enter_back);
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
    }

    /**
     * Same replace-and-back-stack pattern as openProvince, opening the district picker.
     */
    private void openDistrict() {
        Utility.HideSoftKeyboard(getActivity());

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment fragment = new MyUserAddressDistrictFragment();
        fragmentTransaction.setCustomAnimations(R.anim.nimation_enter, R.anim.nimation_leave, R.anim.nimation_leave_back, R.anim.nimation_enter_back);
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
    }

    private void viewUserAddress() {
        // prefManager is only assigned here, on every fetch attempt.
        // onCreateOptionsMenu, saveUserAddress and both getParams bodies read it, so this call has
        // to happen before any of them run.
        prefManager = new PrefManager(getActivity());
        // When offline only a toast is shown and isFirst stays false, so onResume does not retry.
        // The retry happens after onStop, which sets isFirst back to true while Address is still
        // null, so the next onResume fetches.
        if (Utility.isOnline(getActivity())) {
            viewUserAddressOnline();
        } else
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
    }

    private void viewUserAddressOnline() {
        // POSTs the token and language, both read from prefManager in getParams when Volley sends
        // the request.
        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_MY_USER_ADDRESS_VIEW,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_USER_ADDRESS, Utility.TAG_LOG_RESPONSE, response));

                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getBoolean throws JSONException if the key is missing or not a
                            // boolean. The catch below only prints the trace and leaves the form
                            // empty.
                            Boolean error = jObj.getBoolean(Utility.TAG_ERROR);

                            if (!error) {
                                // isNull is true both for a missing key and for an explicit JSON
                                // null.
                                if (!jObj.isNull(TAG_USER_ADDRESS)) {
                                    JSONObject object = jObj.getJSONObject(TAG_USER_ADDRESS);
                                    Address oldAddress = Address;
                                    // The new Address replaces any previous one, including
                                    // location choices made before the reply arrived.
                                    Address = new Address(object, FROM_MY_USER_ADDRESS);

                                    // The activity receives the same Address instance this
                                    // fragment keeps. Any other host type receives nothing.
                                    if (getActivity() instanceof AddressUpdateActivity)
                                        ((AddressUpdateActivity) getActivity()).setAddress(Address);
                                    else if (getActivity() instanceof CustomFragmentActivity)
                                        ((CustomFragmentActivity) getActivity()).setAddress(Address);

                                    // Fills the views of the current viewHolder; each setText also
                                    // runs the watchers, which clear any shown errors.
                                    loadAddress();
                                } else {
                                    // No saved address: the activity closes with RESULT_OK rather
                                    // than showing an empty form.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            } else {
                                // A server-side error shows the server's message. Address stays
                                // null, so a later save attempt flags all three location fields.
                                String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_USER_ADDRESS, Utility.TAG_LOG_ERROR, errorMsg));

                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_USER_ADDRESS, Utility.TAG_LOG_ERROR, error.getMessage()));
                // A network failure resets isFirst so the next onResume or onCreateView fetches
                // again, while Address is still null.
                isFirst = true;
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                data.put(Utility.TAG_HL, prefManager.getLanguage());
                return data;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_MY_USER_ADDRESS);
    }

    /**
     * Copies the text fields from Address, then the location fields through loadAddressLocation,
     * so the whole form matches the fetched data.
     */
    private void loadAddress() {
        viewHolder.nameText.setText(Address.name);
        viewHolder.phoneText.setText(Address.phone_number);
        viewHolder.addressText.setText(Address.address);
        loadAddressLocation();
    }

    private void saveUserAddress(MenuItem item) {
        // The item is disabled at once so repeated taps cannot queue duplicate saves. Every path
        // that sends nothing turns it back on here; after a send only the failure handlers or
        // finishing the activity end that state.
        item.setEnabled(false);

        if (validateUserAddress()) {
            if (Utility.isOnline(getActivity())) {
                // If the user is not logged in, or any of the three Editables is null, the
                // not-logged-in toast is shown.
                if (prefManager.isLoggedIn() && viewHolder.nameText.getText() != null && viewHolder.phoneText.getText() != null && viewHolder.addressText.getText() != null) {
                    // Address is non-null here because validation passed. Its int ids are sent as
                    // decimal strings; for example province 12 becomes "12".
                    saveUserAddressOnline(
                            item,
                            viewHolder.nameText.getText().toString(),
                            viewHolder.phoneText.getText().toString(),
                            viewHolder.addressText.getText().toString(),
                            String.valueOf(Address.province),
                            String.valueOf(Address.city),
                            String.valueOf(Address.district));
                } else {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                    item.setEnabled(true);
                }
            } else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                item.setEnabled(true);
            }
        } else
            item.setEnabled(true);
    }

    /**
     * The values are captured as final so getParams can read them when Volley builds the request
     * body.
     */
    private void saveUserAddressOnline(final MenuItem item, final String name, final String phoneNumber, final String address,
                                       final String province, final String city, final String district) {
        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_MY_USER_ADDRESS_UPDATE,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_USER_ADDRESS, Utility.TAG_LOG_RESPONSE, response));

                        try {
                            JSONObject jObj = new JSONObject(response);
                            Boolean error = jObj.getBoolean(Utility.TAG_ERROR);

                            if (!error) {
                                // Success closes the activity with RESULT_OK, so the caller can
                                // tell that the address changed.
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            } else {
                                String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_USER_ADDRESS, Utility.TAG_LOG_ERROR, errorMsg));

                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                // A server error, malformed JSON or network failure each re-enable
                                // the check item so the user can retry.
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
                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_USER_ADDRESS, Utility.TAG_LOG_ERROR, error.getMessage()));
                item.setEnabled(true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Sends the token and language first, then the six form values under the names
                // declared at the top of the class.
                Map<String, String> data = new HashMap<>();
                data.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                data.put(Utility.TAG_HL, prefManager.getLanguage());
                data.put(TAG_NAME, name);
                data.put(TAG_PHONE_NUMBER, phoneNumber);
                data.put(TAG_ADDRESS, address);
                data.put(TAG_PROVINCE, province);
                data.put(TAG_CITY, city);
                data.put(TAG_DISTRICT, district);
                return data;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_UPDATE_MY_USER_ADDRESS);
    }

    /**
     * Checks every field without stopping at the first failure, so all invalid fields show their
     * errors together, and returns false if any check failed.
     */
    private Boolean validateUserAddress() {
        Boolean isValid = true;

        String emptyMessage = getString(R.string.form_error_empty);
        String minLengthMessage = getString(R.string.form_error_min_length);

        String name = getString(R.string.my_user_address_form_name);
        int nameMinLength = getResources().getInteger(R.integer.my_user_address_form_name_min_length);
        // Text length counts every character, spaces included. If the name minimum were 3, a
        // two-letter name would get the min-length message, formatted with the field label and 3.
        if (viewHolder.nameText.length() == 0) {
            isValid = false;
            viewHolder.nameLayout.setError(String.format(emptyMessage, name));
        } else if (viewHolder.nameText.length() < nameMinLength) {
            isValid = false;
            viewHolder.nameLayout.setError(String.format(minLengthMessage, name, nameMinLength));
        }

        String address = getString(R.string.my_user_address_form_address);
        int addressMinLength = getResources().getInteger(R.integer.my_user_address_form_address_min_length);
        if (viewHolder.addressText.length() == 0) {
            isValid = false;
            viewHolder.addressLayout.setError(String.format(emptyMessage, address));
        } else if (viewHolder.addressText.length() < addressMinLength) {
            isValid = false;
            viewHolder.addressLayout.setError(String.format(minLengthMessage, address, addressMinLength));
        }

        String phoneNumber = getString(R.string.my_user_address_form_phone_number);
        int phoneNumberMinLength = getResources().getInteger(R.integer.my_user_address_form_phone_number_min_length);
        if (viewHolder.phoneText.length() == 0) {
            isValid = false;
            viewHolder.phoneLayout.setError(String.format(emptyMessage, phoneNumber));
        } else if (viewHolder.phoneText.length() < phoneNumberMinLength) {
            isValid = false;
            viewHolder.phoneLayout.setError(String.format(minLengthMessage, phoneNumber, phoneNumberMinLength));
        }

        String province = getString(R.string.my_user_address_form_province);
        // The location checks read the names stored in Address, not the visible text fields, so
        // only a name set on Address counts as filled.
        if (Address == null || Address.province_name == null) {
            isValid = false;
            viewHolder.provinceLayout.setError(String.format(emptyMessage, province));
        }

        String city = getString(R.string.my_user_address_form_city);
        if (Address == null || Address.city_name == null) {
            isValid = false;
            viewHolder.cityLayout.setError(String.format(emptyMessage, city));
        }

        String district = getString(R.string.my_user_address_form_district);
        if (Address == null || Address.district_name == null) {
            isValid = false;
            viewHolder.districtLayout.setError(String.format(emptyMessage, district));
        }

        return isValid;
    }

    @Override
    public void onStop() {
        // Any pending request is cancelled when the fragment stops. This keeps its response
        // handlers, which use the host activity and toast, from running after the user has left.
        // Rebuilding the menu turns the check item back on for a save cancelled here.
        if (strReq != null) {
            strReq.cancel();
            getActivity().invalidateOptionsMenu();
        }
        // With no address loaded, isFirst is set back to true so the next onResume starts the
        // fetch again, for example after an offline first attempt.
        if (Address == null)
            isFirst = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Leaves the flag in its initial state.
        isFirst = true;
    }

    /**
     * Holds the form's views, looked up once per inflation; toolbarText comes from the activity,
     * while all other views come from the fragment's own layout.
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

        public ViewHolder(View v, Activity activity) {
            toolbarText = activity.findViewById(R.id.toolbar_title);
            nameText = v.findViewById(R.id.address_name);
            nameLayout = v.findViewById(R.id.address_name_layout);
            addressText = v.findViewById(R.id.address_address);
            addressLayout = v.findViewById(R.id.address_address_layout);
            phoneText = v.findViewById(R.id.address_phone_number);
            phoneLayout = v.findViewById(R.id.address_phone_number_layout);
            provinceButton = v.findViewById(R.id.address_province_button);
            provinceText = v.findViewById(R.id.address_province);
            provinceLayout = v.findViewById(R.id.address_province_layout);
            cityButton = v.findViewById(R.id.address_city_button);
            cityText = v.findViewById(R.id.address_city);
            cityLayout = v.findViewById(R.id.address_city_layout);
            districtButton = v.findViewById(R.id.address_district_button);
            districtText = v.findViewById(R.id.address_district);
            districtLayout = v.findViewById(R.id.address_district_layout);
        }
    }
}
