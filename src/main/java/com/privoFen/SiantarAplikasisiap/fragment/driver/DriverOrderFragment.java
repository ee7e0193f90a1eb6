/*
 * Shows one order to a driver and lets them move it on, one step at a time. onCreateView reads the
 * order id from the activity's intent and calls send with status 0 to view the order; the button
 * calls send with the nextStatus from the last answer. Every successful answer that carries an
 * order passes through loadOrder, which fills the texts and track list and sets both nextStatus
 * and the button's label. send disables the button until an answer or error arrives, and onStart
 * relies on that disabled state, together with a cancelled strReq, to tell that onStop cut off a
 * request.
 */
package com.privoFen.SiantarAplikasisiap.fragment.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.order.OrderTracksAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Order;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The order in EXTRA_SELECTED_ORDER_ID as the driver handles it (OrderDetailActivity with
 * EXTRA_DRIVER_FLAG 1): the order, its tracks and one button for the next step the server offers
 * (take the order, picked up, delivered). Each step sets RESULT_OK, so the list it came from reloads.
 */
public class DriverOrderFragment extends Fragment {
    private static final String TAG = DriverOrderFragment.class.getSimpleName();

    private static final String TAG_VIEW_DRIVER_ORDER = "view_driver_order";
    private static final String TAG_UPDATE_DRIVER_ORDER = "update_driver_order";
    private static final String TAG_UNIQUE_ID = "unique_id";
    private static final String TAG_ORDER = "order";
    private static final String TAG_ORDER_STATUS = "order_status";
    private static final String TAG_NEXT_STATUS = "next_status";

