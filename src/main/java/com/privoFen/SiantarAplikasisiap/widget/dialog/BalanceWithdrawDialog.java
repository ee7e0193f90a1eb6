package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.content.Context;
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
 * Asks for a withdrawal amount and the bank account to pay it to, and posts the request. The
 * amount may not exceed the balance shown. The setters must be called before the dialog is shown.
 */
public class BalanceWithdrawDialog extends DialogFragment {

    private static final String TAG = BalanceWithdrawDialog.class.getSimpleName();

    private static final String TAG_BALANCE_WITHDRAW = "balance_withdraw";
    private static final String TAG_AMOUNT = "amount";
    private static final String TAG_BANK_NAME = "bank_name";
    private static final String TAG_BANK_ACCOUNT_NUMBER = "bank_account_number";
    private static final String TAG_BANK_ACCOUNT_NAME = "bank_account_name";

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
        View view = inflater.inflate(R.layout.dialog_balance_withdraw, container, false);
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

        viewHolder.withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdraw();
            }
        });

        Utility.changeBackgroundColorCustomCircle(context, viewHolder.withdrawButton, 10);
    }

    private long getAmount() {
        try {
            return Long.parseLong(viewHolder.amountText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Every field is required; the first failing check stops the request.
     */
    private boolean validate() {
        String emptyText = getString(R.string.form_error_empty);
        boolean status = true;

        viewHolder.amountLayout.setErrorEnabled(false);
        viewHolder.bankNameLayout.setErrorEnabled(false);
        viewHolder.accountNumberLayout.setErrorEnabled(false);
        viewHolder.accountNameLayout.setErrorEnabled(false);

        if (getAmount() <= 0) {
            status = false;
            viewHolder.amountLayout.setError(String.format(emptyText, getString(R.string.balance_withdraw_amount)));
        } else if (account != null && getAmount() > account.balance_total) {
            status = false;
            viewHolder.amountLayout.setError(getString(R.string.balance_withdraw_over_balance));
        }
        if (viewHolder.bankNameText.length() == 0) {
            status = false;
            viewHolder.bankNameLayout.setError(String.format(emptyText, getString(R.string.balance_withdraw_bank_name)));
        }
        if (viewHolder.accountNumberText.length() == 0) {
            status = false;
            viewHolder.accountNumberLayout.setError(String.format(emptyText, getString(R.string.balance_withdraw_account_number)));
        }
        if (viewHolder.accountNameText.length() == 0) {
            status = false;
            viewHolder.accountNameLayout.setError(String.format(emptyText, getString(R.string.balance_withdraw_account_name)));
        }
        return status;
    }

    private void withdraw() {
        if (!validate())
            return;

        if (!Utility.isOnline(context)) {
            Toast.makeText(context, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        } else if (!prefManager.isLoggedIn()) {
            Toast.makeText(context, R.string.not_login_error, Toast.LENGTH_SHORT).show();
        } else {
            withdrawOnline();
        }
    }

    private void withdrawOnline() {
        viewHolder.withdrawButton.setEnabled(false);

        final long amount = getAmount();
        final String bankName = viewHolder.bankNameText.getText().toString();
        final String accountNumber = viewHolder.accountNumberText.getText().toString();
        final String accountName = viewHolder.accountNameText.getText().toString();

        strReq = new StringRequest(Request.Method.POST, Utility.URL_ACCOUNT_BALANCE_WITHDRAW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_BALANCE_WITHDRAW, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        if (!jObj.isNull(Utility.TAG_MESSAGE))
                            Toast.makeText(context, jObj.getString(Utility.TAG_MESSAGE), Toast.LENGTH_LONG).show();
                        dismiss();
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_BALANCE_WITHDRAW, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                        viewHolder.withdrawButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    viewHolder.withdrawButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_BALANCE_WITHDRAW, Utility.TAG_LOG_ERROR, error.getMessage()));
                viewHolder.withdrawButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, context.getString(R.string.app_view_uid));
                params.put(TAG_AMOUNT, String.valueOf(amount));
                params.put(TAG_BANK_NAME, bankName);
                params.put(TAG_BANK_ACCOUNT_NUMBER, accountNumber);
                params.put(TAG_BANK_ACCOUNT_NAME, accountName);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_BALANCE_WITHDRAW);
    }

    @Override
    public void onStop() {
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    public static class ViewHolder {
        public final TextView balanceText;
        public final EditText amountText, bankNameText, accountNumberText, accountNameText;
        public final TextInputLayout amountLayout, bankNameLayout, accountNumberLayout, accountNameLayout;
        public final Button withdrawButton;
        public final ImageView closeButton;

        public ViewHolder(View view) {
            balanceText = view.findViewById(R.id.balance);
            amountText = view.findViewById(R.id.amount);
            amountLayout = view.findViewById(R.id.amount_layout);
            bankNameText = view.findViewById(R.id.bank_name);
            bankNameLayout = view.findViewById(R.id.bank_name_layout);
            accountNumberText = view.findViewById(R.id.bank_account_number);
            accountNumberLayout = view.findViewById(R.id.bank_account_number_layout);
            accountNameText = view.findViewById(R.id.bank_account_name);
            accountNameLayout = view.findViewById(R.id.bank_account_name_layout);
            withdrawButton = view.findViewById(R.id.withdraw_button);
            closeButton = view.findViewById(R.id.close_dialog);
        }
    }
}
