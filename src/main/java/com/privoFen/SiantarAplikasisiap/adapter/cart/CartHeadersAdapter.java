/*
 * Shows one row per supplier cart, each with a radio button and a nested ListView of that cart's
 * items. The nested ListView is driven by a CartHeaderItemsAdapter that shares this adapter's
 * fragment and request. Only one cart is selected at a time. Tapping the row layout, radio button,
 * name or city sets selectedPosition, checks every item of that cart and unchecks every item of
 * the others. The list is then redrawn and the fragment refreshes the total. Item edits inside the
 * nested lists refresh the same total through the fragment they were given.
 */
package com.privoFen.SiantarAplikasisiap.adapter.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.cart.CartHeaderFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Cart;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.util.ArrayList;

public class CartHeadersAdapter extends ArrayAdapter<Cart> {
    private final Context context;
    private final int resource;
    private final ArrayList<Cart> Carts;
    private final StringRequest strReq;

    private final CartHeaderFragment cartHeaderFragment;

    /**
     * The constructor overwrites this with 0, so the first cart's radio starts checked. Item flags
     * only follow the selection once setCartCheck runs.
     */
    private int selectedPosition = -1;

    public CartHeadersAdapter(Context context, int resource, ArrayList<Cart> Carts, StringRequest strReq, CartHeaderFragment cartHeaderFragment) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.Carts = Carts;
        this.selectedPosition = 0;

        this.strReq = strReq;

        this.cartHeaderFragment = cartHeaderFragment;
    }

    @Override
    public int getCount() {
        return Carts.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Cart Cart = Carts.get(position);

        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);

        ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);

        viewHolder.supplierNameView.setText(Cart.supplier_name);
        viewHolder.supplierCityView.setText(Cart.city_name);

        // A fresh nested adapter on each bind, backed by the cart's own Items list, so quantity
        // and check changes land in the Cart objects held here.
        viewHolder.itemListView.setAdapter(new CartHeaderItemsAdapter(context, R.layout.list_cart_header_item, Cart.Items, strReq, cartHeaderFragment));

        viewHolder.radioButton.setChecked(position == selectedPosition);

        // The tags are set but not read; each listener uses the captured position.
        viewHolder.supplierLayout.setTag(position);
        viewHolder.supplierLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCheckChanged(position);
            }
        });

        viewHolder.radioButton.setTag(position);
        viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCheckChanged(position);
            }
        });

        viewHolder.supplierNameView.setTag(position);
        viewHolder.supplierNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCheckChanged(position);
            }
        });

        viewHolder.supplierCityView.setTag(position);
        viewHolder.supplierCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCheckChanged(position);
            }
        });

        Utility.changeTextColor(context, viewHolder.supplierCityView);
        Utility.changeButtonTintColor(context, viewHolder.radioButton);

        return convertView;
    }

    /**
     * The order matters: the selection is set, then item flags are synced, then a redraw rebuilds
     * the nested adapters so their checkboxes show the new flags, and only then is the total
     * recomputed.
     */
    private void itemCheckChanged(int position) {
        selectedPosition = position;

        setCartCheck();

        notifyDataSetChanged();
        cartHeaderFragment.setTotalPrice();
    }

    /**
     * Flags follow cart order. With three carts and selectedPosition 1, cart 0's items become
     * false, cart 1's true and cart 2's false. With -1 every item is unchecked.
     */
    public void setCartCheck() {
        int cartPosition = 0;
        for (Cart cart: Carts) {
            for (Item item : cart.Items) {
                item.checked = (cartPosition == selectedPosition);
            }
            cartPosition++;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public static class ViewHolder {
        public final RelativeLayout supplierLayout;
        public final RadioButton radioButton;
        public final TextView supplierNameView;
        public final TextView supplierCityView;
        public final ListView itemListView;

        public ViewHolder(View view) {
            supplierLayout = view.findViewById(R.id.supplier_layout);
            radioButton = view.findViewById(R.id.radio_button);
            supplierNameView = view.findViewById(R.id.supplier_name);
            supplierCityView = view.findViewById(R.id.supplier_city);
            itemListView = view.findViewById(R.id.list_item);
        }
    }
}
