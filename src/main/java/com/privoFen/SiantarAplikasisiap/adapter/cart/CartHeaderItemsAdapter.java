/*
 * Renders one supplier's cart lines, each with a checkbox, a quantity field, minus and plus
 * buttons and a delete button. Every change is written back into the shared Item list, and the
 * owning fragment is then asked to refresh its total price. Quantity can change from the buttons
 * or from typing; typed values pass through a TextWatcher that is kept in the EditText's tag so it
 * can be swapped when a row is recycled. Deleting, whether from the delete button or from the
 * minus button reaching zero, asks for confirmation when the device is online and the user is
 * logged in. It then drops the item locally and posts the delete through the shared Volley queue.
 */
package com.privoFen.SiantarAplikasisiap.adapter.cart;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.cart.CartHeaderFragment;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The super constructor gets no list, so getCount and getView read only the items field; that is
 * the same list object the caller passed in, so removals made here change the caller's list too.
 */
public class CartHeaderItemsAdapter extends ArrayAdapter<Item> {
    private final Context context;
    private final int resource;
    private final ArrayList<Item> items;

    private final CartHeaderFragment cartHeaderFragment;

    private final PrefManager prefManager;

    /**
     * Replaced by a new request each time a delete is confirmed.
     */
    private StringRequest strReq;

    private static final String TAG = CartHeaderItemsAdapter.class.getSimpleName();
    private static final String TAG_DELETE_CART = "delete_cart";
    private static final String TAG_UNIQUE_ID = "unique_id";

    public CartHeaderItemsAdapter(Context context, int resource, ArrayList<Item> items, StringRequest strReq, CartHeaderFragment cartHeaderFragment) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.items = items;

        this.strReq = strReq;

        this.cartHeaderFragment = cartHeaderFragment;

