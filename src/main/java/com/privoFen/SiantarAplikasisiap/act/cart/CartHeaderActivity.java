/*
 * Loads the carts before showing any fragment. onCreate sets up the toolbar, drops any restored
 * fragment, then posts for the carts if the device is online and the user is logged in. Only a
 * successful reply fills carts and checkoutText and then adds CartHeaderFragment, so the fragment
 * always finds them set. When offline, logged out or failed, the container stays empty and at most
 * a toast appears. The pending request is kept in strReq and cancelled in onDestroy, so its
 * listeners do not run after the screen is gone.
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
import com.privoFen.SiantarAplikasisiap.fragment.cart.CartHeaderFragment;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Cart;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's carts, one per seller. They are fetched here first, with the text of the checkout
 * button, and CartHeaderFragment reads them through getCarts and getCheckoutText.
 */
public class CartHeaderActivity extends CustomActivity {
    private static final String TAG = CartHeaderActivity.class.getSimpleName();

    private static final String TAG_VIEW_CART_HEADER = "view_cart_header";
    private static final String TAG_CARTS = "carts";
    private static final String TAG_CHECKOUT_TEXT = "checkout_text";

    /**
     * Created in onCreate before any request; getParams reads it when the request is sent.
     */
    private PrefManager prefManager;
    private StringRequest strReq;
    /**
     * Null until a successful reply. An absent or null carts key yields an empty list instead.
     */
    private ArrayList<Cart> carts;
    private String checkoutText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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

        // A restored fragment cannot read the carts, which are not kept, so it is dropped and they are fetched again.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container);
        if (savedInstanceState != null && restored != null) {
            // commitNow removes the fragment at once, before the reply can add a new
            // CartHeaderFragment, so two fragments never stack in the container.
            getSupportFragmentManager().beginTransaction().remove(restored).commitNow();
        }
        // Connection is checked before login. Either failure shows only a toast and leaves the
        // container empty.
        if (!Utility.isOnline(this)) {
            Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        } else if (!prefManager.isLoggedIn()) {
            Toast.makeText(this, R.string.not_login_error, Toast.LENGTH_SHORT).show();
        } else {
            viewCartsOnline();
        }
    }

    private void viewCartsOnline() {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_CART_VIEW_HEADER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_CART_HEADER, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        // An absent or null key becomes an empty list, so the fragment never gets
                        // null after a successful reply.
                        carts = jObj.isNull(TAG_CARTS) ? new ArrayList<Cart>()
                                : Cart.fromJsonCartHeader(jObj.getJSONArray(TAG_CARTS));
                        checkoutText = jObj.isNull(TAG_CHECKOUT_TEXT) ? null : jObj.getString(TAG_CHECKOUT_TEXT);
                        // Added only after both fields are set, so the fragment can read them
                        // right away.
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.container, new CartHeaderFragment())
                                .commitAllowingStateLoss();
                    } else {
                        // getString throws when the error message is missing; the catch below then
                        // prints it and nothing is shown.
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_CART_HEADER, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply leaves carts null and adds no fragment.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error is only logged; the screen stays empty with no message.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_CART_HEADER, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The same token, language and app id shape used by the other cart requests in
                // this screen.
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_CART_HEADER);
    }

    public ArrayList<Cart> getCarts() {
        return carts;
    }

    public String getCheckoutText() {
        return checkoutText;
    }

    @Override
    protected void onDestroy() {
        // strReq is null when no request was made, which happens when offline or logged out.
        if (strReq != null) strReq.cancel();
        super.onDestroy();
    }
}
