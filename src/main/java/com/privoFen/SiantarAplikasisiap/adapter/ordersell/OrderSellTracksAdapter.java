/*
 * Adds nothing to OrderTracksAdapter: the constructor passes its arguments through, so rows, count
 * and null handling are the buyer's.
 */
package com.privoFen.SiantarAplikasisiap.adapter.ordersell;

import android.content.Context;

import com.privoFen.SiantarAplikasisiap.adapter.order.OrderTracksAdapter;
import com.privoFen.SiantarAplikasisiap.model.Order;

import java.util.ArrayList;

/**
 * ListView adapter for the courier tracking of a sold order, as the seller sees it: the same rows
 * as the buyer's OrderTracksAdapter.
 */
public class OrderSellTracksAdapter extends OrderTracksAdapter {

    public OrderSellTracksAdapter(Context ctx, int res, ArrayList<Order.Track> objects) {
        super(ctx, res, objects);
    }
}
