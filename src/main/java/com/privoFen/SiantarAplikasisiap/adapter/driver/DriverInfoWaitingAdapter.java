/*
 * Shows the orders waiting for a driver in a ListView, one row per order, and opens an order's
 * detail when its row is tapped. The fragment passes in its order list and itself. getCount reads
 * that list directly, and getView reuses or inflates a row, fills it from the order at that
 * position and sets the row's tap listener. Because the list is shared by reference, changes to it
 * must be followed by a notify or a new adapter before the ListView asks for rows again.
 */
package com.privoFen.SiantarAplikasisiap.adapter.driver;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.order.OrderDetailActivity;
import com.privoFen.SiantarAplikasisiap.fragment.driver.DriverInfoWaitingFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Order;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * ListView adapter for the orders waiting for the driver: customer, order number, date, total and
 * status. A row opens the order detail in driver mode, where the driver handles the order; the
 * fragment reloads the waiting list when it returns.
 */
public class DriverInfoWaitingAdapter extends ArrayAdapter<Order> {

    private final static String TAG = DriverInfoWaitingAdapter.class.getSimpleName();

    private final Context context;
    private final int resource;
    private final DriverInfoWaitingFragment driverInfoWaitingFragment;
    /**
     * Shared with the fragment and never copied. It must not be null, because getCount calls size
     * on it without a check.
     */
    private final ArrayList<Order> orders;

    public DriverInfoWaitingAdapter(Context ctx, int res, ArrayList<Order> objects, DriverInfoWaitingFragment fragment) {
        // Orders stay in the field and getCount reads them, so the ArrayAdapter's own list is
        // unused.
        super(ctx, res);
        context = ctx;
        resource = res;
        orders = objects;
        driverInfoWaitingFragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position stays below getCount, so it is in range as long as orders is not changed
        // without telling the adapter.
        final Order order = orders.get(position);

        // Inflated with parent only for its layout params and not attached, because the ListView
        // attaches the returned row itself.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resource, parent, false);
        }
        ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);

        // The customer's photo file name is appended to the user photo base URL.
        Glide.with(context)
                .load(Utility.URL_USER_PHOTO + order.customer_photo)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                .into(viewHolder.photo);

        viewHolder.customerNameText.setText(order.customer_name);
        viewHolder.orderIdText.setText(order.order_no);
        viewHolder.dateText.setText(Utility.getDateInTimezoneStringV4Format(order.creation_date));
        // For example, currency IDR and total 15000 give "IDR 15,000" under an English default
        // locale and "IDR 15.000" under Indonesian.
        viewHolder.totalText.setText(String.format(Locale.getDefault(), "%s %s", order.currency,
                NumberFormat.getNumberInstance(Locale.getDefault()).format(order.total)));
        viewHolder.statusText.setText(Utility.getOrderStatus(order.order_status, getContext()));

        // The listener is set again on each bind, so a recycled row drops its old order and a tap
        // opens the order now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                intent.putExtra(Utility.EXTRA_DRIVER_FLAG, 1);
                // The detail screen receives unique_id, not the order_no shown in the row.
                intent.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, order.unique_id);
                // Started through the fragment, which reloads the waiting list on this request
                // code.
                driverInfoWaitingFragment.startActivityForResult(intent, Utility.REQUEST_ACCOUNT_VIEW_ORDER_SHOPPING);
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    public static class ViewHolder {
        public final ImageView photo;
        public final TextView customerNameText;
        public final TextView orderIdText;
        public final TextView dateText;
        public final TextView totalText;
        public final TextView statusText;

        /**
         * All six ids must be in the row layout. findViewById returns null for a missing one, and
         * getView would then throw on setText.
         */
        public ViewHolder(View view) {
            photo = (ImageView) view.findViewById(R.id.order_photo);
            customerNameText = (TextView) view.findViewById(R.id.order_customer_name);
            orderIdText = (TextView) view.findViewById(R.id.order_id);
            dateText = (TextView) view.findViewById(R.id.order_date);
            totalText = (TextView) view.findViewById(R.id.order_total);
            statusText = (TextView) view.findViewById(R.id.order_status);
        }
    }
}
