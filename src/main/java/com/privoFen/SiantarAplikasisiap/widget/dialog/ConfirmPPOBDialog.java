/*
 * Shows a confirmation dialog with a total price. When the user presses submit, it posts an order
 * for the stored code, customer number and view uid. The caller fills the fields through init
 * before showing the dialog. onCreateView then inflates the layout, builds the ViewHolder and
 * wires the buttons in _init. Submitting checks connectivity, then login, then sends one
 * form-encoded POST through the shared AppController queue. A success response opens the account
 * shopping screen. An error body that carries a message opens a LessBalancePPOBDialog with that
 * message, and other failures show a connection toast. A pending request is cancelled in onStop.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.account.AccountShoppingActivity;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPPOBDialog extends DialogFragment {

    private static final String TAG    = ConfirmPPOBDialog.class.getSimpleName();

    /* PARAMS */
    private static final String TAG_VERSION     = "version";
    /**
     * These keys are both POST parameter names in getParams and instance-state keys, so renaming
     * one also changes what the server receives.
     */
    private static final String TAG_CODE_PPOB   = "code_ppob";
    private static final String TAG_CUSTOMER_NO = "customer_no";
    private static final String TAG_PPOB_VIEW_UID = "ppob_view_uid";

    /* TAGS */
    private static final String TAG_ORDER_VIEW  = "order_view";
    /**
     * Fragment-manager tag for the less-balance dialog; TAG_ORDER_VIEW above serves both as the
     * log prefix and as the request-queue tag.
     */
    private static final String TAG_LESS_BALANCE    = "less_balance";

    private PrefManager prefManager;
    private String code_ppob, customer_no, ppob_view_uid;
    /**
     * Only displayed in the dialog; getParams does not send it.
     */
    private int totalPrice;

    /**
     * Kept so onStop can cancel it; stays null until the first submit that passes the online and
     * login checks.
     */
    private StringRequest strReq;

    private ViewHolder viewHolder;

    /**
     * Must be called before the dialog is shown, because onCreateView reads these fields. They are
     * plain fields, not fragment arguments, so they are saved to and restored from the instance
     * state if the system recreates the fragment.
     */
    public void init(int totalPrice, String code_ppob, String customer_no, String ppob_view_uid) {
        this.totalPrice = totalPrice;
        this.code_ppob = code_ppob;
        this.customer_no = customer_no;
        this.ppob_view_uid = ppob_view_uid;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The literal "total_price" key must match the one written in onSaveInstanceState.
            totalPrice = savedInstanceState.getInt("total_price");
            code_ppob = savedInstanceState.getString(TAG_CODE_PPOB);
            customer_no = savedInstanceState.getString(TAG_CUSTOMER_NO);
            ppob_view_uid = savedInstanceState.getString(TAG_PPOB_VIEW_UID);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("total_price", totalPrice);
        outState.putString(TAG_CODE_PPOB, code_ppob);
        outState.putString(TAG_CUSTOMER_NO, customer_no);
        outState.putString(TAG_PPOB_VIEW_UID, ppob_view_uid);
    }

    /**
     * Guarded because getContext returns null once the fragment is detached, and network callbacks
     * can arrive after that.
     */
    private void showOrderError() {
        if (getContext() != null)
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_LONG).show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm_ppob, container);
        view.setTag(viewHolder = new ViewHolder(view));

        // A window feature only takes effect if it is requested before the window's content is
        // set, which is why this is done while the view is created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        _init();

        return view;
    }

    /**
     * Depends on viewHolder having been assigned in onCreateView just before.
     */
    private void _init() {
        prefManager = new PrefManager(getActivity());

        viewHolder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Grouping follows the default locale, e.g. 15000 becomes "Rp 15,000" in an English locale
        // and "Rp 15.000" in an Indonesian one.
        viewHolder.priceView.setText(String.format(Locale.getDefault(), "Rp %s", NumberFormat.getNumberInstance(Locale.getDefault()).format(totalPrice)));

        viewHolder.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderPPOB();
            }
        });

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.submitButton, 10);
    }

    /**
     * Connectivity is checked before login; each failed check only shows a short toast and sends
     * nothing.
     */
    private void orderPPOB() {
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn())
                orderPPOBOnline();
            else
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void orderPPOBOnline() {
        // Disabled first so further taps cannot queue a second order while this one is in flight.
        viewHolder.submitButton.setEnabled(false);

        // StringRequest builds its POST body from getParams, form-encoded, and sends the headers
        // from getHeaders.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ORDER_PPOB, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_ORDER_VIEW, Utility.TAG_LOG_RESPONSE, response));

                try {
                    // If the body is not JSON or lacks the success or message key, the
                    // JSONException is caught below and only printed, so the user sees no toast.
                    JSONObject object = new JSONObject(response);

                    if (object.getBoolean(Utility.TAG_SUCCESS)) {

                        Intent intent = new Intent(getContext(), AccountShoppingActivity.class);
                        startActivity(intent);

                    }else {
                        // On a false success flag, the server's message is both logged and shown
                        // to the user.
                        String message = object.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_ORDER_VIEW, Utility.TAG_LOG_ERROR, message));

                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null on timeouts and connection failures, so those
                        // errors show the connection message here.
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            // Decoded with the platform default charset.
                            String jsonError = new String(networkResponse.data);

                            Log.i(TAG, jsonError);

                            try {
                                JSONObject object = new JSONObject(jsonError);
                                // isNull is true for a missing key as well as for a JSON null;
                                // both fall back to the connection toast. Any non-null message,
                                // whatever its text, opens the less-balance dialog.
                                if (!object.isNull(Utility.TAG_MESSAGE)) {
                                    String message = object.getString(Utility.TAG_MESSAGE);
                                    Log.e(TAG, String.format("[%s][%s] %s", TAG_ORDER_VIEW, Utility.TAG_LOG_ERROR, message));

                                    LessBalancePPOBDialog lessBalancePPOBDialog = new LessBalancePPOBDialog();
                                    lessBalancePPOBDialog.init(message);
                                    lessBalancePPOBDialog.show(getActivity().getSupportFragmentManager(), TAG_LESS_BALANCE);
                                    lessBalancePPOBDialog.setStyle(STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                                } else {
                                    showOrderError();
                                }

                            } catch (JSONException e) {
                                // A non-JSON error body also ends in the connection toast.
                                e.printStackTrace();
                                showOrderError();
                            }
                        } else {
                            showOrderError();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                headers.put("Accept", "application/json");
                // The token and language are read from PrefManager each time the request builds
                // its headers, not when the dialog is created.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put(TAG_CODE_PPOB, code_ppob);
                params.put(TAG_CUSTOMER_NO, customer_no);
                params.put(TAG_PPOB_VIEW_UID, ppob_view_uid);
                // The version value is fixed at "1" for every order.
                params.put(TAG_VERSION, "1");

                return params;
            }
        };

        AppController.getInstance().addToRequestQueueNoRetry(strReq, TAG_ORDER_VIEW);
    }

    @Override
    public void onStop() {
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    /**
     * Looks up the three views once; the holder is also stored as the root view's tag.
     */
    public static class ViewHolder {
        public final ImageView closeView;
        public final TextView priceView;
        public final Button submitButton;

        public ViewHolder(View view) {
            closeView = (ImageView) view.findViewById(R.id.close);
            priceView = (TextView) view.findViewById(R.id.price);
            submitButton = (Button) view.findViewById(R.id.button_submit);
        }
    }
}
