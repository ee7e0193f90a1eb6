/*
 * Fills in the shared single-input screen with the confirm-payment URL, the request tag, the
 * title, message and hint texts, a plain-text input and the button label. It also supplies the
 * POST parameters built from the typed value together with the order id taken from the intent.
 */
package com.privoFen.SiantarAplikasisiap.act.order;

import android.os.Bundle;
import android.text.InputType;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.SingleInputActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server that the order in EXTRA_SELECTED_ORDER_ID has been paid, with the note the user
 * writes (for example the name on the paying account). A sent confirmation closes the screen.
 */
public class OrderConfirmPaymentActivity extends SingleInputActivity {
    /**
     * Endpoint built on Utility.BASE_URL and handed to the superclass constructor with the other
     * settings.
     */
    private static final String URL_ORDER_CONFIRM_PAYMENT = Utility.BASE_URL + "/order/confirm_payment";
    private static final String TAG_CONFIRM_PAYMENT = "confirm_payment";
    private static final String TAG_UNIQUE_ID = "unique_id";
    private static final String TAG_NOTE = "note";

    /**
     * Read in onCreate after super.onCreate; null if the caller gave no order id.
     */
    private String unique_id;

    public OrderConfirmPaymentActivity() {
        super(URL_ORDER_CONFIRM_PAYMENT, TAG_CONFIRM_PAYMENT, R.string.order_confirm_payment_title,
                R.string.order_confirm_payment_message, R.string.order_confirm_payment_hint, InputType.TYPE_CLASS_TEXT,
                R.string.order_confirm_payment_button);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unique_id = getIntent().getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID);
    }

    @Override
    protected Map<String, String> getParams(String value) {
        Map<String, String> params = new HashMap<>();
        params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
        params.put(Utility.TAG_HL, prefManager.getLanguage());
        params.put(TAG_UNIQUE_ID, unique_id);
        params.put(TAG_NOTE, value);
        return params;
    }
}
