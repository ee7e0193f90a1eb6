/*
 * Lists cart items for CartFragment, each showing image, title, price and a read-only quantity
 * with minus and plus buttons. A press writes the new quantity into the bound Item and asks the
 * fragment to recount with setTotalItem. There is no delete, checkbox or typed input here.
 */
package com.privoFen.SiantarAplikasisiap.adapter.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.cart.CartFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CartItemsAdapter extends ArrayAdapter<Item> {
    private final Context context;
    private final int resource;
    /**
     * The list passed in, read directly by getCount and getView, since the super constructor gets
     * no data.
     */
    private final ArrayList<Item> Items;
    private final CartFragment cartFragment;

    public CartItemsAdapter(Context context, int resource, ArrayList<Item> Items, CartFragment cartFragment) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.Items = Items;

        this.cartFragment = cartFragment;
    }

    @Override
    public int getCount() {
        return Items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Item item = Items.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }

        viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);

            // Quantity never goes below 0. Reaching 0 does not remove the item here, unlike the
            // header adapter.
            viewHolder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int qty = Integer.parseInt(viewHolder.qtyText.getText().toString());
                        if (qty > 0) viewHolder.qtyText.setText(String.valueOf(qty - 1));
                        item.qty = Integer.parseInt(viewHolder.qtyText.getText().toString());
                    } catch (NumberFormatException e) {
                        viewHolder.qtyText.setText("0");
                    }

                    cartFragment.setTotalItem();
                }
            });

            viewHolder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int qty = Integer.parseInt(viewHolder.qtyText.getText().toString());
                        // The limit comes from the Item's own app_use_quantity, not from
                        // preferences. With max_qty 3 and limits on, a field showing "3" stays 3;
                        // with APP_USE_QUANTITY_NO it goes to 4.
                        if ((qty < item.max_qty) || (item.app_use_quantity == Item.APP_USE_QUANTITY_NO))
                            viewHolder.qtyText.setText(String.valueOf(qty + 1));
                        item.qty = Integer.parseInt(viewHolder.qtyText.getText().toString());
                    } catch (NumberFormatException e) {
                        viewHolder.qtyText.setText("0");
                    }

                    cartFragment.setTotalItem();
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

        // Restored from the model on each bind, so a recycled row shows this item's quantity.
        viewHolder.qtyText.setText(String.valueOf(item.qty));

        Utility.changeTextColor(context, viewHolder.priceText);
        Utility.changeBackgroundColor(context, viewHolder.minusButton);
        Utility.changeBackgroundColor(context, viewHolder.plusButton);

        return convertView;
    }

    /**
     * The row layout must contain all six ids; quantity is a plain TextView, so it cannot be typed
     * into.
     */
    public static class ViewHolder {
        public final ImageView image;
        public final TextView nameText;
        public final TextView priceText;
        public final TextView qtyText;
        public final Button minusButton;
        public final Button plusButton;

        public ViewHolder(View view) {
            image = view.findViewById(R.id.image);
            nameText = view.findViewById(R.id.title);
            priceText = view.findViewById(R.id.price);
            qtyText = view.findViewById(R.id.quantity);
            minusButton = view.findViewById(R.id.minus);
            plusButton = view.findViewById(R.id.plus);
        }
    }
}
