package com.privoFen.SiantarAplikasisiap.adapter.admin;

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
import com.privoFen.SiantarAplikasisiap.act.ordersell.OrderSellDetailActivity;
import com.privoFen.SiantarAplikasisiap.fragment.admin.AdminInfoSalesFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Order;

import java.util.ArrayList;

/**
 * ListView adapter for the sales orders an admin may see; each row opens the order detail.
 */
public class AdminInfoSalesAdapter extends ArrayAdapter<Order> {

    private final static String TAG = "AdminInfoSalesAdapter";

    private final Context context;
    private final int resource;
    private final AdminInfoSalesFragment adminInfoSalesFragment;
    private final ArrayList<Order> orders;

    public AdminInfoSalesAdapter(Context ctx, int res, ArrayList<Order> objects, AdminInfoSalesFragment fragment) {
        // The orders stay in the field and getCount reads them; the ArrayAdapter's own list is
        // unused.
        super(ctx, res);
        context = ctx;
        resource = res;
        orders = objects;
        adminInfoSalesFragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Order order = orders.get(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resource, parent, false);
        }
        ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);

        viewHolder.titleText.setText(order.order_no);

        String url = Utility.URL_APP_ICON + order.supplier_icon;
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                .into(viewHolder.icon);

        viewHolder.dateText.setText(order.creation_date);
        viewHolder.buyerNameText.setText(order.customer_name);
        viewHolder.statusText.setText(Utility.getOrderStatus(order.order_status, getContext()));

        viewHolder.detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getContext(), OrderSellDetailActivity.class);
                myIntent.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, order.unique_id);
                // Started through the fragment, which reloads the list on this request code.
                adminInfoSalesFragment.startActivityForResult(myIntent, Utility.REQUEST_ADMIN_VIEW_ORDER_SALES);
            }
        });

        Utility.changeTextColor(getContext(), viewHolder.detailText);

        return convertView;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    public static class ViewHolder {
        public final ImageView icon;
        public final TextView titleText;
        public final TextView statusText;
        public final Button detailText;
        public final TextView dateText;
        public final TextView buyerNameText;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.icon);
            titleText = (TextView) view.findViewById(R.id.title_text);
            statusText = (TextView) view.findViewById(R.id.status);
            detailText = (Button) view.findViewById(R.id.detail_text);
            dateText = (TextView) view.findViewById(R.id.date_text);
            buyerNameText = (TextView) view.findViewById(R.id.buyer_name);
        }
    }
}
