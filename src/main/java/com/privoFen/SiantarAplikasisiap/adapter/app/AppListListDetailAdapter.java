/*
 * Shows a list of items in a RecyclerView, each row with an image, title, price and content, plus
 * controls that depend on the item's type and whether it is purchasable. Quantity steppers write
 * directly into the shared Item objects in the items list, and setCartSummary recomputes the total
 * count and amount shown in a summary bar supplied by the caller. Tapping that bar runs
 * addBulkCart. It checks connectivity and login, then POSTs every nonzero quantity, for plain
 * items and for variants, and opens CartActivity with the origin data the server returns. Variant
 * products are edited in a ProductVariantDialog, and closing it refreshes the row's buy label.
 * Service, courier, PPOB and other rows open their own screens instead.
 */
package com.privoFen.SiantarAplikasisiap.adapter.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.auth.LoginActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartPPOBActivity;
import com.privoFen.SiantarAplikasisiap.act.cart.CartServiceActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.CTAButton;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.model.ListProductVariant;
import com.privoFen.SiantarAplikasisiap.widget.dialog.ProductVariantDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context passed in is cast to both Activity and AppCompatActivity in click handlers, so it
 * must be an AppCompatActivity for those paths to work.
 */
public class AppListListDetailAdapter extends RecyclerView.Adapter<AppListListDetailAdapter.ViewHolder>{

    private static final String TAG = AppListListDetailAdapter.class.getSimpleName();
    /**
     * Used both as the log prefix for the bulk-cart call and as the request-queue tag it is added
     * under.
     */
    private static final String TAG_ADD_BULK_CART = "add_bulk_cart";

    /**
     * Keys written into each entry of the posted cart array in getParams.
     */
    private static final String TAG_APP_VIEW_UID = "app_view_uid";
    private static final String TAG_QTY = "qty";
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_VARIANT_VIEW_UID = "variant_view_uid";

    /**
     * Keys read from the bulk-cart response, except TAG_CART, which names the posted array
     * parameter.
     */
    private static final String TAG_CART = "cart";
    private static final String TAG_ITEM = "item";
    private static final String TAG_DISTRICT = "district";
    private static final String TAG_DISTRICT_NAME = "district_name";
    private static final String TAG_CITY = "city";
    private static final String TAG_PROVINCE = "province";
    private static final String TAG_PARENT_VIEW_UID = "parent_view_uid";
    private static final String TAG_PARTNER_VIEW_UID = "partner_view_uid";
    private static final String TAG_PRODUCT_VARIANT = "product_variant";

    private final Context context;

    /**
     * Shared with the caller and mutated in place: stepper clicks set Item.qty, and the summary
     * and bulk post read those same objects back.
     */
    private final ArrayList<Item> items;

    private final PrefManager prefManager;

    /**
     * Holds the most recently opened variant dialog; each buy-button press replaces it, and the
     * dismiss handler acts on whatever this field holds at click time.
     */
    private ProductVariantDialog productVariantDialog;

    private final int colorIndex;
    private final boolean premium_flag;
    /**
     * Handed to Utility.CTAOnClick when a call-to-action row is tapped; the bulk-cart post builds
     * its own separate request.
     */
    private final StringRequest strReq;

    private int is_open;

    /**
     * Summary bar views, looked up inside cartSummaryLayout once in the constructor.
     */
    private final RelativeLayout cartSummaryLayout;
    private final TextView numItemView, totalCartView, seeCartView;

