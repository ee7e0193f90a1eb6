/*
 * A bottom sheet lets a partner adjust one product's stock count and post it to the server. The
 * host must call init before the sheet is shown. onCreateView then inflates the given layout,
 * fills in the name and starting quantity, and wires the minus, plus, save and close controls. The
 * quantity is kept only in the quantity TextView: the step buttons rewrite it, and the save
 * request reads it back as the value to post. A successful save dismisses the sheet and asks the
 * owning fragment to reload its products, while stopping the sheet cancels the pending request.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerInfoProductFragment;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeStockDialog extends BottomSheetDialogFragment {
    private static final String TAG = ChangeStockDialog.class.getSimpleName();
    private static final String TAG_CHANGE_STOCK = "change_stock";
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_QUANTITY = "quantity";
    private ViewHolder viewHolder;
    /**
     * Layout resource id supplied through init. A value of 0 means init never ran, and
     * onCreateView treats that as nothing to show.
     */
    private int layout;
    private String name_product;
    private int quantity;
    private String view_uid;
    private PrefManager prefManager;
    /**
     * Holds the most recent request so that onStop can cancel it.
     */
    private StringRequest strReq;
    /**
     * Owning screen, told to reload its products after a successful save, so it must be set before
     * save is pressed.
     */
    private PartnerInfoProductFragment fragment;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. Values
     * passed to init are kept only in fields, so a recreated sheet has layout 0.
     */
    public ChangeStockDialog() {

    }

    /**
     * Only stores the values. It has to be called before the sheet is shown, because onCreateView
     * reads them.
     */
    public void init(int layout, String name_product, int quantity, String view_uid,
                     PartnerInfoProductFragment fragment) {
        this.layout = layout;
        this.name_product = name_product;
        this.quantity = quantity;
        this.view_uid = view_uid;
        this.fragment = fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Covers a sheet shown without init, or one recreated by the framework. The sheet closes
        // itself instead of inflating resource id 0.
        if (layout == 0) {
            dismiss();
            return null;
        }
        View v = inflater.inflate(layout, container, false);
        viewHolder = new ViewHolder(v);
        v.setTag(viewHolder);
        _init();

        return v;
    }

    private void _init() {
        // Created before any click can reach changeStock, which needs it for the login check and
        // the request headers.
        prefManager = new PrefManager(getContext());

        viewHolder.nameProduct.setText(name_product);
        viewHolder.quantityProduct.setText(String.valueOf(quantity));
        viewHolder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Works from the current text, not the quantity field. It only decrements
                    // above zero, so 1 becomes 0 and 0 stays 0. Text that does not parse is reset
                    // to "0".
                    int qty = Integer.parseInt(viewHolder.quantityProduct.getText().toString());
                    if (qty > 0) {
                        qty--;
                        viewHolder.quantityProduct.setText(String.valueOf(qty));
                    }
                } catch (NumberFormatException e) {
                    viewHolder.quantityProduct.setText("0");
                }
            }
        });
        viewHolder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int qty = Integer.parseInt(viewHolder.quantityProduct.getText().toString());
                    // There is no upper bound, so 5 becomes 6. Text that does not parse is reset
                    // to "0", just as for minus.
                    qty++;
                    viewHolder.quantityProduct.setText(String.valueOf(qty));
                } catch (NumberFormatException e) {
                    viewHolder.quantityProduct.setText("0");
                }
            }
        });
        viewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStock();
            }
        });
        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeStockDialog.this.dismiss();
            }
        });
        // Gives the save button and the two step buttons their rounded backgrounds.
        Utility.changeBackgroundColorSemiCircle(getContext(), viewHolder.saveButton);
        Utility.changeBackgroundColorRightTopBottomCircle(getContext(), viewHolder.plusButton);
        Utility.changeBackgroundColorLeftTopBottomCircle(getContext(), viewHolder.minusButton);
    }

    private void changeStock() {
        // Connectivity is checked before login. Either failure shows a short toast and sends
        // nothing.
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                changeStockOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void changeStockOnline() {
        // POST to the change-stock endpoint. Headers come from getHeaders and the form body from
        // getParams, both evaluated when Volley sends the request.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_CHANGE_STOCK,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_CHANGE_STOCK,
                                Utility.TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing success or message key throws JSONException, which is only
                            // printed, so the user sees no feedback in that case.
                            if (jsonObject.getBoolean(Utility.TAG_SUCCESS)) {
                                String message = jsonObject.getString(Utility.TAG_MESSAGE);
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                // The sheet is dismissed first, then the product list is refreshed
                                // to show the new stock.
                                ChangeStockDialog.this.dismiss();
                                fragment.refreshProduct();
                            } else {
                                String error = jsonObject.getString(Utility.TAG_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_CHANGE_STOCK,
                                        Utility.TAG_LOG_ERROR, error));
                                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        // Feedback appears only when the server returned a body. A failure with no
                        // response, such as a timeout, logs nothing and shows nothing.
                        if (networkResponse != null && networkResponse.data != null) {
                            // Decoded with the platform default charset.
                            String json = new String(networkResponse.data);
                            Log.i(TAG, json);
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                // A toast appears only if the error body is JSON with a non-null
                                // message. Any other body is just logged.
                                if (!jsonObject.isNull(Utility.TAG_MESSAGE)) {
                                    String message = jsonObject.getString(Utility.TAG_MESSAGE);
                                    Log.e(TAG, String.format("[%s][%s] %s", TAG_CHANGE_STOCK,
                                            Utility.TAG_LOG_ERROR, message));
                                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // Authenticates with the stored bearer token and asks for replies in the stored
                // language.
                headers.put("Authorization", String.format("Bearer %s",
                        prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(TAG_VIEW_UID, view_uid);
                // Read from the TextView at send time, so the posted value is whatever the step
                // buttons left. For example, opening at 5 and pressing plus once sends "6".
                params.put(TAG_QUANTITY, viewHolder.quantityProduct.getText().toString());
                return params;
            }
        };
        // Queued on the shared app queue under TAG_CHANGE_STOCK.
        AppController.getInstance().addToRequestQueue(strReq, TAG_CHANGE_STOCK);
    }

    @Override
    public void onStop() {
        // Volley does not deliver responses for a cancelled request, so no toast or refresh runs
        // against a stopped sheet.
        if (strReq != null) {
            strReq.cancel();
        }
        super.onStop();
    }

    /**
     * Looks up the controls once by id. Each id must exist in the layout passed to init, otherwise
     * findViewById yields null and _init fails on first use.
     */
    public static class ViewHolder {
        public final Button saveButton, plusButton, minusButton;
        public final TextView nameProduct, quantityProduct;
        public final ImageView closeButton;

        public ViewHolder(View v) {
            saveButton = v.findViewById(R.id.save_button);
            plusButton = v.findViewById(R.id.plus);
            minusButton = v.findViewById(R.id.minus);

            nameProduct = v.findViewById(R.id.name_product);
            quantityProduct = v.findViewById(R.id.quantity);

            closeButton = v.findViewById(R.id.close_button);
        }
    }
}
