/*
 * Lists the lines of a PPOB group in list_lines_ppob cells and, on tap, pushes that line's product
 * fragment into the activity's R.id.container. Each bind sets the name, loads the line image from
 * the item image base URL, and sets a click listener. That listener builds the fragment arguments
 * from the adapter's view_uid and phone and the line's category and column. The Context serves
 * inflation and Glide, and the FragmentActivity supplies the fragment manager for the transaction.
 */
package com.privoFen.SiantarAplikasisiap.adapter.component;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.component.ComponentPPOBCreditFragment;
import com.privoFen.SiantarAplikasisiap.fragment.component.ComponentPPOBDataPlanFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.ComponentLinePPOB;

import java.util.ArrayList;

/**
 * Grid of the lines inside one PPOB group. A tap opens the line's product screen on top of the
 * current one: a line with a column count shows its products as a grid (credit screen), a line
 * without one as a list (data plan screen). Both get the line's category, the view_uid and the
 * phone number the server returned.
 */
public class ComponentPPOBLinesAdapter extends RecyclerView.Adapter<ComponentPPOBLinesAdapter.ViewHolder> {

    /**
     * Keys under which the tapped line's values go into the new fragment's Bundle.
     */
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_PHONE = "phone";
    private static final String TAG_CATEGORY = "category";
    private static final String TAG_COLUMN = "column";

    private final Context context;
    private final ArrayList<ComponentLinePPOB> lines;
    private final FragmentActivity activity;
    /**
     * The same view_uid and phone are copied into the arguments for every line.
     */
    private final String view_uid;
    private final String phone;

    public ComponentPPOBLinesAdapter(Context context, ArrayList<ComponentLinePPOB> lines,
                                     FragmentActivity activity, String view_uid, String phone) {
        this.context = context;
        this.lines = lines;
        this.activity = activity;
        this.view_uid = view_uid;
        this.phone = phone;
    }

    @NonNull
    @Override
    public ComponentPPOBLinesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_lines_ppob, parent, false);
        return new ComponentPPOBLinesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ComponentPPOBLinesAdapter.ViewHolder holder, final int position) {
        final ComponentLinePPOB line = lines.get(position);

        holder.titleView.setText(line.name);

        String imageUrl = Utility.URL_ITEM_IMAGE + line.image;
        Glide.with(context).load(imageUrl).into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(TAG_VIEW_UID, view_uid);
                bundle.putString(TAG_PHONE, phone);
                bundle.putInt(TAG_CATEGORY, line.category);

                Fragment fragment;
                // A column count above zero selects the grid screen and passes the count. Column 3
                // gives ComponentPPOBCreditFragment with column=3, while column 0 gives
                // ComponentPPOBDataPlanFragment and no column key.
                if (line.column > 0) {
                    bundle.putInt(TAG_COLUMN, line.column);
                    fragment = new ComponentPPOBCreditFragment();
                } else {
                    fragment = new ComponentPPOBDataPlanFragment();
                }
                // Arguments are set before the fragment is added, because setArguments throws once
                // the fragment's state has been saved.
                fragment.setArguments(bundle);

                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // The four animations are enter, exit, pop enter and pop exit in that order, so
                // the last two play when Back pops this fragment.
                transaction.setCustomAnimations(R.anim.basic_animation_enter, R.anim.basic_animation_leave, R.anim.basic_animation_leave_back, R.anim.basic_animation_enter_back);
                // Added on top and kept on the back stack, so Back returns to the group list.
                transaction.add(R.id.container, fragment);
                // The entry is named after the fragment class, so a caller can pop back to it by
                // that name.
                transaction.addToBackStack(fragment.getClass().getName());
                transaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    /**
     * Caches the cell's image and title views, looked up once per created cell.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView titleView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.image = itemView.findViewById(R.id.image);
            this.titleView = itemView.findViewById(R.id.title);
        }
    }
}