    /**
     * Caches the row's views so binding does not repeat findViewById; the same holder is reused
     * for different items as the list scrolls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView titleText, detailText, contentText;
        public final RelativeLayout cartLayout;
        public final TextView qtyText;
        public final Button minusButton, plusButton, buyButton;

        public final TextView priceBeforeDiscountText;

        public final TextView closedText;

        public final ColorStateList titleColors, detailColors;

        public ViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.image);
            titleText = view.findViewById(R.id.title);
            detailText = view.findViewById(R.id.detail);
            contentText = view.findViewById(R.id.content);
            cartLayout = view.findViewById(R.id.cart_layout);
            qtyText = view.findViewById(R.id.quantity);
            minusButton = view.findViewById(R.id.minus);
            plusButton = view.findViewById(R.id.plus);
            buyButton = view.findViewById(R.id.buy_button);

            priceBeforeDiscountText = view.findViewById(R.id.price_before_discount);

            closedText = view.findViewById(R.id.closed);

            // The layout's original text colors are captured here, so a recycled row that was
            // grayed out for a closed item can be restored later.
            titleColors = titleText.getTextColors();
            detailColors = detailText.getTextColors();
        }
    }

    /**
     * cartSummaryLayout must contain num_item, total_cart and see_cart, because they are looked up
     * here without a null check and styled immediately.
     */
    public AppListListDetailAdapter(Context context, ArrayList<Item> items,
                                    int color, RelativeLayout cartSummaryLayout, StringRequest strReq, boolean premium_flag) {
        this.context = context;
        this.items = items;
        this.colorIndex = color;

        this.cartSummaryLayout = cartSummaryLayout;
        prefManager = new PrefManager(context);

        this.premium_flag = premium_flag;
        this.strReq = strReq;

        numItemView = cartSummaryLayout.findViewById(R.id.num_item);
        totalCartView = cartSummaryLayout.findViewById(R.id.total_cart);
        seeCartView = cartSummaryLayout.findViewById(R.id.see_cart);

        // open default
        is_open = 1;

        Utility.changeTextColorFont(context, numItemView);
        Utility.changeTextColorFont(context, totalCartView);
        Utility.changeTextColorFont(context, seeCartView);

        // A tap anywhere on the summary bar submits the whole selection, not only the item last
        // changed.
        cartSummaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBulkCart();
            }
        });
    }

    public void setIsOpen(int is_open) {
        this.is_open = is_open;
    }

    /**
     * When offline, only a toast is shown. When not logged in, LoginActivity opens and nothing is
     * posted. The POST happens only when both checks pass.
     */
    private void addBulkCart() {
        if (Utility.isOnline((Activity) context)) {
            if (prefManager.isLoggedIn()) {
                addBulkCartOnline();
            }
            else {
                Intent login = new Intent(context, LoginActivity.class);
                context.startActivity(login);
            }
        }
        else {
            Toast.makeText(context, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void addBulkCartOnline() {
        // Disabled while the request is in flight so repeated taps cannot post the cart twice;
        // both the success and error listeners re-enable it.
        cartSummaryLayout.setEnabled(false);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Utility.URL_ITEM_ADD_BULK_CART, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d(TAG, String.format("[%s][%s] %s", TAG_ADD_BULK_CART, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject obj = new JSONObject(response);

                    // check for error node in json
                    if (!obj.getBoolean(Utility.TAG_ERROR)) {
                        // Navigation happens only when the response carries an item node; without
                        // it the call ends silently apart from re-enabling the bar.
                        if (!obj.isNull(TAG_ITEM)) {
                            JSONObject itemJson = obj.getJSONObject(TAG_ITEM);

                            Intent cart = new Intent(context, CartActivity.class);
                            // The getString/getInt calls throw JSONException if a required origin
                            // field is absent, which skips opening the cart entirely.
                            cart.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, itemJson.getString(TAG_APP_VIEW_UID));
                            cart.putExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_PROVINCE, itemJson.getInt(TAG_PROVINCE));
                            cart.putExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_CITY, itemJson.getInt(TAG_CITY));
                            cart.putExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_DISTRICT, itemJson.getInt(TAG_DISTRICT));
                            cart.putExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_NAME_DISTRICT, itemJson.getString(TAG_DISTRICT_NAME));
                            // Parent and partner ids are optional in the response and are
                            // forwarded only when present and non-null.
                            if (!itemJson.isNull(TAG_PARENT_VIEW_UID)) {
                                cart.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_ID, itemJson.getString(TAG_PARENT_VIEW_UID));
                            }
                            if (!itemJson.isNull(TAG_PARTNER_VIEW_UID)) {
                                cart.putExtra(Utility.EXTRA_SELECTED_LIST_PARTNER_ID, itemJson.getString(TAG_PARTNER_VIEW_UID));
                            }
                            context.startActivity(cart);
                        }
                    }
                    else {
                        // error in adding items to cart
                        String errorMsg = obj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_ADD_BULK_CART, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                } catch(JSONException e){
                    // A malformed response is only printed; execution still falls through to
                    // re-enable the summary bar below.
                    e.printStackTrace();
                }

                // Reached after both the success and the server-error branch, so the bar is usable
                // again whatever the body said.
                cartSummaryLayout.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or HTTP failure: the error is only logged, with no toast, and the bar is
                // re-enabled.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_ADD_BULK_CART, Utility.TAG_LOG_ERROR, error.getMessage()));
                cartSummaryLayout.setEnabled(true);
            }
        }) {

            // The cart parameter is a JSON array string. For example, plain item A with qty 2
            // gives {view_uid:A, qty:2}. Variant item B with variants v1 qty 1 and v2 qty 0 gives
            // one entry {view_uid:B, variant_view_uid:v1, qty:1}. Plain items with qty 0 and
            // variant items with a null variant list add nothing.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url post
                Map<String, String> params = new HashMap<String, String>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());

                JSONArray array = new JSONArray();
                try {
                    int len = items.size();
                    for (int i=0; i<len; ++i) {
                        // For variant items the item's own qty is ignored; only the per-variant
                        // quantities are sent.
                        if (!items.get(i).use_variant && (items.get(i).qty > 0)) {
                            JSONObject itemJson = new JSONObject();
                            itemJson.put(TAG_VIEW_UID, items.get(i).view_uid);
                            itemJson.put(TAG_QTY, items.get(i).qty);
                            array.put(itemJson);
                        }
                        else if (items.get(i).use_variant && (items.get(i).listProductVariants != null)) {
                            for (ListProductVariant variant : items.get(i).listProductVariants) {
                                if (variant.qty > 0) {
                                    JSONObject itemJson = new JSONObject();
                                    itemJson.put(TAG_VIEW_UID, items.get(i).view_uid);
                                    itemJson.put(TAG_VARIANT_VIEW_UID, variant.view_uid);
                                    itemJson.put(TAG_QTY, variant.qty);
                                    array.put(itemJson);
                                }
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    // On a JSON failure the array keeps the entries added before the exception and
                    // is still posted.
                    e.printStackTrace();
                }
                params.put(TAG_CART, array.toString());

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_ADD_BULK_CART);
    }

    /**
     * Returns false as soon as any item with qty above zero belongs to a different partner than
     * the given item. A null partner id on either side is treated as "-1", so two null partners
     * match. With nothing selected, the result is true. Example: X has partner p1 and qty 2;
     * checking Y with partner p2 gives false. Only plain Item.qty is examined here, not variant
     * quantities.
     */
    private boolean isSamePartner(Item item) {
        int len = items.size();
        for (int i=0; i<len; ++i) {
            if (items.get(i).qty > 0) {
                String partnerId = (items.get(i).partner_view_uid != null) ? items.get(i).partner_view_uid : "-1";
                String newPartnerId = (item.partner_view_uid != null) ? item.partner_view_uid : "-1";
                if (!partnerId.equals(newPartnerId)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sums quantity times price over the whole list. Plain items count only when qty is above
     * zero. Variant items count every variant at the variant's own price. The currency shown is
     * the one from the last item that contributed.
     */
    private void setCartSummary() {

        int len = items.size();
        int totalCart = 0, totalItem = 0;
        String currency = "";
        for (int i=0; i<len; ++i) {
            // Example: plain item qty 2 at 15000 plus variant qty 1 at 5000 gives totalItem 3 and
            // totalCart 35000.
            if (items.get(i).use_variant) {
                if (items.get(i).listProductVariants != null) {
                    for (ListProductVariant variant : items.get(i).listProductVariants) {
                        totalCart += variant.qty * variant.price;
                        totalItem += variant.qty;
                        currency = items.get(i).currency;
                    }
                }
            }
            else if (items.get(i).qty > 0) {
                totalCart += items.get(i).qty * items.get(i).price;
                totalItem += items.get(i).qty;
                currency = items.get(i).currency;
            }
        }
        // The bar is shown only while at least one unit is selected; a total of zero hides it.
        if (totalItem > 0) {
            cartSummaryLayout.setVisibility(View.VISIBLE);
            numItemView.setText(String.format(Locale.getDefault(),
                    context.getString(R.string.app_view_list_num_item), totalItem));
            // The amount is prefixed with the currency string and grouped by the device locale's
            // number format.
            totalCartView.setText(String.format(Locale.getDefault(), "%s %s", currency,
                    NumberFormat.getNumberInstance(Locale.getDefault()).format(totalCart)));
        }
        else {
            cartSummaryLayout.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public AppListListDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_app_list_list_detail, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The position is captured for the click handler, which reads items.get(pos) when tapped
        // rather than the item bound now.
        final int pos = position;
        Item item = items.get(position);

        // Only the first image is shown, so item.images needs at least one element; Glide rounds
        // the corners with a radius of 15.
        String image_static_url = Utility.URL_ITEM_IMAGE + item.images[0];
        Glide.with(context)
                .load(image_static_url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                .into(holder.image);
        holder.titleText.setText(item.title);
        // Hidden by default on every bind, because a recycled row may still show a discount from
        // its previous item.
        holder.priceBeforeDiscountText.setVisibility(View.GONE);
        if (item.price > 0) {
            // Type 3, courier per the comments below, shows no price even when one is set.
            if (item.type == 3) {
                holder.detailText.setText("");
            }
            else {
                holder.detailText.setText(String.format(Locale.getDefault(), "%s %s", item.currency,
                        NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price)));
                // The pre-discount price appears only when positive, drawn with strike-through
                // alongside the current price.
                if (item.price_before_discount > 0) {
                    holder.priceBeforeDiscountText.setVisibility(View.VISIBLE);
                    holder.priceBeforeDiscountText.setText(String.format(Locale.getDefault(), "%s %s", item.currency,
                            NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price_before_discount)));
                    holder.priceBeforeDiscountText.setPaintFlags(holder.priceBeforeDiscountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                else {
                    holder.priceBeforeDiscountText.setVisibility(View.GONE);
                }
            }
        }
        else {
            // A price of zero or less leaves the detail line blank.
            holder.detailText.setText("");
        }
        holder.contentText.setText(item.content);

        // to open item view
        View.OnClickListener openItemClick = new View.OnClickListener() {
            // Rows of type 8 open a call-to-action, but only when premium_flag is set; the action
            // is built from the item's content, style and label_search. Otherwise ItemViewActivity
            // starts for result with REQUEST_ITEM_VIEW, so the hosting activity receives the
            // result.
            @Override
            public void onClick(View v) {

                // check on type (8 = call to action)
                if ((items.get(pos).type == 8) && premium_flag) {
                    CTAButton ctaButton = new CTAButton();
                    ctaButton.value = items.get(pos).content;
                    ctaButton.type = items.get(pos).style;
                    ctaButton.label = items.get(pos).label_search;
                    Utility.CTAOnClick(context, ctaButton, prefManager, strReq, null);
                }
                else {
                    Intent item = new Intent(context, ItemViewActivity.class);
                    item.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, items.get(pos).view_uid);
                    ((AppCompatActivity) context).startActivityForResult(item, Utility.REQUEST_ITEM_VIEW);
                }
            }
        };

        // 0 = product
        if ((item.type == 0) && item.purchasable) {
            // hide and show
            if (item.use_variant) {
                // A variant product shows only the buy button, labeled with the selected variant
                // count; the +/- steppers are hidden because quantities are chosen per variant in
                // the dialog.
                holder.cartLayout.setVisibility(View.VISIBLE);
                holder.buyButton.setVisibility(View.VISIBLE);
                setProductVariantView(item, holder);
                holder.qtyText.setVisibility(View.GONE);
                holder.minusButton.setVisibility(View.GONE);
                holder.plusButton.setVisibility(View.GONE);
                holder.buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The partner check runs before the dialog opens, so a variant from
                        // another partner cannot be added to a selection already in progress.
                        if (isSamePartner(item)) {
                            // openProductVariant
                            View.OnClickListener dialogClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog's click handler dismisses it, then refreshes this
                                    // row's buy label and, when variants are selected, the
                                    // summary.
                                    if (productVariantDialog != null) {
                                        productVariantDialog.dismiss();
                                        setProductVariantView(item, holder);
                                    }
                                }
                            };

                            productVariantDialog = new ProductVariantDialog();
                            productVariantDialog.init(
                                    R.layout.dialog_product_variant,
                                    item,
                                    dialogClickListener,
                                    null, 0, 1
                            );
                            // The dialog is given this adapter and the row's holder.
                            productVariantDialog.setCallerObject(AppListListDetailAdapter.this, holder);
                            productVariantDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), TAG_PRODUCT_VARIANT);
                            productVariantDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                            productVariantDialog.setCancelable(true);
                        }
                        else {
                            Toast.makeText(context, R.string.not_same_partner, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            else {
                holder.cartLayout.setVisibility(View.VISIBLE);
                holder.buyButton.setVisibility(View.GONE);
                holder.qtyText.setVisibility(View.VISIBLE);
                holder.minusButton.setVisibility(View.VISIBLE);
                holder.plusButton.setVisibility(View.VISIBLE);
                // The steppers read the number back from this text, so it is seeded from item.qty
                // on each bind.
                holder.qtyText.setText(String.valueOf(item.qty));
                holder.minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSamePartner(item)) {
                            try {
                                // Decrementing stops at zero. item.qty is then re-read from the
                                // text, so it always matches what is shown. For example, 1 becomes
                                // 0, and 0 stays 0. If the text cannot be parsed, it resets to "0"
                                // while item.qty keeps its old value.
                                int qty = Integer.parseInt(holder.qtyText.getText().toString());
                                if (qty > 0) {
                                    qty -= 1;
                                    holder.qtyText.setText(String.valueOf(qty));
                                }
                                item.qty = Integer.parseInt(holder.qtyText.getText().toString());
                            }
                            catch (NumberFormatException e) {
                                holder.qtyText.setText("0");
                            }
                            // set summary
                            setCartSummary();
                        }
                        else {
                            Toast.makeText(context, R.string.not_same_partner, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                holder.plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isSamePartner(item)) {
                            try {
                                int qty = Integer.parseInt(holder.qtyText.getText().toString());
                                // Increments only below max_qty, unless the item is marked
                                // APP_USE_QUANTITY_NO, in which case there is no cap. For example,
                                // with max_qty 3 and the text showing 3, the value stays 3.
                                if ((qty < item.max_qty) || (item.app_use_quantity == Item.APP_USE_QUANTITY_NO)) {
                                    qty += 1;
                                    holder.qtyText.setText(String.valueOf(qty));
                                }
                                item.qty = Integer.parseInt(holder.qtyText.getText().toString());
                            }
                            catch (NumberFormatException e) {
                                holder.qtyText.setText("0");
                            }

                            // set summary
                            setCartSummary();
                        }
                        else {
                            Toast.makeText(context, R.string.not_same_partner, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            // On product rows the rest of the row still opens the item view or call-to-action.
            holder.itemView.setOnClickListener(openItemClick);
        }
        // 1 = service
        else if ((item.type == 1) && item.purchasable) {
            holder.cartLayout.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.buyButton.setText(context.getString(R.string.item_view_service_button_buy));
            holder.qtyText.setVisibility(View.GONE);
            holder.minusButton.setVisibility(View.GONE);
            holder.plusButton.setVisibility(View.GONE);
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A service with variants goes to the plain item view, not started for result,
                    // instead of the service cart screen.
                    if (item.use_variant) {
                        // service & use variant -> view item
                        Intent item_view = new Intent(context, ItemViewActivity.class);
                        item_view.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
                        context.startActivity(item_view);
                    }
                    else {
                        Intent service = new Intent(context, CartServiceActivity.class);
                        service.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
                        service.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, item.app_view_uid);
                        context.startActivity(service);
                    }
                }
            });
        }
        // 3 = courier
        else if ((item.type == 3) && item.purchasable) {
            holder.cartLayout.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.buyButton.setText(context.getString(R.string.item_view_button_buy_courier));
            holder.qtyText.setVisibility(View.GONE);
            holder.minusButton.setVisibility(View.GONE);
            holder.plusButton.setVisibility(View.GONE);
            // Courier rows reuse the same handler as a row tap, opening the item view or
            // call-to-action.
            holder.buyButton.setOnClickListener(openItemClick);
        }
        // 5 = ppob
        else if ((item.type == 5) && item.purchasable) {
            holder.cartLayout.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.buyButton.setText(context.getString(R.string.item_view_button_buy_ppob));
            holder.qtyText.setVisibility(View.GONE);
            holder.minusButton.setVisibility(View.GONE);
            holder.plusButton.setVisibility(View.GONE);
            // PPOB rows pass both the item id and the app view id to the PPOB cart screen.
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ppob
                    Intent service_ppob = new Intent(context, CartPPOBActivity.class);
                    service_ppob.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
                    service_ppob.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, item.app_view_uid);
                    context.startActivity(service_ppob);
                }
            });
        }
        else {
            // Any other type, or any item that is not purchasable, hides all cart controls and
            // makes the whole row open the item.
            holder.cartLayout.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(openItemClick);
        }

        if (items.get(position).type != 8) {
            holder.contentText.setText(item.content);
        }

        // check is_open
        if (item.is_open == 0) {
            // A closed item hides the cart controls regardless of its type and grays the title and
            // price. The row click listener set above stays active.
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.closed));
            holder.cartLayout.setVisibility(View.GONE);
            holder.detailText.setTextColor(ContextCompat.getColor(context, R.color.closed));
            holder.closedText.setVisibility(View.VISIBLE);
        }
        else {
            // The colors are restored from the ones captured in the ViewHolder, undoing any gray
            // left by a closed item bound earlier to this recycled row.
            holder.titleText.setTextColor(holder.titleColors);
            holder.detailText.setTextColor(holder.detailColors);
            holder.closedText.setVisibility(View.GONE);
        }

        // text buy override
        if (item.text_buy != null) {
            // When set, the server-provided label replaces whatever buy text was set earlier in
            // this method, including the variant count label.
            holder.buyButton.setText(item.text_buy);
        }

        // buttons
        Utility.changeBackgroundColorCustomCircle(context, holder.minusButton, 5);
        // The steppers and buy button are recolored on every bind using the helper; the second
        // argument differs between steppers and buy button.
        Utility.changeBackgroundColorCustomCircle(context, holder.plusButton, 5);
        Utility.changeBackgroundColorCustomCircle(context, holder.buyButton, 10);
    }

    /**
     * Public so the variant dialog flow can call it after quantities change. It totals variant
     * quantities. For example, variants with qty 2 and 1 give the label "... (3)" and refresh the
     * summary. A total of zero shows the plain label and leaves the summary untouched.
     */
    public void setProductVariantView(Item item, ViewHolder holder) {
        int totalVariantQty = 0;
        if (item.listProductVariants != null) {
            for (ListProductVariant variant : item.listProductVariants) {
                totalVariantQty += variant.qty;
            }
        }
        if (totalVariantQty > 0) {
            holder.buyButton.setText(String.format(Locale.getDefault(), "%s (%d)", context.getString(R.string.item_view_button_buy_variant), totalVariantQty));

            // set summary
            setCartSummary();
        }
        else {
            holder.buyButton.setText(context.getString(R.string.item_view_button_buy_variant));
        }
    }

    @Override
    public int getItemCount() {
        // One row per item; the list is read live, so the caller must notify the adapter after
        // changing it.
        return items.size();
    }
}
