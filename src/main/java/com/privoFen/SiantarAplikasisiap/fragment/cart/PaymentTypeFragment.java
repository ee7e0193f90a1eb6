/*
 * Loads from the server the payment types available for the host's cart and lists them; picking
 * one writes its id, title and type into that cart and navigates back. init takes the Cart from
 * whichever of four host activity types is present, then viewExpedition posts the request if the
 * device is online. The response either fills a RecyclerView through PaymentTypeAdapter, which
 * receives this fragment, or, when the server sends no payment_type list, finishes the host with
 * RESULT_OK.
 */
package com.privoFen.SiantarAplikasisiap.fragment.cart;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.cart.CartActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartPPOBActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartServiceActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderCheckPaymentActivity;
import com.privoFen.SiantarAplikasisiap.adapter.cart.PaymentTypeAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Cart;
import com.privoFen.SiantarAplikasisiap.model.PaymentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentTypeFragment extends Fragment {

    private static final String TAG = PaymentTypeFragment.class.getSimpleName();
    /**
     * Tags the queued request and its log lines.
     */
    private static final String TAG_VIEW_PAYMENT_TYPE = "view_payment_type";

    /**
     * Response key holding the array of payment types.
     */
    private static final String TAG_PAYMENT_TYPE = "payment_type";

    /**
     * Keys read from each array entry; id and type are read as ints, the rest as strings.
     */
    private static final String TAG_ID = "id";
    private static final String TAG_TITLE = "title";
    private static final String TAG_DETAIL = "detail";
    private static final String TAG_TYPE = "type";
    private static final String TAG_INFO = "info";
    private static final String TAG_ICON = "icon";

    /**
     * Form field names sent with the request.
     */
    private static final String TAG_APP_VIEW_UID = "app_view_uid";
    private static final String TAG_EXPEDITION_TYPE = "expedition_type";
    private static final String TAG_CHANGE_PAYMENT = "change_payment";

    private PrefManager prefManager;

    /**
     * Set from the host in init; it stays null under any other host.
     */
    private Cart cart;
    private StringRequest strReq;

    private ViewHolder viewHolder;

    /**
     * Rebuilt from each response; selectItem indexes it with the picked position.
     */
    private ArrayList<PaymentType> types;
    private int selectedPosition = -1;
    private final Boolean updated = false;

    public PaymentTypeFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cart_payment_type, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        init();

        return rootView;
    }

    private void init(){
        // The first matching host type wins, and each of them exposes its own getCart.
        if(getActivity() instanceof CartActivity)
            cart = ((CartActivity)getActivity()).getCart();
        else if(getActivity() instanceof CartServiceActivity)
            cart = ((CartServiceActivity)getActivity()).getCart();
        else if(getActivity() instanceof CartPPOBActivity)
            cart = ((CartPPOBActivity)getActivity()).getCart();
        else if(getActivity() instanceof OrderCheckPaymentActivity)
            cart = ((OrderCheckPaymentActivity)getActivity()).getCart();


        viewHolder.toolbarText.setText(getString(R.string.cart_select_payment_type));

        viewExpedition();
    }

    /**
     * PrefManager is created only on the online path, just before the request whose parameters
     * read the token and language from it. When offline, a toast is shown and nothing loads.
     */
    private void viewExpedition(){
        if (Utility.isOnline(getActivity())) {
            prefManager = new PrefManager(getActivity());
            viewExpeditionOnline();
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewExpeditionOnline() {
        String tag_string_req = TAG_VIEW_PAYMENT_TYPE;

        strReq = new StringRequest(Request.Method.POST, Utility.URL_CART_PAYMENT_TYPE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_PAYMENT_TYPE, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject responseObj = new JSONObject(response);

                    boolean error = responseObj.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        // A present array, even an empty one, builds the list. A missing or
                        // JSON-null key finishes the host instead.
                        if(!responseObj.isNull(TAG_PAYMENT_TYPE)) {
                            JSONArray JSONArray = responseObj.getJSONArray(TAG_PAYMENT_TYPE);

                            int length = JSONArray.length();

                            types = new ArrayList<>();

                            PaymentType type;
                            for (int i = 0; i < length; i++) {
                                type = new PaymentType();
                                // If any entry lacks one of these keys, JSONException abandons the
                                // whole list and the view stays unfilled.
                                type.id = JSONArray.getJSONObject(i).getInt(TAG_ID);
                                type.title = JSONArray.getJSONObject(i).getString(TAG_TITLE);
                                type.detail = JSONArray.getJSONObject(i).getString(TAG_DETAIL);
                                type.type = JSONArray.getJSONObject(i).getInt(TAG_TYPE);
                                type.info = JSONArray.getJSONObject(i).getString(TAG_INFO);
                                type.icon = JSONArray.getJSONObject(i).getString(TAG_ICON);

                                types.add(type);
                            }

                            PaymentTypeAdapter adapter = new PaymentTypeAdapter(getActivity(), types, PaymentTypeFragment.this, strReq);
                            viewHolder.listView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                            viewHolder.listView.setAdapter(adapter);

                            DividerItemDecoration divider = new DividerItemDecoration(viewHolder.listView.getContext(),
                                    DividerItemDecoration.VERTICAL);
                            viewHolder.listView.addItemDecoration(divider);

                        } else {
                            // With no payment types to offer, the host ends and reports RESULT_OK
                            // to its caller.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    } else {
                        // Get the error message sent by the server
                        String error_msg = responseObj.getString(Utility.TAG_ERROR_MESSAGE);

                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_PAYMENT_TYPE, Utility.TAG_LOG_ERROR, error_msg));

                        Toast.makeText(getContext(), error_msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the list stays empty and no message is shown.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_PAYMENT_TYPE, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_APP_VIEW_UID, cart.supplier_view_uid);
                // The expedition type is optional and, when present, is sent as its numeric type.
                if(cart != null && cart.expeditionType != null)
                    params.put(TAG_EXPEDITION_TYPE, String.valueOf(cart.expeditionType.type));

                // Marks the request as a payment change when the host is
                // OrderCheckPaymentActivity.
                if(getActivity() instanceof OrderCheckPaymentActivity)
                    params.put(TAG_CHANGE_PAYMENT, "1");

                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Copies the chosen entry's id, title and type into the cart and then triggers back
     * navigation. Position must be a valid index into types, for example 0 for the first row
     * listed.
     */
    public void selectItem(int Position) {
        selectedPosition = Position;

        cart.payment_type_id = types.get(selectedPosition).id;
        cart.payment_type_title = types.get(selectedPosition).title;
        cart.payment_type_type = types.get(selectedPosition).type;

        getActivity().onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public void onStop() {
        // Cancelling keeps a late response from filling views or finishing the host after the
        // fragment has stopped.
        if(strReq != null){
            strReq.cancel();
        }
        super.onStop();
    }

    /**
     * Holds the looked-up views; the toolbar title comes from the host activity's layout, not the
     * inflated view.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final RecyclerView listView;

        public ViewHolder(View view, Activity activity) {
            toolbarText = activity.findViewById(R.id.toolbar_title);
            listView = view.findViewById(R.id.list);
        }
    }
}
