/*
 * Shows a service item's variants as radio rows and keeps one chosen index. Each row shows the
 * name, the price after the item's currency and, when app_use_quantity is 1, the stock.
 * onBindViewHolder checks only the row equal to selectedPosition. A tap stores the holder's
 * position and rebinds every row, which moves the check. The variant list is read from the item on
 * each call, so it is not copied.
 */
package com.privoFen.SiantarAplikasisiap.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.model.ListProductVariant;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Lists a service item's variants for a single choice. The first variant starts selected, and
 * tapping a row moves the selection; the dialog reads it through getSelectedPosition when the buy
 * button is pressed. When the item uses quantity, each row also shows the stock left.
 */
public class ItemServiceVariantAdapter extends RecyclerView.Adapter<ItemServiceVariantAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final RadioButton radioButton;

        public final TextView titleText, detailText, quantityText;

        public ViewHolder(View view) {
            super(view);

            radioButton = (RadioButton) view.findViewById(R.id.radio);
            titleText = (TextView) view.findViewById(R.id.title);
            detailText = (TextView) view.findViewById(R.id.detail);
            quantityText = (TextView) view.findViewById(R.id.quantity);
        }
    }

    private static final String TAG = ItemServiceVariantAdapter.class.getSimpleName();

    private final Context context;

    private final Item item;

    /**
     * The checked row's index, read by every bind and written by every row's listener. It is 0
     * even when there are no variants, and it is not adjusted if the list changes, so a reader
     * must check it against the list's size.
     */
    private int selectedPosition = 0;

    public ItemServiceVariantAdapter(Context context, Item item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_service_variant, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // Non-null here, because getItemCount returns 0 for a null list and no row is then bound.
        final ListProductVariant listProductVariant = item.listProductVariants.get(position);

        viewHolder.titleText.setText(listProductVariant.name);

        String price = NumberFormat.getNumberInstance(Locale.getDefault()).format(listProductVariant.price);
        // For example, currency IDR and price 25000 give "IDR 25,000" under an English default
        // locale.
        viewHolder.detailText.setText(String.format(Locale.getDefault(), "%s %s", item.currency, price));

        // Stock matters only when the item uses quantity; the dialog refuses a variant below 1.
        if (item.app_use_quantity == 1) {
            viewHolder.quantityText.setVisibility(View.VISIBLE);
            viewHolder.quantityText.setText(String.valueOf(listProductVariant.quantity));
        } else {
            viewHolder.quantityText.setVisibility(View.GONE);
        }

        // Set on every bind, checked or not, so a recycled holder does not keep the check of the
        // row it held before.
        viewHolder.radioButton.setChecked(position == selectedPosition);

        View.OnClickListener selectListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder's current position, since rows are rebound as the selection changes.
                int adapterPosition = viewHolder.getAdapterPosition();
                // NO_POSITION comes back while the holder is leaving or awaiting layout, and such
                // a tap is ignored rather than storing -1.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    selectedPosition = adapterPosition;
                    // Rebinding all rows is what unchecks the previously selected radio.
                    // Refreshing only the tapped row would leave two rows checked.
                    notifyDataSetChanged();
                }
            }
        };
        // Both the row and its RadioButton get the listener, because the button takes its own taps
        // and the row's listener would not see them.
        viewHolder.itemView.setOnClickListener(selectListener);
        viewHolder.radioButton.setOnClickListener(selectListener);

        Utility.changeButtonTintColor(context, viewHolder.radioButton);
    }

    @Override
    public int getItemCount() {
        return item.listProductVariants != null ? item.listProductVariants.size() : 0;
    }

    /**
     * Index into item.listProductVariants of the chosen variant; 0 until a row is tapped.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }
}
