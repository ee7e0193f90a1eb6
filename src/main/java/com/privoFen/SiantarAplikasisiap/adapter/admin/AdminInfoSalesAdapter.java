/*
 * Reuses the partner sales row for an admin list. super.getView inflates or recycles the row and
 * fills it. getView then takes the ViewHolder the parent stored as the view tag and replaces the
 * detail button's listener. The new listener opens OrderSellDetailActivity with the row's order
 * unique_id as EXTRA_SELECTED_ORDER_ID.
 */
package com.privoFen.SiantarAplikasisiap.adapter.admin;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.privoFen.SiantarAplikasisiap.act.ordersell.OrderSellDetailActivity;
import com.privoFen.SiantarAplikasisiap.adapter.partner.PartnerInfoSalesAdapter;
import com.privoFen.SiantarAplikasisiap.fragment.admin.AdminInfoSalesFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Order;

import java.util.ArrayList;

/**
 * ListView adapter for the sales orders an admin may see; each row opens the order detail.
 * A row is bound as PartnerInfoSalesAdapter binds it; only the detail button is started through
 * the admin fragment, under the admin's request code.
 */
public class AdminInfoSalesAdapter extends PartnerInfoSalesAdapter {

    private final ArrayList<Order> orders;
    private final AdminInfoSalesFragment adminInfoSalesFragment;

    public AdminInfoSalesAdapter(Context ctx, int res, ArrayList<Order> objects, AdminInfoSalesFragment fragment) {
        // No partner fragment: the detail button's listener is replaced in getView.
        super(ctx, res, objects, null);
        orders = objects;
        adminInfoSalesFragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // This is the same list passed to the superclass, so this position names the order the row
        // shows.
        final Order order = orders.get(position);
        // The cast relies on the parent having set its ViewHolder as the row's tag.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // Set on every call, so a recycled row always opens the order at its current position.
        viewHolder.detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getContext(), OrderSellDetailActivity.class);
                myIntent.putExtra(Utility.EXTRA_SELECTED_ORDER_ID, order.unique_id);
                // Started through the fragment, which reloads the list on this request code.
                adminInfoSalesFragment.startActivityForResult(myIntent, Utility.REQUEST_ADMIN_VIEW_ORDER_SALES);
            }
        });

        return view;
    }
}