        prefManager = new PrefManager(context);
    }

    /**
     * Every quantity, check or delete change in this adapter ends here.
     */
    private void changeItem() {
        cartHeaderFragment.setTotalPrice();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Used for the image, title and price; the listeners instead look up items.get(position)
        // when clicked, so they see the Item as it is at click time.
        final Item item = items.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }

        // A new holder is built on every call, even for a recycled view, so the views are looked
        // up again each time; the stored tag is not read back in this class.
        viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);

            viewHolder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The decrement runs only above zero, so the field never goes negative.
                    // setText also fires the quantity watcher added below, which writes the same
                    // value into the Item.
                    try {
                        int qty = Integer.parseInt(viewHolder.qtyText.getText().toString());
                        if (qty > 0) viewHolder.qtyText.setText(String.valueOf(qty - 1));
                        items.get(position).qty = Integer.parseInt(viewHolder.qtyText.getText().toString());
                        // A row brought to zero by the minus button goes through the same
                        // confirmed delete as the delete button, e.g. field "1" becomes "0", qty
                        // becomes 0 and the dialog opens; cancelling leaves the item in the list
                        // with qty 0.
                        if (items.get(position).qty == 0) deleteCart(items.get(position).cart_unique_id, position);
                    } catch (NumberFormatException e) {
                        viewHolder.qtyText.setText("0");
                    }

                    changeItem();
                }
            });

            viewHolder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // With quantity limits on (getUseQuantity() == 1) the value stays at or
                        // below max_qty: with max_qty 5, a field of "5" stays 5. Without them it
                        // always goes up by one.
                        int qty = Integer.parseInt(viewHolder.qtyText.getText().toString());
                        if (prefManager.getUseQuantity() != 1 || qty < items.get(position).max_qty)
                            viewHolder.qtyText.setText(String.valueOf(qty + 1));
                        items.get(position).qty = Integer.parseInt(viewHolder.qtyText.getText().toString());
                    } catch (NumberFormatException e) {
                        viewHolder.qtyText.setText("0");
                    }

                    changeItem();
                }
            });

            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the Item's flag changes; the list is not redrawn.
                    items.get(position).checked = viewHolder.checkBox.isChecked();

                    changeItem();
                }
            });

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCart(items.get(position).cart_unique_id, position);
                }
            });

        // loading images from url
        String imageUrl = Utility.URL_ITEM_IMAGE + item.images[0];

        Glide.with(context)
                .load(imageUrl)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                .into(viewHolder.image);

        viewHolder.nameText.setText(item.title);

        viewHolder.priceText.setText(String.format(Locale.getDefault(), "%s %s", item.currency,
            NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price)));

        // The watcher from an earlier bind of this recycled EditText captured another position. It
        // must be removed before setText restores this item's quantity, or that old watcher would
        // copy this value into a different Item.
        if (viewHolder.qtyText.getTag() instanceof TextWatcher) {
            viewHolder.qtyText.removeTextChangedListener((TextWatcher) viewHolder.qtyText.getTag());
        }
        viewHolder.qtyText.setText(String.valueOf(item.qty));
        viewHolder.checkBox.setChecked(item.checked);

        TextWatcher qtyWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After a delete shortens the list, a watcher bound to a position past the end
                // skips the update but still refreshes the total.
                if (items.size() > position) {
                    try {
                        // With limits on, a value above a positive max_qty is clamped: with
                        // max_qty 5, typing "8" becomes "5" and the cursor moves to the end. A
                        // max_qty of 0 forces any positive entry back to "0". Each setText
                        // re-enters this watcher, and the second pass finds the value in range, so
                        // it stops there.
                        if(prefManager.getUseQuantity() == 1) {
                            int qty = Integer.parseInt(viewHolder.qtyText.getText().toString());
                            if (items.get(position).max_qty > 0 && qty > items.get(position).max_qty) {
                                viewHolder.qtyText.setText(String.valueOf(items.get(position).max_qty));
                                viewHolder.qtyText.setSelection(viewHolder.qtyText.getText().length());
                            } else if (items.get(position).max_qty == 0 && qty > 0) {
                                viewHolder.qtyText.setText("0");
                                items.get(position).qty = 0;
                                viewHolder.qtyText.setSelection(viewHolder.qtyText.getText().length());
                            }
                        }
                        // Read again from the field so the clamped value, not the typed one, is
                        // stored.
                        items.get(position).qty = Integer.parseInt(viewHolder.qtyText.getText().toString());
                    } catch (NumberFormatException e) {
                        viewHolder.qtyText.setText("0");
                        items.get(position).qty = 0;
                        viewHolder.qtyText.setSelection(viewHolder.qtyText.getText().length());
                    }
                }

                changeItem();
            }
        };
        viewHolder.qtyText.addTextChangedListener(qtyWatcher);
        // Kept in the tag so the next bind of this view can find and remove it.
        viewHolder.qtyText.setTag(qtyWatcher);

        Utility.changeTextColor(context, viewHolder.priceText);
        Utility.changeButtonTintColor(context, viewHolder.checkBox);
        Utility.changeBackgroundColorCustomCircle(context, viewHolder.minusButton, 5);
        Utility.changeBackgroundColorCustomCircle(context, viewHolder.plusButton, 5);

        return convertView;
    }

    private void deleteCart(final String unique_id, final int position) {
        // The cast requires the adapter's context to be an Activity. Offline or logged-out users
        // get a toast and nothing is deleted.
        if (Utility.isOnline((Activity)context)) {
            if (prefManager.isLoggedIn()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.cart_header_delete_confirmation_title))
                        .setMessage(context.getString(R.string.cart_header_delete_confirmation_message))
                        .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the Yes button goes on to the server call; Cancel just
                                // closes the dialog.
                                deleteCartOnline(unique_id, position);
                            }
                        }).setNegativeButton(context.getString(R.string.cancel), null);

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setOnShowListener(Utility.getDefaultOnShowListener(getContext(), alertDialog));
                alertDialog.show();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a POST carrying the user token, language and the cart line's unique id.
     */
    private void deleteCartOnline(final String unique_id, final int position) {
        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_CART_DELETE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_DELETE_CART, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Only a response flagged as an error is acted on: its message is logged and
                    // shown. The item is not put back, because it was removed before the request
                    // was queued. A response that is not valid JSON only prints a stack trace.
                    if (jObj.getBoolean(Utility.TAG_ERROR)) {
                        String errorMessage = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_DELETE_CART, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged; the item stays removed from the list.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_DELETE_CART, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, unique_id);
                return params;
            }
        };

        // The row is removed and the total refreshed before the request is queued, so the UI does
        // not wait for the server. position is the index the row had when getView last bound it.
        items.remove(position);
        notifyDataSetChanged();

        changeItem();

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_DELETE_CART);
    }

    /**
     * The row layout passed as resource must contain all eight of these ids.
     */
    public static class ViewHolder {
        public final CheckBox checkBox;
        public final ImageView image;
        public final TextView nameText;
        public final TextView priceText;
        public final EditText qtyText;
        public final Button minusButton;
        public final Button plusButton;
        public final ImageButton deleteButton;

        public ViewHolder(View view) {
            checkBox = view.findViewById(R.id.check_box);
            image = view.findViewById(R.id.image);
            nameText = view.findViewById(R.id.title);
            priceText = view.findViewById(R.id.price);
            qtyText = view.findViewById(R.id.quantity);
            minusButton = view.findViewById(R.id.minus);
            plusButton = view.findViewById(R.id.plus);
            deleteButton = view.findViewById(R.id.delete);
        }
    }
}
