/*
 * Binds a caller-supplied list of Item objects into grid cells, each showing a rounded image, the
 * title, the price and, when there is one, a struck-through earlier price. Entries whose is_open
 * is 0 are greyed out and show a closed label. The column count picks smaller text sizes for dense
 * grids. Tapping a cell either hands a CTAButton built from the item to Utility.CTAOnClick or
 * starts ItemViewActivity for a result. The list is read at bind time and again at click time.
 */
package com.privoFen.SiantarAplikasisiap.adapter.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.CTAButton;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AppListGridSpaceAdapter extends RecyclerView.Adapter<AppListGridSpaceAdapter.ViewHolder> {
    private final Context context;
    /**
     * Holds the caller's list itself rather than a copy, so changes the caller makes show up after
     * the adapter is notified.
     */
    private final ArrayList<Item> Items;
    private int is_open;
    private final PrefManager prefManager;
    private final boolean premium_flag;
    private final StringRequest strReq;
    /**
     * Decides the text sizes in onBindViewHolder: 4 gives smaller text, above 4 gives smaller
     * still, and below 4 keeps the layout's sizes.
     */
    private final int col_num;

    /**
     * Caches the cell's views once per inflated layout so rebinding a recycled cell avoids
     * repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView titleText;
        public final TextView priceText;
        public final TextView priceBeforeDiscountText;
        public final TextView closedText;
        public final ColorStateList titleColors;
        public final ColorStateList priceColors;

        public ViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.image);
            titleText = v.findViewById(R.id.title);
            priceText = v.findViewById(R.id.price);
            priceBeforeDiscountText = v.findViewById(R.id.price_before_discount);
            closedText = v.findViewById(R.id.closed);
            // Captures the layout's default colors before any bind changes them, so a recycled
            // cell that showed a closed item can be restored later.
            titleColors = titleText.getTextColors();
            priceColors = priceText.getTextColors();
        }
    }

    public AppListGridSpaceAdapter(Context context, ArrayList<Item> Items, StringRequest strReq, boolean premium_flag, int col_num) {
        this.context = context;
        this.Items = Items;
        // Starts at 1 and is changed only through setIsOpen.
        this.is_open = 1;
        // Built once here and passed to every CTA click, so it shares the adapter's context.
        this.prefManager = new PrefManager(context);
        this.premium_flag = premium_flag;
        this.strReq = strReq;
        this.col_num = col_num;
    }

    public void setIsOpen(int is_open){
        this.is_open = is_open;
    }

    @Override
    public AppListGridSpaceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.list_app_list_grid_space, parent, false);
        return new ViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Item item = Items.get(position);

        holder.titleText.setText(item.title);
        // Items priced at zero or below hide the price but keep its space with INVISIBLE, so grid
        // cells stay the same height. The strike-through price is hidden unless shown below.
        holder.priceBeforeDiscountText.setVisibility(View.GONE);
        if(item.price > 0) {
            // Type 3 uses a per-km format and leaves the discount view hidden.
            if(item.type == 3) {
                holder.priceText.setText(String.format(Locale.getDefault(), context.getString(R.string.courrier_price_per_km), item.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price)));
            } else {
                // Puts the currency string before the grouped number; for example, a price of
                // 12500 under an English locale formats as "12,500".
                holder.priceText.setText(String.format(Locale.getDefault(), "%s %s", item.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price)));
                if(item.price_before_discount > 0) {
                    holder.priceBeforeDiscountText.setVisibility(View.VISIBLE);
                    holder.priceBeforeDiscountText.setText(String.format(Locale.getDefault(), "%s %s", item.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price_before_discount)));
                    // Sets the strike-through bit with OR so the view's other paint flags are
                    // kept.
                    holder.priceBeforeDiscountText.setPaintFlags(holder.priceBeforeDiscountText.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.priceBeforeDiscountText.setVisibility(View.GONE);
                }
            }
            holder.priceText.setVisibility(View.VISIBLE);
        } else {
            holder.priceText.setText("");
            holder.priceText.setVisibility(View.INVISIBLE);
        }

        // Requires every item to have at least one entry in images, because index 0 is read
        // without a length check.
        String image_url = Utility.URL_ITEM_IMAGE + Items.get(position).images[0];
        // RoundedCorners takes its radius in pixels, so the same value looks smaller on denser
        // screens.
        Glide.with(context).load(image_url).apply(RequestOptions.bitmapTransform(new RoundedCorners(10))).into(holder.imageView);

// open activity
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 8 items open their link directly for premium apps
                if (Items.get(position).type == 8 && premium_flag) {
                    // Maps the item onto a CTAButton: content becomes the value, style the type
                    // and label_search the label.
                    CTAButton ctaButton = new CTAButton();
                    ctaButton.value = Items.get(position).content;
                    ctaButton.type = Items.get(position).style;
                    ctaButton.label = Items.get(position).label_search;

                    Utility.CTAOnClick(context, ctaButton, prefManager, strReq, null);
                } else {
                    // Opens the detail screen with only the item's view uid, so that screen has to
                    // load the rest on its own.
                    Intent i = new Intent(context, ItemViewActivity.class);
                    i.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, Items.get(position).view_uid);
                    ((AppCompatActivity) context).startActivityForResult(i, Utility.REQUEST_ITEM_VIEW);
                }
            }
        });
        //Check if seller closed
        if(item.is_open == 0) {
            // These colors are set for closed items and restored to the layout's colors otherwise.
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.closed));
            holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.closed));

            holder.closedText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setTextColor(holder.titleColors);
            holder.priceText.setTextColor(holder.priceColors);
            holder.closedText.setVisibility(View.GONE);
        }
        if(col_num == 4) {
            // getDimension already returns pixels, so the size is given as COMPLEX_UNIT_PX to
            // avoid scaling it twice.
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_very_small));
            holder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_very_small));
            holder.priceBeforeDiscountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_xvery_small));
        } else if(col_num > 4) {
            holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_xvery_small));
            holder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_xvery_small));
            holder.priceBeforeDiscountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_very_very_small));
        }
    }

    @Override
    public int getItemCount() {
        return Items.size();
    }
}
