/*
 * Shows a list of orders fetched from the driver-waiting endpoint, with a reload button and a text
 * shown when there are no orders. onCreateView builds the ViewHolder, then init sets the
 * empty-state text, the button icon and the click handler before the first viewOrder. Each attempt
 * hides the button, and every outcome brings it back: immediately when offline or not logged in,
 * on a network error or on stop, and one second after a response. A parsed order array goes
 * through Order.fromJsonDriverWaiting into loadOrders, which binds DriverInfoWaitingAdapter.
 * listPosition carries the first visible row across recreation, and strReq lets onStop cancel a
 * pending request.
 */
package com.privoFen.SiantarAplikasisiap.fragment.driver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.driver.DriverInfoWaitingAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverInfoWaitingFragment extends Fragment
{

    private static final String TAG = DriverInfoWaitingFragment.class.getSimpleName();

    /**
     * The first value is both the log prefix and the queue tag for the request; the second is the
     * JSON key of the order array.
     */
    private static final String TAG_VIEW_DRIVER_WAITING = "view_driver_waiting",
        TAG_ORDER = "order";

    private static final String SCROLL_POSITION = "SCROLL_POSITION";

    private PrefManager prefManager;
    /**
     * The last request built, cancelled in onStop; it stays null until the first online fetch.
     */
    private StringRequest strReq;

    private ArrayList<Order> orders;

    private ViewHolder viewHolder;
    /**
     * The saved first visible row; 0 means loadOrders posts no scroll.
     */
    private int listPosition;

    public static DriverInfoWaitingFragment newInstance()
    {
        return new DriverInfoWaitingFragment();
    }

    public DriverInfoWaitingFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_driver_info_waiting, container, false);
        // viewHolder is assigned inside the setTag call, so it is set before init and viewOrder
        // use it.
        rootView.setTag(viewHolder = new ViewHolder(rootView, getActivity()));

        init();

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

        outState.putInt(SCROLL_POSITION, viewHolder.listOrder.getFirstVisiblePosition());
        listPosition = viewHolder.listOrder.getFirstVisiblePosition();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            listPosition = savedInstanceState.getInt(SCROLL_POSITION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Utility.REQUEST_ACCOUNT_VIEW_ORDER_SHOPPING) {
            viewOrder();
        }
    }


    // Private Methods -------------------------------------------------------------------------------------------------


    private void init()
    {
        prefManager = new PrefManager(getActivity());

        // The empty-state message is a format string filled with the driver label from
        // preferences.
        viewHolder.noOrderView.setText(String.format(Locale.getDefault(),
            getString(R.string.driver_info_waiting_no_order),
            prefManager.getTextDriver()
        ));

        // The preference decides between the dark and the light reload icon.
        if (prefManager.getLayoutColorIcon()) {
            viewHolder.updateButton.setImageResource(R.drawable.ic_reload_black);
        } else {
            viewHolder.updateButton.setImageResource(R.drawable.ic_reload_white);
        }

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.updateButton, 50);

        // Each tap runs viewOrder, which hides the button first, so it cannot be tapped again
        // until that attempt ends.
        viewHolder.updateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                viewOrder();
            }
        });
    }

    private void viewOrder()
    {
        // The button is hidden at the start of every attempt and shown again once the attempt
        // ends.
        viewHolder.updateButton.setVisibility(View.GONE);

        // check connection
        if (Utility.isOnline(getActivity())) {
            // A fresh PrefManager is built so the login check reads current preferences.
            prefManager = new PrefManager(getActivity());

            if (prefManager.isLoggedIn()) {
                viewOrderOnline();
            } else {
                // Without a login nothing is sent, and the button returns at once so the user can
                // retry.
                Toast.makeText(getActivity(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
                viewHolder.updateButton.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            // Offline attempts also show the button immediately instead of waiting for a response.
            viewHolder.updateButton.setVisibility(View.VISIBLE);
        }
    }

    private void viewOrderOnline()
    {
        // set views
        viewHolder.listOrder.setVisibility(View.INVISIBLE);

        // volley post string request
        strReq = new StringRequest(
            Request.Method.POST,
            Utility.URL_ACCOUNT_DRIVER_WAITING_VIEW,
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_DRIVER_WAITING, Utility.TAG_LOG_RESPONSE, response));

                    try {
                        // convert string response into json object
                        JSONObject responseObject = new JSONObject(response);

                        // check error
                        boolean isError = responseObject.getBoolean(Utility.TAG_ERROR);

                        if (!isError) {
                            // order object
                            if (!responseObject.isNull(TAG_ORDER)) {
                                JSONArray jsonOrders = responseObject.getJSONArray(TAG_ORDER);
                                // Order.fromJsonDriverWaiting parses this array; loadOrders then
                                // still shows the empty view if the result is null or empty.
                                orders = Order.fromJsonDriverWaiting(jsonOrders);

                                viewHolder.noOrderView.setVisibility(View.GONE);
                                viewHolder.listOrder.setVisibility(View.VISIBLE);

                                loadOrders();
                            } else {
                                // A null or missing order key is treated as having no orders.
                                viewHolder.noOrderView.setVisibility(View.VISIBLE);
                                viewHolder.listOrder.setVisibility(View.GONE);
                            }
                        } else {
                            // A server-reported error hides the list and shows the empty-state
                            // text along with the server's message as a toast.
                            viewHolder.noOrderView.setVisibility(View.VISIBLE);
                            viewHolder.listOrder.setVisibility(View.GONE);

                            // response message
                            String errorMessage = responseObject.getString(Utility.TAG_ERROR_MESSAGE);
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_DRIVER_WAITING, Utility.TAG_LOG_ERROR, errorMessage));

                            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A parse failure is only printed, but the code still falls through to the
                        // delayed step that shows the button again.
                        e.printStackTrace();
                    }

                    // This runs after every response, whatever was parsed, one second after it
                    // arrives. The Handler binds to the calling thread's looper, which is the main
                    // thread where Volley delivers responses.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            viewHolder.updateButton.setVisibility(View.VISIBLE);
                        }
                    }, 1000L);
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // After a network error the list and the reload button are shown again.
                    Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_DRIVER_WAITING, Utility.TAG_LOG_ERROR, error.getMessage()));
                    viewHolder.listOrder.setVisibility(View.VISIBLE);
                    viewHolder.updateButton.setVisibility(View.VISIBLE);
                }
            })
        {
            // Volley calls this when it builds the POST body, so the token and language are read
            // at send time.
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
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_DRIVER_WAITING);
    }

    @Override
    public void onStop()
    {
        // Cancelling stops the callbacks from running, so the list and button are restored here
        // instead; otherwise the button could stay hidden after the fragment comes back.
        if (strReq != null) {
            strReq.cancel();
            viewHolder.listOrder.setVisibility(View.VISIBLE);
            viewHolder.updateButton.setVisibility(View.VISIBLE);
        }
        super.onStop();
    }

    private void loadOrders()
    {
        // A new adapter replaces any earlier rows on every successful load.
        if (orders != null && orders.size() > 0) {
            // visibility
            viewHolder.listOrder.setVisibility(View.VISIBLE);
            viewHolder.noOrderView.setVisibility(View.GONE);

            // set adapter and data
            viewHolder.listOrder.setAdapter(new DriverInfoWaitingAdapter(getActivity(), R.layout.list_driver_info_waiting, orders, this));

            // check list position
            if (listPosition != 0) {
                // scroll list to last position (after rotate)
                viewHolder.listOrder.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // This is posted to the list so the selection is applied after the list
                        // has taken the new adapter, instead of before its rows exist.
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
        public final TextView toolbarText, noOrderView;
        public final ListView listOrder;
        /**
         * The reload control; viewOrder hides it and each outcome of an attempt shows it again.
         */
        public final ImageView updateButton;


        public ViewHolder(View rootView, Activity activity)
        {
            // The toolbar title comes from the host activity's layout, not from this fragment's
            // view.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            listOrder = rootView.findViewById(R.id.order_list);
            noOrderView = rootView.findViewById(R.id.no_order);
            updateButton = rootView.findViewById(R.id.button_update);
        }
    }
}
