/*
 * Lists an item's product variants, each with its name, formatted price and an editable quantity,
 * plus minus and plus buttons that change the quantity in steps of one. Quantities are written
 * straight into each ListProductVariant.qty taken from item.listProductVariants, so the item
 * object carries the choices. Minus stops at 0. Plus stops at the variant's quantity field unless
 * the item's app_use_quantity equals Item.APP_USE_QUANTITY_NO, in which case it has no upper
 * limit. Unlike the courier service list, no total is recalculated and no toast is shown at a
 * limit.
 */
package com.privoFen.SiantarAplikasisiap.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.model.ListProductVariant;

import java.text.NumberFormat;
import java.util.Locale;

public class ItemProductVariantAdapter extends RecyclerView.Adapter<ItemProductVariantAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleText, detailText;

        /**
         * Within this adapter a typed value reaches listProductVariant.qty only on a minus or plus
         * tap, after the step is applied; typing 7 and then tapping plus with stock 10 stores 8.
         */
        public final EditText qtyText;

        public final RelativeLayout cartLayout;

        public final Button minusButton, plusButton;

        public ViewHolder(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.title);
            detailText = (TextView) view.findViewById(R.id.detail);

            qtyText = (EditText) view.findViewById(R.id.quantity);
            cartLayout = (RelativeLayout) view.findViewById(R.id.cart_layout);
            minusButton = (Button) view.findViewById(R.id.minus);
            plusButton = (Button) view.findViewById(R.id.plus);
        }
    }

    private static final String TAG = ItemProductVariantAdapter.class.getSimpleName();

    private final Context context;

    /**
     * Variants are read through item.listProductVariants on every bind and count, so the list's
     * current contents always decide the rows.
     */
    private final Item item;

    public ItemProductVariantAdapter(Context context, Item item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_product_variant, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final ListProductVariant listProductVariant = item.listProductVariants.get(position);

        viewHolder.titleText.setText(listProductVariant.name);

        //Set Detail Product Variant
        String price = NumberFormat.getNumberInstance(Locale.getDefault()).format(listProductVariant.price);
        // Shown as the item currency, a space, and the locale-grouped price, e.g. "USD 2,500" for
        // 2500 in an English locale.
        viewHolder.detailText.setText(String.format(Locale.getDefault(), "%s %s", item.currency, price));

        viewHolder.qtyText.setText(String.valueOf(listProductVariant.qty));

        //Minus Button Onclick
        viewHolder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Text is parsed before the step, so an unparsable value such as "abc" resets
                    // the field to "0" and leaves the model's qty unchanged.
                    int qty = Integer.parseInt(viewHolder.qtyText.getText().toString());

                    //Not Allowed Negative Quantity, Minimal 0
                    if (qty > 0) {
                        qty--;
                        viewHolder.qtyText.setText(String.valueOf(qty));
                    }

                    //Set New Quantity
                    listProductVariant.qty = Integer.parseInt(viewHolder.qtyText.getText().toString());
                } catch (NumberFormatException e) {
                    viewHolder.qtyText.setText("0");
                }
            }
        });

        //Plus Button Onclick
        viewHolder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int qty = Integer.parseInt(viewHolder.qtyText.getText().toString());

                    //Not Allowed Above Stock, Unless Quantity Is Not Used
                    if (qty < listProductVariant.quantity || item.app_use_quantity == Item.APP_USE_QUANTITY_NO) {
                        qty++;
                        viewHolder.qtyText.setText(String.valueOf(qty));
                    }

                    //Set New Quantity
                    listProductVariant.qty = Integer.parseInt(viewHolder.qtyText.getText().toString());
                } catch (NumberFormatException e) {
                    viewHolder.qtyText.setText("0");
                }
            }
        });

        //Set Button Layout Background
        Utility.changeBackgroundColorCustomCircle(context, viewHolder.minusButton, 5);
        Utility.changeBackgroundColorCustomCircle(context, viewHolder.plusButton, 5);
    }

    @Override
    public int getItemCount() {
        return item.listProductVariants.size();
    }
}
