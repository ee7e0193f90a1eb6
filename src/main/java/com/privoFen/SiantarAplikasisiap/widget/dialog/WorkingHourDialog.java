/*
 * A bottom sheet that shows a list of working hours in a vertical list, with a divider drawn from
 * a resource. The caller must call init with a layout and the hours before the view is created. A
 * zero layout closes the sheet without inflating anything.
 */
package com.privoFen.SiantarAplikasisiap.widget.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.item.ItemViewWorkingHourAdapter;
import com.privoFen.SiantarAplikasisiap.model.WorkingHour;

import java.util.ArrayList;

public class WorkingHourDialog extends BottomSheetDialogFragment {

    private static final String TAG = WorkingHourDialog.class.getSimpleName();


    private ViewHolder viewHolder;

    private int layout;
    private ArrayList<WorkingHour> workingHours;

    /**
     * Only stores references. The list is handed to the adapter when the view is created, so it
     * must be set before then.
     */
    public void init(int layout, ArrayList<WorkingHour> workingHours) {
        this.layout = layout;
        this.workingHours = workingHours;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Zero means init was not called or gave no layout, so nothing is shown.
        if (layout == 0) {
            dismiss();
            return null;
        }
        View view = inflater.inflate(layout, container, false);

        viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);

        _init();

        return view;
    }

    private void _init() {
        viewHolder.workingHourList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        viewHolder.workingHourList.setAdapter(new ItemViewWorkingHourAdapter(getContext(), workingHours));
        // The resource drawable replaces the divider's default look between rows.
        Drawable dividerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.divider_list);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(viewHolder.workingHourList.getContext(),
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(dividerDrawable);
        viewHolder.workingHourList.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Holds the single list view. The layout must give that id a RecyclerView, or the cast fails.
     */
    public static class ViewHolder {
        public final RecyclerView workingHourList;

        public ViewHolder(@NonNull View v) {
            workingHourList = (RecyclerView) v.findViewById(R.id.place_info_working_hour);
        }
    }
}
