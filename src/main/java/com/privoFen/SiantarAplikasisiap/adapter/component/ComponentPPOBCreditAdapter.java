/*
 * Lists mobile credit top-up options as cards showing a standard price and a formatted price. It
 * tracks one selected card by position. A tap highlights that card, redraws the list so every
 * other card turns white, and reports the chosen product code to ComponentPPOBCreditFragment
 * through productCode.
 */
package com.privoFen.SiantarAplikasisiap.adapter.component;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.component.ComponentPPOBCreditFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.ComponentPPOB;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ComponentPPOBCreditAdapter extends RecyclerView.Adapter<ComponentPPOBCreditAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<ComponentPPOB> list;
    private final ComponentPPOBCreditFragment fragment;

    /**
     * Adapter position of the highlighted card; -1 means nothing is selected, so every card starts
     * white.
     */
    int selectedPosition = -1;

    public ComponentPPOBCreditAdapter(Context context, ArrayList<ComponentPPOB> list, ComponentPPOBCreditFragment fragment) {
        this.context = context;
        this.list = list;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_ppob_credit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final ComponentPPOB componentPPOB = list.get(position);

        // The standard price is shown as it arrives. The price is grouped for the default locale,
        // e.g. 25000 shows as "Rp 25,000" in an English locale.
        holder.standardPrice.setText(componentPPOB.standard_price);
        holder.priceText.setText(String.format(Locale.getDefault(), "Rp %s",
                NumberFormat.getNumberInstance(Locale.getDefault()).format(componentPPOB.price)));

        // The selected card takes a darkened version of the preference colour with font-coloured
        // text. Every other card is reset to white with theme-coloured text, which recycled views
        // need.
        if (selectedPosition == position) {
            holder.listLayout.setCardBackgroundColor(Utility.darkenColor(Utility.getColorByPref(context)));

            Utility.changeTextColorFont(context, holder.priceText);
        } else {
            holder.listLayout.setCardBackgroundColor(Color.WHITE);

            Utility.changeTextColor(context, holder.priceText);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole list is redrawn so the previously selected card loses its highlight,
                // then the fragment receives the new product code. Tapping the same card again
                // only repeats the same steps.
                selectedPosition = position;
                notifyDataSetChanged();

                fragment.productCode(componentPPOB.product_code);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView standardPrice;
        public final TextView priceText;
        public final CardView listLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.standardPrice = itemView.findViewById(R.id.standard_price);
            this.priceText = itemView.findViewById(R.id.price_credit);
            this.listLayout = itemView.findViewById(R.id.list_layout);
        }
    }
}
