/*
 * Shows the carts handed over by a CartHeaderActivity host, one row per cart, and lets the user
 * pick one and post its items to the cart checkout endpoint. init reads the checkout label and
 * cart list from the host, builds the list adapter and then computes the total. The adapter's
 * selected position drives the shown total, the checks before checkout and the posted payload. A
 * successful POST opens CartActivity with the chosen cart's origin and IDs and finishes the host;
 * every failure path re-enables the checkout button.
 */
package com.privoFen.SiantarAplikasisiap.fragment.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.cart.CartActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartHeaderActivity;
import com.privoFen.SiantarAplikasisiap.adapter.cart.CartHeadersAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Cart;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartHeaderFragment extends Fragment {
    private static final String TAG = CartHeaderFragment.class.getSimpleName();

    /**
     * Keys of the POST form and of each per-item JSON object in the checkout payload; TAG_CHECKOUT
     * also tags the queued request and its log lines.
     */
    private static final String TAG_CART = "cart";
    private static final String TAG_CART_UNIQUE_ID = "cart_unique_id";
    private static final String TAG_QTY = "qty";
    private static final String TAG_CHECKED = "checked";
    private static final String TAG_CHECKOUT = "checkout";

    private PrefManager prefManager;
    private StringRequest strReq;

    /**
     * Taken from the host activity and handed to the adapter as well, so an index from
     * getSelectedPosition() addresses this list directly.
     */
    private ArrayList<Cart> Carts;
    /**
     * Null until loadCarts finds at least one cart; a selected position of -1 means no cart is
     * chosen, which checkout reports as an error.
     */
    private CartHeadersAdapter CartHeadersAdapter;

    /**
     * Optional button label from the host; when it is null the layout's own label stays.
     */
    private String checkoutText;

    private ViewHolder viewHolder;

    public CartHeaderFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cart_header, container, false);
        // The ViewHolder must exist before init, which writes to its views.
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        init();

        return rootView;
    }

    private void init(){
        prefManager = new PrefManager(getContext());

        viewHolder.toolbarText.setText(getString(R.string.cart_header_view_title));

        // Only a CartHeaderActivity host supplies the label and the carts; under any other host
        // both fields stay null.
        if(getActivity() instanceof CartHeaderActivity)
            checkoutText = ((CartHeaderActivity) getActivity()).getCheckoutText();

        if(checkoutText != null){
            viewHolder.checkoutButton.setText(checkoutText);
        }

        if(getActivity() instanceof CartHeaderActivity)
            Carts = ((CartHeaderActivity)getActivity()).getCarts();

        // loadCarts runs before setTotalPrice so that the adapter exists when the total is
        // computed.
        loadCarts();

        viewHolder.checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkout();
            }
        });

        Utility.changeBackgroundColor(getContext(),viewHolder.checkoutButton);
        Utility.changeTextColor(getContext(),viewHolder.totalView);

        setTotalPrice();
    }

    /**
     * Sums price × qty over the checked items of the selected cart and shows the sum with the
     * currency of the last checked item. With no adapter or no selection it shows "Rp 0". Example:
     * checked items 15000×2 and 5000×1 plus an unchecked 9000×3 give 30000 + 5000 = 35000.
     */
    public void setTotalPrice(){
        int Total = 0;
        String Currency = "Rp";

        if(CartHeadersAdapter != null && CartHeadersAdapter.getSelectedPosition() >= 0){
            ArrayList<Item> Items = Carts.get(CartHeadersAdapter.getSelectedPosition()).Items;

            int size = Items.size();
            for(int i=0; i < size; i++){
                if(Items.get(i).checked){
                    Total += Items.get(i).price * Items.get(i).qty;
                    Currency = Items.get(i).currency;
                }
            }
        }

        // Digit grouping follows the default locale, so 35000 reads "Rp 35,000" on an English
        // device and "Rp 35.000" on an Indonesian one.
        viewHolder.totalView.setText(String.format(Locale.getDefault(), "%s %s", Currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(Total)));
    }

    /**
     * Returns true as soon as one item of the selected cart is checked. The caller must make sure
     * a cart is selected, because a position of -1 would make Carts.get throw.
     */
    private boolean checkCheckedItems(){
        boolean checked = false;

        ArrayList<Item> Items = Carts.get(CartHeadersAdapter.getSelectedPosition()).Items;

        int size = Items.size();
        for(int i=0; i < size; i++){
            if(Items.get(i).checked) {
                checked = true;
                break;
            }
        }

        return checked;
    }

    /**
     * The checks run in this order and only the first failure is shown: a selected cart, a
     * logged-in user, at least one checked item, then a network connection. Selection is tested
     * first because checkCheckedItems indexes Carts by it.
     */
    private void checkout(){
        boolean next = true;

        if(CartHeadersAdapter.getSelectedPosition() == -1) {
            next = false;
            Toast.makeText(getContext(), R.string.cart_header_no_select_error, Toast.LENGTH_SHORT).show();
        } else if(!prefManager.isLoggedIn()) {
            next = false;
            Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
        } else if(!checkCheckedItems()){
            next = false;
            Toast.makeText(getContext(), R.string.cart_header_no_product_error, Toast.LENGTH_SHORT).show();
        } else if (!Utility.isOnline(getActivity())) {
            next = false;
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }

        if(next)
            checkoutOnline();
    }

    private void checkoutOnline(){
        String tag_string_req = TAG_CHECKOUT;

        // Disabled while the request is in flight so repeated taps cannot post twice; each failure
        // path below turns it back on.
        viewHolder.checkoutButton.setEnabled(false);

        strReq = new StringRequest(Request.Method.POST, Utility.URL_CART_CHECKOUT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, String.format("[%s][%s] %s", TAG_CHECKOUT, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject responseObj = new JSONObject(response);

                    // getBoolean throws JSONException when the key is missing, which falls into
                    // the catch and restores the button.
                    boolean error = responseObj.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        // Passes the selected cart's origin location and its supplier, parent and
                        // partner view UIDs to the next screen. The host is then finished so Back
                        // does not return to this list.
                        Intent intent = new Intent(getContext(), CartActivity.class);
                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_CITY, Carts.get(CartHeadersAdapter.getSelectedPosition()).city);
                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_DISTRICT, Carts.get(CartHeadersAdapter.getSelectedPosition()).district);
                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_NAME_DISTRICT, Carts.get(CartHeadersAdapter.getSelectedPosition()).district_name);
                        intent.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, Carts.get(CartHeadersAdapter.getSelectedPosition()).supplier_view_uid);
                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_PROVINCE, Carts.get(CartHeadersAdapter.getSelectedPosition()).province);
                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_ID, Carts.get(CartHeadersAdapter.getSelectedPosition()).parent_view_uid);
                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARTNER_ID, Carts.get(CartHeadersAdapter.getSelectedPosition()).partner_view_uid);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        String error_msg = responseObj.getString(Utility.TAG_ERROR_MESSAGE);

                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECKOUT, Utility.TAG_LOG_ERROR, error_msg));

                        Toast.makeText(getContext(), error_msg, Toast.LENGTH_SHORT).show();

                        viewHolder.checkoutButton.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    viewHolder.checkoutButton.setEnabled(true);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures are only logged and the button restored; the user sees
                // no message.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECKOUT, Utility.TAG_LOG_ERROR, error.getMessage()));
                viewHolder.checkoutButton.setEnabled(true);
            }
        }) {

            // Volley calls this when it builds the POST body, so the selection and quantities are
            // read at send time, not when the request object was created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());

                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject;

                try {
                    // Every item of the selected cart is sent, checked or not, with its checked
                    // flag as the string "1" or "0".
                    ArrayList<Item> Items = Carts.get(CartHeadersAdapter.getSelectedPosition()).Items;

                    int size = Items.size();
                    for(int i=0; i<size ; i++) {
                        jsonObject = new JSONObject();
                        jsonObject.put(TAG_CART_UNIQUE_ID, Items.get(i).cart_unique_id);
                        jsonObject.put(TAG_QTY, Items.get(i).qty);
                        jsonObject.put(TAG_CHECKED, String.valueOf(Items.get(i).checked? 1:0));

                        jsonArray.put(jsonObject);
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                }

                // The whole array travels as one JSON string form field; if building it fails
                // partway, the items added so far are still sent.
                params.put(TAG_CART, jsonArray.toString());

                return params;
            }

        };

        AppController.getInstance().addToRequestQueueLong(strReq, tag_string_req);
    }

    private void loadCarts() {
        // With carts, the list is shown and the empty view hidden. With none it is the reverse,
        // and the adapter stays null.
        if (Carts.size() > 0) {
			CartHeadersAdapter = new CartHeadersAdapter(getContext(), R.layout.list_cart_header, Carts, strReq, CartHeaderFragment.this);
            viewHolder.cartList.setAdapter(CartHeadersAdapter);

            viewHolder.noCartView.setVisibility(View.GONE);
            viewHolder.cartLayout.setVisibility(View.VISIBLE);

            CartHeadersAdapter.setCartCheck();
        } else {
            viewHolder.noCartView.setVisibility(View.VISIBLE);
            viewHolder.cartLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        // Cancelling keeps a late response from touching views or starting an activity after the
        // fragment has stopped.
        if(strReq != null){
            strReq.cancel();
        }
        super.onStop();
    }

    /**
     * Looks each view up once. The toolbar title is in the host activity's layout, so it is found
     * through the activity rather than the inflated view.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final ListView cartList;
        public final Button checkoutButton;
        public final RelativeLayout cartLayout;
        public final TextView noCartView;
        public final TextView totalView;

        public ViewHolder(View view, Activity activity) {
            toolbarText = activity.findViewById(R.id.toolbar_title);
            cartList = view.findViewById(R.id.list_cart);
            checkoutButton = view.findViewById(R.id.button_checkout);
            cartLayout = view.findViewById(R.id.cart_layout);
            noCartView = view.findViewById(R.id.no_cart);
            totalView = view.findViewById(R.id.total);
        }
    }

}
