/*
 * Binds Item rows for a RecyclerView in a layout chosen at construction: list_near_me by default,
 * or the one a subclass passes. Each bind loads the first image with rounded corners, shows the
 * title and formats a positive price with its currency. It also sets a click listener that opens
 * ItemViewActivity for the item's view_uid. The activity field serves inflation, Glide and
 * starting the item screen, so results come back to that activity under REQUEST_ITEM_VIEW.
 */
package com.privoFen.SiantarAplikasisiap.adapter.app;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Vertical list of items found near the user's location; a row opens the item.
 */
public class NearMeAdapter extends RecyclerView.Adapter<NearMeAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<Item> items;
    /**
     * Layout inflated for every row. It must hold R.id.image, R.id.title and R.id.detail.
     */
    private final int rowLayout;

    public NearMeAdapter(Activity activity, ArrayList<Item> items) {
        this(activity, items, R.layout.list_near_me);
    }

    /** The same row binding in another row layout (SearchProductAdapter's grid cell). */
    protected NearMeAdapter(Activity activity, ArrayList<Item> items, int rowLayout) {
        this.activity = activity;
        this.items = items;
        this.rowLayout = rowLayout;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView titleText;
        public final TextView detailText;

        public ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            titleText = v.findViewById(R.id.title);
            detailText = v.findViewById(R.id.detail);
        }
    }

    @NonNull
    @Override
    public NearMeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(rowLayout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Item item = items.get(position);

        // Only the first image is shown; an item without images keeps the view empty.
        if (item.images != null && item.images.length > 0) {
            String url = Utility.URL_ITEM_IMAGE + item.images[0];
            // RoundedCorners(15) rounds each corner of the loaded image with a radius of 15
            // pixels.
            Glide.with(activity)
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                    .into(holder.image);
        } else {
            holder.image.setImageDrawable(null);
        }

        holder.titleText.setText(item.title);

        // A zero or negative price clears the detail, so a recycled row shows no old price.
        if (item.price > 0) {
            // For example, currency "IDR" and price 15000 in an English locale show "IDR 15,000".
            holder.detailText.setText(String.format(Locale.getDefault(), "%s %s", item.currency,
                    NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price)));
        } else {
            holder.detailText.setText("");
        }

        // Replaced on each bind. The item is captured from this position, so a recycled row opens
        // its current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ItemViewActivity.class);
                intent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, item.view_uid);
                // Started through the activity, so the activity's own onActivityResult handles
                // REQUEST_ITEM_VIEW.
                activity.startActivityForResult(intent, Utility.REQUEST_ITEM_VIEW);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the list size at call time, so the list given at construction remains the data
        // source.
        return items.size();
    }
}
