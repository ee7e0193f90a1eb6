/*
 * Drives a RecyclerView of catalog items and ties it to a cart summary bar that the host screen
 * owns. Each bind shows an item's image, title and price, then picks its controls from the item
 * type. Plain products get steppers that write straight into the shared Item objects; variant
 * products use a picker dialog. Each change recomputes the summary bar. Tapping the bar posts
 * every chosen quantity as one bulk cart request and, on success, opens the cart screen with the
 * origin fields from the response.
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
 * One instance serves one list. The items list, the summary views and the variant dialog field are
 * shared by every row's listeners, so a change made in one row shows in the totals of all rows.
 */
public class AppListListAdapter extends RecyclerView.Adapter<AppListListAdapter.ViewHolder> {

    private static final String TAG =
            AppListListAdapter.class.getSimpleName();

    /**
     * Serves as the log prefix for the bulk cart call and as the Volley queue tag the request is
     * filed under.
     */
    private static final String TAG_ADD_BULK_CART = "add_bulk_cart";

    /**
     * These keys are used both to build the JSON cart array sent to the server and to read the
     * item object in its reply, so they must match the server's field names.
     */
    private static final String TAG_VIEW_UID                    = "view_uid";
    private static final String TAG_APP_VIEW_UID                = "app_view_uid";
    private static final String TAG_PARTNER_VIEW_UID            = "partner_view_uid";
    private static final String TAG_PARENT_VIEW_UID             = "parent_view_uid";
    private static final String TAG_CART                        = "cart";
    private static final String TAG_VARIANT_VIEW_UID            = "variant_view_uid";
    private static final String TAG_QTY                         = "qty";
    private static final String TAG_ITEM                        = "item";
    private static final String TAG_PROVINCE                    = "province";
    private static final String TAG_CITY                        = "city";
    private static final String TAG_DISTRICT                    = "district";
    private static final String TAG_DISTRICT_NAME               = "district_name";
    private static final String TAG_PRODUCT_VARIANT             = "product_variant";
    /**
     * These views belong to the host layout; the adapter only toggles the bar's visibility, writes
     * the count and total, and enables or disables it during a request.
     */
    private final RelativeLayout cartSummaryLayout;
    private final TextView numItemView;
    private final TextView totalCartView;
    private final TextView seeCartView;
    private final Context context;
    private final PrefManager prefManager;
    private final boolean premium_flag;
    /**
     * Not sent by this adapter; it is only forwarded to Utility.CTAOnClick when a type 8 row is
     * tapped in premium mode.
     */
    private final StringRequest strReq;
    /**
     * Held by reference, not copied, so the stepper listeners change quantities in the caller's
     * list, and isSamePartner, setCartSummary and the request body all read those live values.
     */
    private final ArrayList<Item> items;
    private final int colorIndex;
    /**
     * Holds only the most recently opened variant dialog; its close listener dismisses whatever
     * this field points to at click time.
     */
    private ProductVariantDialog productVariantDialog;
    private int is_open;
    /**
     * The context must be an AppCompatActivity, because later code casts it to Activity and to
     * AppCompatActivity to start activities and show dialogs. The summary layout must contain
     * num_item, total_cart and see_cart, or the three text fields end up null.
     */
    public AppListListAdapter(Context context, ArrayList<Item> listItems,
                              int colorIndex, RelativeLayout cartSummaryLayout,
                              StringRequest strReq, boolean premium_flag) {
        this.context = context;
        this.items = listItems;
        this.colorIndex = colorIndex;
        this.cartSummaryLayout = cartSummaryLayout;
        this.is_open = 1;
        numItemView = cartSummaryLayout.findViewById(R.id.num_item);
        totalCartView = cartSummaryLayout.findViewById(R.id.total_cart);
        seeCartView = cartSummaryLayout.findViewById(R.id.see_cart);

        Utility.changeTextColorFont(context, numItemView);
        Utility.changeTextColorFont(context, totalCartView);
        Utility.changeTextColorFont(context, seeCartView);

        prefManager = new PrefManager(context);
        this.premium_flag = premium_flag;
        this.strReq = strReq;

        // The whole summary bar acts as a single checkout button for everything chosen in the
        // list.
        cartSummaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBulkCart();
            }
        });
    }

    public void setIsOpen(int is_open) {
        this.is_open = is_open;
    }

    /**
     * Offline, only a toast appears. Online but logged out, the login screen opens and nothing is
     * sent, so the chosen quantities stay in memory for a later attempt.
     */
    private void addBulkCart() {
        if (Utility.isOnline((Activity) context)) {
            if (prefManager.isLoggedIn()) {
                addBulkCartOnline();
            } else {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(context, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void addBulkCartOnline() {
        // Disabling the bar stops repeat taps from queuing duplicate bulk requests. Both the
        // success and the error listener re-enable it.
        cartSummaryLayout.setEnabled(false);
        StringRequest req;

        req = new StringRequest(Request.Method.POST, Utility.URL_ITEM_ADD_BULK_CART,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s",
                                TAG_ADD_BULK_CART, Utility.TAG_LOG_RESPONSE, response));

                        try {
                            JSONObject jsonResult = new JSONObject(response);
                            // getBoolean throws if the error key is missing; the catch below
                            // absorbs this and the bar is still re-enabled.
                            boolean error = jsonResult.getBoolean(Utility.TAG_ERROR);
                            if (!error) {
                                // A successful reply with a null item opens nothing. The bar is
                                // re-enabled and the quantities are left untouched.
                                if (!jsonResult.isNull(TAG_ITEM)) {
                                    JSONObject itemObject = jsonResult.getJSONObject(TAG_ITEM);
                                    Intent intent = new Intent(context, CartActivity.class);
                                    intent.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID,
                                            itemObject.getString(TAG_APP_VIEW_UID));
                                    intent.putExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_PROVINCE,
                                            itemObject.getInt(TAG_PROVINCE));
                                    intent.putExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_CITY,
                                            itemObject.getInt(TAG_CITY));
                                    intent.putExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_DISTRICT,
                                            itemObject.getInt(TAG_DISTRICT));
                                    intent.putExtra(Utility.EXTRA_SELECTED_LIST_ORIGIN_NAME_DISTRICT,
                                            itemObject.getString(TAG_DISTRICT_NAME));
                                    // Parent and partner ids are optional in the reply and are
                                    // passed on only when present and non-null.
                                    if (!itemObject.isNull(TAG_PARENT_VIEW_UID)) {
                                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARENT_ID,
                                                itemObject.getString(TAG_PARENT_VIEW_UID));
                                    }
                                    if (!itemObject.isNull(TAG_PARTNER_VIEW_UID)) {
                                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_PARTNER_ID,
                                                itemObject.getString(TAG_PARTNER_VIEW_UID));
                                    }
                                    context.startActivity(intent);
                                }
                            } else {
                                String errorMsg = jsonResult.getString(Utility.TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s",
                                        TAG_ADD_BULK_CART, Utility.TAG_LOG_ERROR, errorMsg));

                                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This runs after the catch too, so a malformed reply still leaves the bar
                        // usable again.
                        cartSummaryLayout.setEnabled(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        Log.e(TAG, String.format("[%s][%s] %s",
                                TAG_ADD_BULK_CART, Utility.TAG_LOG_ERROR, e.getMessage()));

                        cartSummaryLayout.setEnabled(true);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                param.put(Utility.TAG_HL, prefManager.getLanguage());
                JSONArray jsonArray = new JSONArray();
                try {
                    for (int i = 0, n = items.size(); i < n; i++) {
                        // Non-variant items with qty 0 are skipped. A variant item with a null
                        // list adds nothing, and inside its list only variants with a positive qty
                        // become entries.
                        if (!items.get(i).use_variant && items.get(i).qty > 0) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(TAG_VIEW_UID, items.get(i).view_uid);
                            jsonObject.put(TAG_QTY, items.get(i).qty);
                            jsonArray.put(jsonObject);
                        } else if (items.get(i).use_variant && items.get(i).listProductVariants != null) {
                            for (ListProductVariant productVariant : items.get(i).listProductVariants) {
                                if (productVariant.qty > 0) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put(TAG_VIEW_UID, items.get(i).view_uid);
                                    jsonObject.put(TAG_VARIANT_VIEW_UID, productVariant.view_uid);
                                    jsonObject.put(TAG_QTY, productVariant.qty);
                                    jsonArray.put(jsonObject);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                param.put(TAG_CART, jsonArray.toString());

                return param;
            }
        };
        // Filing the request under this tag lets it be found or cancelled with the other bulk cart
        // calls.
        AppController.getInstance().addToRequestQueue(req, TAG_ADD_BULK_CART);
    }

    // Every item already holding a quantity must belong to the same partner as the given one.
    private boolean isSamePartner(Item item) {
        // This looks only at item-level qty, so rows whose choices live only in variant quantities
        // are not counted here. A null partner id on either side is treated as "-1": two null
        // partners match, while null and a real id do not. An empty list, or one with no
        // quantities yet, returns true.
        for (int i = 0, n = items.size(); i < n; i++) {
            if (items.get(i).qty > 0) {
                String partnerId = items.get(i).partner_view_uid;
                String newPartnerId = item.partner_view_uid;
                if (partnerId == null) {
                    partnerId = "-1";
                }
                if (newPartnerId == null) {
                    newPartnerId = "-1";
                }
                if (!partnerId.equals(newPartnerId)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Rebuilds the bar from scratch on every call by summing qty × price over all rows. Example: A
     * 2 × 5000 and B variant 1 × 3000 give qty 3 and price 13000. The currency shown is the one
     * from the last row that added to the sum, so mixed currencies are not separated.
     */
    private void setCartSummary() {
        int price = 0;
        int qty = 0;
        String currency = "";

        for (int i = 0, n = items.size(); i < n; i++) {
            // For variant items the currency is set for every variant in a non-null list,
            // including variants with qty 0, which add nothing to the sums.
            if (items.get(i).use_variant) {
                if (items.get(i).listProductVariants != null) {
                    for (ListProductVariant productVariant : items.get(i).listProductVariants) {
                        price += (productVariant.qty * productVariant.price);
                        qty += productVariant.qty;
                        currency = items.get(i).currency;
                    }
                }
            } else {
                if (items.get(i).qty > 0) {
                    price += (items.get(i).qty * items.get(i).price);
                    qty += items.get(i).qty;
                    currency = items.get(i).currency;
                }
            }
        }

        // The bar is shown only while at least one unit is chosen; at zero it is removed from the
        // layout with GONE.
        if (qty > 0) {
            cartSummaryLayout.setVisibility(View.VISIBLE);

            numItemView.setText(String.format(Locale.getDefault(),
                    context.getString(R.string.app_view_list_num_item), qty));

            // Grouping separators follow the device's default locale, so 13000 may be shown as
            // 13,000 or 13.000.
            String priceText = String.format(Locale.getDefault(), "%s %s", currency,
                    NumberFormat.getNumberInstance(Locale.getDefault()).format(price));
            totalCartView.setText(priceText);
        } else {
            cartSummaryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public AppListListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.list_app_list_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Item item = items.get(position);
        // Each item needs a non-null images array with at least one entry, or the bind throws.
        // Only the first image is shown.
        String url = Utility.URL_ITEM_IMAGE + item.images[0];
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                .into(holder.image);
        holder.titleText.setText(item.title);
        // Recycled holders may still show an old strike-through price, so it is hidden before
        // every bind and shown again only for a discounted non-courier item.
        holder.priceBeforeDiscountText.setVisibility(View.GONE);
        if (item.price > 0) {
            // Type 3 rows show a per-kilometre price string and never a pre-discount price.
            if (item.type == 3) {
                String detail = String.format(Locale.getDefault(),
                        context.getString(R.string.courrier_price_per_km), item.currency,
                        NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price));
                holder.detailText.setText(detail);
            } else {
                String detail = String.format(Locale.getDefault(), "%s %s", item.currency,
                        NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price));
                holder.detailText.setText(detail);

                if (item.price_before_discount > 0) {
                    holder.priceBeforeDiscountText.setVisibility(View.VISIBLE);
                    String priceBeforeDiscount = String.format(Locale.getDefault(), "%s %s",
                            item.currency,
                            NumberFormat.getNumberInstance(Locale.getDefault()).format(
                                    item.price_before_discount));
                    holder.priceBeforeDiscountText.setText(priceBeforeDiscount);
                    // The strike-through flag is ORed into the existing paint flags, so other
                    // flags on the view are kept.
                    holder.priceBeforeDiscountText.setPaintFlags(
                            holder.priceBeforeDiscountText.getPaintFlags() |
                                    Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.priceBeforeDiscountText.setVisibility(View.GONE);
                }
            }
        } else {
            // A zero or negative price clears the detail text; the pre-discount view was hidden
            // above.
            holder.detailText.setText("");
        }

        // The position captured at bind time is used to read the item when the row is clicked, so
        // the click resolves to whatever item sits at that index then.
        final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Premium type 8 rows become a call-to-action built from content, style and
                // label_search. Every other row opens the item screen for a result under
                // REQUEST_ITEM_VIEW.
                if (items.get(position).type == 8 && premium_flag) {
                    CTAButton ctaButton = new CTAButton();
                    ctaButton.value = items.get(position).content;
                    ctaButton.type = items.get(position).style;
                    ctaButton.label = items.get(position).label_search;
                    Utility.CTAOnClick(context, ctaButton, prefManager, strReq, null);
                } else {
                    Intent itemIntent = new Intent(context, ItemViewActivity.class);
                    itemIntent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID,
                            items.get(position).view_uid);
                    ((AppCompatActivity) context).startActivityForResult(itemIntent,
                            Utility.REQUEST_ITEM_VIEW);
                }
            }
        };

        // Only purchasable types 0, 1, 3 and 5 get a cart area. Anything else, including a
        // non-purchasable item, hides it and makes the whole row open the item.
        if ((item.type == 0) && item.purchasable) {
            // Variant products swap the steppers for a buy button that opens the variant picker.
            // The button label is set from the current variant totals.
            if (item.use_variant) {
                holder.cartLayout.setVisibility(View.VISIBLE);
                holder.buyButton.setVisibility(View.VISIBLE);
                setProductVariantView(item, holder);
                holder.qtyText.setVisibility(View.GONE);
                holder.minusButton.setVisibility(View.GONE);
                holder.plusButton.setVisibility(View.GONE);
                holder.buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A variant product from another partner is refused before the dialog
                        // opens, the same rule the steppers apply.
                        if (isSamePartner(item)) {
                            if (item.listProductVariants != null) {
                                // When the dialog's action is clicked, it closes and the row's
                                // button label is refreshed. That refresh also updates the summary
                                // bar when variants are chosen.
                                View.OnClickListener dialogClickListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (productVariantDialog != null) {
                                            productVariantDialog.dismiss();
                                            setProductVariantView(item, holder);
                                        }
                                    }
                                };
                                // A new dialog is made on each tap and replaces the field, so the
                                // close listener always acts on the latest one.
                                productVariantDialog = new ProductVariantDialog();
                                productVariantDialog.init(R.layout.dialog_product_variant, item,
                                        dialogClickListener, null, 0, 1);
                                productVariantDialog.setCallerObject(AppListListAdapter.this, holder);
                                productVariantDialog.show(((AppCompatActivity) context)
                                        .getSupportFragmentManager(), TAG_PRODUCT_VARIANT);
                                productVariantDialog.setStyle(DialogFragment.STYLE_NO_TITLE,
                                        R.style.BottomSheetDialogTheme);
                                productVariantDialog.setCancelable(true);
                            }
                        } else {
                            Toast.makeText(context, R.string.not_same_partner, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            } else {
                holder.cartLayout.setVisibility(View.VISIBLE);
                holder.buyButton.setVisibility(View.GONE);
                holder.qtyText.setVisibility(View.VISIBLE);
                holder.minusButton.setVisibility(View.VISIBLE);
                holder.plusButton.setVisibility(View.VISIBLE);
                // The quantity text is seeded from item.qty, and the steppers treat this text as
                // the value to change.
                holder.qtyText.setText(String.valueOf(item.qty));
                holder.minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isSamePartner(item)) {
                            int value;
                            try {
                                // The text is decremented but never goes below zero, then copied
                                // back into item.qty. Example: "1" becomes "0" and item.qty
                                // becomes 0. Non-numeric text is reset to "0" while item.qty keeps
                                // its old value.
                                value = Integer.parseInt(holder.qtyText.getText().toString());
                                if (value > 0) {
                                    holder.qtyText.setText(String.valueOf(--value));
                                }

                                item.qty = Integer.parseInt(holder.qtyText.getText().toString());
                            } catch (NumberFormatException e) {
                                holder.qtyText.setText("0");
                            }

                            setCartSummary();
                        } else {
                            Toast.makeText(context, R.string.not_same_partner, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
                holder.plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isSamePartner(item)) {
                            int value;
                            try {
                                value = Integer.parseInt(holder.qtyText.getText().toString());
                                // The text is incremented while below max_qty, or without a limit
                                // when app_use_quantity is APP_USE_QUANTITY_NO. Example: with
                                // max_qty 3, "3" stays 3 and item.qty is rewritten as 3.
                                if ((value < item.max_qty) ||
                                        (item.app_use_quantity == Item.APP_USE_QUANTITY_NO)) {
                                    holder.qtyText.setText(String.valueOf(++value));
                                }

                                item.qty = Integer.parseInt(holder.qtyText.getText().toString());
                            } catch (NumberFormatException e) {
                                holder.qtyText.setText("0");
                            }

                            setCartSummary();
                        } else {
                            Toast.makeText(context, R.string.not_same_partner, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            }

            // In this branch only the image, title and detail open the item; the cart controls
            // keep their own listeners.
            holder.image.setOnClickListener(itemClickListener);
            holder.titleText.setOnClickListener(itemClickListener);
            holder.detailText.setOnClickListener(itemClickListener);
        } else if (item.type == 1 && item.purchasable) {
            holder.cartLayout.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.buyButton.setText(context.getString(R.string.item_view_service_button_buy));
            holder.qtyText.setVisibility(View.GONE);
            holder.minusButton.setVisibility(View.GONE);
            holder.plusButton.setVisibility(View.GONE);
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A service with variants opens the item screen so a variant can be chosen. A
                    // service without variants goes straight to the service cart with its item and
                    // app ids.
                    if (item.use_variant) {
                        Intent itemIntent = new Intent(context, ItemViewActivity.class);
                        itemIntent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
                        context.startActivity(itemIntent);
                    } else {
                        Intent intent = new Intent(context, CartServiceActivity.class);
                        intent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
                        intent.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, item.app_view_uid);
                        context.startActivity(intent);
                    }

                }
            });
        } else if (item.type == 3 && item.purchasable) {
            holder.cartLayout.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.buyButton.setText(context.getString(R.string.item_view_button_buy_courier));
            holder.qtyText.setVisibility(View.GONE);
            holder.minusButton.setVisibility(View.GONE);
            holder.plusButton.setVisibility(View.GONE);
            // Courier rows reuse the row click, so the buy button opens the item screen (or a
            // call-to-action for premium type 8 rows).
            holder.buyButton.setOnClickListener(itemClickListener);
        } else if (item.type == 5 && item.purchasable) {
            holder.cartLayout.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.buyButton.setText(context.getString(R.string.item_view_button_buy_ppob));
            holder.qtyText.setVisibility(View.GONE);
            holder.minusButton.setVisibility(View.GONE);
            holder.plusButton.setVisibility(View.GONE);
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CartPPOBActivity.class);
                    intent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
                    intent.putExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID, item.app_view_uid);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.cartLayout.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(itemClickListener);
        }

        // A closed item (is_open 0) hides the cart area even if a type branch above showed it.
        // Otherwise the colors saved in the holder are restored, because a recycled holder may
        // still carry the closed color.
        if (item.is_open == 0) {
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.closed));
            holder.cartLayout.setVisibility(View.GONE);
            holder.detailText.setTextColor(ContextCompat.getColor(context, R.color.closed));
            holder.closedText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setTextColor(holder.titleColors);
            holder.detailText.setTextColor(holder.detailColors);
            holder.closedText.setVisibility(View.GONE);
        }

        // A server label overrides any label set above, including the variant count label.
        if (item.text_buy != null) {
            holder.buyButton.setText(item.text_buy);
        }

        // The number is passed through to the helper for each button; the minus and plus buttons
        // use 5 and the buy button uses 10.
        Utility.changeBackgroundColorCustomCircle(context, holder.minusButton, 5);
        Utility.changeBackgroundColorCustomCircle(context, holder.plusButton, 5);
        Utility.changeBackgroundColorCustomCircle(context, holder.buyButton, 10);
    }

    /**
     * Totals the variant quantities of one item and shows the total on its buy button, for example
     * the variant label followed by " (3)". The summary bar is refreshed only when this total is
     * above zero.
     */
    public void setProductVariantView(Item item, ViewHolder holder1) {
        int qty = 0;
        if (item.listProductVariants != null) {
            for (ListProductVariant productVariant : item.listProductVariants) {
                qty += productVariant.qty;
            }
        }

        if (qty > 0) {
            holder1.buyButton.setText(String.format(Locale.getDefault(), "%s (%d)",
                    context.getString(R.string.item_view_button_buy_variant), qty));
            setCartSummary();
        } else {
            holder1.buyButton.setText(context.getString(R.string.item_view_button_buy_variant));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once so binds do not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView titleText;
        public final TextView detailText;
        public final RelativeLayout cartLayout;
        public final TextView qtyText;
        public final Button minusButton;
        public final Button plusButton;
        public final Button buyButton;
        public final TextView priceBeforeDiscountText;
        public final TextView closedText;
        public final ColorStateList titleColors;
        public final ColorStateList detailColors;

        public ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            titleText = v.findViewById(R.id.title);
            detailText = v.findViewById(R.id.detail);
            cartLayout = v.findViewById(R.id.cart_layout);
            qtyText = v.findViewById(R.id.quantity);
            minusButton = v.findViewById(R.id.minus);
            plusButton = v.findViewById(R.id.plus);
            buyButton = v.findViewById(R.id.buy_button);
            priceBeforeDiscountText = v.findViewById(R.id.price_before_discount);
            closedText = v.findViewById(R.id.closed);
            // The layout's default text colors are saved here so that the closed-item styling can
            // be undone when the holder is reused.
            titleColors = titleText.getTextColors();
            detailColors = detailText.getTextColors();
        }
    }
}
