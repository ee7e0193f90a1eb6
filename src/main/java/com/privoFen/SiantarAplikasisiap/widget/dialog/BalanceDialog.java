/*
 * Drives the shared send flow of the balance dialogs. onCreateView builds the ViewHolder, fills in
 * a context or PrefManager the setters left null, and wires the buttons. A send tap calls the
 * subclass's validate, then checks connection and login, and sendOnline posts the amount plus the
 * entries from putParams with a Volley StringRequest. The reply either closes the dialog after
 * onDone or re-enables the send button, and onStop cancels any request still running. viewHolder
 * is shared with subclasses and exists only once the view has been created.
 */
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
 * Base of the balance dialogs (top-up, withdrawal): shows the balance, asks for an amount, and posts
 * it with the user's token; a reply without error closes the dialog. Subclasses give the layout,
 * the URL, the checks of their fields and any further params. The setters must be called before
 * the dialog is shown.
 */
public abstract class BalanceDialog extends DialogFragment {

    /**
     * Taken from the runtime class, so log lines carry the subclass's name.
     */
    private final String TAG = getClass().getSimpleName();

    private static final String TAG_AMOUNT = "amount";

    private final int layout;
    private final int buttonId;
    private final String url;
    private final String requestTag;

    /**
     * May stay null; the balance line then keeps the layout's text, and withdrawals are not
     * capped.
     */
    protected Account account;
    /**
     * Holds the latest request so onStop can cancel it; sendOnline overwrites it on each send.
     */
    protected StringRequest strReq;
    protected PrefManager prefManager;
    protected Context context;
    protected ViewHolder viewHolder;

    /**
     * @param buttonId   the layout's send button
     * @param requestTag names the request in the log and in the request queue
     */
    protected BalanceDialog(int layout, int buttonId, String url, String requestTag) {
        this.layout = layout;
        this.buttonId = buttonId;
        this.url = url;
        this.requestTag = requestTag;
    }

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

    /** Checks the fields, marking those that fail; false stops the request. */
    protected abstract boolean validate();

    /** Params beside token, language, app and amount; read from the fields when the request is made. */
    protected void putParams(Map<String, String> params) {
    }

    /** A reply without error, before the dialog closes. */
    protected void onDone(JSONObject jObj) throws JSONException {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        view.setTag(viewHolder = new ViewHolder(view, buttonId));

        // The setters are optional for these two: the fragment's own context and a new PrefManager
        // are used when they were not given.
        if (context == null)
            context = getContext();
        if (prefManager == null)
            prefManager = new PrefManager(context);

        // Runs only after viewHolder, context and prefManager are set, since the listeners and
        // styling use them.
        _init();

        return view;
    }

    private void _init() {
        if (account != null) {
            // For example, currency "USD" and a balance_total of 1500000 under an English default
            // locale show "USD 1,500,000".
            viewHolder.balanceText.setText(String.format(Locale.getDefault(), "%s %s", account.currency,
                    NumberFormat.getNumberInstance(Locale.getDefault()).format(account.balance_total)));
        }

        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        viewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        Utility.changeBackgroundColorCustomCircle(context, viewHolder.sendButton, 10);
    }

    /**
     * Trims, then parses: " 2500 " gives 2500. Empty text, "12.5", letters, or a number beyond the
     * long range all give 0, which the subclasses' checks treat as missing.
     */
    protected long getAmount() {
        try {
            return Long.parseLong(viewHolder.amountText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void send() {
        // Field checks come first, so their errors show even when the user is offline or logged
        // out.
        if (!validate())
            return;

        if (!Utility.isOnline(context)) {
            Toast.makeText(context, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        } else if (!prefManager.isLoggedIn()) {
            Toast.makeText(context, R.string.not_login_error, Toast.LENGTH_SHORT).show();
        } else {
            sendOnline();
        }
    }

    private void sendOnline() {
        // Disabled while the request runs so one tap sends one request.
        viewHolder.sendButton.setEnabled(false);

        // The amount and extra params are read here, at tap time. getParams runs later, when
        // Volley builds the body, and uses only these captured values, so edits made while the
        // request runs are not sent.
        final long amount = getAmount();
        final Map<String, String> moreParams = new HashMap<>();
        putParams(moreParams);

        strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", requestTag, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply with no error key makes getBoolean throw; that lands in the catch
                    // below, which re-enables the button.
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        if (!jObj.isNull(Utility.TAG_MESSAGE))
                            Toast.makeText(context, jObj.getString(Utility.TAG_MESSAGE), Toast.LENGTH_LONG).show();
                        // onDone runs before dismiss; if it throws a JSONException, the dialog
                        // stays open with the button enabled again.
                        onDone(jObj);
                        dismiss();
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", requestTag, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                        viewHolder.sendButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    viewHolder.sendButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the user sees the button come back but gets no
                // message.
                Log.e(TAG, String.format("[%s][%s] %s", requestTag, Utility.TAG_LOG_ERROR, error.getMessage()));
                viewHolder.sendButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, context.getString(R.string.app_view_uid));
                params.put(TAG_AMOUNT, String.valueOf(amount));
                // Added last, so a subclass key equal to one of the four above replaces that
                // value.
                params.putAll(moreParams);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, requestTag);
    }

    @Override
    public void onStop() {
        // A cancelled Volley request delivers no reply, so neither listener runs after the dialog
        // has stopped.
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    /**
     * Looks up the views shared by every balance layout. Only the send button's id differs per
     * subclass, so it is passed in.
     */
    public static class ViewHolder {
        public final TextView balanceText;
        public final EditText amountText;
        public final TextInputLayout amountLayout;
        public final Button sendButton;
        public final ImageView closeButton;

        public ViewHolder(View view, int buttonId) {
            balanceText = view.findViewById(R.id.balance);
            amountText = view.findViewById(R.id.amount);
            amountLayout = view.findViewById(R.id.amount_layout);
            sendButton = view.findViewById(buttonId);
            closeButton = view.findViewById(R.id.close_dialog);
        }
    }
}
