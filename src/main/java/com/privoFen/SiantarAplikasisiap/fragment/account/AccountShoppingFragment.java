/*
 * Lists the logged-in user's shopping orders fetched from the server. onCreateView builds the
 * ViewHolder, restores a saved scroll position and calls viewOrder, which checks connectivity and
 * login before viewOrderOnline posts the token and language. The response becomes a list of Order
 * objects, and loadOrders either fills the ListView through AccountShoppingAdapter or shows the
 * empty text, then scrolls back to listPosition. The list is fetched again when an activity
 * started with REQUEST_ACCOUNT_VIEW_ORDER_SHOPPING returns, and onStop cancels the pending
 * request, which onStart resends if no orders were loaded.
 */
package com.privoFen.SiantarAplikasisiap.fragment.account;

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
import com.privoFen.SiantarAplikasisiap.adapter.cta.AccountShoppingAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountShoppingFragment extends Fragment
{
    private static final String TAG = AccountShoppingFragment.class.getSimpleName();
    private static final String TAG_VIEW_ACCOUNT_SHOPPING = "view_account_shopping";
    private static final String TAG_ORDER = "order";
    /**
     * Bundle key under which the first visible row index of the order list is saved.
     */
    private static final String SCROLL_POSITION = "SCROLL_POSITION";

    private ViewHolder viewHolder;
    private StringRequest strReq;

    private PrefManager prefManager;
    /**
     * Null until a response with an order node is parsed; onStart relies on null to tell that no
     * list has been loaded yet.
     */
    private ArrayList<Order> orders;

    /**
     * Row index to scroll back to after loading; zero means loadOrders does not scroll at all.
     */
    private int listPosition;

    public AccountShoppingFragment()
    {
        // Required empty public constructor
    }

    public static AccountShoppingFragment newInstance()
    {
        return new AccountShoppingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_account_shopping, container, false);
        rootView.setTag(viewHolder = new ViewHolder(rootView, getActivity()));
        this.init();
        // Read before viewOrder so the position is ready when loadOrders runs on the response.
        if (savedInstanceState != null)
        {
            listPosition = savedInstanceState.getInt(SCROLL_POSITION);
        }
        // Runs on every view creation, so a view created again, for example from the back stack,
        // fetches the orders anew.
        this.viewOrder();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Also copied into the field, so a reload in this same instance, such as after
        // onActivityResult, returns to the same row.
        outState.putInt(SCROLL_POSITION, this.viewHolder.listOrder.getFirstVisiblePosition());
        listPosition = this.viewHolder.listOrder.getFirstVisiblePosition();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null)
        {
            listPosition = savedInstanceState.getInt(SCROLL_POSITION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for this request code whatever resultCode is, so any return from that activity
        // refreshes the list.
        switch (requestCode)
        {
            case Utility.REQUEST_ACCOUNT_VIEW_ORDER_SHOPPING:
                this.viewOrder();
                break;
        }
    }

    private void init()
    {
        this.prefManager = new PrefManager(getActivity());
    }

    private void viewOrder()
    {
        if (Utility.isOnline(this.getActivity()))
        {
            this.prefManager = new PrefManager(this.getActivity());
            // When not logged in, only a toast is shown and no request is queued.
            if (this.prefManager.isLoggedIn())
            {
                this.viewOrderOnline();
            }
            else
            {
                Toast.makeText(this.getActivity(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(this.getActivity(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewOrderOnline()
    {
        // The list stays hidden until loadOrders decides between the list and the empty view. If
        // the server answers with an error or a null order node, it stays invisible and the empty
        // view is not shown; a failed request shows it again with a message.
        this.viewHolder.listOrder.setVisibility(View.INVISIBLE);
        this.strReq = new StringRequest(Request.Method.POST,
                Utility.URL_ACCOUNT_SHOPPING_VIEW,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_SHOPPING, Utility.TAG_LOG_RESPONSE, response));
                        try
                        {
                            JSONObject jObj = new JSONObject(response);
                            boolean isError = jObj.getBoolean(Utility.TAG_ERROR);

                            // Check for error node in json
                            if (!isError)
                            {
                                if (!jObj.isNull(TAG_ORDER))
                                {
                                    // The whole order array goes to fromJsonAccountShopping; a
                                    // JSONException here skips loadOrders and leaves the list
                                    // hidden.
                                    orders = Order.fromJsonAccountShopping(jObj.getJSONArray(TAG_ORDER));
                                    loadOrders();
                                }
                            }
                            else
                            {
                                // Error in get data. Get the error message
                                String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_SHOPPING, Utility.TAG_LOG_ERROR, errorMsg));
                                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_SHOPPING, Utility.TAG_LOG_ERROR, error.getMessage()));
                        viewHolder.listOrder.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(this.strReq, TAG_VIEW_ACCOUNT_SHOPPING);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Reloads when a request was cancelled by onStop before its response arrived.
        if (this.orders == null && this.strReq != null && this.strReq.isCanceled())
        {
            this.viewOrder();
        }
    }

    @Override
    public void onStop()
    {
        if (this.strReq != null)
        {
            // Volley does not deliver responses for a cancelled request, so the callbacks cannot
            // reach getActivity or the views after the fragment stops.
            this.strReq.cancel();
        }
        super.onStop();
    }

    private void loadOrders()
    {
        // set the data in the list adapter
        if (this.orders != null && this.orders.size() > 0)
        {
            this.viewHolder.listOrder.setVisibility(View.VISIBLE);
            this.viewHolder.noOrderView.setVisibility(View.GONE);
            // A new adapter is created on each load and also receives this fragment.
            this.viewHolder.listOrder.setAdapter(new AccountShoppingAdapter(getActivity(), R.layout.list_account_shopping, this.orders, this));
            // setSelection is posted so it runs after the list has taken the new adapter. Example:
            // listPosition 5 moves the list back to row 5.
            if (listPosition != 0)
            {
                this.viewHolder.listOrder.post(new Runnable()
                {
                    public void run()
                    {
                        viewHolder.listOrder.setSelection(listPosition);
                    }

                });
            }
            this.viewHolder.listOrder.setVisibility(View.VISIBLE);
        }
        else
        {
            this.viewHolder.listOrder.setVisibility(View.GONE);
            this.viewHolder.noOrderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the list and empty-text views found once per created view; toolbarText comes from the
     * activity layout.
     */
    public static class ViewHolder
    {
        public final TextView toolbarText;

        public final ListView listOrder;

        public final TextView noOrderView;

        public ViewHolder(final View rootView, final Activity activity)
        {
            this.toolbarText = (TextView) activity.findViewById(R.id.toolbar_title);
            this.listOrder = (ListView) rootView.findViewById(R.id.order_list);
            this.noOrderView = (TextView) rootView.findViewById(R.id.no_order);
        }
    }
}
