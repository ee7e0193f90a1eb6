/*
 * Models a week of opening hours as seven WorkingHour entries. fromJsonWeek builds them by calling
 * the JSON constructor for indexes 0 to 6, and that constructor turns each index into the 1-based
 * key names. emptyWeek builds the same seven-entry shape without any JSON.
 */
package com.privoFen.SiantarAplikasisiap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opening time of one weekday. day is the index 0..6 into the working_hour_days array; an unset
 * hour or minute is -1. The item JSON carries the week flat, under the same keys the seller's
 * update form sends: "day_1".."day_7" (1 = open) and "day1_start_hour", "day1_start_minute",
 * "day1_end_hour", "day1_end_minute" and so on.
 */
public class WorkingHour {
    /**
     * Length of the arrays from both factories; the key numbers run from 1 to DAYS.
     */
    public static final int DAYS = 7;

    public int day;
    public boolean dayCheck;
    /**
     * -1 marks a time that is not set, which keeps it apart from a real 0 such as midnight or
     * minute zero.
     */
    public int startTimeHour = -1, startTimeMinute = -1,
            endTimeHour = -1, endTimeMinute = -1;

    /**
     * Each pattern takes the 1-based day number, so index 0 becomes "day_1" and "day1_start_hour".
     */
    private static final String TAG_DAY = "day_%d";
    private static final String TAG_START_HOUR = "day%d_start_hour";
    private static final String TAG_START_MINUTE = "day%d_start_minute";
    private static final String TAG_END_HOUR = "day%d_end_hour";
    private static final String TAG_END_MINUTE = "day%d_end_minute";

    public WorkingHour(int day) {
        this.day = day;
    }

    /**
     * Reads the day with index day (0 = "day_1"); missing keys leave the day closed and its times
     * at -1.
     */
    public WorkingHour(JSONObject temp, int day) {
        this.day = day;
        // Example: day 2 gives n = 3, so the keys are day_3, day3_start_hour, day3_start_minute,
        // day3_end_hour and day3_end_minute.
        int n = day + 1;
        // Locale.US keeps the digits ASCII on every device locale, so the built keys match the
        // JSON keys.
        String tagDay = String.format(java.util.Locale.US, TAG_DAY, n);
        String tagStartHour = String.format(java.util.Locale.US, TAG_START_HOUR, n);
        String tagStartMinute = String.format(java.util.Locale.US, TAG_START_MINUTE, n);
        String tagEndHour = String.format(java.util.Locale.US, TAG_END_HOUR, n);
        String tagEndMinute = String.format(java.util.Locale.US, TAG_END_MINUTE, n);
        try {
            // Only the value 1 opens the day; 0, 2 or a missing key leave it closed. A non-numeric
            // value throws, and all four times stay -1.
            dayCheck = !temp.isNull(tagDay) && temp.getInt(tagDay) == 1;
            startTimeHour = temp.isNull(tagStartHour) ? -1 : temp.getInt(tagStartHour);
            startTimeMinute = temp.isNull(tagStartMinute) ? -1 : temp.getInt(tagStartMinute);
            endTimeHour = temp.isNull(tagEndHour) ? -1 : temp.getInt(tagEndHour);
            endTimeMinute = temp.isNull(tagEndMinute) ? -1 : temp.getInt(tagEndMinute);
        } catch (JSONException e) {
            // The exception is only printed; the entry is still returned with whatever was read
            // before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Seven closed days with unset times, for an item that has none yet.
     */
    public static WorkingHour[] emptyWeek() {
        WorkingHour[] workingHours = new WorkingHour[DAYS];
        for (int i = 0; i < DAYS; i++) {
            // Uses the index-only constructor, so every day is closed and all its times are -1.
            workingHours[i] = new WorkingHour(i);
        }
        return workingHours;
    }

    /**
     * The whole week of an item, always seven entries in day order.
     */
    public static WorkingHour[] fromJsonWeek(JSONObject temp) {
        WorkingHour[] workingHours = new WorkingHour[DAYS];
        for (int i = 0; i < DAYS; i++) {
            workingHours[i] = new WorkingHour(temp, i);
        }
        return workingHours;
    }
}
