/*
 * Renders each of the user's orders in a ListView row: the order number, the seller's icon, the
 * date, the total in its currency and a status label from Utility. The row's detail button chooses
 * a screen from order_status and starts it through the owning fragment, so the fragment's
 * onActivityResult gets the result. The orders list passed to the constructor is the only data
 * source for getView and getCount.
 */
package com.privoFen.SiantarAplikasisiap.adapter.cta;

import android.content.Context;
import android.content.Intent;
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
import com.privoFen.SiantarAplikasisiap.act.order.OrderCheckPaymentActivity;
import com.privoFen.SiantarAplikasisiap.act.order.OrderDetailActivity;
import com.privoFen.SiantarAplikasisiap.fragment.account.AccountShoppingFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Order;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * ListView adapter for the user's own orders; each row opens the order, at the payment check
 * while it waits for payment.
 */
public class AccountShoppingAdapter extends ArrayAdapter<Order> {

    private final static String TAG = "AccountShoppingAdapter";

    /**
     * order_status of an order not yet paid (see Utility.getOrderStatus).
     */
    private static final int ORDER_STATUS_WAITING_PAYMENT = 1;

    private final Context context;
    private final int resource;
    /**
     * Fragment that starts the order screens and receives their results.
     */
    private final AccountShoppingFragment accountShoppingFragment;
    /**
     * Orders shown, read directly by position; changes need notifyDataSetChanged.
     */
    private final ArrayList<Order> orders;

    public AccountShoppingAdapter(Context ctx, int res, ArrayList<Order> objects, AccountShoppingFragment fragment) {
        super(ctx, res);
        context = ctx;
        resource = res;
        orders = objects;
        accountShoppingFragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Taken by position from the field list before the row is prepared.
        final Order order = orders.get(position);

        // A null convertView is inflated; a recycled one is reused with its old layout.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resource, parent, false);
        }
        // A new holder is made on every call, so the views are looked up again.
        ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);

        viewHolder.titleText.setText(order.order_no);

        // The seller's icon file name is appended to the app icon base URL.
        String url = Utility.URL_APP_ICON + order.supplier_icon;
        // The icon is loaded into the row's ImageView with rounded corners of radius 15.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                .into(viewHolder.icon);

        viewHolder.dateText.setText(order.creation_date);
        // The currency is followed by the total in grouped digits for the default locale; for
        // example, "IDR" and 150000 give "IDR 150,000".
        viewHolder.totalText.setText(String.format(Locale.getDefault(), "%s %s", order.currency,
                NumberFormat.getNumberInstance(Locale.getDefault()).format(order.total_price)));
        // The numeric status is turned into display text by Utility.getOrderStatus.
        viewHolder.statusText.setText(Utility.getOrderStatus(order.order_status, getContext()));

        // The listener is set again on each bind, so a recycled button opens the order bound now.
        viewHolder.detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An order still waiting for payment opens the payment check; any other opens the
                // order detail.
                Intent intent;
                // Only status 1 opens the payment check; every other status, including unknown
                // ones, opens the detail screen.
                if (order.order_status == ORDER_STATUS_WAITING_PAYMENT) {
                    intent = new Intent(getContext(), OrderCheckPaymentActivity.class);
                } else {
                    intent = new Intent(getContext(), OrderDetailActivity.class);
                }
                // Both screens get the same two extras, the order's unique_id and its order_no.
                intent.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, order.unique_id);
                intent.putExtra(Utility.EXTRA_SELECTED_ORDER_NO, order.order_no);
                // Started through the fragment, which reloads the list on this request code.
                accountShoppingFragment.startActivityForResult(intent, Utility.REQUEST_ACCOUNT_VIEW_ORDER_SHOPPING);
            }
        });

        // Colours the detail button's text through Utility.
        Utility.changeTextColor(getContext(), viewHolder.detailText);

        return convertView;
    }

    @Override
    public int getCount() {
        // Size of the orders list, which must not be null.
        return orders.size();
    }

    public static class ViewHolder {
        public final ImageView icon;
        public final TextView titleText;
        public final TextView statusText;
        public final Button detailText;
        public final TextView dateText;
        public final TextView totalText;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            titleText = (TextView) view.findViewById(R.id.title_text);
            statusText = (TextView) view.findViewById(R.id.status);
            detailText = (Button) view.findViewById(R.id.detail_text);
            dateText = (TextView) view.findViewById(R.id.date_text);
            totalText = (TextView) view.findViewById(R.id.total_text);
        }
    }
}