    private ViewHolder viewHolder;
    private PrefManager prefManager;
    private StringRequest strReq;
    private String uniqueId;
    /**
     * 0 until loadOrder reads a next_status; this is the value the button sends as order_status.
     */
    private int nextStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_driver_order, container, false);
        // The activity is passed along because the toolbar title is in the activity's layout, not
        // in this fragment's view.
        viewHolder = new ViewHolder(rootView, getActivity());

        prefManager = new PrefManager(getContext());
        // Read once; every later view or step request sends this same id.
        uniqueId = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID);
        viewHolder.toolbarText.setText(R.string.driver_order_title);
        Utility.changeBackgroundColor(getContext(), viewHolder.nextButton);

        viewHolder.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nextStatus 4, for example, this posts order_status=4 to the update
                // endpoint, and the answer carries the order with its new next_status.
                send(Utility.URL_ACCOUNT_DRIVER_ORDER_UPDATE, TAG_UPDATE_DRIVER_ORDER, nextStatus);
            }
        });

        // The first load uses status 0, so order_status is left out of the parameters and
        // RESULT_OK is not set.
        send(Utility.URL_ACCOUNT_DRIVER_ORDER_VIEW, TAG_VIEW_DRIVER_ORDER, 0);
        return rootView;
    }

    /**
     * Views the order (status 0) or asks for the given next step; both answer with the order.
     */
    private void send(String url, final String tag, final int status) {
        // Both checks return before the button is disabled, so it stays usable, and strReq still
        // holds the previous request.
        if (!Utility.isOnline(getActivity())) {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!prefManager.isLoggedIn()) {
            Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Blocks a second tap from repeating the same step while waiting; the listeners enable the
        // button again.
        viewHolder.nextButton.setEnabled(false);

        // Each call replaces strReq, so onStop can cancel only the latest request.
        strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", tag, Utility.TAG_LOG_RESPONSE, response));
                // The answer may arrive after the fragment has been detached; getActivity is then
                // null, and the views and context below must not be touched.
                if (getActivity() == null) return;
                viewHolder.nextButton.setEnabled(true);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean(Utility.TAG_ERROR)) {
                        // Only step requests set RESULT_OK and show the server's message; a plain
                        // view only refreshes the screen.
                        if (status != 0) {
                            getActivity().setResult(Activity.RESULT_OK);
                            if (!obj.isNull(Utility.TAG_MESSAGE))
                                Toast.makeText(getContext(), obj.getString(Utility.TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                        }
                        // Without an order object the screen, and nextStatus, keep their earlier
                        // values.
                        if (!obj.isNull(TAG_ORDER)) loadOrder(obj.getJSONObject(TAG_ORDER));
                    } else {
                        // The error text is read from TAG_ERROR_MESSAGE; if that key is missing,
                        // getString throws into the catch, which only logs.
                        String errorMsg = obj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", tag, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // The button was already enabled before parsing, so a bad answer still leaves
                    // it usable.
                    Log.e(TAG, String.format("[%s][%s] %s", tag, Utility.TAG_LOG_ERROR, e.getMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", tag, Utility.TAG_LOG_ERROR, error.getMessage()));
                // A network error shows no toast; it only enables the button again, and only while
                // the fragment is attached.
                if (getActivity() != null) viewHolder.nextButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, uniqueId);
                // A view request sends token, hl and unique_id; a step request also sends its
                // status, for example order_status=3 to take the order.
                if (status != 0) params.put(TAG_ORDER_STATUS, String.valueOf(status));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, tag);
    }

    private void loadOrder(JSONObject obj) throws JSONException {
        // The same JSON is parsed twice in different modes: the first gives the header fields, the
        // second gives the Tracks list for the adapter.
        Order order = new Order(obj, Order.FROM_DRIVER_WAITING);
        Order track = new Order(obj, Order.FROM_TRACK);
        // A missing or null next_status counts as 0, which hides the button below.
        nextStatus = obj.isNull(TAG_NEXT_STATUS) ? 0 : obj.getInt(TAG_NEXT_STATUS);

        viewHolder.orderIdText.setText(order.order_no);
        viewHolder.customerNameText.setText(order.customer_name);
        // The total is grouped by the default locale; in an English locale 145000 with currency Rp
        // shows as "Rp 145,000".
        viewHolder.totalText.setText(String.format(Locale.getDefault(), "%s %s", order.currency,
                NumberFormat.getNumberInstance(Locale.getDefault()).format(order.total)));
        viewHolder.statusText.setText(Utility.getOrderStatus(order.order_status, getContext()));
        viewHolder.trackList.setAdapter(new OrderTracksAdapter(getContext(), R.layout.list_order_track, track.Tracks));

        // Status 3 takes the order, 4 marks it picked up, 5 delivered; 0 leaves nothing to do.
        int label = nextStatus == 3 ? R.string.driver_order_take
                : nextStatus == 4 ? R.string.driver_order_pickup
                : nextStatus == 5 ? R.string.driver_order_deliver : 0;
        // Any status other than 3, 4 or 5 leaves label at 0 and hides the button.
        if (label != 0) {
            viewHolder.nextButton.setText(label);
            viewHolder.nextButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        // onStop cancels strReq even after it has answered, so isCanceled alone cannot tell the
        // two apart. The listeners enable the button again when an answer arrives, so a
        // still-disabled button means the request was cut off. A cut-off step is not sent again;
        // only the view is reloaded.
        super.onStart();
        // A request cancelled in onStop before its answer is replaced by a fresh view of the order.
        if (strReq != null && strReq.isCanceled() && !viewHolder.nextButton.isEnabled())
            send(Utility.URL_ACCOUNT_DRIVER_ORDER_VIEW, TAG_VIEW_DRIVER_ORDER, 0);
    }

    @Override
    public void onStop() {
        // Cancelling keeps the listeners from touching the views while the fragment is stopped.
        if (strReq != null) strReq.cancel();
        super.onStop();
    }

    /**
     * Looks up each view once, so that loadOrder and the listeners reuse the same references.
     */
    public static class ViewHolder {
        public final TextView toolbarText, orderIdText, customerNameText, totalText, statusText;
        public final Button nextButton;
        public final ListView trackList;

        public ViewHolder(View v, Activity activity) {
            toolbarText = activity.findViewById(R.id.toolbar_title);
            orderIdText = v.findViewById(R.id.order_id);
            customerNameText = v.findViewById(R.id.order_customer_name);
            totalText = v.findViewById(R.id.order_total);
            statusText = v.findViewById(R.id.order_status);
            nextButton = v.findViewById(R.id.order_next_button);
            trackList = v.findViewById(R.id.track_list);
        }
    }
}
