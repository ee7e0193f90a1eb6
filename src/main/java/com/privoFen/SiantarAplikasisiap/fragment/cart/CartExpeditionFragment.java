/*
 * Loads the delivery options from the server, lists their names, and writes the user's choice into
 * the cart taken from the hosting CartActivity. onCreateView builds the ViewHolder and then calls
 * init, which reads the cart and sends a POST request. The response fills a name array and an
 * Expedition list that share the same index as the list rows. A type 1 option opens
 * ItemViewActivity for a courier form, and its result returns through onActivityResult, which
 * fills cost, note and courier details before going back; other types go back at once. onStop
 * cancels the pending request and onStart sends it again if nothing was parsed.
 */
package com.privoFen.SiantarAplikasisiap.fragment.cart;

import android.app.Activity;
import android.content.Intent;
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
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Cart;
import com.privoFen.SiantarAplikasisiap.model.Courrier;
import com.privoFen.SiantarAplikasisiap.model.Expedition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartExpeditionFragment extends Fragment {
    private static final String TAG = CartExpeditionFragment.class.getSimpleName();

    private static final String TAG_APP_VIEW_UID            = "app_view_uid";
    private static final String TAG_VIEW_EXPEDITION         = "view_expedition";

    private static final String TAG_EXPEDITION              = "expedition";
    private static final String TAG_EXPEDITION_NAME         = "expedition_name";
    private static final String TAG_VERSION                 = "version";

    private static final String TAG_TYPE                    = "type";
    private static final String TAG_VIEW_UID                = "view_uid";
    private static final String TAG_COST                    = "cost";

    private static final String TAG_ORIGIN_LAT              = "origin_lat";
    private static final String TAG_ORIGIN_LNG              = "origin_lng";
    private static final String TAG_ORIGIN_ADDRESS          = "origin_address";
    private static final String TAG_DESTINATION_LAT         = "destination_lat";
    private static final String TAG_DESTINATION_LNG         = "destination_lng";
    private static final String TAG_DESTINATION_ADDRESS     = "destination_address";
    private static final String TAG_CUSTOMER_LAT            = "customer_lat";
    private static final String TAG_CUSTOMER_LNG            = "customer_lng";
    private static final String TAG_SERVICES                = "services";
    private static final String TAG_PRICE                   = "price";
    private static final String TAG_NOTE                    = "note";
    private static final String TAG_COURRIER_TYPE           = "courrier_type";
    private static final String TAG_FORM_DATA               = "form_data";
    private static final String TAG_MOCK_LOCATION           = "mock_location";

    // model
    private String[] expeditions;
    /**
     * Parallel to expeditions: the entry at index i holds the type, view_uid and cost for the name
     * shown in row i.
     */
    private ArrayList<Expedition> expeditionsList;
    /**
     * Set in init only when the host is a CartActivity; the click handlers, the single-option
     * branch and onActivityResult all write the selection into it.
     */
    private Cart cart;

    // activity
    private View rootView;
    private ViewHolder viewHolder;

    private PrefManager prefManager;

    // server request
    private StringRequest strReq;

    private Boolean updated = false;
    /**
     * Stays -1 until a row is tapped, or becomes 0 when the server returns exactly one option.
     */
    private int selectedPosition = -1;

    /**
     * The toolbar title is looked up in the activity's layout, while the list comes from the
     * fragment's own inflated view.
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
     * Registers for the options menu, but onCreateOptionsMenu adds nothing.
     */
    public CartExpeditionFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate( R.layout.fragment_cart_expedition, container, false );
        // The ViewHolder must exist before init, because init sets the toolbar text and the
        // response handler fills listView.
        viewHolder = new ViewHolder( rootView, getActivity() );
        rootView.setTag( viewHolder );
        init();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater ) {}

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Only a RESULT_OK from the courier form changes the cart; on cancel, the cart keeps the
        // type 1 Expedition, service and expedition_type set when the row was tapped.
        if ( requestCode == Utility.REQUEST_CART_GET_COURRIER ) {
            if ( resultCode == Activity.RESULT_OK ) {
                Courrier Courrier = new Courrier();
                Courrier.originLat = data.getStringExtra( TAG_ORIGIN_LAT );
                Courrier.originLng = data.getStringExtra( TAG_ORIGIN_LNG );
                Courrier.originAddress = data.getStringExtra( TAG_ORIGIN_ADDRESS );
                Courrier.destinationLat = data.getStringExtra( TAG_DESTINATION_LAT );
                Courrier.destinationLng = data.getStringExtra( TAG_DESTINATION_LNG );
                Courrier.destinationAddress = data.getStringExtra( TAG_DESTINATION_ADDRESS );
                Courrier.customerLat = data.getStringExtra( TAG_CUSTOMER_LAT );
                Courrier.customerLng = data.getStringExtra( TAG_CUSTOMER_LNG );
                // Missing extras fall back to -1 for the courier type and 0 for mock location and
                // price; the string extras become null.
                Courrier.courrier_type = data.getIntExtra( TAG_COURRIER_TYPE, -1 );
                Courrier.services = data.getStringExtra( TAG_SERVICES );
                Courrier.mockLocation = data.getIntExtra( TAG_MOCK_LOCATION, 0 );
                Courrier.formData = data.getStringExtra( TAG_FORM_DATA );
                long price = data.getLongExtra( TAG_PRICE, 0 );
                String note = data.getStringExtra( TAG_NOTE );
                // expeditionType is the type 1 Expedition stored just before
                // startActivityForResult. The long price is narrowed to int, so a value above
                // 2147483647 would wrap around.
                cart.expeditionType.cost = ( int ) price;
                cart.note = note;
                cart.expeditionType.courrier = Courrier;
                // Leaves this screen once the courier data and price are in the cart.
                getActivity().onBackPressed();
            }
        }
    }

    private void init() {
        if( getActivity() instanceof CartActivity )
            cart = ( ( CartActivity ) getActivity() ).getCart();
        viewHolder.toolbarText.setText( getString( R.string.cart_select_expedition ) );
        // The toolbar title is set first, and then the option list is requested.
        viewExpedition();
    }

    private void viewExpedition() {
        // prefManager is created only on this branch, the only one that sends the request, so
        // getParams always finds it set.
        if( Utility.isOnline( getActivity() ) ) {
            prefManager = new PrefManager( getActivity() );
            viewExpeditionOnline();
        } else {
            Toast.makeText( getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT ).show();
        }
    }

    private void viewExpeditionOnline() {
        strReq = new StringRequest( Request.Method.POST, Utility.URL_VIEW_EXPEDITION_COURRIER, new Response.Listener<String>() {
            @Override
            public void onResponse( String response ) {
                Log.d( TAG, String.format( "[%s][%s] %s", TAG_VIEW_EXPEDITION, Utility.TAG_LOG_RESPONSE, response ) );
                try {
                    JSONObject jsonResponse = new JSONObject( response );
                    // Check for error
                    boolean error = jsonResponse.getBoolean( Utility.TAG_ERROR );
                    if( !error ) {
                        // isNull is true for both a missing key and an explicit null, and both
                        // lead to closing the activity.
                        if( !jsonResponse.isNull( TAG_EXPEDITION ) ) {
                            JSONArray arrExpedition = jsonResponse.getJSONArray( TAG_EXPEDITION );
                            final int size = arrExpedition.length();
                            // Both structures are rebuilt on each response, so their indices
                            // always match the adapter rows.
                            expeditions = new String[ size ];
                            expeditionsList = new ArrayList<>();
                            for( int i = 0; i < size; i++ ) {
                                expeditions[ i ] = arrExpedition.getJSONObject( i ).getString( TAG_EXPEDITION_NAME );
                                Expedition expedition = new Expedition();
                                expedition.service_name = arrExpedition.getJSONObject( i ).getString( TAG_EXPEDITION_NAME );
                                expedition.type = arrExpedition.getJSONObject( i ).getInt( TAG_TYPE );
                                // Optional fields: view_uid becomes null and cost becomes 0 when
                                // absent or null.
                                expedition.view_uid = arrExpedition.getJSONObject( i ).isNull( TAG_VIEW_UID ) ? null : arrExpedition.getJSONObject( i ).getString( TAG_VIEW_UID );
                                expedition.cost = arrExpedition.getJSONObject( i ).isNull( TAG_COST ) ? 0 : arrExpedition.getJSONObject( i ).getInt( TAG_COST );
                                expeditionsList.add( expedition );
                            }
                            ArrayAdapter< String > adapter = new ArrayAdapter<>( getActivity(), R.layout.list_cart_expedition, expeditions );
                            viewHolder.listView.setAdapter( adapter );
                            viewHolder.listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick( AdapterView< ? > parent, View view, int position, long id ) {
                                    // The earlier type choice is cleared first, so a stale
                                    // expeditionType never survives a new pick of a type 2 or
                                    // other option.
                                    selectedPosition = position;
                                    cart.expedition = expeditions[ selectedPosition ];
                                    cart.expeditionType = null;
                                    cart.expedition_type = null;
                                    Expedition expedition = expeditionsList.get( selectedPosition );
                                    // Type 1 needs the courier form: the option's view_uid and the
                                    // courier flag 1 go to ItemViewActivity, and the parent id is
                                    // added only when the cart has one.
                                    if( expedition.type == 1 ) {
                                        cart.expeditionType = expedition;
                                        cart.expeditionType.service = expeditions[ selectedPosition ];
                                        cart.expedition_type = expeditions[ selectedPosition ];
                                        Intent i = new Intent( getContext(), ItemViewActivity.class );
                                        i.putExtra( Utility.EXTRA_SELECTED_LIST_VIEW_ID, expedition.view_uid );
                                        i.putExtra( Utility.EXTRA_SELECTED_LIST_COURRIER_FLAG, 1 );
                                        if( cart.parent_view_uid != null )
                                            i.putExtra( Utility.EXTRA_SELECTED_LIST_PARENT_ID, cart.parent_view_uid );
                                        // The result comes back to onActivityResult under this
                                        // request code.
                                        startActivityForResult( i, Utility.REQUEST_CART_GET_COURRIER );
                                    } else if( expedition.type == 2 ) {
                                        cart.expeditionType = expedition;
                                        getActivity().onBackPressed();
                                    } else {
                                        // Any other type stores an empty Expedition, so
                                        // expeditionType is not left null, and returns.
                                        cart.expeditionType = new Expedition();
                                        getActivity().onBackPressed();
                                    }
                                }
                            });
                            // Auto-selects when only one option exists, but only type 1 acts. For
                            // example, one type 2 option sets cart.expedition, leaves
                            // expeditionType null and keeps the screen open until the row is
                            // tapped.
                            if( size == 1 ) {
                                selectedPosition = 0;
                                cart.expedition = expeditions[ selectedPosition ];
                                cart.expeditionType = null;
                                cart.expedition_type = null;
                                Expedition expedition = expeditionsList.get( selectedPosition );
                                if( expedition.type == 1 ) {
                                    cart.expeditionType = expedition;
                                    cart.expeditionType.service = expeditions[ selectedPosition ];
                                    cart.expedition_type = expeditions[ selectedPosition ];
                                    Intent i = new Intent( getContext(), ItemViewActivity.class );
                                    i.putExtra( Utility.EXTRA_SELECTED_LIST_VIEW_ID, expedition.view_uid );
                                    i.putExtra( Utility.EXTRA_SELECTED_LIST_COURRIER_FLAG, 1 );
                                    if( cart.parent_view_uid != null )
                                        i.putExtra( Utility.EXTRA_SELECTED_LIST_PARENT_ID, cart.parent_view_uid );
                                    startActivityForResult( i, Utility.REQUEST_CART_GET_COURRIER );
                                }
                            }
                        } else {
                            // no expedition list -> close screen with OK result
                            getActivity().setResult( Activity.RESULT_OK );
                            // finish closes the whole host activity, not just this fragment, with
                            // RESULT_OK.
                            getActivity().finish();
                        }
                    } else {
                        // error in performing operation
                        String errorMsg = jsonResponse.getString( Utility.TAG_ERROR_MESSAGE );
                        Log.e( TAG, String.format( "[%s][%s] %s", TAG_VIEW_EXPEDITION, Utility.TAG_LOG_ERROR, errorMsg ) );
                        Toast.makeText( getContext(), errorMsg, Toast.LENGTH_SHORT ).show();
                    }
                } catch ( JSONException e ) {
                    // A malformed response is only printed; no list is shown and no message
                    // appears.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                // Network failures are logged and a short message is shown to the user.
                Log.e( TAG, String.format( "[%s][%s] %s", TAG_VIEW_EXPEDITION, Utility.TAG_LOG_ERROR, error.getMessage() ) );
                Toast.makeText( getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT ).show();
            }
        }) {
            // Posting parameters
            @Override
            protected Map<String, String> getParams() {
                // The request sends the user token, language, this app's view uid and a fixed
                // version of "1".
                Map<String, String> params = new HashMap<>();
                params.put( Utility.TAG_TOKEN, prefManager.getUserToken() );
                params.put( Utility.TAG_HL, prefManager.getLanguage() );
                params.put( TAG_APP_VIEW_UID, getString( R.string.app_view_uid ) );
                params.put( TAG_VERSION, "1" );
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue( strReq, TAG_VIEW_EXPEDITION );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends the request again only if one was sent, then cancelled in onStop before any
        // response was parsed. On first start, strReq has just been queued and is not cancelled,
        // so no second request goes out.
        if( strReq != null && strReq.isCanceled() && expeditionsList == null ) {
            viewExpedition();
        }
    }

    @Override
    public void onStop() {
        // Cancels a pending request so its callbacks do not touch a stopped fragment; onStart
        // sends it again on return if the list was not loaded.
        if( strReq != null ) {
            strReq.cancel();
        }
        super.onStop();
    }
}
