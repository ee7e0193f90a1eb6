/*
 * Lists data plan packages as cards with name, description and formatted price, keeping one card
 * selected by position. Tapping a card highlights it, redraws the list and reports the product
 * code to ComponentPPOBDataPlanFragment through productCode. A separate detail link on each card
 * opens a DetailDataPlanDialog with that package's name, description and price, without changing
 * the selection.
 */
package com.privoFen.SiantarAplikasisiap.adapter.component;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.component.ComponentPPOBDataPlanFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.ComponentPPOB;
import com.privoFen.SiantarAplikasisiap.widget.dialog.DetailDataPlanDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ComponentPPOBDataPlanAdapter extends RecyclerView.Adapter<ComponentPPOBDataPlanAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<ComponentPPOB> list;
    private final ComponentPPOBDataPlanFragment fragment;

    /**
     * Adapter position of the highlighted card; -1 means nothing is selected, so every card starts
     * white.
     */
    int selectedPosition = -1;

    public ComponentPPOBDataPlanAdapter(Context context, ArrayList<ComponentPPOB> list, ComponentPPOBDataPlanFragment fragment) {
        this.context = context;
        this.list = list;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_ppob_data_plan, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final ComponentPPOB componentPPOB = list.get(position);

        holder.nameView.setText(componentPPOB.name);
        holder.descriptionView.setText(componentPPOB.desc);
        // The price is grouped for the default locale, e.g. 50000 shows as "Rp 50,000" in an
        // English locale.
        holder.priceView.setText(String.format(Locale.getDefault(), "Rp %s",
                NumberFormat.getNumberInstance(Locale.getDefault()).format(componentPPOB.price)));

        // Opening the detail dialog leaves the selection unchanged. Because the context is cast to
        // AppCompatActivity to reach its fragment manager, a context of any other kind throws
        // ClassCastException here.
        holder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailDataPlanDialog detailDataPlanDialog = new DetailDataPlanDialog();
                detailDataPlanDialog.init(R.layout.dialog_detail_data_plan, componentPPOB.name, componentPPOB.desc, componentPPOB.price);
                detailDataPlanDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), Utility.TAG_DETAIL_DATA_PLAN);
                detailDataPlanDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                detailDataPlanDialog.setCancelable(true);
            }
        });

        // Only the detail link's text colour changes with the selection. It is font-coloured on
        // the darkened selected card and theme-coloured on white cards, and every bind resets it
        // for recycled views.
        if (selectedPosition == position) {
            holder.listView.setCardBackgroundColor(Utility.darkenColor(Utility.getColorByPref(context)));

            Utility.changeTextColorFont(context, holder.detailView);
        } else {
            holder.listView.setCardBackgroundColor(Color.WHITE);

            Utility.changeTextColor(context, holder.detailView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole list is redrawn so the previously selected card returns to white, then
                // the fragment receives the chosen product code.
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
        public final TextView nameView;
        public final TextView descriptionView;
        public final TextView priceView;
        public final TextView detailView;
        public final CardView listView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.nameView = itemView.findViewById(R.id.name);
            this.descriptionView = itemView.findViewById(R.id.description);
            this.priceView = itemView.findViewById(R.id.price);
            this.detailView = itemView.findViewById(R.id.detail_list);
            this.listView = itemView.findViewById(R.id.list_layout);
        }
    }
}
