/*
 * Lists opening hours, one row per WorkingHour, by reading the day name from a resource array and
 * formatting start and end times. The day names are loaded once when the adapter is built. Each
 * bind maps the record's day index to a name and joins the two times as "start - end". A null list
 * gives no rows.
 */
package com.privoFen.SiantarAplikasisiap.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.model.WorkingHour;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the open days of a place or service, one row per day: the day name from working_hour_days
 * and the opening time as "start - end". The caller passes only the days that are open.
 */
public class ItemViewWorkingHourAdapter extends RecyclerView.Adapter<ItemViewWorkingHourAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView dayText, hourText;

        public ViewHolder(View view) {
            super(view);

            dayText = (TextView) view.findViewById(R.id.working_hour_day);
            hourText = (TextView) view.findViewById(R.id.working_hour_time);
        }
    }

    private static final String TAG = ItemViewWorkingHourAdapter.class.getSimpleName();

    private final Context context;

    private final ArrayList<WorkingHour> workingHours;

    /**
     * Day names loaded once from resources. A WorkingHour's day is an index into this array.
     */
    private final String[] days;

    public ItemViewWorkingHourAdapter(Context context, ArrayList<WorkingHour> workingHours) {
        this.context = context;
        this.workingHours = workingHours;

        // getResources runs here, so the context must be usable when the adapter is created.
        days = context.getResources().getStringArray(R.array.working_hour_days);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_view_working_hour, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        WorkingHour workingHour = workingHours.get(position);

        // day indexes working_hour_days; an index outside it leaves the name empty.
        if (workingHour.day >= 0 && workingHour.day < days.length) {
            viewHolder.dayText.setText(days[workingHour.day]);
        } else {
            viewHolder.dayText.setText(null);
        }

        // For example, a start of 8:00 and an end of 17:30 give "08:00 - 17:30".
        viewHolder.hourText.setText(String.format(Locale.getDefault(), "%s - %s",
                formatTime(workingHour.startTimeHour, workingHour.startTimeMinute),
                formatTime(workingHour.endTimeHour, workingHour.endTimeMinute)));
    }

    @Override
    public int getItemCount() {
        return workingHours != null ? workingHours.size() : 0;
    }

    /**
     * For example 8 and 5 give "08:05"; an unset part (-1) gives "--:--".
     */
    private static String formatTime(int hour, int minute) {
        // Either part below zero gives the placeholder, so hour 8 with minute -1 gives "--:--",
        // not "08:--".
        if (hour < 0 || minute < 0) {
            return "--:--";
        }
        // %02d pads to two digits but does not limit the value, so hour 24 and minute 0 print
        // "24:00".
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }
}
