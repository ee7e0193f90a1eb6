/*
 * Binds a partner's items into RecyclerView rows that show a title, a rounded image, a price and a
 * type label. Tapping a row opens MyListUpdateActivity for that item, started through the fragment
 * so the result returns there. The stock button appears for type 0 items when the PrefManager
 * quantity setting is 1. Tapping it opens either a single-quantity stock dialog or a per-variant
 * stock dialog, and both report to the same fragment. The PrefManager is created in
 * onCreateViewHolder, so binding relies on RecyclerView creating a holder before it binds one.
 */
package com.privoFen.SiantarAplikasisiap.adapter.partner;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.mylist.MyListUpdateActivity;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerInfoProductFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.widget.dialog.ChangeStockDialog;
import com.privoFen.SiantarAplikasisiap.widget.dialog.ChangeStockVariantDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PartnerInfoListProductAdapter extends RecyclerView.Adapter<PartnerInfoListProductAdapter.ViewHolder> {

    private static final String TAG = "PartnerInfoListProductAdapter";

    private final Context context;
    private final PartnerInfoProductFragment fragment;
    private final ArrayList<Item> items;
    /**
     * These dialog references are overwritten on each stock-button tap, so they hold only the most
     * recently opened dialog of each kind.
     */
    private ChangeStockDialog changeStockDialog;
    private ChangeStockVariantDialog stockVariantDialog;
    private PrefManager prefManager;

    public PartnerInfoListProductAdapter(Context context,
                                         ArrayList<Item> items,
                                         PartnerInfoProductFragment fragment){
        this.context = context;
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public PartnerInfoListProductAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflating against the parent with attachToRoot false lets the row's layout params
        // resolve while RecyclerView itself attaches the view.
        View view = LayoutInflater.from(this.context).inflate(R.layout.list_product, viewGroup, false);
        // A fresh PrefManager replaces the previous one each time a holder is created;
        // onBindViewHolder reads the quantity setting from it.
        prefManager = new PrefManager(context);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PartnerInfoListProductAdapter.ViewHolder holder, final int position) {

        final Item item = items.get(position);

        holder.titleView.setText(item.title);
        // The URL is the base item-image URL followed by the first image name, so an item with an
        // empty images array makes this index throw.
        String url = Utility.URL_ITEM_IMAGE + item.images[0];
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(15)))
                .into(holder.image);
        // Price text is set only for positive prices; otherwise it is cleared so a recycled holder
        // does not keep the price of a previous item.
        if(item.price > 0){
            // For example, currency "Rp" and price 15000 in an English locale give "Rp 15,000";
            // the grouping separator follows the device locale.
            holder.priceView.setText(String.format(Locale.getDefault(), "%s %s", item.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price)));
        }else{
            holder.priceView.setText("");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The component id and list id together identify the item to edit. The request
                // code lets the fragment's onActivityResult recognise the result of this edit.
                Intent myIntent = new Intent(context, MyListUpdateActivity.class);
                myIntent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, item.component_view_uid);
                myIntent.putExtra(Utility.EXTRA_SELECTED_LIST_ID, item.view_uid);
                fragment.startActivityForResult(myIntent, Utility.REQUEST_PARTNER_VIEW_PRODUCT_UPDATE);
            }
        });

        // Visibility is set in both branches so a recycled holder does not keep the previous
        // item's button state.
        if(item.type == 0 && prefManager.getUseQuantity() == 1) {
            holder.stockButton.setVisibility(View.VISIBLE);
        } else {
            holder.stockButton.setVisibility(View.GONE);
        }
        // Type codes 0, 1, 2, 4 and 5 map to label strings; any other code sets no text here.
        if(item.type == 0){
            holder.typeView.setText(context.getString(R.string.menu_tab_my_list_product));
        }else if(item.type == 1){
            holder.typeView.setText(context.getString(R.string.menu_tab_my_list_service));
        }else if(item.type == 2){
            holder.typeView.setText(context.getString(R.string.menu_tab_my_list_blog));
        }else if(item.type == 4){
            holder.typeView.setText(context.getString(R.string.menu_tab_my_list_place));
        }else if(item.type == 5){
            holder.typeView.setText(context.getString(R.string.menu_tab_my_list_ppob));
        }

        holder.stockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items without variants get the plain dialog with title, current quantity and id;
                // variant items get the variant dialog with only the id.
                if(!item.use_variant){
                    changeStockDialog = new ChangeStockDialog();
                    changeStockDialog.init(R.layout.dialog_change_stock, item.title, item.quantity, item.view_uid, fragment);
                    // This cast requires the adapter's context to be an AppCompatActivity, whose
                    // support fragment manager hosts the dialog.
                    changeStockDialog.show(((AppCompatActivity)context).getSupportFragmentManager(), Utility.TAG_CHANGE_STOCK);
                    changeStockDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                }else{
                    stockVariantDialog = new ChangeStockVariantDialog();
                    stockVariantDialog.init(R.layout.dialog_change_stock_variant, item.view_uid, fragment);
                    stockVariantDialog.show(((AppCompatActivity)context).getSupportFragmentManager(), Utility.TAG_CHANGE_STOCK_VARIANT);
                    stockVariantDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                }
            }
        });

        // Theme colours are reapplied on every bind to the stock button background and to the
        // price text.
        Utility.changeBackgroundColorSemiCircle(context, holder.stockButton);
        Utility.changeTextColor(context, holder.priceView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the five row views found once per inflated row, so binding does not repeat the
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView priceView;
        public final TextView stockButton;
        public final ImageView image;
        public final TextView typeView;

        public ViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            priceView = (TextView) view.findViewById(R.id.price);
            stockButton = (TextView) view.findViewById(R.id.stock_button);
            image = (ImageView) view.findViewById(R.id.image);
            typeView = (TextView) view.findViewById(R.id.type_label);
        }
    }
}
