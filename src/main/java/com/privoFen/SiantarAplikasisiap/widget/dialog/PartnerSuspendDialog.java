/*
 * Lets an admin set, change or clear a partner's suspension date-time and reason, then posts the
 * result to the server. init must supply the layout and data before the dialog is shown; a zero
 * layout makes it close itself. Picking a date opens a time picker. Once a time is set, the label
 * is rebuilt from the shared Calendar and the preloaded date string is dropped, so the request
 * sends the picked value. Save needs non-empty date text. A confirmed cancel sets cancelSuspend so
 * the request sends empty fields. On success the dialog closes and a loaded caller fragment is
 * cleared and reloaded.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.admin.AdminInfoUsersPartnerFragment;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerSuspendDialog extends DialogFragment {

    private static final String TAG = PartnerSuspendDialog.class.getSimpleName();

    /**
     * Form field names that getParams posts to the suspend URL.
     */
    private static final String TAG_USER_VUID = "user_vuid";
    private static final String TAG_PARTNER_SUSPEND_DATE = "partner_suspend_date";
    private static final String TAG_PARTNER_SUSPEND_REASON = "partner_suspend_reason";

    /**
     * Used both in log lines and as the request's tag in the app's queue.
     */
    private static final String TAG_SAVE_SUSPEND_PARTNER = "save_suspend_partner";

    private ViewHolder viewHolder;

    /**
     * Replaced by every partnerSuspendOnline call, so the instance passed to init is held only
     * until the first send.
     */
    private StringRequest strReq;
    private PrefManager prefManager;
    /**
     * Layout resource id; it stays 0 until init runs, which makes onCreateView close the dialog.
     */
    private int layout;
    private String user_vuid;
    /**
     * Existing suspension date as given to init. When non-null it shows the cancel button and is
     * sent unchanged. It is set to null once a new time is picked, so getParams formats the
     * Calendar instead.
     */
    private String partner_suspend_date;
    private String partner_suspend_reason;
    /**
     * Holds the picked date and time. It starts at the moment of creation, so both pickers open on
     * the current date and time when nothing has been picked yet.
     */
    private final Calendar partnerSuspendDate = Calendar.getInstance();
    /**
     * Set only by the confirmed cancel action; once true, getParams sends empty date and reason.
     */
    private boolean cancelSuspend = false;
    /**
     * Caller screen that is refreshed after a successful save; may be null.
     */
    private AdminInfoUsersPartnerFragment fragment;

    /**
     * Must run before the dialog is shown. The values live only in plain fields, so a dialog the
     * system recreates has none of them and closes itself.
     */
    public void init(int layout, String user_vuid, PrefManager prefManager,
                     StringRequest strReq, String partner_suspend_date,
                     String partner_suspend_reason, AdminInfoUsersPartnerFragment fragment) {
        this.layout = layout;
        this.user_vuid = user_vuid;
        this.prefManager = prefManager;
        this.strReq = strReq;
        this.partner_suspend_date = partner_suspend_date;
        this.partner_suspend_reason = partner_suspend_reason;
        this.fragment = fragment;
    }

    /**
     * Runs on every resume, so the size is applied again whenever the dialog returns to the
     * foreground.
     */
    @Override
    public void onResume() {
        // Full width, height wrapping the content
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Zero means init never ran, as with a recreated dialog; dismissing and returning null
        // leaves no view.
        if (layout == 0) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(layout, container, false);
        // The holder is kept both in the field, for the listeners, and as the view's tag.
        view.setTag(viewHolder = new ViewHolder(view));

        // Anchors the window at the bottom with a transparent background, so only the layout's own
        // shape is visible.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getDialog().setCanceledOnTouchOutside(true);

        _init();

        return view;
    }

    private void _init() {
        viewHolder.closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Picking is a two-step flow. This listener stores year, month and day in the shared
        // Calendar, then opens the time picker; the text field changes only after a time is set.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                partnerSuspendDate.set(Calendar.YEAR, year);
                // monthOfYear is zero-based, like Calendar.MONTH, so it is stored unchanged.
                partnerSuspendDate.set(Calendar.MONTH, monthOfYear);
                partnerSuspendDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                openTimePicker();
            }

        };

        viewHolder.suspendDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens on the date currently in partnerSuspendDate, for example the last date
                // picked in this dialog.
                new DatePickerDialog(getActivity(), date, partnerSuspendDate
                        .get(Calendar.YEAR), partnerSuspendDate.get(Calendar.MONTH),
                        partnerSuspendDate.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        viewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the presence of date text is checked, and a preloaded date passes too; the
                // reason may be empty.
                if (viewHolder.suspendDateText.length() > 0) {
                    partnerSuspend();
                } else {
                    Toast.makeText(getContext(), R.string.dialog_suspend_partner_save_warning, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A preloaded date means a suspension exists, so the cancel action is offered and the
        // original text is kept for sending.
        if (partner_suspend_date != null) {
            viewHolder.suspendDateText.setText(partner_suspend_date);
            viewHolder.cancelButton.setVisibility(View.VISIBLE);
        }

        if (partner_suspend_reason != null) {
            viewHolder.suspendReasonText.setText(partner_suspend_reason);
        }

        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation; only the positive button marks the cancel and sends the
                // request, while the negative button just closes the alert.
                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.dialog_suspend_partner_cancel_title))
                        .setMessage(getString(R.string.dialog_suspend_partner_cancel_message))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelSuspend = true;
                                partnerSuspend();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .create();

                alertDialog.setOnShowListener(Utility.getDefaultOnShowListener(getContext(), alertDialog));

                alertDialog.show();
            }
        });

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.saveButton, 15);
    }

    /**
     * Second step after the date: opens a 24-hour picker on the Calendar's current hour and
     * minute.
     */
    private void openTimePicker() {
        int hour = partnerSuspendDate.get(Calendar.HOUR_OF_DAY);
        int minute = partnerSuspendDate.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                partnerSuspendDate.set(Calendar.HOUR_OF_DAY, selectedHour);
                partnerSuspendDate.set(Calendar.MINUTE, selectedMinute);
                // Seconds are zeroed so the stored time is exactly the chosen minute.
                partnerSuspendDate.set(Calendar.SECOND, 0);
                // Clears any error state left on the date field now that a value is present.
                viewHolder.suspendDateLayout.setErrorEnabled(false);
                updateLabel(viewHolder.suspendDateText, partnerSuspendDate);
                // Dropping the preloaded string makes getParams send the formatted Calendar
                // instead of the old text.
                partner_suspend_date = null;
            }
        }, hour, minute, true);
        mTimePicker.setTitle(getContext().getString(R.string.discount_start_time_picker));
        mTimePicker.show();
    }

    /**
     * Shows the Calendar using the suspend_datetime_format pattern; Locale.US keeps digits and
     * names independent of the device language.
     */
    private void updateLabel(EditText editText, Calendar cal) {
        String myFormat = getString(R.string.suspend_datetime_format);
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        editText.setText(sdf.format(cal.getTime()));
    }

    /**
     * Gate before sending: a connection and a logged-in user are both required; otherwise only a
     * toast appears and no request is made.
     */
    private void partnerSuspend() {
        // check if there is a network connection available
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                partnerSuspendOnline();
            } else {
                // no user is logged in
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a POST to the suspend URL and queues it. Headers and params are produced by the
     * overridden methods when Volley builds the request, so they read the fields at that point.
     */
    private void partnerSuspendOnline() {
        // Request data from server
        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_SUSPEND, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_SAVE_SUSPEND_PARTNER, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    // check for success node in json
                    if (jObj.getBoolean(Utility.TAG_SUCCESS)) {

                        // The dialog closes before the caller refreshes, so the reload does not
                        // depend on the dialog still being shown.
                        dismiss();

                        // Only a caller that reports isLoaded is refreshed: its data is cleared
                        // first, then loaded again.
                        if (fragment != null && fragment.isLoaded) {
                            // Clear previous data
                            fragment.clearData();

                            // Refresh fragment with data
                            fragment.loadAdminPartnerDetail();
                        }
                    } else {
                        // Error. Get the error message
                        String message = jObj.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_SUSPEND_PARTNER, Utility.TAG_LOG_ERROR, message));

                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks the success or message key, is only
                    // printed; the dialog stays open with no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // networkResponse is null when no HTTP reply arrived; then nothing is shown to the
                // user.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String errorData = new String(response.data);
                    Log.i(TAG, errorData);

                    try {
                        JSONObject errorObj = new JSONObject(errorData);
                        // The server's text is shown only when the error body is JSON with a
                        // non-null message; any other body is just logged.
                        if (!errorObj.isNull(Utility.TAG_MESSAGE)) {
                            String message = errorObj.getString(Utility.TAG_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_SUSPEND_PARTNER, Utility.TAG_LOG_ERROR, message));

                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                // The token and language are read from PrefManager each time headers are built.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Posting params to suspend url
                Map<String, String> params = new HashMap<String, String>();
                params.put(TAG_USER_VUID, user_vuid);
                // A confirmed cancel sends the user id with empty date and reason.
                if (cancelSuspend) {
                    params.put(TAG_PARTNER_SUSPEND_DATE, "");
                    params.put(TAG_PARTNER_SUSPEND_REASON, "");
                } else {
                    // When a suspension already existed and no new date was picked, its original
                    // date string is sent.
                    if (partner_suspend_date != null) {
                        params.put(TAG_PARTNER_SUSPEND_DATE, partner_suspend_date);
                    } else {
                        // A newly picked time is sent in the discount_datetime_result pattern,
                        // which is a separate resource from the pattern shown in the text field.
                        String myFormat = getString(R.string.discount_datetime_result);
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

                        params.put(TAG_PARTNER_SUSPEND_DATE, sdf.format(partnerSuspendDate.getTime()));
                    }
                    // The reason is always read from the text field and may be empty.
                    params.put(TAG_PARTNER_SUSPEND_REASON, viewHolder.suspendReasonText.getText().toString());
                }
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_SAVE_SUSPEND_PARTNER);
    }

    /**
     * Looks the views up once in the inflated layout. Whatever layout init receives must contain
     * these ids for the fields to be set.
     */
    public static class ViewHolder {
        public final ImageView closeDialog;
        public final EditText suspendDateText;
        public final TextInputLayout suspendDateLayout;
        public final EditText suspendReasonText;
        public final TextInputLayout suspendReasonLayout;
        public final Button saveButton;
        public final Button cancelButton;

        public ViewHolder(View view) {
            closeDialog = (ImageView) view.findViewById(R.id.close_dialog);
            suspendDateText = (EditText) view.findViewById(R.id.suspend_date);
            suspendDateLayout = (TextInputLayout) view.findViewById(R.id.suspend_date_layout);
            suspendReasonText = (EditText) view.findViewById(R.id.suspend_reason);
            suspendReasonLayout = (TextInputLayout) view.findViewById(R.id.suspend_reason_layout);
            saveButton = (Button) view.findViewById(R.id.save_suspend_button);
            cancelButton = (Button) view.findViewById(R.id.cancel_suspend_button);
        }
    }

}
