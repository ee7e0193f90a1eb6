/*
 * Requests the shipping services and prices for the courier chosen earlier, based on the cart's
 * weight, origin and destination, and lets the user pick one. Each courier object in the response
 * carries a costs array, and every cost entry becomes its own Expedition, so all couriers'
 * services appear in one flat list. Row labels come from Expedition.getTypeName with the cart's
 * currency. Tapping a row stores the Expedition and its service code in the cart and goes back. A
 * null list closes the activity. onStop cancels the request and onStart resends it while the list
 * is still unfilled.
 */
package com.privoFen.SiantarAplikasisiap.fragment.cart;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.cart.CartActivity;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Cart;
import com.privoFen.SiantarAplikasisiap.model.Expedition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartExpeditionTypeFragment extends Fragment {
    private static final String TAG = CartExpeditionTypeFragment.class.getSimpleName();

    // json
    private static final String TAG_CODE                = "code";
    private static final String TAG_COST                = "cost";
    private static final String TAG_COSTS               = "costs";
    private static final String TAG_DESTINATION         = "destination";
    private static final String TAG_DESTINATION_NAME    = "destination_name";
    private static final String TAG_EXPEDITION_TYPE     = "expedition_type";
    private static final String TAG_EXPEDITION_NAME     = "expedition_name";
    private static final String TAG_SERVICE             = "service";
    private static final String TAG_VALUE               = "value";
    private static final String TAG_ETD                 = "etd";
    private static final String TAG_ORIGIN              = "origin";
    private static final String TAG_ORIGIN_NAME         = "origin_name";
    private static final String TAG_WEIGHT              = "weight";
    private static final String TAG_COURIER             = "courier";

    // tag
    private static final String TAG_VIEW_EXPEDITION_TYPE= "view_expedition_type";

    // server request
    private StringRequest strReq;

    // model
    private String[] expeditionTypeNames;
    /**
     * Flat list across all couriers, in response order; index i matches expeditionTypeNames[i] and
     * list row i.
     */
    private ArrayList<Expedition> Expeditions;
    /**
     * Taken from CartActivity in init. It supplies the request parameters and currency and
     * receives the chosen service.
     */
    private Cart Cart;

    // other
    private PrefManager prefManager;

    // activity
    private ViewHolder viewHolder;
    private View rootView;

    private Boolean updated = false;
    /**
     * Records the tapped row; it is -1 until a row is tapped.
     */
    private int selectedPosition = -1;

    /**
     * The title view is found in the activity layout, and the list in this fragment's view.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final ListView listView;

        public ViewHolder(View view, Activity activity) {
            toolbarText = (TextView) activity.findViewById(R.id.toolbar_title);
            listView = (ListView) view.findViewById(R.id.list);
        }
    }

    /**
     * Joins the options menu, but adds no items to it.
     */
    public CartExpeditionTypeFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate( R.layout.fragment_cart_expedition_type, container, false );
        // The ViewHolder must exist before init, which sets the title and starts the request whose
        // handler fills listView.
        viewHolder = new ViewHolder( rootView, getActivity() );
        rootView.setTag( viewHolder );
        init();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {}

    private void init() {
        if( getActivity() instanceof CartActivity )
            Cart = ( ( CartActivity) getActivity() ).getCart();
        viewHolder.toolbarText.setText( getString( R.string.cart_select_expedition_type ) );
        viewExpeditionType();
    }

    private void viewExpeditionType() {
        // prefManager is only assigned here, before the request that reads it in getParams is
        // built.
        if( Utility.isOnline( getActivity() ) ) {
            this.prefManager = new PrefManager( getActivity() );
            viewExpeditionTypeOnline();
        } else {
            Toast.makeText( getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT ).show();
        }
    }

    private void viewExpeditionTypeOnline() {
        strReq = new StringRequest( Request.Method.POST, Utility.URL_VIEW_EXPEDITION_TYPE, new Response.Listener<String>() {
            @Override
            public void onResponse( String response ) {
                Log.d( TAG, String.format( "[%s][%s] %s", TAG_VIEW_EXPEDITION_TYPE, Utility.TAG_LOG_RESPONSE, response ) );
                try {
                    JSONObject jsonResponse = new JSONObject( response );
                    // Check for error
                    boolean error = jsonResponse.getBoolean( Utility.TAG_ERROR );
                    if ( !error ) {
                        if( !jsonResponse.isNull( TAG_EXPEDITION_TYPE ) ) {
                            JSONArray arrExpeditionType = jsonResponse.getJSONArray( TAG_EXPEDITION_TYPE );
                            Expeditions = new ArrayList<>();
                            int size = arrExpeditionType.length();
                            for( int i = 0; i < size; i++ ) {
                                // The courier code is upper-cased and used as a prefix. For
                                // example, code "abc" with service "X" gives the service_name "ABC
                                // X".
                                String courierName = arrExpeditionType.getJSONObject( i ).getString( TAG_CODE ).toUpperCase();
                                JSONArray costs = arrExpeditionType.getJSONObject( i ).getJSONArray( TAG_COSTS );
                                int costSize = costs.length();
                                for( int j = 0; j < costSize; j++ ) {
                                    Expedition Expedition = new Expedition();
                                    Expedition.service = costs.getJSONObject( j ).getString( TAG_SERVICE );
                                    Expedition.service_name = courierName + " " + costs.getJSONObject( j ).getString( TAG_SERVICE );

                                    // Only the first element of each cost array is read. An empty
                                    // array throws JSONException, so no rows are shown for the
                                    // whole response.
                                    JSONObject cost = costs.getJSONObject( j ).getJSONArray( TAG_COST ).getJSONObject( 0 );
                                    Expedition.cost = cost.getInt( TAG_VALUE );
                                    Expedition.etd = cost.getString( TAG_ETD );
                                    Expeditions.add( Expedition );
                                }
                            }

                            // size is reused for the flattened count. For example, two couriers
                            // with 3 and 2 cost entries give 5 rows.
                            size = Expeditions.size();
                            expeditionTypeNames = new String[ size ];
                            for( int i = 0; i < size; i++ ) {
                                // Labels depend on Cart.currency, so the cart must be set before
                                // the response arrives.
                                expeditionTypeNames[ i ] = Expeditions.get( i ).getTypeName( getContext(), Cart.currency );
                            }
                            ArrayAdapter< String > adapter = new ArrayAdapter<>( getActivity(), R.layout.list_cart_expedition, expeditionTypeNames );
                            viewHolder.listView.setAdapter( adapter );
                            viewHolder.listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick( AdapterView< ? > parent, View view, int position, long id ) {
                                    selectedPosition = position;
                                    // The whole Expedition, with its cost and etd, goes to the
                                    // cart, and expedition_type holds just the service code.
                                    Cart.expeditionType = Expeditions.get( selectedPosition );
                                    Cart.expedition_type = Expeditions.get( selectedPosition ).service;
                                    getActivity().onBackPressed();
                                }
                            });
                        } else {
                            // no expedition type list -> close screen with OK result
                            getActivity().setResult( Activity.RESULT_OK );
                            // A null or missing list ends the host activity with RESULT_OK.
                            getActivity().finish();
                        }
                    } else {
                        // error in performing operation
                        String errorMsg = jsonResponse.getString( Utility.TAG_ERROR_MESSAGE );
                        Log.e( TAG, String.format( "[%s][%s] %s", TAG_VIEW_EXPEDITION_TYPE, Utility.TAG_LOG_ERROR, errorMsg ) );
                        Toast.makeText( getContext(), errorMsg, Toast.LENGTH_SHORT ).show();
                    }
                } catch ( JSONException e ) {
                    // JSON errors are only printed, and the list stays without an adapter, which
                    // lets onStart resend later.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                // Network failures are logged and a short message is shown to the user.
                Log.e( TAG, String.format( "[%s][%s] %s", TAG_VIEW_EXPEDITION_TYPE, Utility.TAG_LOG_ERROR, error.getMessage() ) );
                Toast.makeText( getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT ).show();
            }
        }) {
            // Posting parameters
            @Override
            protected Map<String, String> getParams() {
                // Volley builds the POST body from this map, so the cart values are read when the
                // request is sent, not when it is created.
                Map<String, String> params = new HashMap<>();
                params.put( Utility.TAG_TOKEN, prefManager.getUserToken() );
                params.put( Utility.TAG_HL, prefManager.getLanguage() );
                // The courier is the one chosen on the previous screen in Cart.expedition. Weight,
                // origin and destination ids are sent as strings.
                params.put( TAG_COURIER, Cart.expedition );
                params.put( TAG_WEIGHT, String.valueOf( Cart.weight ) );
                params.put( TAG_ORIGIN, String.valueOf( Cart.origin ) );
                params.put( TAG_ORIGIN_NAME, Cart.origin_name );
                params.put( TAG_DESTINATION, String.valueOf( Cart.district ) );
                params.put( TAG_DESTINATION_NAME, Cart.district_name );
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue( strReq, TAG_VIEW_EXPEDITION_TYPE );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends the request again if it was cancelled in onStop before the list was filled.
        if( strReq != null && strReq.isCanceled() && viewHolder.listView.getAdapter() == null ) {
            viewExpeditionType();
        }
    }

    @Override
    public void onStop() {
        // Cancels a pending request so callbacks do not run on a stopped fragment; onStart sends
        // it again on return if the list was not filled.
        if( strReq != null ) {
            strReq.cancel();
        }
        super.onStop();
    }
}
