/*
 * Lists the courier services attached to an item, each with a formatted price and a quantity
 * stepper, and keeps each ListCourrierService.qty in step with what the stepper shows. The adapter
 * reads the item's own listCourrierServices list, so quantity changes are written straight into
 * those model objects. Minus keeps a floor of 1 for required services and 0 otherwise, and shows a
 * toast only when a required service is already at 1. Plus stops at the service's max_qty and
 * shows a toast there. After every tap, whether the step happened or not, the owning fragment's
 * calculateTotalService is called so the total reflects the current quantities.
 */
package com.privoFen.SiantarAplikasisiap.adapter.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.item.ItemViewCourrierFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.model.ListCourrierService;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ItemCourrierServiceAdapter extends RecyclerView.Adapter<ItemCourrierServiceAdapter.MyViewHolder> {

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, priceView;

        public final TextView qtyText;

        public final Button minusButton, plusButton;

        public MyViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.name);
            priceView = (TextView) view.findViewById(R.id.price);

            qtyText = (TextView) view.findViewById(R.id.quantity);
            minusButton = (Button) view.findViewById(R.id.minus);
            plusButton = (Button) view.findViewById(R.id.plus);
        }
    }

    private Item item;

    private ItemViewCourrierFragment itemViewCourrierFragment;

    /**
     * The constructor assigns item.listCourrierServices itself, so setting service.qty here
     * changes the item too.
     */
    private final List<ListCourrierService> servicesList;

    public ItemCourrierServiceAdapter(Item item, ItemViewCourrierFragment itemViewCourrierFragment) {
        servicesList = item.listCourrierServices;

        this.item = item;
        this.itemViewCourrierFragment = itemViewCourrierFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_courrier_service, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The listeners below capture this final service, and rebinding a recycled holder replaces
        // both listeners with ones bound to the new row's service.
        final ListCourrierService service = servicesList.get(position);

        //Set Multi Name Courrier Service
        holder.nameView.setText(service.name);

        //Set Multi Price Courrier Service
        String price = String.format(Locale.getDefault(), "%s %s", item.currency, NumberFormat.getNumberInstance(Locale.getDefault()).format(service.price));

        // Price is the item currency, a space, and the number grouped for the default locale;
        // currency "USD" and 15000 give "USD 15,000" in an English locale.
        holder.priceView.setText(price);

        //Set Quantity Courrier Service
        holder.qtyText.setText(String.valueOf(service.qty));

        //Set Background Color Minus and Plus Button
        Utility.changeBackgroundColorCustomCircle(holder.nameView.getContext(), holder.minusButton, 5);
        Utility.changeBackgroundColorCustomCircle(holder.nameView.getContext(), holder.plusButton, 5);

        //Set Minus Button For Minus Onclick Listener
        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The displayed text drives the step: it is parsed, adjusted, written back,
                    // then parsed again into service.qty so model and view match.
                    int qty = Integer.parseInt(holder.qtyText.getText().toString());

                    //Not Allowed Negative Quantity
                    //Required Service Keeps At Least 1
                    int minQty = service.required == 1 ? 1 : 0;

                    // For a required service minQty is 1, so at qty 1 the tap only shows the
                    // required toast; an optional service at 0 stays there with no message.
                    if (qty > minQty) {
                        qty--;
                        holder.qtyText.setText(String.valueOf(qty));
                    } else if (service.required == 1) {
                        Toast.makeText(view.getContext(), view.getContext().getString(R.string.item_view_courrier_service_required), Toast.LENGTH_SHORT).show();
                    }

                    //Set New Quantity
                    service.qty = Integer.parseInt(holder.qtyText.getText().toString());
                } catch (NumberFormatException e) {
                    // Non-numeric text resets the view to "0" while service.qty keeps its old
                    // value; calculateTotalService still runs afterwards.
                    holder.qtyText.setText("0");
                }

                //Calculate Total Service
                itemViewCourrierFragment.calculateTotalService();
            }
        });

        //Set Plus Button For Plus Onclick Listener
        holder.plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int qty = Integer.parseInt(holder.qtyText.getText().toString());

                    //Not Allowed Above Max Quantity
                    if (qty < service.max_qty) {
                        qty++;
                        holder.qtyText.setText(String.valueOf(qty));
                    } else {
                        Toast.makeText(view.getContext(), view.getContext().getString(R.string.item_view_courrier_service_reached_max), Toast.LENGTH_SHORT).show();
                    }

                    //Set New Quantity
                    service.qty = Integer.parseInt(holder.qtyText.getText().toString());
                } catch (NumberFormatException e) {
                    // Same recovery as the minus button: the view shows "0", the model keeps its
                    // last quantity, and the total is recalculated anyway.
                    holder.qtyText.setText("0");
                }

                //Calculate Total Service
                itemViewCourrierFragment.calculateTotalService();
            }
        });
    }

    @Override
    public int getItemCount() {
        return servicesList.size();
    }
}
