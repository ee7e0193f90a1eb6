/*
 * Shows one seller's cart, lets the user change it, and places the order. On the first view,
 * onCreateView reads the seller, parent and partner ids from the activity's intent and posts them
 * to the cart view endpoint. The answer becomes a Cart, which is handed to CartActivity and
 * painted by loadCart. The step buttons swap in other fragments through openStep, and onResume
 * repaints from the same Cart when they pop. checkout runs its checks in a fixed order and only
 * then posts the order. The server's answer picks the payment or order screen, and the activity
 * closes.
 */
package com.privoFen.SiantarAplikasisiap.fragment.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.cart.CartActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderCheckPaymentActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderDetailActivity;
import com.privoFen.SiantarAplikasisiap.act.user.AddressUpdateActivity;
import com.privoFen.SiantarAplikasisiap.adapter.cart.CartItemsAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Cart;
import com.privoFen.SiantarAplikasisiap.model.Courrier;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One seller's cart, held by CartActivity: the delivery address, the items with their quantities,
 * the expedition (when the seller ships) and the payment type, then checkout. The expedition and
 * payment steps replace this fragment and write their choice into the shared Cart; coming back
 * repaints from it without fetching again.
 */
public class CartFragment extends Fragment {

    private static final String TAG = CartFragment.class.getSimpleName();

    /**
     * Request tags: they name the view and checkout requests in the queue and prefix their log
     * lines.
     */
    private static final String TAG_VIEW_CART = "view_cart";
    private static final String TAG_CHECKOUT = "checkout";

    /**
     * Keys read from the JSON answers and form fields posted to the cart view and checkout
     * endpoints.
     */
    private static final String TAG_CART = "cart";
    private static final String TAG_APP_VIEW_UID = "app_view_uid";
    private static final String TAG_PARENT_VIEW_UID = "parent_view_uid";
    private static final String TAG_PARTNER_VIEW_UID = "partner_view_uid";
    private static final String TAG_ITEMS = "items";
    private static final String TAG_CART_UNIQUE_ID = "cart_unique_id";
    private static final String TAG_QTY = "qty";
    private static final String TAG_NOTE = "note";
    private static final String TAG_PAYMENT_TYPE = "payment_type";
    private static final String TAG_PAYMENT_TYPE_TYPE = "payment_type_type";
    private static final String TAG_EXPEDITION = "expedition";
    private static final String TAG_EXPEDITION_TYPE = "expedition_type";
    private static final String TAG_EXPEDITION_VIEW_UID = "expedition_view_uid";
    private static final String TAG_EXPEDITION_COST = "expedition_cost";
    private static final String TAG_ORIGIN_LAT = "origin_lat";
    private static final String TAG_ORIGIN_LNG = "origin_lng";
    private static final String TAG_ORIGIN_ADDRESS = "origin_address";
    private static final String TAG_DESTINATION_LAT = "destination_lat";
    private static final String TAG_DESTINATION_LNG = "destination_lng";
    private static final String TAG_DESTINATION_ADDRESS = "destination_address";
    private static final String TAG_CUSTOMER_LAT = "customer_lat";
    private static final String TAG_CUSTOMER_LNG = "customer_lng";
    private static final String TAG_COURRIER_TYPE = "courrier_type";
    private static final String TAG_SERVICES = "services";
    private static final String TAG_MOCK_LOCATION = "mock_location";
    private static final String TAG_FORM_DATA = "form_data";
    private static final String TAG_ORDER = "order";
    private static final String TAG_STATUS = "status";
    private static final String TAG_UNIQUE_ID = "unique_id";

    /**
     * Expedition type whose services and costs are picked in a second step.
     */
    private static final int EXPEDITION_TYPE_SERVICES = 2;
    /**
     * Request code for the address screen; onActivityResult reloads the cart only for this code
     * together with RESULT_OK.
     */
    private static final int REQUEST_ADDRESS_UPDATE = 1;

