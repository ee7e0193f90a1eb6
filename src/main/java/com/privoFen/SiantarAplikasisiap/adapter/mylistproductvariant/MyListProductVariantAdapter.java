/*
 * Shows a list of ListProductVariant rows for one Item. The currency and the stock switch come
 * from that item, and the name, price and quantity come from each variant. The list is read
 * through the field on every bind and count, so changes show only if the caller's list and this
 * adapter's list are the same object. The ArrayAdapter's own list stays empty.
 */
package com.privoFen.SiantarAplikasisiap.adapter.mylistproductvariant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.mylist.MyListServiceUpdateFragment;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.model.ListProductVariant;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * ListView adapter for the variants of the item being edited in the service form: name, price in
 * the item's currency and, when the item tracks stock, the variant's quantity. New variants are
 * added through the form's create dialog, after which the form reloads the list and sets a new
 * adapter.
 */
public class MyListProductVariantAdapter extends ArrayAdapter<ListProductVariant> {

    private static final String TAG = MyListProductVariantAdapter.class.getSimpleName();

    private final int resource;
    private final ArrayList<ListProductVariant> listProductVariants;
    /**
     * Supplies the currency prefix and app_use_quantity for every row.
     */
    private final Item item;

    public MyListProductVariantAdapter(Context ctx, int res, ArrayList<ListProductVariant> objects, Item item, MyListServiceUpdateFragment fragment) {
        // The variants stay in the field and getCount reads them, as in the other list adapters.
        super(ctx, res);
        resource = res;
        listProductVariants = objects;
        this.item = item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ListView keeps position below getCount; the list must not be null.
        final ListProductVariant listProductVariant = listProductVariants.get(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resource, parent, false);
        }
        // Built fresh on each bind from the row's views.
        ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);

        viewHolder.nameText.setText(listProductVariant.name);

        // Grouping follows the device locale, and the currency goes in front with a space:
        // currency "X" and price 15000 give "X 15,000" in an English locale.
        String price = NumberFormat.getNumberInstance(Locale.getDefault()).format(listProductVariant.price);
        viewHolder.priceText.setText(String.format(Locale.getDefault(), "%s %s", item.currency, price));

        // Stock is shown only for items that use quantity.
        if (item.app_use_quantity == 1) {
            viewHolder.quantityText.setVisibility(View.VISIBLE);
            viewHolder.quantityText.setText(String.valueOf(listProductVariant.quantity));
        } else {
            // GONE rather than INVISIBLE, so the row closes the gap. A recycled row is set in both
            // branches, so no stale quantity shows.
            viewHolder.quantityText.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return listProductVariants.size();
    }

    public static class ViewHolder {
        public final TextView nameText;
        public final TextView priceText;
        public final TextView quantityText;

        public ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.variant_name);
            priceText = (TextView) view.findViewById(R.id.variant_price);
            quantityText = (TextView) view.findViewById(R.id.variant_quantity);
        }
    }
}
