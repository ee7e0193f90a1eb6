/*
 * Shows a password form whose content depends on the server and then sends a changed password back
 * to it. onCreateView builds the ViewHolder, init attaches error-clearing watchers, and
 * viewUserPassword posts the token and language. The returned updated value decides whether the
 * old-password field is shown. Tapping the check menu item runs validateUserPassword and then
 * saveUserPasswordOnline, which sends the new password (plus the old one when updated is above
 * zero) and finishes the activity with RESULT_OK on success. strReq holds the latest request so
 * onStop can cancel it, and isFirst records whether the view request still has to be sent.
 */
package com.privoFen.SiantarAplikasisiap.fragment.account;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingPasswordFragment extends Fragment
{
    private static final String TAG = AccountSettingPasswordFragment.class.getSimpleName();
    /**
     * Each of these two labels is used in log lines and also as the queue tag passed to
     * addToRequestQueue, one for the view request and one for the update request.
     */
    private static final String TAG_VIEW_MY_USER_PASSWORD = "view_my_user_password";
    private static final String TAG_UPDATE_MY_USER_PASSWORD = "update_my_user_password";

    /**
     * Keys read from the view response: user_password holds an object whose updated field is read
     * as an integer.
     */
    private static final String TAG_USER_PASSWORD = "user_password";
    private static final String TAG_UPDATED = "updated";
    /**
     * POST parameter names for the update request; old_password is added only in some cases, see
     * getParams in saveUserPasswordOnline.
     */
    private static final String TAG_NEW_PASSWORD = "new_password";
    private static final String TAG_OLD_PASSWORD = "old_password";

    private ViewHolder viewHolder;
    /**
     * Holds only the most recent request, view or update, because each call replaces it; onStop
     * cancels it and compares its URL to tell which kind it was.
     */
    private StringRequest strReq;

    private PrefManager     prefManager;
    /**
     * Makes the initial view request run only on the first onCreateView of this instance, or again
     * in onStart when onStop cancelled it before its response arrived.
     * Recreating the view (for example returning from the back stack) keeps the loaded state
     * instead of fetching again. onDestroy resets it.
     */
    public Boolean isFirst = true;

    /**
     * Set from user_password.updated in the view response and zero until then. Above zero, it
     * shows the old-password field, makes that field required in validation and adds old_password
     * to the update request.
     */
    private int updated;

    public AccountSettingPasswordFragment()
    {
        // Asks the host to call onCreateOptionsMenu so the check item that triggers saving
        // appears.
        this.setHasOptionsMenu(true);
    }

    public static AccountSettingPasswordFragment newInstance()
    {
        return new AccountSettingPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_account_setting_password_form, container, false);
        // The ViewHolder must exist before init, because init attaches listeners to its fields;
        // the tag also keeps it on the root view.
        rootView.setTag(viewHolder = new ViewHolder(rootView, getActivity()));
        this.init();
        if (isFirst){
            isFirst = false;
            this.viewUserPassword();
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        // Inflates the check_black menu when getLayoutColorIcon returns true and check otherwise;
        // onOptionsItemSelected only reacts to the R.id.check item.
        if (prefManager.getLayoutColorIcon()) {
            menuInflater.inflate(R.menu.check_black, menu);
        } else {
            menuInflater.inflate(R.menu.check, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.check:
                // The item is passed along so saveUserPassword can disable it while a save is
                // pending and enable it again on each failure path.
                this.saveUserPassword(item);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init()
    {
        this.prefManager = new PrefManager(getActivity());
        // Each watcher clears the error on its own layout once its text changes, so a message set
        // by validateUserPassword disappears as soon as the user edits that field.
        this.viewHolder.oldPasswordText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                viewHolder.oldPasswordLayout.setErrorEnabled(false);
            }
        });
        this.viewHolder.newPasswordText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                viewHolder.newPasswordLayout.setErrorEnabled(false);
            }
        });
        this.viewHolder.repeatPasswordText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                viewHolder.repeatPasswordLayout.setErrorEnabled(false);
            }
        });
    }

    private void viewUserPassword()
    {
        // When offline, only a toast is shown and no request is queued. isFirst is already false
        // at this point, so onStart does not retry and the form keeps updated at zero.
        if (Utility.isOnline(this.getActivity()))
        {
            this.prefManager = new PrefManager(getActivity());
            this.viewUserPasswordOnline();
        }
        else
        {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewUserPasswordOnline()
    {
        // On success with a user_password object, this stores updated and sets the old-password
        // visibility. With a null user_password, it finishes the activity with RESULT_OK.
        this.strReq = new StringRequest(Request.Method.POST,
                Utility.URL_ACCOUNT_SETTING_PASSWORD_VIEW,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_USER_PASSWORD, Utility.TAG_LOG_RESPONSE, response));
                        try
                        {
                            JSONObject jObj = new JSONObject(response);
                            // getBoolean throws JSONException when the error key is missing, which
                            // lands in the catch below, where only the trace is printed and the
                            // form stays unchanged.
                            boolean isError = jObj.getBoolean(Utility.TAG_ERROR);

                            if (!isError)
                            {
                                if (!jObj.isNull(TAG_USER_PASSWORD))
                                {
                                    JSONObject jUserPassword = jObj.getJSONObject(TAG_USER_PASSWORD);

                                    // getInt throws when updated is missing or not numeric;
                                    // loadPassword is then skipped and the field keeps its current
                                    // visibility.
                                    updated = jUserPassword.getInt(TAG_UPDATED);

                                    loadPassword();
                                }
                                else
                                {
                                    // getActivity() is dereferenced without a check here,
                                    // so this callback relies on the request being cancelled in
                                    // onStop before the fragment detaches.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }
                            else
                            {
                                // Error in get data. Get the error message
                                String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_USER_PASSWORD, Utility.TAG_LOG_ERROR, errorMsg));
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A network failure is only logged; the form stays as it was with updated
                        // still zero, so the old-password field is neither required nor sent.
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_USER_PASSWORD, Utility.TAG_LOG_ERROR, error.getMessage()));
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                // getParams is read when the queue sends the request, so it uses the token and
                // language stored at that moment.
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(this.strReq, TAG_VIEW_MY_USER_PASSWORD);
    }

    private void loadPassword()
    {
        // Example: updated = 2 shows the old-password field; updated = 0 hides it with GONE, so it
        // takes no space in the layout.
        if (this.updated > 0)
        {
            this.viewHolder.oldPasswordLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            this.viewHolder.oldPasswordLayout.setVisibility(View.GONE);
        }
    }

    private void saveUserPassword(final MenuItem item)
    {
        // Disabled first so a second tap cannot queue another update while one is pending; every
        // branch below that sends nothing enables it again.
        item.setEnabled(false);
        if (this.validateUserPassword())
        {
            if (Utility.isOnline(this.getActivity()))
            {
                // Login is checked only after validation passes, so a logged-out user first sees
                // field errors and then the not_login_error toast.
                if (prefManager.isLoggedIn() && this.viewHolder.oldPasswordText.getText() != null && this.viewHolder.newPasswordText.getText() != null)
                {
                    this.saveUserPasswordOnline(item, this.viewHolder.oldPasswordText.getText().toString(), this.viewHolder.newPasswordText.getText().toString());
                }
                else
                {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                    item.setEnabled(true);
                }
            }
            else
            {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                item.setEnabled(true);
            }
        }
        else
        {
            item.setEnabled(true);
        }
    }

    private void saveUserPasswordOnline(final MenuItem item, final String oldPassword, final String newPassword)
    {
        // On success the activity finishes and the item stays disabled. On a server error,
        // unparsable JSON or a network failure, the item is enabled again so the user can retry.
        this.strReq = new StringRequest(Request.Method.POST,
                Utility.URL_ACCOUNT_SETTING_PASSWORD_UPDATE,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_USER_PASSWORD, Utility.TAG_LOG_RESPONSE, response));
                        try
                        {
                            JSONObject jObj = new JSONObject(response);
                            boolean isError = jObj.getBoolean(Utility.TAG_ERROR);

                            if (!isError)
                            {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                            else
                            {
                                // Error in get data. Get the error message
                                String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_USER_PASSWORD, Utility.TAG_LOG_ERROR, errorMsg));
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                item.setEnabled(true);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            item.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_MY_USER_PASSWORD, Utility.TAG_LOG_ERROR, error.getMessage()));
                        item.setEnabled(true);
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());

                // The old password is sent only when updated is above zero, matching the field's
                // visibility and validation; with updated at zero, only the new password goes to
                // the server.
                if (updated > 0)
                {
                    params.put(TAG_OLD_PASSWORD, oldPassword);
                }
                params.put(TAG_NEW_PASSWORD, newPassword);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(this.strReq, TAG_UPDATE_MY_USER_PASSWORD);
    }

    private Boolean validateUserPassword()
    {
        // Every field is checked instead of stopping at the first failure, so all errors show at
        // once; each field gets at most one message, with the empty check before the length check.
        Boolean isValid = true;
        String formErrorEmpty = this.getString(R.string.form_error_empty);
        String formErrorMinLength = this.getString(R.string.form_error_min_length);

        if (this.updated > 0)
        {
            String fieldName = this.getString(R.string.account_setting_password_form_old_password);
            // Each field's minimum length comes from its own integer resource and is formatted
            // together with the field name into form_error_min_length.
            int minlength = getResources().getInteger(R.integer.account_setting_password_form_old_password_min_length);

            // The old password is validated only when updated is above zero, since the field is
            // hidden otherwise.
            if (this.viewHolder.oldPasswordText.length() == 0)
            {
                this.viewHolder.oldPasswordLayout.setError(String.format(formErrorEmpty, fieldName));
                isValid = false;
            }
            else if (this.viewHolder.oldPasswordText.length() < minlength)
            {
                this.viewHolder.oldPasswordLayout.setError(String.format(formErrorMinLength, fieldName, minlength));
                isValid = false;
            }
        }

        String fieldName = this.getString(R.string.account_setting_password_form_new_password);
        int minlength = getResources().getInteger(R.integer.account_setting_password_form_new_password_min_length);

        if (this.viewHolder.newPasswordText.length() == 0)
        {
            this.viewHolder.newPasswordLayout.setError(String.format(formErrorEmpty, fieldName));
            isValid = false;
        }
        else if (this.viewHolder.newPasswordText.length() < minlength)
        {
            this.viewHolder.newPasswordLayout.setError(String.format(formErrorMinLength, fieldName, minlength));
            isValid = false;
        }

        fieldName = this.getString(R.string.account_setting_password_form_repeat_password);
        minlength = getResources().getInteger(R.integer.account_setting_password_form_repeat_password_min_length);

        if (this.viewHolder.repeatPasswordText.length() == 0)
        {
            this.viewHolder.repeatPasswordLayout.setError(String.format(formErrorEmpty, fieldName));
            isValid = false;
        }
        else if (this.viewHolder.repeatPasswordText.length() < minlength)
        {
            this.viewHolder.repeatPasswordLayout.setError(String.format(formErrorMinLength, fieldName, minlength));
            isValid = false;
        }
        else if (this.viewHolder.repeatPasswordText.getText() != null && this.viewHolder.newPasswordText.getText() != null)
        {
            if (!this.viewHolder.repeatPasswordText.getText().toString().equals(this.viewHolder.newPasswordText.getText().toString()))
            {
                this.viewHolder.repeatPasswordLayout.setError(this.getString(R.string.account_setting_password_form_password_not_same));
                isValid = false;
            }
        }

        return isValid;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Sends the view request again when onStop cancelled it before its answer arrived.
        if (isFirst && viewHolder != null)
        {
            isFirst = false;
            this.viewUserPassword();
        }
    }

    /**
     * Cancelling the in-flight request keeps its callbacks from touching the activity or views
     * after the fragment stops. Only the most recent request is held, so an earlier one still
     * pending is not cancelled. A view request cancelled before its answer sets isFirst again,
     * so onStart sends it again.
     */
    @Override
    public void onStop()
    {
        if (this.strReq != null)
        {
            // Only an undelivered view request sets isFirst again. A cancelled update request is
            // not resent by onStart.
            if (!this.strReq.hasHadResponseDelivered() && Utility.URL_ACCOUNT_SETTING_PASSWORD_VIEW.equals(this.strReq.getUrl()))
            {
                isFirst = true;
            }
            this.strReq.cancel();
        }
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        isFirst = true;
    }

    /**
     * Holds one lookup of each form view per created view. toolbarText is found in the activity
     * layout rather than in the fragment's root view.
     */
    public static class ViewHolder
    {
        public final TextView toolbarText;

        public final AppCompatEditText oldPasswordText;
        public final TextInputLayout oldPasswordLayout;

        public final AppCompatEditText newPasswordText;
        public final TextInputLayout newPasswordLayout;

        public final AppCompatEditText repeatPasswordText;
        public final TextInputLayout repeatPasswordLayout;

        public ViewHolder(final View rootView, final Activity activity)
        {
            this.toolbarText = (TextView) activity.findViewById(R.id.toolbar_title);

            this.oldPasswordText = (AppCompatEditText) rootView.findViewById(R.id.old_password);
            this.oldPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.old_password_layout);

            this.newPasswordText = (AppCompatEditText) rootView.findViewById(R.id.new_password);
            this.newPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.new_password_layout);

            this.repeatPasswordText = (AppCompatEditText) rootView.findViewById(R.id.repeat_password);
            this.repeatPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.repeat_password_layout);
        }
    }
}
