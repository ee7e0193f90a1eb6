/*
 * Parses an app's courier type renames into CourrierIcon objects and lays them out by type number.
 * A screen can then look up type i directly and fall back to the built-in vehicle_type name
 * wherever the slot is null. The given Context is used only to read that built-in array, so the
 * list can be sized to cover every built-in type.
 */
package com.privoFen.SiantarAplikasisiap.model;

import android.content.Context;

import com.privoFen.SiantarAplikasisiap.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The name and icon an app gives to one courier type. The app may rename only some types; the
 * others keep the built-in names of the vehicle_type array.
 */
public class CourrierIcon {
    public int courrier_type;
    public String name, icon;

    private static final String TAG_COURRIER_TYPE = "courrier_type";
    private static final String TAG_NAME = "name";
    private static final String TAG_ICON = "icon";

    /**
     * A missing courrier_type gives 0, so an entry without a type lands in slot 0 and replaces any
     * earlier icon there.
     */
    public CourrierIcon(JSONObject temp) {
        try {
            courrier_type = temp.isNull(TAG_COURRIER_TYPE) ? 0 : temp.getInt(TAG_COURRIER_TYPE);
            name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
            icon = temp.isNull(TAG_ICON) ? null : temp.getString(TAG_ICON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a list indexed by courier type: position i holds the icon whose courrier_type is i,
     * or null where the app set none, so callers fall back to vehicle_type[i] there. The list is at
     * least as long as vehicle_type. An empty array gives null (nothing customised). Elements
     * that are not objects, or have a negative type, are skipped; for a type given twice the later
     * one wins.
     */
    public static ArrayList<CourrierIcon> fromJsonCourrierIcon(JSONArray jsonObjects, Context context) {
        if (jsonObjects == null || jsonObjects.length() == 0) {
            return null;
        }

        ArrayList<CourrierIcon> icons = new ArrayList<>();
        // With no Context the list is sized only by the highest type given.
        int size = context != null ? context.getResources().getStringArray(R.array.vehicle_type).length : 0;
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                CourrierIcon courrierIcon = new CourrierIcon(jsonObjects.getJSONObject(i));
                if (courrierIcon.courrier_type < 0) {
                    continue;
                }
                icons.add(courrierIcon);
                // Example: vehicle_type has 4 names and the array holds types 1 and 6, so size
                // ends at 7; slots 1 and 6 hold icons, and slots 0, 2, 3, 4 and 5 stay null.
                size = Math.max(size, courrierIcon.courrier_type + 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The list is filled with nulls first because ArrayList.set needs an index below the
        // current size; setting slot 6 of a shorter list would throw.
        ArrayList<CourrierIcon> listCourrierIcon = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            listCourrierIcon.add(null);
        }
        for (CourrierIcon courrierIcon : icons) {
            listCourrierIcon.set(courrierIcon.courrier_type, courrierIcon);
        }
        return listCourrierIcon;
    }
}
