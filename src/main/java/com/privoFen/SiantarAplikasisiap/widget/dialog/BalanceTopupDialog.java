/*
 * Supplies the top-up layout, button and URL to BalanceDialog and checks only the amount. After a
 * successful post, it turns the returned order's unique_id into a start of the payment-check
 * activity.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.content.Intent;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.order.OrderCheckPaymentActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a top-up amount and posts it; a reply carrying an order opens its payment check screen.
 * The setters must be called before the dialog is shown.
 */
public class BalanceTopupDialog extends BalanceDialog {

    private static final String TAG_BALANCE_TOPUP = "balance_topup";
    private static final String TAG_ORDER = "order";
    private static final String TAG_UNIQUE_ID = "unique_id";

    public BalanceTopupDialog() {
        super(R.layout.dialog_balance_topup, R.id.topup_button, Utility.URL_ACCOUNT_BALANCE_TOPUP, TAG_BALANCE_TOPUP);
    }

    @Override
    protected boolean validate() {
        // Clears the previous error, so a corrected amount no longer shows it.
        viewHolder.amountLayout.setErrorEnabled(false);

        // getAmount returns 0 for empty or unparsable text, so this check also catches those.
        if (getAmount() <= 0) {
            viewHolder.amountLayout.setError(String.format(getString(R.string.form_error_empty), getString(R.string.balance_topup_amount)));
            return false;
        }
        return true;
    }

    @Override
    protected void onDone(JSONObject jObj) throws JSONException {
        // The top-up is paid like an order, so its payment screen is opened.
        if (!jObj.isNull(TAG_ORDER)) {
            Intent intent = new Intent(context, OrderCheckPaymentActivity.class);
            intent.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, jObj.getJSONObject(TAG_ORDER).getString(TAG_UNIQUE_ID));
            context.startActivity(intent);
        }
    }
}
