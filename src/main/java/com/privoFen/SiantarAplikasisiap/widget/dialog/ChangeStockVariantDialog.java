/*
 * A bottom sheet lists a product's variants with their stock, then posts every variant's quantity
 * back in one request. After init supplies a layout, the product id and the owning fragment,
 * onCreateView wires the buttons and immediately fetches the variant list with a GET. The JSON
 * data from that fetch becomes the stockVariant list, which is shown through
 * PartnerInfoStockVariantAdapter. Saving serialises that same list as a JSON array of view_uid and
 * quantity pairs, so the posted quantities are whatever the StockVariant objects hold at save
 * time. A successful save dismisses the sheet and refreshes the owning fragment, and onStop
 * cancels the latest request.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.partner.PartnerInfoStockVariantAdapter;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerInfoProductFragment;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.StockVariant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeStockVariantDialog extends BottomSheetDialogFragment {
    private static final String TAG = ChangeStockVariantDialog.class.getSimpleName();
    private static final String TAG_VIEW_LIST_VARIANT = "view_list_variant";
    private static final String TAG_LIST_VIEW_UID = "list_view_uid";
    private static final String TAG_UPDATE_VARIANT = "update_variant";
    private static final String TAG_VARIANTS = "variants";
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_QUANTITY = "quantity";
    private ViewHolder viewHolder;
    /**
     * Stays null until a list load succeeds with non-null data. The adapter and the save request
     * share this same list object.
     */
    private ArrayList<StockVariant> stockVariant;
    private PartnerInfoStockVariantAdapter adapter;
    private int layout;
    private PrefManager prefManager;
    /**
     * Only the latest request is kept. Starting a save replaces the reference to the load request,
     * so onStop cancels whichever was sent last.
     */
    private StringRequest strReq;
    private String view_uid;
    private PartnerInfoProductFragment fragment;

    /**
     * A public no-argument constructor is required for recreation by the framework. Values from
     * init are not saved, so a recreated sheet has layout 0.
     */
    public ChangeStockVariantDialog() {

    }

    /**
     * view_uid here identifies the product whose variants are listed. It is used only in the list
     * URL, since the save request sends each variant's own view_uid.
     */
    public void init(int layout, String view_uid, PartnerInfoProductFragment fragment) {
        this.layout = layout;
        this.view_uid = view_uid;
        this.fragment = fragment;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A sheet shown without init, or recreated after losing its fields, closes itself instead
        // of inflating id 0.
        if (layout == 0) {
            dismiss();
            return null;
        }
        View v = inflater.inflate(layout, container, false);
        viewHolder = new ViewHolder(v);
        // Must run before viewListVariant, because the load reads prefManager for the login check
        // and headers.
        _init();
        viewListVariant();
        return v;
    }

    private void _init() {
        prefManager = new PrefManager(getContext());
        viewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateVariant();
            }
        });
        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeStockVariantDialog.this.dismiss();
            }
        });
        Utility.changeBackgroundColorSemiCircle(getContext(), viewHolder.saveButton);
    }

    private void viewListVariant() {
        // Connectivity is checked before login. On failure a toast is shown and the list stays
        // empty.
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                viewListVariantOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewListVariantOnline() {
        // The product id is appended as-is to form the query. For view_uid "abc" the URL is
        // URL_LIST_VARIANT followed by "?list_view_uid=abc".
        String url = String.format("%s?%s=%s", Utility.URL_LIST_VARIANT, TAG_LIST_VIEW_UID, view_uid);
        strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_VARIANT,
                                Utility.TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean(Utility.TAG_SUCCESS)) {
                                // When data is null, nothing is bound and stockVariant keeps its
                                // previous value, which is null on a first load.
                                if (!jsonObject.isNull(Utility.TAG_DATA)) {
                                    JSONArray jsonArray = jsonObject.getJSONArray(Utility.TAG_DATA);
                                    // The parsed list is handed to a new adapter, replacing any
                                    // earlier list.
                                    stockVariant = StockVariant.fromJsonStockVariant(jsonArray);
                                    adapter = new PartnerInfoStockVariantAdapter(
                                            getContext(), stockVariant);
                                    viewHolder.listVariant.setAdapter(adapter);
                                    // Vertical, non-reversed layout, so variants appear top to
                                    // bottom in response order.
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                                            getContext(), LinearLayoutManager.VERTICAL,
                                            false);
                                    viewHolder.listVariant.setLayoutManager(linearLayoutManager);
                                }
                            } else {
                                String error = jsonObject.getString(Utility.TAG_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_VARIANT,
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
                        // A failed load is only logged. The user gets no toast, and the list stays
                        // empty.
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_LIST_VARIANT,
                                Utility.TAG_LOG_ERROR, error.getMessage()));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s",
                        prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_LIST_VARIANT);
    }

    private void updateVariant() {
        // Uses the same connectivity and login checks as the load, with the same toasts.
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                updateVariantOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void updateVariantOnline() {
        // POST to the update-variants endpoint. The whole list goes in one form field built by
        // getParams.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_UPDATE_VARIANTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_UPDATE_VARIANT,
                                Utility.TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Same handling as the stock dialog: show the message, dismiss, then
                            // refresh the owning fragment. A malformed reply is only printed.
                            if (jsonObject.getBoolean(Utility.TAG_SUCCESS)) {
                                String message = jsonObject.getString(Utility.TAG_MESSAGE);
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                ChangeStockVariantDialog.this.dismiss();
                                fragment.refreshProduct();
                            } else {
                                String error = jsonObject.getString(Utility.TAG_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_VARIANT,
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
                        // Only a reply with a body is reported, and a toast appears only when that
                        // body carries a non-null message.
                        if (networkResponse != null && networkResponse.data != null) {
                            String json = new String(networkResponse.data);
                            Log.i(TAG, json);
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                if (!jsonObject.isNull(Utility.TAG_MESSAGE)) {
                                    String message = jsonObject.getString(Utility.TAG_MESSAGE);
                                    Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_VARIANT,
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
                headers.put("Authorization", String.format("Bearer %s",
                        prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Builds one object per variant, in list order. Two variants give a two-element
                // array, each element holding that variant's view_uid and quantity. This step
                // relies on the list having been loaded, because stockVariant is read here without
                // a null check.
                JSONArray variants = new JSONArray();
                try {
                    int count = stockVariant.size();
                    for (int i = 0; i < count; i++) {
                        JSONObject tmp = new JSONObject();
                        tmp.put(TAG_VIEW_UID, stockVariant.get(i).view_uid);
                        tmp.put(TAG_QUANTITY, stockVariant.get(i).quantity);
                        variants.put(tmp);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The array is sent as a single string form parameter, not as a JSON request body.
                params.put(TAG_VARIANTS, variants.toString());
                return params;
            }
        };
        // Queued on the shared app queue under TAG_UPDATE_VARIANT.
        AppController.getInstance().addToRequestQueue(strReq, TAG_UPDATE_VARIANT);
    }

    @Override
    public void onStop() {
        // Cancelling stops delivery to the listeners, so a stopped sheet gets no toast, dismiss or
        // refresh.
        if (strReq != null) {
            strReq.cancel();
        }
        super.onStop();
    }

    /**
     * Caches the list, save and close views looked up by id. Each id must exist in the layout
     * given to init.
     */
    public static class ViewHolder {
        public final RecyclerView listVariant;
        public final Button saveButton;

        public final ImageView closeButton;

        public ViewHolder(View v) {
            listVariant = v.findViewById(R.id.list_stock_variant);
            saveButton = v.findViewById(R.id.save_button);
            closeButton = v.findViewById(R.id.close_button);
        }
    }
}
