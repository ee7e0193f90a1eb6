/*
 * Shows the cart screen for a single PPOB item. It loads the item and the user's cart from the
 * server, lets the user pick a payment type in a separate fragment, check a voucher code and add a
 * note, then submits the order and opens the next order screen. onCreateView builds the ViewHolder
 * and, on the first view creation of an instance lifecycle, starts the cart and item requests.
 * Their responses fill the item and cart fields, and onResume repaints from those fields whenever
 * the view comes back. Every network call is a Volley POST form request whose parameters are read
 * when it is sent, and strReq holds the latest one so onStop can cancel it. A cart whose
 * payment_type_id is -1 has no payment type chosen, and checkout will not proceed until that
 * changes.
 */
package com.privoFen.SiantarAplikasisiap.fragment.cart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.cart.CartPPOBActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderCheckPaymentActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderDetailActivity;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Cart;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.widget.dialog.DescriptionDialog;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the selected item and app ids from the host activity's intent, and passes the loaded cart
 * to the host when the host is a CartPPOBActivity. Its views live in R.id.container of that
 * activity, which openPaymentType swaps out.
 */
public class CartPPOBFragment extends Fragment {
    private static final String TAG = CartPPOBFragment.class.getSimpleName();
    /**
     * These five constants serve both as log labels and as the Volley queue tags of the matching
     * requests.
     */
    private static final String TAG_VIEW_ITEM = "cart_ppob_view_item";
    private static final String TAG_VIEW_CART_APP = "view_cart_app";
    private static final String TAG_VIEW_CART_PPOB = "view_cart_ppob";
    private static final String TAG_CHECK_DISCOUNT = "check_discount";
    private static final String TAG_CHECKOUT_PPOB = "checkout_ppob";

    /**
     * POST parameter names; each value is filled in the getParams override of the request that
     * uses it.
     */
    private static final String TAG_APP_VIEW_UID = "app_view_uid";
    private static final String TAG_ITEM_VIEW_UID = "item_view_uid";
    private static final String TAG_ITEM = "item";
    private static final String TAG_NOTE = "note";
    private static final String TAG_TOTAL = "total";
    private static final String TAG_SUBTOTAL = "subtotal";
    private static final String TAG_CATEGORY = "category";
    private static final String TAG_VOUCHER_CODE = "voucher_code";
    private static final String TAG_PAYMENT_TYPE = "payment_type";
    private static final String TAG_PAYMENT_TYPE_TYPE = "payment_type_type";
    private static final String TAG_PARTNER_VIEW_UID = "partner_view_uid";

    /**
     * Belongs to the fragment instance rather than to its view, so it survives the view being
     * destroyed and recreated.
     */
    private Boolean isFirst = true;
    /**
     * view_uid and app_view_uid are reread from the host intent on every onCreateView.
     * discount_code holds the voucher code confirmed by the server, and is null while no voucher
     * is applied.
     */
    private String view_uid, app_view_uid, discount_code;
    /**
     * Voucher value from the last successful discount check; reset to 0 whenever the voucher text
     * changes.
     */
    private int discount_value;

    /**
     * Stays null until the item answer arrives, and loadItem paints nothing while it is null.
     */
    private Item item;
    /**
     * Stays null until the cart answer arrives; checkout then shows the missing payment type
     * message instead of sending.
     */
    private Cart cart;

    private PrefManager prefManager;
    private ViewHolder viewHolder;

