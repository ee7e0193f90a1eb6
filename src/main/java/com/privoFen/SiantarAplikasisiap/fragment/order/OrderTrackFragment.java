/*
 * Shows tracking details for one order, whose id comes from the host activity's intent. The first
 * view creation posts that id together with the user token and language. A reply whose error flag
 * is false yields an Order built from its order object, and loadOrder then fills the expedition,
 * service and waybill labels and a list of track entries. strReq and isFirst are shared with the
 * lifecycle methods: onStop cancels the request, onStart sends it again if it was cancelled before
 * any order arrived, and onDestroy resets isFirst.
 */
package com.privoFen.SiantarAplikasisiap.fragment.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTrackFragment extends Fragment {
    private static final String TAG = "OrderTrackFragment";
    private static final String TAG_VIEW_TRACK = "view_track";
    private static final String TAG_UNIQUE_ID = "unique_id";
    private static final String TAG_ORDER = "order";

    private ViewHolder viewHolder;
    private String unique_id;
    private PrefManager prefManager;
    private Order order;
    private StringRequest strReq;
    /**
     * A boxed flag that is true on a new instance. It is cleared when the first request goes out
     * and set back to true in onDestroy.
     */
    private Boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_track, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // Read from the host activity's intent; if the extra is missing this is null.
        unique_id = getActivity().getIntent().getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID);

        init();

        // Only the first view creation triggers the request; the host adds this fragment once and
        // never replaces it. If that first request was cancelled in onStop, onStart issues it again.
        if (isFirst) {
            isFirst = false;

            // viewOrder may return without building a request when the device is offline or the
            // user is logged out. strReq then stays null, and onStart will not retry.
            viewOrder();
        }

        return rootView;
    }

    private void init() {
        prefManager = new PrefManager(getContext());

        viewHolder.toolbarText.setText(getString(R.string.order_track_title));

        Utility.changeTextColor(getContext(), viewHolder.statusOrderLabelView);
    }

    private void viewOrder() {
        if (!Utility.isOnline(getActivity())) {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!prefManager.isLoggedIn()) {
            Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            return;
        }

        viewOrderOnline();
    }

    private void viewOrderOnline() {
        // A POST whose form parameters come from getParams. This endpoint answers with an error
        // flag and an order object, unlike the success and data fields used for payment info.
        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_ORDER_VIEW_TRACK, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_TRACK, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject json = new JSONObject(response);
                    // A reply without a boolean error field throws JSONException, which is caught
                    // below and only printed.
                    boolean error = json.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        // A null or absent order leaves the labels and the list empty, with no
                        // message.
                        if (!json.isNull(TAG_ORDER)) {
                            JSONObject jsonOrder = json.getJSONObject(TAG_ORDER);

                            // The track payload must include Tracks for the list.
                            order = new Order(jsonOrder, Order.FROM_TRACK);
                            loadOrder();
                        }
                    } else {
                        String errorMsg = json.getString(Utility.TAG_ERROR_MESSAGE);

                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_TRACK, Utility.TAG_LOG_ERROR, errorMsg));

                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Request failures are only logged; the user gets no toast.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_TRACK, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley reads these params when it builds the request body, so the token and
                // language are those stored at send time.
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, unique_id);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_TRACK);
    }

    private void loadOrder() {
        viewHolder.expeditionView.setText(order.expedition);
        viewHolder.expeditionTypeView.setText(order.service);
        viewHolder.waybillView.setText(order.waybill);

        // A new adapter is set on each load and replaces any list shown before.
        viewHolder.trackList.setAdapter(new OrderTracksAdapter(getContext(), R.layout.list_order_track, order.Tracks));
    }

    public static class ViewHolder {
        public final TextView toolbarText;

        public final TextView expeditionView;
        public final TextView expeditionTypeView;
        public final TextView waybillView;
        public final TextView statusOrderLabelView;
        public final ListView trackList;

        public ViewHolder(View v, Activity a) {
            toolbarText = a.findViewById(R.id.toolbar_title);

            expeditionView = v.findViewById(R.id.expedition_text);
            expeditionTypeView = v.findViewById(R.id.expedition_type_text);
            waybillView = v.findViewById(R.id.waybill_text);
            statusOrderLabelView = v.findViewById(R.id.status_order_label);
            trackList = v.findViewById(R.id.track_list);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends the request again only when no order has arrived and the last request was
        // cancelled. For example, if the user leaves before the reply, onStop cancels it and order
        // stays null; on return this check passes and viewOrder builds a new request. After a
        // successful load, order is non-null and nothing is fetched.
        if (order == null && strReq != null && strReq.isCanceled()) {
            viewOrder();
        }
    }

    @Override
    public void onStop() {
        if (strReq != null) {
            // Cancelling means no callback runs while the fragment is stopped. onStart checks
            // isCanceled on this same object to decide whether to fetch again.
            strReq.cancel();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset after super, so that a later onCreateView on this instance sends the request
        // again.
        isFirst = true;
    }
}
