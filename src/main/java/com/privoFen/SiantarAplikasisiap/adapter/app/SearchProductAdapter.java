/*
 * Adds nothing but the list_search_product layout passed to NearMeAdapter's protected constructor,
 * so that layout must hold the R.id.image, title and detail views its ViewHolder looks up.
 */
package com.privoFen.SiantarAplikasisiap.adapter.app;

import android.app.Activity;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.util.ArrayList;

/**
 * Grid cell of one search result (image, title, price); a cell opens the item.
 * Binds exactly as NearMeAdapter does, in the grid cell layout.
 */
public class SearchProductAdapter extends NearMeAdapter {

    public SearchProductAdapter(Activity activity, ArrayList<Item> items) {
        super(activity, items, R.layout.list_search_product);
    }
}
