/*
 * Lists PPOB categories as titled header rows, each holding its own nested grid of product lines.
 * On each bind, a row builds a ComponentPPOBLinesAdapter from that category's lines and passes
 * along the hosting activity, the view_uid and the phone number it was given. The grid's column
 * count comes from the category.
 */
package com.privoFen.SiantarAplikasisiap.adapter.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.model.ComponentPPOB;

import java.util.ArrayList;

public class ComponentPPOBAdapter extends RecyclerView.Adapter<ComponentPPOBAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<ComponentPPOB> lineList;
    private final FragmentActivity activity;
    /**
     * view_uid and phone are never read here; they are only forwarded to each nested lines
     * adapter.
     */
    private final String view_uid;
    private final String phone;

    public ComponentPPOBAdapter(Context context, ArrayList<ComponentPPOB> lineList,
                                FragmentActivity activity, String view_uid, String phone) {
        this.context = context;
        this.lineList = lineList;
        this.activity = activity;
        this.view_uid = view_uid;
        this.phone = phone;
    }

    @NonNull
    @Override
    public ComponentPPOBAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_header_ppob, parent, false);
        return new ComponentPPOBAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ComponentPPOBAdapter.ViewHolder holder, final int position) {
        ComponentPPOB componentPPOB = lineList.get(position);

        holder.titleView.setText(componentPPOB.name);

        // Each bind creates a fresh nested adapter and layout manager, so a recycled row never
        // keeps the lines of the category it showed before.
        ComponentPPOBLinesAdapter adapter = new ComponentPPOBLinesAdapter(
                context, componentPPOB.lines, activity, view_uid, phone);
        holder.listLines.setAdapter(adapter);
        // Span count is the category's column value. For example, column 4 puts four lines on each
        // grid row. GridLayoutManager throws IllegalArgumentException for a count below 1.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, componentPPOB.column);
        holder.listLines.setLayoutManager(layoutManager);
    }


    @Override
    public int getItemCount() {
        return lineList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final RecyclerView listLines;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.titleView = itemView.findViewById(R.id.title);
            this.listLines = itemView.findViewById(R.id.list_lines_ppob);
        }
    }

}
