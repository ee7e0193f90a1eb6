/*
 * Lets the user reject the order whose id comes from the host activity's intent, giving a note as
 * the reason, which is required. A tap validates the note, checks connection and login, then asks
 * for confirmation before posting token, language, order id and note. The endpoint, admin or
 * partner, is chosen from the app_type integer resource. On success the host activity gets
 * RESULT_OK and is finished; each failure path turns the button back on so the user can retry.
 */
package com.privoFen.SiantarAplikasisiap.fragment.ordersell;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.privoFen.SiantarAplikasisiap.helper.Utility.EXTRA_SELECTED_ORDER_ID;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_ERROR;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_ERROR_MESSAGE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_HL;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_LOG_ERROR;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_LOG_RESPONSE;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.TAG_TOKEN;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.URL_ORDER_SELL_ADMIN_REJECT;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.URL_ORDER_SELL_PARTNER_REJECT;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.changeBackgroundColor;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.getDefaultOnShowListener;
import static com.privoFen.SiantarAplikasisiap.helper.Utility.isOnline;

public class OrderSellRejectFragment extends Fragment {
    private final static String TAG = OrderSellRejectFragment.class.getSimpleName();
    private final static String TAG_REJECT = "order_sell_reject";
    private static final String TAG_UNIQUE_ID = "unique_id";
    private static final String TAG_NOTE = "note";

    private View rootView;
    /**
     * Holds the pending reject request so onStop can cancel it. It is null until Yes has been
     * pressed once.
     */
    private StringRequest strReq;
    private String unique_id;
    private PrefManager prefManager;
    private OrderSellRejectFragment.ViewHolder viewHolder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_sell_reject, container, false);

        viewHolder = new OrderSellRejectFragment.ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        Intent intent = getActivity().getIntent();
        // Read from the host activity's intent, so that activity must be started with
        // EXTRA_SELECTED_ORDER_ID.
        unique_id = intent.getStringExtra(EXTRA_SELECTED_ORDER_ID);

        init();

        return rootView;
    }

    private void init() {
        prefManager = new PrefManager(getContext());
        viewHolder.toolbarText.setText(getString(R.string.order_sell_reject_title));

        viewHolder.noteText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit clears the empty-note error that validate set, so the message goes away
                // as soon as the user types.
                viewHolder.noteLayout.setErrorEnabled(false);
            }
        });

        viewHolder.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reject();
            }
        });

        changeBackgroundColor(getContext(), viewHolder.rejectButton);
    }

    /**
     * The button stays disabled for as long as the confirmation dialog is open. Only cancelling
     * the dialog or a failed request turns it back on.
     */
    private void reject() {
        // Disabled first so repeated taps can't open several dialogs or send the request twice.
        viewHolder.rejectButton.setEnabled(false);

        if (validate()) {
            if (isOnline(getActivity())) {
                if (prefManager.isLoggedIn()) {
                    AlertDialog confirmDialog = new AlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.order_sell_reject_confirmation_title))
                            .setMessage(getString(R.string.order_sell_reject_confirmation_message))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The note is read when Yes is pressed, so it is the text at
                                    // that moment that gets sent.
                                    String note = viewHolder.noteText.getText().toString();
                                    rejectOnline(note);
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                // Pressing Cancel is one of the two ways the button comes back
                                // while no request is sent.
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    viewHolder.rejectButton.setEnabled(true);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    viewHolder.rejectButton.setEnabled(true);
                                }
                            })
                            .create();
                    // The shared show listener is attached before show() so it is in place when
                    // the dialog first appears.
                    confirmDialog.setOnShowListener(getDefaultOnShowListener(getContext(), confirmDialog));
                    confirmDialog.show();
                } else {
                    Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                    viewHolder.rejectButton.setEnabled(true);
                }
            } else {
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                viewHolder.rejectButton.setEnabled(true);
            }
        } else {
            viewHolder.rejectButton.setEnabled(true);
        }
    }

    private void rejectOnline(final String note) {
        String url;
        // The endpoint choice comes from an app resource, not from the logged-in user, so every
        // reject from this build goes to the same one.
        int app_type = getContext().getResources().getInteger(R.integer.app_type);
        // app type 3 uses the admin endpoint
        if (app_type == 3) {
            url = URL_ORDER_SELL_ADMIN_REJECT;
        } else {
            url = URL_ORDER_SELL_PARTNER_REJECT;
        }

        strReq = new StringRequest(Request.Method.POST, url,
            new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, String.format("[%s][%s] %s", TAG_REJECT, TAG_LOG_RESPONSE, response));
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // If the error key is missing or not a boolean, getBoolean throws, and the
                        // catch below only re-enables the button.
                        boolean error = jObj.getBoolean(TAG_ERROR);

                        if (!error) {
                            // RESULT_OK is set before finish so the activity that started this one
                            // can see that the reject went through.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            String errorMessage = jObj.getString(TAG_ERROR_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_REJECT, TAG_LOG_ERROR, errorMessage));
                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                            // The button is re-enabled only after the server's message is shown,
                            // so the user can correct the note and try again.
                            viewHolder.rejectButton.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        viewHolder.rejectButton.setEnabled(true);
                    }
                }
            },
            new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, String.format("[%s][%s] %s", TAG_REJECT, TAG_LOG_ERROR, error.getMessage()));
                    viewHolder.rejectButton.setEnabled(true);
                }
            }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, unique_id);
                params.put(TAG_NOTE, note);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_REJECT);
    }

    private Boolean validate() {
        Boolean valid = true;
        String errorFormat = getString(R.string.form_error_empty);
        String fieldName = getString(R.string.order_sell_reject_note);
        // Only an empty note fails; whitespace-only text has a length above zero and passes. The
        // form_error_empty format is filled with the note field's label, so the error names the
        // field.
        if (viewHolder.noteText.length() == 0) {
            viewHolder.noteLayout.setError(String.format(errorFormat, fieldName));
            valid = false;
        }
        return valid;
    }

    @Override
    public void onStop() {
        // Cancels the reject request if the fragment stops while it is pending, so its callbacks
        // do not act on a stopped fragment.
        if (strReq != null) {
            strReq.cancel();
        }
        super.onStop();
    }

    public static class ViewHolder {
        public final TextView toolbarText;
        public final Button rejectButton;
        public final TextInputLayout noteLayout;
        public final AppCompatEditText noteText;

        public ViewHolder(View v, Activity activity) {
            // The toolbar title is in the host activity's layout, so it is looked up there rather
            // than in the fragment's view.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            rejectButton = v.findViewById(R.id.button_reject);
            noteLayout = v.findViewById(R.id.reject_note_layout);
            noteText = v.findViewById(R.id.reject_note);
        }
    }
}
