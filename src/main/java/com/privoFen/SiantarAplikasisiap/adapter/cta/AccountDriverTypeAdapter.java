/*
 * Shows a RecyclerView of checkboxes, one per DriverType, each labelled with the type's name and
 * ticked from its selected flag. The adapter keeps the caller's list, and the listener changes the
 * DriverType objects in it directly. The caller can therefore read the choices straight from its
 * own list without asking the adapter.
 */
package com.privoFen.SiantarAplikasisiap.adapter.cta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.model.DriverType;

import java.util.ArrayList;

/**
 * Check list of the driver types a driver can register for. Ticking writes straight into the
 * type's selected flag of the list the register screen owns.
 */
public class AccountDriverTypeAdapter extends RecyclerView.Adapter<AccountDriverTypeAdapter.ViewHolder> {

    private final Context context;
    /**
     * Same list object as the caller's, so ticks show up there at once.
     */
    private final ArrayList<DriverType> types;

    public AccountDriverTypeAdapter(Context context, ArrayList<DriverType> types) {
        this.context = context;
        this.types = types;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;

        public ViewHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.check);
        }
    }

    @NonNull
    @Override
    public AccountDriverTypeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same fixed layout; viewType is ignored.
        View v = LayoutInflater.from(context).inflate(R.layout.list_account_driver_type, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Captured as final so the listener below changes this exact object, even after the holder
        // has been rebound.
        final DriverType type = types.get(position);

        // Cleared before the state is set so a recycled row does not write into another type.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(type.name);
        holder.checkBox.setChecked(type.selected);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the tick on the shared object; nothing else is notified.
                type.selected = isChecked;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list from the register screen shows nothing.
        return types == null ? 0 : types.size();
    }
}
