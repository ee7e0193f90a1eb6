/*
 * Shows a driver's order history as a list fetched from the server with a Volley POST request.
 * When the view is created, any saved scroll position is read first. viewOrder then checks the
 * connection and login state before viewOrderOnline posts the user token and language. The
 * response's order array becomes Order objects, and loadOrders binds them to the list through
 * DriverInfoHistoryAdapter. listPosition is shared by the save and restore callbacks and by
 * loadOrders, so a rebuilt list scrolls back to the row that was first visible. The request is
 * kept in strReq so onStop can cancel it, and a matching activity result starts a fresh fetch.
 */
package com.privoFen.SiantarAplikasisiap.fragment.driver;

import android.app.Activity;
import android.content.Intent;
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
import com.privoFen.SiantarAplikasisiap.adapter.driver.DriverInfoHistoryAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverInfoHistoryFragment extends Fragment
{

    private static final String TAG = DriverInfoHistoryFragment.class.getSimpleName();

    /**
     * The first value is both the log prefix and the tag the request is queued under; the second
     * is the JSON key that holds the order array.
     */
    private static final String TAG_VIEW_DRIVER_HISTORY = "view_driver_history",
        TAG_ORDER = "order";

    private static final String SCROLL_POSITION = "SCROLL_POSITION";

    private PrefManager prefManager;
    /**
     * The last request built, kept so onStop can cancel it; it stays null until viewOrderOnline
     * runs.
     */
    private StringRequest strReq;

    private ArrayList<Order> orders;

    private View rootView;
    private ViewHolder viewHolder;
    /**
     * Index of the first visible row to restore. It stays 0 unless a saved state supplies another
     * value, and 0 means loadOrders posts no scroll.
     */
    private int listPosition;

    public static DriverInfoHistoryFragment newInstance()
    {
        return new DriverInfoHistoryFragment();
    }

    public DriverInfoHistoryFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_driver_info_history, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        // The holder is also stored as the root view's tag, so code holding only the view can
        // reach the same lookups.
        rootView.setTag(viewHolder);

        init();

        // The position is read before viewOrder, so it is already set when the response arrives
        // and loadOrders scrolls the list.
        if (savedInstanceState != null) {
            listPosition = savedInstanceState.getInt(SCROLL_POSITION);
        }

        viewOrder();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Stores the first visible row. For example, if rows 12 onward are on screen, 12 is saved,
        // and after recreation loadOrders scrolls back to row 12.
        outState.putInt(SCROLL_POSITION, viewHolder.listOrder.getFirstVisiblePosition());
        listPosition = viewHolder.listOrder.getFirstVisiblePosition();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        // Reads the same key again after the view state is restored, which overwrites any value
        // set since onCreateView.
        if (savedInstanceState != null) {
            listPosition = savedInstanceState.getInt(SCROLL_POSITION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code reloads the list; the result code and the returned data are
        // ignored.
        if (requestCode == Utility.REQUEST_ACCOUNT_VIEW_ORDER_SHOPPING) {
            viewOrder();
        }
    }


    // Private Methods -------------------------------------------------------------------------------------------------


    private void init()
    {
        prefManager = new PrefManager(getActivity());
    }

    private void viewOrder()
    {
        // check connection
        if (Utility.isOnline(getActivity())) {
            // A new PrefManager is built on each attempt before the login flag is read.
            prefManager = new PrefManager(getActivity());

            // When the user is not logged in, nothing is fetched and no message is shown.
            if (prefManager.isLoggedIn()) {
                viewOrderOnline();
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewOrderOnline()
    {
        // set views
        viewHolder.listOrder.setVisibility(View.INVISIBLE);

        // volley post string request
        strReq = new StringRequest(
            Request.Method.POST,
            Utility.URL_ACCOUNT_DRIVER_HISTORY_VIEW,
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_DRIVER_HISTORY, Utility.TAG_LOG_RESPONSE, response));

                    try {
                        // convert string response into json object
                        JSONObject responseObject = new JSONObject(response);

                        // check error
                        boolean isError = responseObject.getBoolean(Utility.TAG_ERROR);

                        // A missing or null order key shows the empty view. Otherwise the array is
                        // parsed, and loadOrders makes the final visibility choice, which includes
                        // showing the empty view for an empty array.
                        if (!isError) {
                            // order object
                            if (!responseObject.isNull(TAG_ORDER)) {
                                JSONArray jsonOrders = responseObject.getJSONArray(TAG_ORDER);
                                orders = Order.fromJsonDriverHistory(jsonOrders);

                                viewHolder.noOrderView.setVisibility(View.GONE);
                                viewHolder.listOrder.setVisibility(View.VISIBLE);

                                loadOrders();
                            } else {
                                viewHolder.noOrderView.setVisibility(View.VISIBLE);
                                viewHolder.listOrder.setVisibility(View.GONE);
                            }
                        } else {
                            // response message
                            String errorMessage = responseObject.getString(Utility.TAG_ERROR_MESSAGE);
                            // On a server-reported error only a toast appears, and the list keeps
                            // the INVISIBLE state set before the request.
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_DRIVER_HISTORY, Utility.TAG_LOG_ERROR, errorMessage));

                            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A malformed response is only printed, so the views stay as they were
                        // when the request was sent.
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // After a network failure the list is shown again with whatever adapter it
                    // already had.
                    Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_DRIVER_HISTORY, Utility.TAG_LOG_ERROR, error.getMessage()));
                    viewHolder.listOrder.setVisibility(View.VISIBLE);
                }
            })
        {
            // Volley calls this while building the POST body, so the token and language are read
            // from preferences at send time.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                // post params
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());

                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_DRIVER_HISTORY);
    }

    @Override
    public void onStop()
    {
        // strReq is null if no request was ever built, for example when offline or logged out.
        if (strReq != null) {
            strReq.cancel();
        }
        super.onStop();
    }

    private void loadOrders()
    {
        // A new adapter is built on every load, which replaces any rows left from an earlier
        // fetch.
        if (orders != null && orders.size() > 0) {
            // visibility
            viewHolder.listOrder.setVisibility(View.VISIBLE);
            viewHolder.noOrderView.setVisibility(View.GONE);

            // set adapter and data
            viewHolder.listOrder.setAdapter(new DriverInfoHistoryAdapter(getActivity(), R.layout.list_driver_info_history, orders, this));

            // check list position
            if (listPosition != 0) {
                // scroll list to last position (after rotate)
                viewHolder.listOrder.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Posting this to the list delays the scroll until the list has handled
                        // the new adapter; setting it directly could act before the rows exist.
                        viewHolder.listOrder.setSelection(listPosition);
                    }
                });
            }

            viewHolder.listOrder.setVisibility(View.VISIBLE);
        } else {
            viewHolder.listOrder.setVisibility(View.GONE);
            viewHolder.noOrderView.setVisibility(View.VISIBLE);
        }
    }


    // Inner Class ---------------------------------------------------------------------------------------------------------


    public static class ViewHolder
    {
        /**
         * noOrderView is the empty-state text that is shown instead of listOrder.
         */
        public final TextView toolbarText, noOrderView;
        public final ListView listOrder;


        public ViewHolder(View rootView, Activity activity)
        {
            // The toolbar title is looked up in the activity, not in the fragment's layout, so it
            // depends on the host activity's content.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            listOrder = rootView.findViewById(R.id.order_list);
            noOrderView = rootView.findViewById(R.id.no_order);
        }
    }
}
