/*
 * Binds each WorkingHour to a row holding a check box and two time texts, and edits the model in
 * place. Toggling the box sets dayCheck and enables or disables the time texts. Each time text
 * opens a 24-hour TimePickerDialog whose result goes into the hour and minute fields and into the
 * row's text. Because the ListView recycles rows, every bind clears and re-adds the listeners and
 * re-reads state from the model rather than from the views. The row count comes from the array
 * given to the constructor, not from the ArrayAdapter's own list, and day labels come from
 * working_hour_days by position.
 */
package com.privoFen.SiantarAplikasisiap.adapter.mylist;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.WorkingHour;

import java.util.Locale;

/**
 * Editor for an item's week of working hours in the service form, one row per day in the order of
 * working_hour_days. The day check box opens or closes the day, and the start and end texts open a
 * time picker. Every change is written straight into the WorkingHour objects, which the form
 * validates and sends when it saves.
 */
public class WorkingHourAdapter extends ArrayAdapter<WorkingHour> {

    private static final String TAG = WorkingHourAdapter.class.getSimpleName();

    private final Context context;
    /**
     * Layout used for new rows; it must hold the three views that ViewHolder looks up.
     */
    private final int resource;
    /**
     * The same array the form holds, so changes made here are the form's data. A null array shows
     * no rows.
     */
    private final WorkingHour[] workingHours;
    /**
     * Day labels indexed by row.
     */
    private final String[] days;

    public WorkingHourAdapter(Context ctx, int res, WorkingHour[] objects) {
        super(ctx, res);
        context = ctx;
        resource = res;
        workingHours = objects;

        days = ctx.getResources().getStringArray(R.array.working_hour_days);
    }

    @Override
    public int getCount() {
        return workingHours != null ? workingHours.length : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WorkingHour workingHour = workingHours[position];

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resource, parent, false);
        }
        // A fresh holder is built on each bind, even for a recycled row, so it always refers to
        // this row's own views.
        final ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);

        // A row past the end of the labels gets no label: with eight WorkingHours and seven
        // labels, the eighth row shows an empty text.
        viewHolder.dayCheck.setText(position < days.length ? days[position] : null);

        // The listener is cleared first so setting the state of a recycled row writes nothing.
        viewHolder.dayCheck.setOnCheckedChangeListener(null);
        viewHolder.dayCheck.setChecked(workingHour.dayCheck);
        // The time texts follow the model's open or closed state right away, before any tap.
        setTimeEnabled(viewHolder, workingHour.dayCheck);
        viewHolder.dayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener captures this row's WorkingHour. It is replaced on every bind;
                // otherwise a recycled row would write into the day it showed before.
                workingHour.dayCheck = isChecked;
                setTimeEnabled(viewHolder, isChecked);
            }
        });

        // An unset part (-1) in either field shows "--:--".
        viewHolder.startTimeText.setText(formatTime(workingHour.startTimeHour, workingHour.startTimeMinute));
        viewHolder.endTimeText.setText(formatTime(workingHour.endTimeHour, workingHour.endTimeMinute));

        viewHolder.startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unset time opens the picker at 00:00.
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The picked values replace both parts, so a start time that was unset
                        // becomes fully set.
                        workingHour.startTimeHour = hourOfDay;
                        workingHour.startTimeMinute = minute;
                        viewHolder.startTimeText.setText(formatTime(hourOfDay, minute));
                    }
                }, Math.max(workingHour.startTimeHour, 0), Math.max(workingHour.startTimeMinute, 0), true).show();
            }
        });

        viewHolder.endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As for the start time, an unset end time opens the picker at 00:00; the final
                // true asks for a 24-hour picker.
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        workingHour.endTimeHour = hourOfDay;
                        workingHour.endTimeMinute = minute;
                        viewHolder.endTimeText.setText(formatTime(hourOfDay, minute));
                    }
                }, Math.max(workingHour.endTimeHour, 0), Math.max(workingHour.endTimeMinute, 0), true).show();
            }
        });

        // Colours are applied on every bind, recycled rows included.
        Utility.changeButtonTintColor(context, viewHolder.dayCheck);
        Utility.changeTextColor(context, viewHolder.startTimeText);
        Utility.changeTextColor(context, viewHolder.endTimeText);

        return convertView;
    }

    /**
     * Times of a closed day cannot be picked; the values already set are kept.
     */
    private void setTimeEnabled(ViewHolder viewHolder, boolean enabled) {
        viewHolder.startTimeText.setEnabled(enabled);
        viewHolder.endTimeText.setEnabled(enabled);
    }

    /**
     * For example 8 and 5 give "08:05"; an unset part (-1) gives "--:--".
     */
    private static String formatTime(int hour, int minute) {
        if (hour < 0 || minute < 0) {
            return "--:--";
        }
        // Both parts are padded to two digits, so 17 and 0 give "17:00"; digits follow the default
        // locale.
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }

    public static class ViewHolder {
        public final CheckBox dayCheck;
        public final TextView startTimeText;
        public final TextView endTimeText;

        public ViewHolder(View view) {
            dayCheck = (CheckBox) view.findViewById(R.id.working_hour_day_check);
            startTimeText = (TextView) view.findViewById(R.id.working_hour_start_time);
            endTimeText = (TextView) view.findViewById(R.id.working_hour_end_time);
        }
    }
}
