/*
 * Lists a driver's active orders in a bottom sheet, with one inflated row per entry in
 * account.orders. Tapping a row opens the order detail screen. init supplies the layout and
 * account; onCreateView dismisses when no layout is set and otherwise fills the rows in _init.
 * Each row loads the customer photo with Glide and shows the order number, a formatted date and
 * the total.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.order.OrderDetailActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;
import com.privoFen.SiantarAplikasisiap.model.Order;

import java.text.NumberFormat;
import java.util.Locale;

public class DriverOrderActiveDialog extends BottomSheetDialogFragment {

    private static final String TAG = DriverOrderActiveDialog.class.getSimpleName();

    private Account account;

    private ViewHolder viewHolder;
    private int layout;

    public void init(int layout, Account account) {
        this.layout = layout;
        this.account = account;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fields come only from init, so after the system recreates the fragment, layout is 0 and
        // the sheet closes.
        if (layout == 0) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(layout, container, false);
        view.setTag(viewHolder = new ViewHolder(view));

        _init();

        return view;
    }

    private void _init() {
        // A null list hides the container as INVISIBLE, which keeps its space. An empty list
        // leaves it visible but with no rows.
        if (account.orders != null) {
            viewHolder.orderActiveLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps rows from piling up if _init runs again on the same layout.
            viewHolder.orderActiveLayout.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            int size = account.orders.size();
            for (int i = 0; i < size; i++) {
                // Inflated without a parent, so the row root's XML layout params are dropped and
                // addView below uses LinearLayout defaults.
                View v = inflater.inflate(R.layout.frame_driver_info_order, null);

                // Declared final so the click listener below can capture this row's order.
                final Order order = account.orders.get(i);

                RelativeLayout orderLayout = (RelativeLayout) v.findViewById(R.id.order_layout);
                ImageView orderPhoto = (ImageView) v.findViewById(R.id.order_photo);
                TextView orderIdView = (TextView) v.findViewById(R.id.order_id);
                TextView orderDateView = (TextView) v.findViewById(R.id.order_date);
                TextView orderTotalView = (TextView) v.findViewById(R.id.order_total);
                TextView orderLabelView = (TextView) v.findViewById(R.id.order_label);

                // Plain concatenation, so the photo value is appended directly to the base URL
                // with nothing inserted between them.
                String imageUrl = String.format("%s%s", Utility.URL_USER_PHOTO, order.customer_photo);

                Glide.with(getContext())
                        .load(imageUrl)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                        .into(orderPhoto);
                orderIdView.setText(order.order_no);
                orderDateView.setText(Utility.getDateInTimezoneStringV4Format(order.creation_date));
                // E.g. a total of 125000 shows as "Total: Rp 125,000" in an English locale.
                orderTotalView.setText(String.format(Locale.getDefault(), "Total: Rp %s", NumberFormat.getNumberInstance(Locale.getDefault()).format(order.total)));

                orderLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                        // The detail screen is opened in driver mode and keyed by the order's
                        // unique_id, not the displayed order_no.
                        intent.putExtra(Utility.EXTRA_DRIVER_FLAG, 1);
                        intent.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, order.unique_id);
                        startActivityForResult(intent, Utility.REQUEST_DRIVER_REGISTER_DETAIL);
                    }
                });

                Utility.changeTextColor(getContext(), orderLabelView);

                viewHolder.orderActiveLayout.addView(v);
            }
        }else {
            viewHolder.orderActiveLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds only the container that _init fills with order rows.
     */
    public static class ViewHolder {
        public final LinearLayout orderActiveLayout;

        public ViewHolder(View view) {
            orderActiveLayout = (LinearLayout) view.findViewById(R.id.driver_order_layout);
        }
    }

}
