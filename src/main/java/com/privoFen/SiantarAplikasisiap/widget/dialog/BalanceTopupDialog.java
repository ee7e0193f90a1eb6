package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.order.OrderCheckPaymentActivity;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a top-up amount and posts it; a reply carrying an order opens its payment check screen.
 * The setters must be called before the dialog is shown.
 */
public class BalanceTopupDialog extends DialogFragment {

    private static final String TAG = BalanceTopupDialog.class.getSimpleName();

    private static final String TAG_BALANCE_TOPUP = "balance_topup";
    private static final String TAG_AMOUNT = "amount";
    private static final String TAG_ORDER = "order";
    private static final String TAG_UNIQUE_ID = "unique_id";

    private Account account;
    private StringRequest strReq;
    private PrefManager prefManager;
    private Context context;
    private ViewHolder viewHolder;

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setStrReq(StringRequest strReq) {
        this.strReq = strReq;
    }

    public void setPrefManager(PrefManager prefManager) {
        this.prefManager = prefManager;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_balance_topup, container, false);
        view.setTag(viewHolder = new ViewHolder(view));

        if (context == null)
            context = getContext();
        if (prefManager == null)
            prefManager = new PrefManager(context);

        _init();

        return view;
    }

    private void _init() {
        if (account != null) {
            viewHolder.balanceText.setText(String.format(Locale.getDefault(), "%s %s", account.currency,
                    NumberFormat.getNumberInstance(Locale.getDefault()).format(account.balance_total)));
        }

        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        viewHolder.topupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topup();
            }
        });

        Utility.changeBackgroundColorCustomCircle(context, viewHolder.topupButton, 10);
    }

    private long getAmount() {
        try {
            return Long.parseLong(viewHolder.amountText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void topup() {
        viewHolder.amountLayout.setErrorEnabled(false);

        if (getAmount() <= 0) {
            viewHolder.amountLayout.setError(String.format(getString(R.string.form_error_empty), getString(R.string.balance_topup_amount)));
        } else if (!Utility.isOnline(context)) {
            Toast.makeText(context, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        } else if (!prefManager.isLoggedIn()) {
            Toast.makeText(context, R.string.not_login_error, Toast.LENGTH_SHORT).show();
        } else {
            topupOnline(getAmount());
        }
    }

    private void topupOnline(final long amount) {
        // Disabled while the request runs so one tap sends one top-up.
        viewHolder.topupButton.setEnabled(false);

        strReq = new StringRequest(Request.Method.POST, Utility.URL_ACCOUNT_BALANCE_TOPUP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_BALANCE_TOPUP, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        if (!jObj.isNull(Utility.TAG_MESSAGE))
                            Toast.makeText(context, jObj.getString(Utility.TAG_MESSAGE), Toast.LENGTH_LONG).show();

                        // The top-up is paid like an order, so its payment screen is opened.
                        if (!jObj.isNull(TAG_ORDER)) {
                            Intent intent = new Intent(context, OrderCheckPaymentActivity.class);
                            intent.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, jObj.getJSONObject(TAG_ORDER).getString(TAG_UNIQUE_ID));
                            context.startActivity(intent);
                        }

                        dismiss();
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_BALANCE_TOPUP, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                        viewHolder.topupButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    viewHolder.topupButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_BALANCE_TOPUP, Utility.TAG_LOG_ERROR, error.getMessage()));
                viewHolder.topupButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, context.getString(R.string.app_view_uid));
                params.put(TAG_AMOUNT, String.valueOf(amount));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_BALANCE_TOPUP);
    }

    @Override
    public void onStop() {
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    public static class ViewHolder {
        public final TextView balanceText;
        public final EditText amountText;
        public final TextInputLayout amountLayout;
        public final Button topupButton;
        public final ImageView closeButton;

        public ViewHolder(View view) {
            balanceText = view.findViewById(R.id.balance);
            amountText = view.findViewById(R.id.amount);
            amountLayout = view.findViewById(R.id.amount_layout);
            topupButton = view.findViewById(R.id.topup_button);
            closeButton = view.findViewById(R.id.close_dialog);
        }
    }
}
