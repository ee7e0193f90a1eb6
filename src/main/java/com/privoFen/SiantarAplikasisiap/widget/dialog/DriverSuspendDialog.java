/*
 * Lets the user set or clear a suspension date and reason for one driver, identified by user_vuid,
 * and posts the result to the server with Volley. init must run before the dialog builds its view,
 * because the layout, driver id, preferences and caller fragment come only from there. Tapping the
 * date field opens a date picker and then a time picker, which write into driverSuspendDate and
 * fill the text field. Both the save button and the confirmed cancel go through driverSuspend,
 * which checks connectivity and login before driverSuspendOnline queues the POST. Its body is
 * built from cancelSuspend, suspend_date, driverSuspendDate and the reason text at send time, and
 * on success the dialog closes and the caller fragment reloads.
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
import com.privoFen.SiantarAplikasisiap.fragment.admin.AdminInfoUsersDriverFragment;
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

public class DriverSuspendDialog extends DialogFragment {

    private static final String TAG = DriverSuspendDialog.class.getSimpleName();

    // Volley Request Tags
    private static final String TAG_SAVE_SUSPEND_DRIVER = "save_suspend_driver";

    /**
     * Field names of the form body that getParams sends.
     */
    private static final String TAG_USER_VUID = "user_vuid";
    private static final String TAG_SUSPEND_DATE = "suspend_date";
    private static final String TAG_SUSPEND_REASON = "suspend_reason";

    /**
     * Starts at the current date and time, is changed by the pickers, and is sent only when
     * suspend_date is null.
     */
    private final Calendar driverSuspendDate = Calendar.getInstance();
    private PrefManager prefManager;

    private int layout;
    private String user_vuid;
    private StringRequest strReq;
    /**
     * suspend_date holds an existing date string exactly as passed to init; it is set to null once
     * a new time is picked, so that the calendar value is sent instead.
     */
    private String suspend_date, suspend_reason;

    /**
     * Set to true only by the cancel confirmation; while true, getParams sends an empty date and
     * reason.
     */
    private boolean cancelSuspend = false;

    private DriverSuspendDialog.ViewHolder viewHolder;
    private AdminInfoUsersDriverFragment fragment;

    /**
     * Nothing here is stored in the fragment arguments, so a dialog recreated through the default
     * constructor has layout 0 and closes itself in onCreateView. The strReq given here is
     * replaced on each send.
     */
    public void init(int layout, String user_vuid, PrefManager prefManager, StringRequest strReq, String suspend_date, String suspend_reason, AdminInfoUsersDriverFragment fragment) {
        this.layout = layout;
        this.user_vuid = user_vuid;
        this.prefManager = prefManager;
        this.strReq = strReq;
        this.suspend_date = suspend_date;
        this.suspend_reason = suspend_reason;
        this.fragment = fragment;
    }

    @Override
    public void onResume() {
        // Makes the window as wide as the screen with its height following the content; the null
        // checks cover a fragment that has no dialog window.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout of 0 means init was not called, so the dialog closes without inflating
        // anything.
        if (layout == 0) {
            dismiss();
            return null;
        }
        View root = inflater.inflate(layout, container, false);
        viewHolder = new DriverSuspendDialog.ViewHolder(root);
        root.setTag(viewHolder);

        //noinspection ConstantConditions
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        //noinspection ConstantConditions
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The bottom gravity and the transparent background let the layout's own shape show along
        // the screen's lower edge; a tap outside closes the dialog.
        getDialog().setCanceledOnTouchOutside(true);

        // Must run after viewHolder is assigned, since every listener set up there reads it.
        _init();

        return root;
    }

    private void _init() {
        viewHolder.closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Picking a date only fills the calendar and then opens the time picker; the text field
        // changes only after a time is chosen, so cancelling the time picker leaves the calendar's
        // date changed while the shown text stays the same.
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                driverSuspendDate.set(Calendar.YEAR, year);
                driverSuspendDate.set(Calendar.MONTH, monthOfYear);
                driverSuspendDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                openTimePicker();
            }
        };

        viewHolder.suspendDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the calendar's current value, so reopening it starts from
                // the last pick.
                new DatePickerDialog(getActivity(), dateListener,
                        driverSuspendDate.get(Calendar.YEAR),
                        driverSuspendDate.get(Calendar.MONTH),
                        driverSuspendDate.get(Calendar.DAY_OF_MONTH))
                        .show();
            }
        });

        viewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the date is required; an empty reason is still saved.
                if (viewHolder.suspendDateText.length() > 0) {
                    driverSuspend();
                } else {
                    Toast.makeText(getContext(), R.string.dialog_suspend_driver_save_warning, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // An existing suspension shows its date and reveals the cancel button; otherwise the
        // button keeps the visibility set in the layout.
        if (suspend_date != null) {
            viewHolder.suspendDateText.setText(suspend_date);
            viewHolder.cancelButton.setVisibility(View.VISIBLE);
        }

        if (suspend_reason != null)
            viewHolder.suspendReasonText.setText(suspend_reason);

        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.dialog_suspend_driver_cancel_title))
                        .setMessage(getString(R.string.dialog_suspend_driver_cancel_message))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is set before the request is built so that getParams
                                // sends blank values, which clear the suspension.
                                cancelSuspend = true;
                                driverSuspend();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .create();
                dialog.setOnShowListener(Utility.getDefaultOnShowListener(getContext(), dialog));
                dialog.show();
            }
        });

        Utility.changeBackgroundColor(getContext(), viewHolder.saveButton);
    }

    private void openTimePicker() {
        // The time picker opens at the calendar's hour and minute in 24-hour mode.
        int hour = driverSuspendDate.get(Calendar.HOUR_OF_DAY);
        int minute = driverSuspendDate.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                driverSuspendDate.set(Calendar.HOUR_OF_DAY, selectedHour);
                driverSuspendDate.set(Calendar.MINUTE, selectedMinute);
                // Seconds are set to zero so that only the picked hour and minute count.
                driverSuspendDate.set(Calendar.SECOND, 0);
                // Dropping the string from init makes getParams format driverSuspendDate from now
                // on.
                suspend_date = null;

                viewHolder.suspendDateLayout.setErrorEnabled(false);
                updateLabel(viewHolder.suspendDateText, driverSuspendDate);
            }
        }, hour, minute, true);
        mTimePicker.setTitle(getContext().getString(R.string.discount_start_time_picker));
        mTimePicker.show();
    }

    private void updateLabel(EditText editText, Calendar calendar) {
        String myFormat = getString(R.string.suspend_datetime_format);
        // Locale.US keeps the text independent of the device language. The display uses
        // suspend_datetime_format, while getParams formats the sent value with
        // discount_datetime_result.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        editText.setText(sdf.format(calendar.getTime()));
    }


    private void driverSuspend() {
        // Connectivity is checked first and login second, and each failure shows its own toast;
        // the request is queued only when both checks pass.
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                driverSuspendOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void driverSuspendOnline() {
        // Each call builds a new request and stores it in strReq.
        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_SUSPEND, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_SAVE_SUSPEND_DRIVER, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean(Utility.TAG_SUCCESS);

                    // The dialog closes first; the caller fragment is cleared and reloaded only
                    // when it reports isLoaded.
                    if (success) {
                        dismiss();
                        if (fragment != null && fragment.isLoaded) {
                            fragment.clearData();
                            fragment.loadAdminDriverDetail();
                        }
                    } else {
                        // If the success or message key is missing, a JSONException is thrown and
                        // only printed, so the user sees no message.
                        String errorMsg = jObj.getString(Utility.TAG_MESSAGE);

                        Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_SUSPEND_DRIVER, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only an error that carries a response body can show a message; with no body
                // nothing is shown.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    // The bytes are decoded with the platform default charset.
                    String jsonError = new String(networkResponse.data);
                    Log.i(TAG, jsonError);

                    try {
                        JSONObject jObj = new JSONObject(jsonError);
                        // A null or absent message leads to no toast.
                        if (!jObj.isNull(Utility.TAG_MESSAGE)) {
                            String message = jObj.getString(Utility.TAG_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_SAVE_SUSPEND_DRIVER, Utility.TAG_LOG_ERROR, message));

                            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {

            /**
             * Mengubah format Header
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                // The token and the language are read from prefManager each time the headers are
                // built.
                params.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                params.put("Accept-Language", prefManager.getLanguage());
                return params;
            }

            /**
             * Membuat format untuk mengirim ke Server
             */
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the values reflect the dialog's
                // state at that moment.
                Map<String, String> params = new HashMap<>();
                params.put(TAG_USER_VUID, user_vuid);

                if (cancelSuspend) {
                    // Blank date and reason together remove the suspension.
                    params.put(TAG_SUSPEND_DATE, "");
                    params.put(TAG_SUSPEND_REASON, "");
                } else {
                    // A date passed in through init is sent as it was given; the picked date is
                    // sent when none was passed in or a new date has been picked.
                    if (suspend_date != null) {
                        params.put(TAG_SUSPEND_DATE, suspend_date);
                    } else {
                        String myFormat = getString(R.string.discount_datetime_result);
                        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                        params.put(TAG_SUSPEND_DATE, sdf.format(driverSuspendDate.getTime()));
                    }

                    // The reason is sent as typed and may be empty.
                    params.put(TAG_SUSPEND_REASON, viewHolder.suspendReasonText.getText().toString());
                }

                return params;
            }
        };

        // Menambahkan request ke request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_SAVE_SUSPEND_DRIVER);
    }

    /**
     * Looks up all the dialog's views once by id, so the listeners can reach them through
     * viewHolder.
     */
    public static class ViewHolder {
        public final EditText suspendDateText;
        public final TextInputLayout suspendDateLayout;
        public final EditText suspendReasonText;
        public final TextInputLayout suspendReasonLayout;
        public final Button saveButton, cancelButton;
        public final ImageView closeDialog;

        public ViewHolder(View v) {
            closeDialog = v.findViewById(R.id.close_dialog);
            suspendDateText = v.findViewById(R.id.suspend_date);
            suspendDateLayout = v.findViewById(R.id.suspend_date_layout);
            suspendReasonText = v.findViewById(R.id.suspend_reason);
            suspendReasonLayout = v.findViewById(R.id.suspend_reason_layout);
            saveButton = v.findViewById(R.id.save_suspend_button);
            cancelButton = v.findViewById(R.id.cancel_suspend_button);
        }
    }
}
