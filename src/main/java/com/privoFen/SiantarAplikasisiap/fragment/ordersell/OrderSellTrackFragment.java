/*
 * Shows the shipping track of one sold order. On the first view creation it reads an order id from
 * the host activity's intent and posts it, with the stored user token and language, to the track
 * endpoint. A successful answer becomes an Order, which fills the expedition, service and waybill
 * texts and the track list. The pending request is kept in strReq so that onStop can cancel it and
 * onStart can send it again while no order has arrived. isFirst stops a second load when the view
 * is re-created and is reset in onDestroy.
 */
package com.privoFen.SiantarAplikasisiap.fragment.ordersell;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.ordersell.OrderSellTracksAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Order;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSellTrackFragment extends Fragment{
    private static final String TAG = OrderSellTrackFragment.class.getSimpleName();
    private static final String TAG_SELL_VIEW_TRACK = "sell_view_track";
    private static final String TAG_UNIQUE_ID = "unique_id";
    private static final String TAG_ORDER = "order";

    private ViewHolder viewHolder;

    private PrefManager prefManager;
    private Order order;
    private View rootView;
    private StringRequest strReq;
    private String unique_id;
    /**
     * Starts true and is set false just before the first load. It is a boxed Boolean, but nothing
     * here ever assigns it null.
     */
    private Boolean isFirst = true;

    public OrderSellTrackFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_sell_track, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);
        // The id is read again on every view creation and is sent as the unique_id form field when
        // the request body is built.
        unique_id = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID);
        // Must run before viewOrder, because viewOrder and the request's getParams both use the
        // prefManager that init creates.
        init();
        // Only the first view creation loads; the host adds this fragment once, and a load
        // cancelled in onStop is sent again in onStart.
        if (isFirst) {
            isFirst = false;
            viewOrder();
        }
        return rootView;
    }

    private void init() {
        prefManager = new PrefManager(getContext());
        viewHolder.toolbarText.setText(getString(R.string.order_track_title));
    }

    /**
     * Sends only when the device is online and the user is logged in; otherwise it shows a toast.
     * For example, if the device is offline on the first creation, strReq stays null, so the
     * onStart check fails and nothing is retried.
     */
    private void viewOrder() {
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                viewOrderOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewOrderOnline() {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ORDER_SELL_PARTNER_VIEW_TRACK,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s",
                                TAG_SELL_VIEW_TRACK, Utility.TAG_LOG_RESPONSE, response));
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // This endpoint reports success as error == false. An answer without
                            // error whose order is null or absent leaves the views empty and order
                            // null.
                            if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                                if (!jObj.isNull(TAG_ORDER)) {
                                    JSONObject jOrder = jObj.getJSONObject(TAG_ORDER);
                                    order = new Order(jOrder, Order.FROM_TRACK);
                                    loadOrder();
                                }
                            } else {
                                String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s",
                                        TAG_SELL_VIEW_TRACK, Utility.TAG_LOG_ERROR, errorMsg));
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed; the user sees no message and the
                            // fields stay blank.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, with no toast for the user.
                Log.e(TAG, String.format("[%s][%s] %s",
                        TAG_SELL_VIEW_TRACK, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, unique_id);

                return params;
            }
        };
        // The request is queued under this tag.
        AppController.getInstance().addToRequestQueue(strReq, TAG_SELL_VIEW_TRACK);
    }

    /**
     * Needs a non-null order and the viewHolder of the current view; it is called only from the
     * success branch.
     */
    private void loadOrder() {
        viewHolder.expeditionView.setText(order.expedition);
        viewHolder.expeditionTypeView.setText(order.service);
        viewHolder.waybillView.setText(order.waybill);

        // A new adapter is built on every load from the parsed order's Tracks.
        OrderSellTracksAdapter madapter = new OrderSellTracksAdapter(getContext(),
                R.layout.list_order_sell_track, order.Tracks);
        viewHolder.trackList.setAdapter(madapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (order == null && strReq != null && strReq.isCanceled()) {
            viewOrder();
        }
    }

    @Override
    public void onStop() {
        if (strReq != null) {
            // Volley delivers no response for a cancelled request, so the listeners cannot touch
            // the views while the fragment is stopped.
            strReq.cancel();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isFirst = true;
    }

    /**
     * toolbarText is looked up in the activity, not in the inflated layout, so the title is set on
     * the host's toolbar.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final TextView expeditionView;
        public final TextView expeditionTypeView;
        public final TextView waybillView;
        public final ListView trackList;

        public ViewHolder(View rootView, Activity activity) {
            toolbarText = (TextView) activity.findViewById(R.id.toolbar_title);
            expeditionView = (TextView) rootView.findViewById(R.id.expedition_text);
            expeditionTypeView = (TextView) rootView.findViewById(R.id.expedition_type_text);
            waybillView = (TextView) rootView.findViewById(R.id.waybill_text);
            trackList = (ListView) rootView.findViewById(R.id.track_list);
        }
    }
}