    /**
     * Kept on the fragment, not the view, so a view rebuilt from the back stack does not fetch
     * the cart again.
     */
    private boolean isFirst = true;

    /**
     * Read from the activity's intent every time the view is created. They are posted with the
     * cart view request and fill the Cart's ids where the server's answer leaves them null.
     */
    private String app_view_uid, parent_view_uid, partner_view_uid;
    /**
     * Null until the first successful cart view answer; openStep and checkout return at once while
     * it is null, and onResume repaints only once it is set.
     */
    private Cart cart;

    private PrefManager prefManager;
    private ViewHolder viewHolder;
    /**
     * The most recent request, view or checkout; onStop cancels whichever is still pending.
     */
    private StringRequest strReq;

    /**
     * Runs again each time the fragment returns from the back stack. The ids and listeners are set
     * up again, but viewCart runs only while isFirst is true, so a return from a step keeps the
     * existing Cart and onResume repaints it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cart, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        Intent intent = getActivity().getIntent();
        app_view_uid = intent.getStringExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID);
        parent_view_uid = intent.getStringExtra(Utility.EXTRA_SELECTED_LIST_PARENT_ID);
        partner_view_uid = intent.getStringExtra(Utility.EXTRA_SELECTED_LIST_PARTNER_ID);

        init();

        if (isFirst) {
            isFirst = false;
            viewCart();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Back from the expedition or payment step: their choices are already in the cart.
        if (cart != null)
            loadCart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the fragment itself is destroyed, the next view of this instance fetches the cart
        // again.
        isFirst = true;
    }

    @Override
    public void onStop() {
        // A cancelled request never calls its listeners, so a pending checkout would otherwise
        // leave the button disabled.
        if (strReq != null) {
            strReq.cancel();
            viewHolder.checkoutButton.setEnabled(true);
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A changed address may change the shipping, so the cart is read again.
        if (requestCode == REQUEST_ADDRESS_UPDATE && resultCode == Activity.RESULT_OK)
            viewCart();
    }

    /**
     * Every step button goes through openStep, so taps before the first answer do nothing. The
     * address button opens a separate activity and waits for its result.
     */
    private void init() {
        prefManager = new PrefManager(getContext());

        viewHolder.toolbarText.setText(getString(R.string.cart_title));

        viewHolder.addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getContext(), AddressUpdateActivity.class), REQUEST_ADDRESS_UPDATE);
            }
        });

        viewHolder.expeditionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStep(new CartExpeditionFragment());
            }
        });

        viewHolder.expeditionTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStep(new CartExpeditionTypeFragment());
            }
        });

        viewHolder.paymentTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStep(new PaymentTypeFragment());
            }
        });

        viewHolder.checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkout();
            }
        });

        Utility.changeTextColor(getContext(), viewHolder.addressButton);
        Utility.changeTextColor(getContext(), viewHolder.expeditionButton);
        Utility.changeTextColor(getContext(), viewHolder.expeditionTypeButton);
        Utility.changeTextColor(getContext(), viewHolder.paymentTypeButton);
        Utility.changeTextColor(getContext(), viewHolder.totalPriceText);
        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.checkoutButton, 10);
    }

    /**
     * Replaces this fragment in the activity's container, keeping it on the back stack as the
     * payment step of the other carts does.
     */
    private void openStep(Fragment fragment) {
        // Without a Cart there is nothing for the step to show or edit.
        if (cart == null)
            return;

        Utility.HideSoftKeyboard(getActivity());
        // The replace destroys this view, so the typed note is kept in the Cart, and loadCart
        // writes it back into the rebuilt, empty field.
        cart.note = viewHolder.noteText.getText().toString();

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.basic_animation_enter, R.anim.basic_animation_leave,
                R.anim.basic_animation_leave_back, R.anim.basic_animation_enter_back);
        ft.replace(R.id.container, fragment);
        // The back stack entry is named after the step's class. Popping it rebuilds this fragment
        // through onCreateView and onResume, without a new fetch.
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
    }

    /**
     * Used for the first load and after an address change. Offline or logged out, it only shows a
     * toast and any current Cart is left as it was.
     */
    private void viewCart() {
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn())
                viewCartOnline();
            else
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewCartOnline() {
        // A false error flag with a cart paints it, a false flag with a null cart closes the
        // screen, a true flag shows the server's message, and a network failure is only logged.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_CART_VIEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_CART, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        if (!jObj.isNull(TAG_CART)) {
                            // Kept so a reload can carry over the payment choice and the note.
                            Cart old = cart;
                            cart = new Cart(jObj.getJSONObject(TAG_CART), Cart.FROM_CART_VIEW);

                            Intent intent = getActivity().getIntent();
                            // The goods ship from the seller's district given by the caller.
                            cart.origin = intent.getIntExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_DISTRICT, 0);
                            cart.origin_name = intent.getStringExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_NAME_DISTRICT);
                            // Sent with the delivery types, which take no missing value.
                            if (cart.origin_name == null)
                                cart.origin_name = "";
                            // The server's seller and partner ids win, and the intent's values
                            // only fill them when null. The parent id is always taken from the
                            // intent.
                            if (cart.supplier_view_uid == null)
                                cart.supplier_view_uid = app_view_uid;
                            cart.parent_view_uid = parent_view_uid;
                            if (cart.partner_view_uid == null)
                                cart.partner_view_uid = partner_view_uid;

                            // A reload keeps the payment choice; the expedition is chosen again
                            // since the address may have changed. -1 means no payment type yet.
                            if (old != null) {
                                cart.payment_type_id = old.payment_type_id;
                                cart.payment_type_type = old.payment_type_type;
                                cart.payment_type_title = old.payment_type_title;
                                cart.note = old.note;
                            } else {
                                cart.payment_type_id = -1;
                            }

                            // In any other activity the Cart stays local to this fragment.
                            if (getActivity() instanceof CartActivity)
                                ((CartActivity) getActivity()).setCart(cart);

                            loadCart();
                        } else {
                            // Nothing left in this cart.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_CART, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed answer is only printed; the screen keeps whatever it showed
                    // before.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logged, with no toast; on a first load the Cart stays null, so the step and
                // checkout buttons do nothing.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_CART, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Token and language go with every request; the optional ids are left out of the
                // form when the intent had none.
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                // The seller's app, whose cart this is.
                putIfSet(params, TAG_APP_VIEW_UID, app_view_uid);
                if (parent_view_uid != null)
                    params.put(TAG_PARENT_VIEW_UID, parent_view_uid);
                if (partner_view_uid != null)
                    params.put(TAG_PARTNER_VIEW_UID, partner_view_uid);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_CART);
    }

    /**
     * Paints the whole cart from the shared Cart.
     */
    private void loadCart() {
        // Returns when the fragment has no activity or view to paint into.
        if (getActivity() == null || viewHolder == null)
            return;

        // Address
        if (cart.name != null || cart.address != null) {
            // Either a name or an address counts as an address being set; checkout uses the same
            // test for cart_no_address.
            viewHolder.addressNameText.setText(cart.name);
            viewHolder.addressText.setText(cart.address);
            viewHolder.addressPhoneText.setText(cart.phone_number);
            // Prints the region as district, city and province joined by commas.
            viewHolder.addressRegionText.setText(String.format(Locale.getDefault(), "%s, %s, %s",
                    cart.district_name, cart.city_name, cart.province_name));
            viewHolder.noAddressText.setVisibility(View.GONE);
        } else {
            viewHolder.noAddressText.setVisibility(View.VISIBLE);
        }

        // Items: one row per item, drawn by the cart items adapter.
        viewHolder.itemsLayout.removeAllViews();
        // The adapter gets this fragment so its rows can call setTotalItem after a quantity
        // change.
        if (cart.Items != null) {
            CartItemsAdapter adapter = new CartItemsAdapter(getActivity(), R.layout.list_cart_item, cart.Items, this);
            // Rows go into a plain LinearLayout, so every row is built at once with a null
            // convertView and none is recycled; removeAllViews above keeps a repaint from
            // duplicating them.
            for (int i = 0; i < adapter.getCount(); i++)
                viewHolder.itemsLayout.addView(adapter.getView(i, null, viewHolder.itemsLayout));
        }

        // Expedition, only for a seller that ships
        if (cart.use_expedition == 1) {
            viewHolder.expeditionLayout.setVisibility(View.VISIBLE);
            viewHolder.expeditionText.setText(cart.expedition != null ? cart.expedition : getString(R.string.cart_select_expedition));

            // A courier with delivery types keeps its row, with the type once one is chosen.
            boolean pickService = cart.expedition != null && cart.expeditionType != null
                    && (cart.expeditionType.type == EXPEDITION_TYPE_SERVICES || cart.expedition_type != null);
            // For example, type 2 with no expedition_type shows the row with the select prompt.
            // Type 1 with expedition_type set shows getTypeName. Type 1 without one hides the row,
            // and no expedition at all always hides it.
            viewHolder.expeditionTypeLayout.setVisibility(pickService ? View.VISIBLE : View.GONE);
            if (pickService) {
                viewHolder.expeditionTypeText.setText(cart.expedition_type != null
                        ? cart.expeditionType.getTypeName(getContext(), cart.currency)
                        : getString(R.string.cart_select_expedition_type));
            }
        } else {
            viewHolder.expeditionLayout.setVisibility(View.GONE);
        }

        // Payment type
        viewHolder.paymentTypeText.setText(cart.payment_type_title != null ? cart.payment_type_title : getString(R.string.cart_select_payment_type));

        // Only an empty field takes the saved note, so text still being typed is not overwritten
        // when onResume repaints.
        if (cart.note != null && viewHolder.noteText.length() == 0)
            viewHolder.noteText.setText(cart.note);

        setTotalItem();
    }

    /**
     * Recounts the subtotal and weight from the item quantities and the total with the shipping
     * cost; the item rows call it after every quantity change.
     */
    public void setTotalItem() {
        if (cart == null || viewHolder == null)
            return;

        // For example, items at price 15000 with qty 2 and 5000 with qty 1, weighing 200 and 100,
        // give a subtotal of 35000 and a weight of 500.
        long subtotal = 0;
        int weight = 0;
        if (cart.Items != null) {
            for (Item item : cart.Items) {
                subtotal += item.price * item.qty;
                weight += item.weight * item.qty;
            }
        }

        // The long subtotal is stored narrowed to int in total_item, while total_price keeps the
        // long sum.
        cart.total_item = (int) subtotal;
        cart.weight = weight;

        // Shipping counts only for a seller that ships and once an expedition type is chosen.
        // Otherwise it is 0 and the total equals the subtotal; with a cost of 9000, the example
        // above totals 44000.
        long shipping = (cart.use_expedition == 1 && cart.expeditionType != null) ? cart.expeditionType.cost : 0;
        cart.total_price = subtotal + shipping;

        // Grouping follows the device locale, so 44000 shows as 44,000 or 44.000 after the
        // currency.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
        viewHolder.subtotalText.setText(String.format(Locale.getDefault(), "%s %s", cart.currency, nf.format(subtotal)));
        viewHolder.shippingText.setText(String.format(Locale.getDefault(), "%s %s", cart.currency, nf.format(shipping)));
        viewHolder.totalPriceText.setText(String.format(Locale.getDefault(), "%s %s", cart.currency, nf.format(cart.total_price)));
    }

    /**
     * True when at least one item has a positive quantity; items set to 0 stay in the list but do
     * not count. Passing it also means Items is non-null for checkoutOnline.
     */
    private boolean hasItems() {
        if (cart.Items != null) {
            for (Item item : cart.Items) {
                if (item.qty > 0)
                    return true;
            }
        }
        return false;
    }

    /**
     * Only the first failing check is reported.
     */
    private void checkout() {
        if (cart == null)
            return;

        // 0 means every check passed; otherwise it holds the string resource of the first failing
        // check.
        int error = 0;
        if (!Utility.isOnline(getActivity()))
            error = R.string.no_connection_error;
        else if (!prefManager.isLoggedIn())
            error = R.string.not_login_error;
        else if (cart.name == null && cart.address == null)
            error = R.string.cart_no_address;
        else if (!hasItems())
            error = R.string.cart_header_no_product_error;
        else if (cart.use_expedition == 1 && (cart.expeditionType == null
                || (cart.expeditionType.type == EXPEDITION_TYPE_SERVICES && cart.expedition_type == null)))
            error = R.string.cart_no_expedition;
        else if (cart.payment_type_id == -1)
            error = R.string.cart_payment_type_not_select_payment_type;

        if (error != 0)
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
        else
            checkoutOnline();
    }

    private void checkoutOnline() {
        // Disabled during the request so one tap places one order.
        viewHolder.checkoutButton.setEnabled(false);
        // Taken from the field so the posted note matches what is typed, even if no step was
        // opened since the last edit.
        cart.note = viewHolder.noteText.getText().toString();

        // On a false error flag the order opens the next screen and the activity closes. On a
        // server error, bad JSON or network failure the button is enabled again, so the user can
        // retry.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ORDER_CHECKOUT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CHECKOUT, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        JSONObject order = jObj.getJSONObject(TAG_ORDER);

                        // Status 1 waits for payment; any other status goes to the order itself.
                        Intent intent = new Intent(getContext(), order.getInt(TAG_STATUS) == 1
                                ? OrderCheckPaymentActivity.class : OrderDetailActivity.class);
                        intent.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, order.getString(TAG_UNIQUE_ID));
                        startActivity(intent);

                        // The activity closes here, so the user does not come back to the cart
                        // that was just ordered.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECKOUT, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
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
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECKOUT, Utility.TAG_LOG_ERROR, error.getMessage()));
                viewHolder.checkoutButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                // The seller id comes from the Cart: the server's value, or the intent's when the
                // server gave none.
                putIfSet(params, TAG_APP_VIEW_UID, cart.supplier_view_uid);
                if (cart.parent_view_uid != null)
                    params.put(TAG_PARENT_VIEW_UID, cart.parent_view_uid);
                if (cart.partner_view_uid != null)
                    params.put(TAG_PARTNER_VIEW_UID, cart.partner_view_uid);

                // Items with a quantity of 0 stay in the cart and are not ordered.
                JSONArray items = new JSONArray();
                try {
                    // Items is non-null here because checkout only gets this far after hasItems
                    // returned true.
                    for (Item item : cart.Items) {
                        if (item.qty > 0) {
                            JSONObject object = new JSONObject();
                            object.put(TAG_CART_UNIQUE_ID, item.cart_unique_id);
                            object.put(TAG_QTY, item.qty);
                            items.put(object);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // For example, quantities 2, 0 and 1 send a two-element array holding the first
                // and third items' cart ids with qty 2 and 1.
                params.put(TAG_ITEMS, items.toString());

                // Never null here, since checkoutOnline copied it from the field before queuing.
                params.put(TAG_NOTE, cart.note);
                // Sent as decimal strings; checkout never lets -1 through.
                params.put(TAG_PAYMENT_TYPE, String.valueOf(cart.payment_type_id));
                params.put(TAG_PAYMENT_TYPE_TYPE, String.valueOf(cart.payment_type_type));

                // Expedition fields go only for a shipping seller with a chosen type. Null fields
                // are left out, but the cost is always sent, so a cost of 0 goes as "0".
                if (cart.use_expedition == 1 && cart.expeditionType != null) {
                    if (cart.expedition != null)
                        params.put(TAG_EXPEDITION, cart.expedition);
                    if (cart.expedition_type != null)
                        params.put(TAG_EXPEDITION_TYPE, cart.expedition_type);
                    if (cart.expeditionType.view_uid != null)
                        params.put(TAG_EXPEDITION_VIEW_UID, cart.expeditionType.view_uid);
                    params.put(TAG_EXPEDITION_COST, String.valueOf(cart.expeditionType.cost));

                    // A courier route chosen on the courier item goes along with the order.
                    Courrier courrier = cart.expeditionType.courrier;
                    if (courrier != null) {
                        putIfSet(params, TAG_ORIGIN_LAT, courrier.originLat);
                        putIfSet(params, TAG_ORIGIN_LNG, courrier.originLng);
                        putIfSet(params, TAG_ORIGIN_ADDRESS, courrier.originAddress);
                        putIfSet(params, TAG_DESTINATION_LAT, courrier.destinationLat);
                        putIfSet(params, TAG_DESTINATION_LNG, courrier.destinationLng);
                        putIfSet(params, TAG_DESTINATION_ADDRESS, courrier.destinationAddress);
                        putIfSet(params, TAG_CUSTOMER_LAT, courrier.customerLat);
                        putIfSet(params, TAG_CUSTOMER_LNG, courrier.customerLng);
                        putIfSet(params, TAG_SERVICES, courrier.services);
                        putIfSet(params, TAG_FORM_DATA, courrier.formData);
                        // With a courier attached, its type and mock flag are always sent as
                        // strings, unlike the optional fields above.
                        params.put(TAG_COURRIER_TYPE, String.valueOf(courrier.courrier_type));
                        params.put(TAG_MOCK_LOCATION, String.valueOf(courrier.mockLocation));
                    }
                }
                return params;
            }
        };

        // Checkout goes through the queue's long variant, while the cart view uses the plain one.
        AppController.getInstance().addToRequestQueueLong(strReq, TAG_CHECKOUT);
    }

    /**
     * A null value leaves the key out of the form instead of posting it.
     */
    private static void putIfSet(Map<String, String> params, String key, String value) {
        if (value != null)
            params.put(key, value);
    }

    /**
     * Looks up every view once per created view. The toolbar title belongs to the activity's
     * layout, not the fragment's, so it is found through the activity.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final TextView addressNameText, addressText, addressPhoneText, addressRegionText, noAddressText;
        public final Button addressButton;
        public final LinearLayout itemsLayout;
        public final LinearLayout expeditionLayout, expeditionTypeLayout;
        public final TextView expeditionText, expeditionTypeText;
        public final Button expeditionButton, expeditionTypeButton;
        public final TextView paymentTypeText;
        public final Button paymentTypeButton;
        public final EditText noteText;
        public final TextView subtotalText, shippingText, totalPriceText;
        public final Button checkoutButton;

        public ViewHolder(View v, Activity activity) {
            toolbarText = activity.findViewById(R.id.toolbar_title);
            addressNameText = v.findViewById(R.id.address_name);
            addressText = v.findViewById(R.id.address);
            addressPhoneText = v.findViewById(R.id.address_phone);
            addressRegionText = v.findViewById(R.id.address_region);
            noAddressText = v.findViewById(R.id.no_address);
            addressButton = v.findViewById(R.id.address_button);
            itemsLayout = v.findViewById(R.id.items_layout);
            expeditionLayout = v.findViewById(R.id.expedition_layout);
            expeditionText = v.findViewById(R.id.expedition);
            expeditionButton = v.findViewById(R.id.expedition_button);
            expeditionTypeLayout = v.findViewById(R.id.expedition_type_layout);
            expeditionTypeText = v.findViewById(R.id.expedition_type);
            expeditionTypeButton = v.findViewById(R.id.expedition_type_button);
            paymentTypeText = v.findViewById(R.id.payment_type);
            paymentTypeButton = v.findViewById(R.id.payment_type_button);
            noteText = v.findViewById(R.id.note);
            subtotalText = v.findViewById(R.id.subtotal);
            shippingText = v.findViewById(R.id.shipping);
            totalPriceText = v.findViewById(R.id.total_price);
            checkoutButton = v.findViewById(R.id.checkout_button);
        }
    }
}
