/*
 * Lists stock variants, each with a name, a quantity field and minus and plus buttons that edit
 * the quantity in place. Each button reads the number currently shown, changes it, writes it back
 * to the view and copies it into the bound StockVariant. As a result, the list passed in holds the
 * edited quantities for its owner. The minus button stops at zero, and text that cannot be parsed
 * is reset to "0" on screen.
 */
package com.privoFen.SiantarAplikasisiap.adapter.partner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.StockVariant;

import java.util.ArrayList;

public class PartnerInfoStockVariantAdapter extends RecyclerView.Adapter<PartnerInfoStockVariantAdapter.ViewHolder> {

    private static final String TAG = "PartnerInfoStockVariantAdapter";

    private final Context context;
    private final ArrayList<StockVariant> stockVariants;

    public PartnerInfoStockVariantAdapter(Context context, ArrayList<StockVariant> stockVariants){
        this.context = context;
        this.stockVariants = stockVariants;
    }

    @Override
    public PartnerInfoStockVariantAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(this.context).inflate(R.layout.list_variant, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PartnerInfoStockVariantAdapter.ViewHolder holder, final int position) {

        final StockVariant stockVariant = stockVariants.get(position);
        holder.nameView.setText(stockVariant.name);
        holder.qtyView.setText(String.valueOf(stockVariant.quantity));

        holder.minButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a shown "3" becomes 2 on screen and in the model, while a shown "0"
                // stays 0 and 0 is stored.
                try {
                    int stockQty = Integer.parseInt(holder.qtyView.getText().toString());
                    if(stockQty > 0){
                        stockQty--;
                        holder.qtyView.setText(String.valueOf(stockQty));
                    }
                    // The quantity is reparsed from the view after the optional decrement, so a
                    // zero left unchanged is still written to the model.
                    stockVariant.quantity = Integer.parseInt(holder.qtyView.getText().toString());
                } catch (NumberFormatException e) {
                    // On unparsable text only the view is reset to "0"; stockVariant.quantity
                    // keeps its earlier value until the next successful click.
                    holder.qtyView.setText("0");
                }
            }
        });

        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int stockQty = Integer.parseInt(holder.qtyView.getText().toString());
                    // The plus button has no upper limit here; for example, a shown 7 becomes 8
                    // and is stored.
                    stockQty++;
                    holder.qtyView.setText(String.valueOf(stockQty));
                    stockVariant.quantity = Integer.parseInt(holder.qtyView.getText().toString());
                } catch (NumberFormatException e) {
                    // As with minus, a parse failure resets only the displayed text to "0".
                    holder.qtyView.setText("0");
                }
            }
        });

        // The minus button gets a background rounded on its left side and the plus button one
        // rounded on its right, both in theme colour.
        Utility.changeBackgroundColorLeftTopBottomCircle(context, holder.minButton);
        Utility.changeBackgroundColorRightTopBottomCircle(context, holder.plusButton);
    }

    @Override
    public int getItemCount() {
        return stockVariants.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView qtyView;
        public final Button plusButton;
        public final Button minButton;
        public ViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name_product);
            qtyView = (TextView) view.findViewById(R.id.quantity);
            plusButton = (Button) view.findViewById(R.id.plus);
            minButton = (Button) view.findViewById(R.id.minus);
        }
    }
}