    /**
     * Each of the four request builders overwrites this reference, so only the most recently
     * started request can be cancelled from onStop.
     */
    private StringRequest strReq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cart_ppob, container, false);
        // The holder finds toolbarText in the activity rather than in rootView, so the host layout
        // must already contain that view.
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // The ids come from the activity's intent, not from fragment arguments, so a view
        // recreated after the payment type screen reads the same values.
        Intent intent = getActivity().getIntent();
        view_uid = intent.getStringExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID);
        app_view_uid = intent.getStringExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID);

        // init runs on every view creation because its listeners belong to the new views. It also
        // creates prefManager, which the request methods read in getParams.
        init();

        // openPaymentType replaces this fragment, and returning via the back stack calls
        // onCreateView again. With isFirst already false, nothing is refetched here. onResume then
        // repaints the new views from the item and cart already held.
        if(isFirst) {
            isFirst = false;

            // The cart request starts before the item request. Because each one assigns strReq,
            // the item request is the one onStop can cancel while both are pending, which is what
            // the check in onResume looks for.
            viewCart();
            viewItem();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // loadItem is gated on cart here even though it only reads item. While the cart is still
        // missing, the item answer paints the views through its own call to loadItem.
        if(cart != null) {
            loadItem();
            loadPaymentType();
            setUseDiscount();
        }
        // An item load that onStop cancelled before its answer is sent again.
        if(item == null && strReq != null && strReq.isCanceled())
            viewItem();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Makes the next onCreateView on this instance fetch the cart and item again.
        isFirst = true;
    }

    @Override
    public void onStop() {
        if(strReq != null) {
            // A cancelled Volley request never calls its listeners, and those listeners are what
            // re-enable these buttons. Without this step a request cancelled mid-flight would
            // leave checkout or the voucher check disabled after the user returns.
            strReq.cancel();
            viewHolder.checkoutButton.setEnabled(true);
            viewHolder.discountTypeButton.setEnabled(true);
        }

        super.onStop();
    }

    /**
     * Paints the item views and wires the note field. It is called from the item response and from
     * each onResume once cart is loaded, and does nothing while item is null.
     */
    private void loadItem() {
        if(item != null) {
            viewHolder.toolbarText.setText(item.title);

            String currency = item.currency;
            long price = item.price;
            String title = item.title;
            String description = item.content;

            // Only the first image path is used, appended to the image base URL;
            // RoundedCorners(15) rounds the corners with a 15 pixel radius.
            String imagePath = Utility.URL_ITEM_IMAGE + item.images[0];
            Glide.with(getContext()).load(imagePath)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                    .into(viewHolder.imageView);

            viewHolder.titleView.setText(title);
            viewHolder.descriptionView.setText(description);
            // The number is grouped by the default locale. For example, a price of 25000 with an
            // English locale and currency text C shows as "C 25,000".
            viewHolder.priceView.setText(String.format(Locale.getDefault(), "%s %s",
                    currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(price)));

            // A positive pre-discount price shows the old price struck through; 0 or less hides it
            // and frees its space.
            if(item.price_before_discount > 0) {
                viewHolder.priceBeforeDiscountText.setVisibility(View.VISIBLE);
                viewHolder.priceBeforeDiscountText.setText(String.format(Locale.getDefault(), "%s %s",
                        item.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price_before_discount)));
                // OR keeps the paint flags the view already has and only adds strike-through.
                viewHolder.priceBeforeDiscountText.setPaintFlags(viewHolder.priceBeforeDiscountText.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            else
                viewHolder.priceBeforeDiscountText.setVisibility(View.GONE);

            // length() counts the characters of the text just set. For example, a 300-character
            // description gets the see-more button and is cut to 5 lines, while one of 250 or
            // fewer stays whole and can be selected.
            if(viewHolder.descriptionView.length() > 250) {
                viewHolder.descriptionButton.setVisibility(View.VISIBLE);
                viewHolder.descriptionView.setMaxLines(5);
            }

            else {
                viewHolder.descriptionButton.setVisibility(View.GONE);
                viewHolder.descriptionView.setTextIsSelectable(true);
            }

            viewHolder.descriptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DescriptionDialog dialog = new DescriptionDialog();
                    // The dialog gets the full item content rather than the clipped text shown in
                    // the view.
                    dialog.init(R.layout.dialog_description, item.content);
                    dialog.show(getActivity().getSupportFragmentManager(), Utility.TAG_DESCRIPTION);
                    dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                    dialog.setCancelable(true);
                }
            });

            viewHolder.noteText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear icon appears only while the note has text; INVISIBLE rather than
                    // GONE keeps its space in the layout.
                    if(s.length() > 0)
                        viewHolder.deleteButton.setVisibility(View.VISIBLE);
                    else
                        viewHolder.deleteButton.setVisibility(View.INVISIBLE);
                }
            });

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing triggers afterTextChanged with empty text, which hides this button
                    // again.
                    viewHolder.noteText.getText().clear();
                }
            });
        }
    }

    /**
     * Creates prefManager and attaches the listeners that don't depend on loaded data.
     * onCreateView calls it before any request, so prefManager is ready when the requests are
     * sent.
     */
    private void init() {
        prefManager = new PrefManager(getContext());

        viewHolder.checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkout();
            }
        });

        viewHolder.paymentTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaymentType();
            }
        });

        viewHolder.discountTypeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same visibility rule as the note's clear icon: the check button is shown only
                // while voucher text is present.
                if(s.length() > 0)
                    viewHolder.discountTypeButton.setVisibility(View.VISIBLE);
                else
                    viewHolder.discountTypeButton.setVisibility(View.INVISIBLE);

                // Any edit drops the voucher confirmed earlier, so checkout never sends a code
                // that no longer matches the typed text. The user has to press the check button
                // again to apply it.
                discount_code = null;
                discount_value = 0;
                setTotalPriceDiscount();
            }
        });

        viewHolder.discountTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDiscount();
            }
        });

        // set default description button text
        viewHolder.descriptionButton.setText(getString(R.string.item_view_ppob_description_see_more));

        Utility.changeTextColor(getContext(), viewHolder.priceView);
        Utility.changeTextColor(getContext(), viewHolder.descriptionButton);
        Utility.changeTextColor(getContext(), viewHolder.paymentTypeButton);
        Utility.changeTextColor(getContext(), viewHolder.discountTypeButton);

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.checkoutButton, 10);
    }

    private void viewCart() {
        // Connectivity is checked before login, so an offline user sees the connection message
        // even when logged out. In both failure cases cart stays null.
        if(Utility.isOnline(getActivity())) {
            if(prefManager.isLoggedIn()) {
                viewCartOnline();
            }

            else {
                Toast.makeText(getContext(),
                        R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        }

        else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewCartOnline() {
        // Fetches the cart for this app and item. A JSON parse failure or a network error leaves
        // cart null, which keeps onResume from repainting and checkout from going on.
        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_CART_VIEW_APP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_CART_APP, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean(Utility.TAG_ERROR);

                    if(!error) {
                        // A successful answer with a missing or null cart changes nothing and
                        // shows no message.
                        if(!jObj.isNull("cart")) {
                            JSONObject object = jObj.getJSONObject("cart");
                            cart = new Cart(object, Cart.FROM_CART_VIEW_APP);
                            // -1 marks that no payment type has been chosen yet. checkout refuses
                            // while it stays -1.
                            cart.payment_type_id = -1;
                            // supplier_view_uid takes the app id read from the intent.
                            cart.supplier_view_uid = app_view_uid;

                            // The cart is handed to the host only when the host is a
                            // CartPPOBActivity; other hosts simply don't receive it.
                            if(getActivity() instanceof CartPPOBActivity) {
                                ((CartPPOBActivity) getActivity()).setCart(cart);
                            }

                            // Applied right away, since onResume may already have run while cart
                            // was still null and skipped this step.
                            setUseDiscount();
                        }
                    }

                    else {
                        String errorMessage = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_CART_APP, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }

                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_CART_APP, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            // Volley calls getParams when it builds the request body, so the token, language and
            // ids are read at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_APP_VIEW_UID, app_view_uid);
                params.put(TAG_ITEM_VIEW_UID, view_uid);

                return params;
            }
        };

        // add to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_CART_APP);
    }

    /**
     * discount_flag 1 shows the voucher section and any other value hides it. cart must be
     * non-null here, and both callers make sure of that.
     */
    private void setUseDiscount() {
        if(cart.discount_flag == 1)
            viewHolder.discountLayout.setVisibility(View.VISIBLE);
        else
            viewHolder.discountLayout.setVisibility(View.GONE);
    }

    private void checkDiscount() {
        // Same order of checks as viewCart: connectivity first, then login.
        if(Utility.isOnline(getActivity())) {
            if(prefManager.isLoggedIn()) {
                checkDiscountOnline();
            }

            else {
                Toast.makeText(getContext(),
                        R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        }

        else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void checkDiscountOnline() {
        // Stays disabled until a response or error arrives, or until onStop cancels the request
        // and enables it again.
        viewHolder.discountTypeButton.setEnabled(false);

        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_CART_CHECK_DISCOUNT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CHECK_DISCOUNT, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean(Utility.TAG_ERROR);

                    if(!error) {
                        if(!jObj.isNull("discount")) {
                            JSONObject object = jObj.getJSONObject("discount");

                            // Each voucher field is optional. A null code leaves discount_code
                            // null, so checkout sends no voucher, and a null value counts as 0.
                            discount_code = !object.isNull("voucher_code") ? object.getString("voucher_code") : null;

                            String discount_info = !object.isNull("voucher_note") ? object.getString("voucher_note") : null;
                            viewHolder.discountInfoView.setText(discount_info);

                            discount_value = !object.isNull("voucher_value") ? object.getInt("voucher_value") : 0;
                            setTotalPriceDiscount();

                            // After a success the button is hidden. Editing the voucher text is
                            // the only way to show it again, and that edit also clears the
                            // confirmed voucher.
                            viewHolder.discountTypeButton.setVisibility(View.INVISIBLE);
                        }
                    }

                    else {
                        String errorMessage = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECK_DISCOUNT, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }

                catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after success, server error and parse error alike, so the button never
                // stays disabled after an answer.
                viewHolder.discountTypeButton.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECK_DISCOUNT, Utility.TAG_LOG_ERROR, error.getMessage()));

                viewHolder.discountTypeButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_APP_VIEW_UID, app_view_uid);
                // The cart totals and the current payment choice are sent with the code, and
                // payment_type may still be -1 at this point because no choice is required before
                // a voucher check.
                params.put(TAG_TOTAL, String.valueOf(cart.total_price));
                params.put(TAG_SUBTOTAL, String.valueOf(cart.total_item));
                params.put(TAG_CATEGORY, String.valueOf(6));
                // The typed text is sent as is, not discount_code, which is only set from the
                // server's answer.
                params.put(TAG_VOUCHER_CODE, viewHolder.discountTypeText.getText().toString());
                params.put(TAG_PAYMENT_TYPE, String.valueOf(cart.payment_type_id));
                params.put(TAG_PAYMENT_TYPE_TYPE, String.valueOf(cart.payment_type_type));
                params.put(TAG_PARTNER_VIEW_UID, String.valueOf(cart.partner_view_uid));

                return params;
            }
        };

        // add to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_CHECK_DISCOUNT);
    }

    public void setTotalPriceDiscount() {

    }

    private void checkout() {
        // Connectivity, login and payment choice are checked in that order, and only the first
        // failing check shows its message.
        boolean cancel = false;

        if (!Utility.isOnline(getActivity())) {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            cancel = true;
        }

        else if (!prefManager.isLoggedIn()) {
            Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            cancel = true;
        }

        else if(cart == null || cart.payment_type_id == -1) {
            Toast.makeText(getContext(), R.string.cart_payment_type_not_select_payment_type, Toast.LENGTH_SHORT).show();
            cancel = true;
        }

        // proceed to checkout
        if (!cancel) {
            checkoutOnline();
        }
    }

    private void checkoutOnline() {
        // disable checkout button while the request runs
        viewHolder.checkoutButton.setEnabled(false);

        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_ORDER_CHECKOUT_PPOB, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CHECKOUT_PPOB, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        // status picks the next screen: 1 opens the payment check screen, while 2
                        // and any other value open the order detail. Each screen receives the
                        // order's unique_id.
                        int status = jObj.getJSONObject("order").getInt("status");

                        if(status == 1) {
                            Intent intent = new Intent(getContext(), OrderCheckPaymentActivity.class);
                            intent.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, jObj.getJSONObject("order").getString("unique_id"));
                            startActivity(intent);
                        }

                        else if(status == 2) {
                            // navigate from cart ppob to order detail
                            Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                            intent.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, jObj.getJSONObject("order").getString("unique_id"));
                            startActivity(intent);
                        }

                        else {
                            // navigate from cart ppob to order detail
                            Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                            intent.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, jObj.getJSONObject("order").getString("unique_id"));
                            startActivity(intent);
                        }

                        // Finishing the host removes the cart screen, so going back from the next
                        // screen doesn't return to a cart that was already checked out.
                        getActivity().finish();
                    }

                    else {
                        // display the error message.
                        String errorMessage = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECKOUT_PPOB, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        // On a server error the button comes back so the user can try again.
                        viewHolder.checkoutButton.setEnabled(true);
                    }
                }

                catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed answer also gives the button back, since no screen change took
                    // place.
                    viewHolder.checkoutButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECKOUT_PPOB, Utility.TAG_LOG_ERROR, error.getMessage()));
                viewHolder.checkoutButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_ITEM_VIEW_UID, view_uid);
                params.put(TAG_NOTE, viewHolder.noteText.getText().toString());

                // payment_type_type is added only when a type is chosen; otherwise -1 is sent
                // alone.
                if(cart.payment_type_id != -1) {
                    params.put(TAG_PAYMENT_TYPE, String.valueOf(cart.payment_type_id));
                    params.put(TAG_PAYMENT_TYPE_TYPE, String.valueOf(cart.payment_type_type));
                }

                else
                    params.put(TAG_PAYMENT_TYPE, String.valueOf(cart.payment_type_id));

                // A voucher is sent only after a successful check returned a code and the voucher
                // text hasn't been edited since.
                if(discount_code != null)
                    params.put(TAG_VOUCHER_CODE, discount_code);

                // This app id comes from a string resource, unlike the intent's app_view_uid that
                // the cart and discount requests send.
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

                return params;
            }
        };

        // add to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_CHECKOUT_PPOB);
    }

    private void viewItem() {
        if(Utility.isOnline(getActivity())) {
            // prefManager is created again here before viewItemOnline's getParams reads it.
            prefManager = new PrefManager(getActivity());
            viewItemOnline();
        }

        else
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
    }

    private void viewItemOnline() {
        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_CART_VIEW_ITEM, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM,
                        Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean(Utility.TAG_ERROR);

                    if(!error) {
                        // A successful answer with no item finishes the host activity, since the
                        // screen has nothing to show.
                        if(!jObj.isNull(TAG_ITEM)) {
                            JSONObject objItem = jObj.getJSONObject(TAG_ITEM);
                            item = new Item(objItem, Item.FROM_CART_PPOB);

                            // The item is painted as soon as it arrives; onResume paints it again
                            // only once cart also exists.
                            loadItem();
                        }

                        else
                            getActivity().finish();
                    }

                    else {
                        String errorMessage = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM,
                                Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage,
                                Toast.LENGTH_SHORT).show();
                    }
                }

                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM,
                        Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_ITEM_VIEW_UID, view_uid);

                return params;
            }
        };

        // add to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ITEM);
    }

    private void openPaymentType() {
        // hide keyboard
        Utility.HideSoftKeyboard(getActivity());

        // The transaction goes through the activity's fragment manager because the swap replaces
        // this fragment itself in R.id.container.
        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                .beginTransaction();

        // open fragment
        Fragment fragment = new PaymentTypeFragment();
        // The four animations are for enter, exit, pop enter and pop exit, so the last two play
        // when back returns to this screen.
        ft.setCustomAnimations(R.anim.basic_animation_enter, R.anim.basic_animation_leave,
                R.anim.basic_animation_leave_back, R.anim.basic_animation_enter_back);
        // replace destroys this fragment's view, but the back stack entry keeps the instance and
        // its fields, which is what lets onCreateView skip refetching on return.
        ft.replace(R.id.container, fragment);
        // The back stack entry is named after PaymentTypeFragment's class name.
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
    }

    private void loadPaymentType() {
        // When the cart has no title, the field keeps whatever text it already shows.
        if(cart.payment_type_title != null)
            viewHolder.paymentTypeText.setText(cart.payment_type_title);
    }

    /**
     * Holds every view the fragment touches, looked up once per onCreateView. All fields except
     * toolbarText come from the fragment's root view.
     */
    public static class ViewHolder {
        public final TextView toolbarText, descriptionView, priceView, discountInfoView, descriptionButton, priceBeforeDiscountText;
        public final TextView titleView;
        public final ImageView imageView;
        public final ImageView deleteButton;
        public final EditText discountTypeText;
        public final EditText noteText;
        public final AppCompatEditText paymentTypeText;
        public final Button discountTypeButton, checkoutButton, paymentTypeButton;
        public final LinearLayout discountLayout;
        public final TextInputLayout paymentTypeLayout;

        public ViewHolder(View v, Activity activity) {
            // toolbar_title is searched in the activity, so this field is null if the host layout
            // lacks that id.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            noteText = v.findViewById(R.id.note);
            checkoutButton = v.findViewById(R.id.button_checkout);
            paymentTypeLayout = v.findViewById(R.id.input_payment_type_layout);
            paymentTypeText = v.findViewById(R.id.payment);
            paymentTypeButton = v.findViewById(R.id.cart_payment_type_button);

            imageView = v.findViewById(R.id.image);
            titleView = v.findViewById(R.id.title);
            descriptionView = v.findViewById(R.id.description);
            priceView = v.findViewById(R.id.price);

            discountLayout = v.findViewById(R.id.discount_layout);
            discountTypeText = v.findViewById(R.id.discount);
            discountTypeButton = v.findViewById(R.id.cart_discount_type_button);
            discountInfoView = v.findViewById(R.id.discount_info);
            descriptionButton = v.findViewById(R.id.description_button);
            priceBeforeDiscountText = v.findViewById(R.id.price_before_discount);
            deleteButton = v.findViewById(R.id.delete);
        }
    }
}
