/*
 * Keeps the order both as an Order object and as the raw JSON text it came from. The fetch sets
 * both, onSaveInstanceState stores only the text, and onCreate rebuilds the Order from that text
 * before super.onCreate. Fragments recreated during super.onCreate therefore find getOrder ready.
 * On a fresh start, the order id from the intent is posted once if the device is online, and the
 * reply chooses the fragment by confirmation_code. Any pending request is cancelled in onDestroy.
 */
package com.privoFen.SiantarAplikasisiap.act.cart;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.fragment.cart.checknew;
import com.privoFen.SiantarAplikasisiap.fragment.cart.checkout;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Order;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shown after a cart was checked out, for the order in EXTRA_SELECTED_ORDER_ID. The order is
 * fetched here first and handed to the fragment through getOrder: an order to be paid by transfer
 * (it has a confirmation code) gets the payment instructions of checkout, any other the plain
 * "order placed" screen of checknew.
 */
public class CheckoutActivity extends CustomActivity {
    private static final String TAG = CheckoutActivity.class.getSimpleName();

    private static final String TAG_VIEW_ORDER = "view_order";
    private static final String TAG_UNIQUE_ID = "unique_id";
    private static final String TAG_ORDER = "order";
    /**
     * Bundle key under which orderJson survives recreation.
     */
    private static final String STATE_ORDER = "state_order";

    private PrefManager prefManager;
    private StringRequest strReq;
    /**
     * Null until a reply succeeds or the saved JSON parses; getOrder hands out this same object.
     */
    private Order order;
    /**
     * Text form of the order. It is the only piece written to the saved state, and the Order is
     * rebuilt from it.
     */
    private String orderJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getString(STATE_ORDER) != null) {
            try {
                // Assigned before parsing, so saved JSON that fails to parse leaves orderJson set
                // but order null.
                orderJson = savedInstanceState.getString(STATE_ORDER);
                // Parsed with FROM_CHECKOUT, as the fetch does, so a restored order is built the
                // same way as a fetched one.
                order = new Order(new JSONObject(orderJson), Order.FROM_CHECKOUT);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        if( prefManager.getLayoutColorIcon()){
            setContentView(R.layout.activity_default_black);
        }else {
            setContentView(R.layout.activity_default);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(null);
            Utility.changeBackgroundColor(this,toolbar);
            TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            Utility.changeTextColorFont(this,mTitle);
        }

        // A restored state already holds the fragment.
        if (savedInstanceState == null) {
            if (Utility.isOnline(this)) {
                // The id is read only here and is not kept, so nothing can retry the fetch later.
                viewOrderOnline(getIntent().getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID));
            } else {
                // Offline on a fresh start: a toast only, no retry, and the container stays empty.
                Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void viewOrderOnline(final String uniqueId) {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ORDER_VIEW_DETAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ORDER, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        // An error-free reply without an order adds no fragment and shows no
                        // message.
                        if (!jObj.isNull(TAG_ORDER)) {
                            JSONObject jOrder = jObj.getJSONObject(TAG_ORDER);
                            // Set together with order, so onSaveInstanceState always writes the
                            // order now shown.
                            orderJson = jOrder.toString();
                            order = new Order(jOrder, Order.FROM_CHECKOUT);
                            // For example, an order whose confirmation_code is a string, even an
                            // empty one, gets checkout. A null confirmation_code gets checknew.
                            Fragment fragment = order.confirmation_code != null ? new checkout() : new checknew();
                            getSupportFragmentManager().beginTransaction()
                                    .add(R.id.container, fragment)
                                    .commitAllowingStateLoss();
                        }
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ORDER, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed; the screen stays empty.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged, with nothing shown to the user.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ORDER, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                // The id captured from viewOrderOnline's argument.
                params.put(TAG_UNIQUE_ID, uniqueId);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ORDER);
    }

    public Order getOrder() {
        return order;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written before a reply arrives. A recreation at that point has saved state
        // but no STATE_ORDER, so onCreate neither rebuilds an order nor fetches one.
        if (orderJson != null) outState.putString(STATE_ORDER, orderJson);
    }

    @Override
    protected void onDestroy() {
        // Cancelling drops a reply still pending, so no fragment is added to a destroyed activity;
        // strReq is null when no fetch was made.
        if (strReq != null) strReq.cancel();
        super.onDestroy();
    }
}
