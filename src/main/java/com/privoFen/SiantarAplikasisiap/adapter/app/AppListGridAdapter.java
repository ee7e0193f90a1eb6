/*
 * Feeds a grid of items through an ArrayAdapter. Each cell loads the item's first image from the
 * item image base URL and shows a "closed" label when the item's is_open is 0. A tap either runs a
 * CTA action built from the item, for type 8 items when premium_flag is set, or opens
 * ItemViewActivity for a result with the item's view_uid.
 */
package com.privoFen.SiantarAplikasisiap.adapter.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.CTAButton;
import com.privoFen.SiantarAplikasisiap.model.Item;

import java.util.ArrayList;

public class AppListGridAdapter extends ArrayAdapter<Item> {
    private ArrayList<Item> Items;
    private Context context;
    private int resource;
    private int is_open;
    private StringRequest strReq;
    private PrefManager prefManager;
    private boolean premium_flag;

    /**
     * The super constructor gets no item list, so ArrayAdapter's own storage is empty; overriding
     * the count makes the grid size follow Items instead.
     */
    @Override
    public int getCount() {
        return Items.size();
    }

    public AppListGridAdapter(Context context, int resource, ArrayList<Item> Items, StringRequest strReq, boolean premium_flag) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.Items = Items;
        this.is_open = 1;
        prefManager = new PrefManager(context);
        this.premium_flag = premium_flag;
        this.strReq = strReq;
    }

    public void setIsOpen(int is_open) {
        this.is_open = is_open;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflates a cell only when there is no view to reuse; a reused view still gets its image,
        // label and listener reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        final TextView closedText = (TextView) convertView.findViewById(R.id.closed);

        String imageURL = Utility.URL_ITEM_IMAGE + Items.get(position).images[0];
        Glide.with(context).load(imageURL).apply(Utility.defaultRequestOptions()).into(imageView);

        if (Items.get(position).is_open == 0) {
            closedText.setVisibility(View.VISIBLE);
        } else {
            closedText.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only type 8 items with premium_flag on become CTA actions; the item's style acts
                // as the button type, content as its value and label_search as its label, and no
                // Account is passed.
                if (Items.get(position).type == 8 && premium_flag) {
                    CTAButton button = new CTAButton();
                    button.value = Items.get(position).content;
                    button.type = Items.get(position).style;
                    button.label = Items.get(position).label_search;
                    Utility.CTAOnClick(context, button, prefManager, strReq, null);
                } else {
                    // Requires the adapter's context to be an AppCompatActivity, since the result
                    // request goes through that cast.
                    Intent i = new Intent(context, ItemViewActivity.class);
                    i.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, Items.get(position).view_uid);
                    ((AppCompatActivity) context).startActivityForResult(i, Utility.REQUEST_ITEM_VIEW);
                }
            }
        });

        return convertView;
    }
}
