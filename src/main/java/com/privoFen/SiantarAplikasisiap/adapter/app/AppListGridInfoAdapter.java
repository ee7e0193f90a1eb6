/*
 * Binds items into grid cells of a RecyclerView, showing a title, an image, a price line, an
 * optional struck-through old price and a "closed" label. Text sizes shrink when the grid has four
 * or more columns, as given by col_num at construction. Taps follow the same rule as the plain
 * grid adapter: type 8 items with premium_flag on run a CTA action built from the item, and every
 * other item opens ItemViewActivity for a result. ViewHolder keeps the five views found once per
 * inflated cell.
 */
package com.privoFen.SiantarAplikasisiap.adapter.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.CTAButton;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AppListGridInfoAdapter extends RecyclerView.Adapter<AppListGridInfoAdapter.ViewHolder> {
    private final ArrayList<Item> Items;
    private int is_open;
    private final Context context;
    /**
     * Fixed for the adapter's lifetime, so changing the column count needs a new adapter to change
     * text sizes.
     */
    private final int col_num;
    private final StringRequest strReq;
    private final PrefManager prefManager;
    private final boolean premium_flag;

    public AppListGridInfoAdapter(Context context, ArrayList<Item> Items, StringRequest strReq, boolean premium_flag, int col_num) {
        this.context = context;
        this.Items = Items;
        this.is_open = 1;
        prefManager = new PrefManager(context);
        this.premium_flag = premium_flag;
        this.strReq = strReq;
        this.col_num = col_num;
    }

    public void setIsOpen(int is_open) {
        this.is_open = is_open;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_app_list_grid_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        Item book = Items.get(position);
        holder.topText.setText(book.title);

        // The old-price view is hidden first so that price-less, type 3 or undiscounted items
        // never show an old price left from a recycled cell.
        holder.priceBeforeDiscountText.setVisibility(View.GONE);
        // Zero or negative prices hide the price line entirely. Type 3 items use the per-kilometre
        // string resource, and every other type shows currency then amount formatted with the
        // default locale's grouping.
        if (book.price > 0) {
            holder.bottomText.setVisibility(View.VISIBLE);
            if (book.type == 3)
                holder.bottomText.setText(String.format(Locale.getDefault(), context.getString(R.string.courrier_price_per_km), book.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(book.price)));
            else {
                // For example, currency "IDR" and price 15000 under a US default locale give "IDR
                // 15,000".
                holder.bottomText.setText(String.format(Locale.getDefault(), "%s %s", book.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(book.price)));

                // The discount line appears only when price_before_discount is above zero. The
                // strike-through flag is ORed onto the view's existing paint flags, so 20000 shows
                // as a struck-through "IDR 20,000" beside the current price.
                if (book.price_before_discount > 0) {
                    holder.priceBeforeDiscountText.setVisibility(View.VISIBLE);
                    holder.priceBeforeDiscountText.setText(String.format(Locale.getDefault(), "%s %s", book.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(book.price_before_discount)));
                    holder.priceBeforeDiscountText.setPaintFlags(holder.priceBeforeDiscountText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else
                    holder.priceBeforeDiscountText.setVisibility(View.GONE);
            }
        } else {
            // The text is cleared as well as hidden so a reused cell carries no stale price.
            holder.bottomText.setText("");
            holder.bottomText.setVisibility(View.GONE);
        }

        String imageURL = Utility.URL_ITEM_IMAGE + Items.get(position).images[0];
        Glide.with(context).load(imageURL).apply(Utility.defaultRequestOptions()).into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 8 with premium_flag on builds a CTAButton from the item's style, content
                // and label_search and passes a null Account. Any other item opens
                // ItemViewActivity, which requires the context to be an AppCompatActivity.
                if (Items.get(position).type == 8 && premium_flag) {
                    CTAButton button = new CTAButton();
                    button.value = Items.get(position).content;
                    button.type = Items.get(position).style;
                    button.label = Items.get(position).label_search;
                    Utility.CTAOnClick(context, button, prefManager, strReq, null);
                } else {
                    Intent i = new Intent(context, ItemViewActivity.class);
                    i.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, Items.get(position).view_uid);
                    ((AppCompatActivity) context).startActivityForResult(i, Utility.REQUEST_ITEM_VIEW);
                }
            }
        });

        if (Items.get(position).is_open == 0) {
            holder.closedText.setVisibility(View.VISIBLE);
        } else {
            holder.closedText.setVisibility(View.GONE);
        }

        // Exactly four columns use the very small size for title and price and the next size down
        // for the old price. More than four columns go one step smaller for each. Fewer than four
        // leave the sizes from the layout untouched.
        if (col_num == 4) {
            holder.topText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_very_small));
            holder.bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_very_small));
            holder.priceBeforeDiscountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_xvery_small));
        } else if (col_num > 4) {
            holder.topText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_xvery_small));
            holder.bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_xvery_small));
            holder.priceBeforeDiscountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_very_very_small));
        }
    }

    @Override
    public int getItemCount() {
        // Counts straight from the shared Items list, so an empty list yields an empty grid.
        return Items.size();
    }

    /**
     * The ids looked up here must exist in list_app_list_grid_info, the layout inflated in
     * onCreateViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView topText;
        public final TextView bottomText;
        public final TextView priceBeforeDiscountText;
        public final ImageView imageView;
        public final TextView closedText;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            topText = view.findViewById(R.id.top_text);
            bottomText = view.findViewById(R.id.bottom_text);
            priceBeforeDiscountText = view.findViewById(R.id.price_before_discount);
            closedText = view.findViewById(R.id.closed);
        }
    }


}
