/*
 * Fills a ListView-style list of a partner's items using the layout resource passed in. Each row
 * shows an image, a title, a price and a type label, plus an edit button that opens
 * MyListUpdateActivity through PartnerInfoProductFragment so the result returns there. getView
 * reuses a recycled row when one is given, builds a ViewHolder for it and stores the holder as the
 * row's tag.
 */
package com.privoFen.SiantarAplikasisiap.adapter.partner;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.mylist.MyListUpdateActivity;
import com.privoFen.SiantarAplikasisiap.adapter.driver.DriverInfoWaitingAdapter;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerInfoProductFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PartnerInfoProductAdapter extends ArrayAdapter<Item> {

    private final static String TAG = DriverInfoWaitingAdapter.class.getSimpleName();

    private Context context;
    private int resource;
    private ArrayList<Item> items;
    private PartnerInfoProductFragment partnerInfoProductFragment;
    private PrefManager prefManager;

    public PartnerInfoProductAdapter(Context ctx, int res, ArrayList<Item> objects, PartnerInfoProductFragment frag, PrefManager pref){
        // Only the context and resource reach ArrayAdapter, so its internal list stays empty.
        // getCount and getView read the held items list instead, which means ArrayAdapter's add
        // and clear do not change what is shown.
        super(ctx, res);
        context = ctx;
        resource = res;
        items = objects;
        partnerInfoProductFragment = frag;
        prefManager = pref;
    }

    @Override
    public int getCount() {
        // The count follows the held list, so changes made to that list appear after
        // notifyDataSetChanged.
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Item item = items.get(position);

        // A null convertView means there is no recycled row to reuse, so a new one is inflated
        // against the parent without being attached to it.
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resource, parent, false);
        }
        // The holder is rebuilt by view lookups on every call and stored as the row's tag.
        ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);

        viewHolder.titleText.setText(item.title);

        // The URL is the base item-image URL plus the first image name, so an empty images array
        // makes this index throw.
        String url = Utility.URL_ITEM_IMAGE + item.images[0];
        Glide.with(context)
                .load(url)
                .apply(Utility.defaultRequestOptions())
                .into(viewHolder.image);

        // Only positive prices are written; a zero-price item gets an empty price text.
        if(item.price > 0){
            // For example, currency "Rp" and price 2500 in an English locale show "Rp 2,500"; the
            // separators follow the device locale.
            viewHolder.detailText.setText(String.format(Locale.getDefault(), "%s %s", item.currency,
                    NumberFormat.getNumberInstance(Locale.getDefault()).format(item.price)));
        }else{
            viewHolder.detailText.setText("");
        }

        Utility.changeTextColor(context, viewHolder.detailText);

        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The component id and list id identify the item to edit, and the request code
                // tells the fragment which result it is receiving.
                Intent myIntent = new Intent(getContext(), MyListUpdateActivity.class);
                myIntent.putExtra(Utility.EXTRA_SELECTED_COMPONENT_ID, item.component_view_uid);
                myIntent.putExtra(Utility.EXTRA_SELECTED_LIST_ID, item.view_uid);
                partnerInfoProductFragment.startActivityForResult(myIntent, Utility.REQUEST_PARTNER_VIEW_PRODUCT_UPDATE);
            }
        });

        // Type codes 0, 1, 2, 4 and 5 map to label strings; any other code sets no text here.
        if(item.type == 0){
            viewHolder.typeText.setText(context.getString(R.string.menu_tab_my_list_product));
        }else if(item.type == 1){
            viewHolder.typeText.setText(context.getString(R.string.menu_tab_my_list_service));
        }else if(item.type == 2){
            viewHolder.typeText.setText(context.getString(R.string.menu_tab_my_list_blog));
        }else if(item.type == 4){
            viewHolder.typeText.setText(context.getString(R.string.menu_tab_my_list_place));
        }else if(item.type == 5){
            viewHolder.typeText.setText(context.getString(R.string.menu_tab_my_list_ppob));
        }

        return convertView;
    }

    /**
     * Holds the five row views found by id, including the edit button that opens the item editor.
     */
    public static class ViewHolder {
        public final ImageView image;
        public final TextView titleText;
        public final TextView detailText;
        public final TextView typeText;
        public final ImageButton editButton;
        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            titleText = (TextView) view.findViewById(R.id.title);
            detailText = (TextView) view.findViewById(R.id.detail);
            typeText = (TextView) view.findViewById(R.id.type);
            editButton = (ImageButton) view.findViewById(R.id.edit_button);
        }
    }
}
