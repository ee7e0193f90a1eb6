/*
 * Shows the stops of a multi-destination delivery as rows, one per Destination, where only the
 * final row offers a close button that removes that stop. Rows are inflated from a layout id
 * supplied by the caller, and each address text gets start and end padding passed in at
 * construction. Removing a stop changes the shared destinations list directly and refreshes the
 * whole list. It then asks the owning courier fragment to recompute the multi-destination
 * distance, so the fragment sees the shortened list when it recalculates.
 */
package com.privoFen.SiantarAplikasisiap.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.item.ItemViewCourrierFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.model.Destination;

import java.util.ArrayList;

public class ItemCourrierMultiDestinationAdapter extends RecyclerView.Adapter<ItemCourrierMultiDestinationAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView destinationIcon;
        public TextView destinationText;
        public ImageButton closeButton;

        public ViewHolder(View view) {
            super(view);

            destinationIcon = (ImageView) view.findViewById(R.id.destination_button);
            destinationText = (TextView) view.findViewById(R.id.destination);
            closeButton = (ImageButton) view.findViewById(R.id.close_button);
        }
    }

    private Context context;

    private int resource;

    private PrefManager prefManager;

    /**
     * The constructor stores the caller's list reference, so removals made here are visible to
     * whoever passed it in, including the fragment's distance calculation.
     */
    private ArrayList<Destination> destinations;

    /**
     * Pixel padding applied to the start of each address text view; the vertical padding is always
     * set to 0.
     */
    private int multiPaddingStart;

    private int multiPaddingEnd;

    private ItemViewCourrierFragment fragment;

    public ItemCourrierMultiDestinationAdapter(Context context, int resource, PrefManager prefManager, ArrayList<Destination> destinations, int multiPaddingStart, int multiPaddingEnd, ItemViewCourrierFragment fragment) {
        this.context = context;
        this.resource = resource;
        this.prefManager = prefManager;
        this.destinations = destinations;
        this.multiPaddingStart = multiPaddingStart;
        this.multiPaddingEnd = multiPaddingEnd;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(resource, parent, false);

        // Padding is applied once per created holder rather than on every bind, since the values
        // never change for the adapter's lifetime.
        final ViewHolder viewHolder = new ViewHolder(view);

        //Add View Padding On Multi
        viewHolder.destinationText.setPadding(multiPaddingStart, 0, multiPaddingEnd, 0);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Destination destination = this.destinations.get(position);

        holder.destinationText.setText(destination.address);

        //Destination Close Button, only on the last destination
        if (position == (getItemCount() - 1)) {
            // Only the row at getItemCount() - 1 shows a clickable close button, so stops can be
            // removed only from the end; with 3 destinations, only position 2 shows it.
            holder.closeButton.setVisibility(View.VISIBLE);
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Remove The Destination
                    destinations.remove(position);
                    // Every row is rebound here, not just the removed one, which is what lets the
                    // new last row show its close button.
                    notifyDataSetChanged();

                    //Recalculate Distance
                    fragment.setDistanceMulti();
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so rows without a
            // close button keep the same width for their content.
            holder.closeButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return this.destinations.size();
    }
}
