/*
 * Binds a RecyclerView of switches, one per DriverType, labelled with the type's name and set from
 * its active flag. The adapter keeps the caller's list, and each toggle changes the active flag of
 * the DriverType object in it. Whoever holds that list sees the new states without any call back
 * to the adapter.
 */
package com.privoFen.SiantarAplikasisiap.adapter.driver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.model.DriverType;

import java.util.ArrayList;

/**
 * One switch per selected driver type. Toggling writes straight into the type's active flag; the
 * dialog hands the same list back to the dashboard on save.
 */
public class DriverActiveAdapter extends RecyclerView.Adapter<DriverActiveAdapter.ViewHolder> {

    private final Context context;
    /**
     * The caller's own list; toggles change its objects directly.
     */
    private final ArrayList<DriverType> types;

    public DriverActiveAdapter(Context context, ArrayList<DriverType> types) {
        this.context = context;
        this.types = types;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final Switch activeSwitch;

        public ViewHolder(View v) {
            super(v);
            activeSwitch = v.findViewById(R.id.active);
        }
    }

    @NonNull
    @Override
    public DriverActiveAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows use one fixed layout; viewType is not used.
        View v = LayoutInflater.from(context).inflate(R.layout.list_driver_active, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Final so that the listener below updates exactly this DriverType.
        final DriverType type = types.get(position);

        // The old listener is removed first so setting the recycled switch's state does not write
        // into another type.
        holder.activeSwitch.setOnCheckedChangeListener(null);
        holder.activeSwitch.setText(type.name);
        holder.activeSwitch.setChecked(type.active);
        holder.activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the flag is changed; no adapter notification or save happens here.
                type.active = isChecked;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Calls size() directly, so the list given to the constructor must not be null.
        return types.size();
    }
}
