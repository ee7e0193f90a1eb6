/*
 * Turns a courier item's list of extra services from JSON into ListCourrierService objects,
 * falling back to defaults for missing or null keys.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One extra service of a courier item (for example packing or insurance). qty is the amount the
 * user picks; a required service starts at 1 and cannot go below it.
 */
public class ListCourrierService {
    public String view_uid, name;
    public long price;
    public int qty, max_qty, required;

    /**
     * A missing key counts the same as an explicit null, since isNull is true for both.
     */
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_NAME = "name";
    private static final String TAG_PRICE = "price";
    private static final String TAG_QTY = "qty";
    private static final String TAG_MAX_QTY = "max_qty";
    private static final String TAG_REQUIRED = "required";

    /**
     * If a value cannot be converted, the error is only printed, and that field and all later ones
     * keep their Java defaults (null or 0) instead of the fallbacks below.
     */
    public ListCourrierService(JSONObject temp) {
        try {
            view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
            name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
            price = temp.isNull(TAG_PRICE) ? 0 : temp.getLong(TAG_PRICE);
            // A missing max_qty allows one unit.
            max_qty = temp.isNull(TAG_MAX_QTY) ? 1 : temp.getInt(TAG_MAX_QTY);
            // Read before qty because the qty fallback depends on it; only the value 1 counts, so
            // required 2 with no qty still gives qty 0.
            required = temp.isNull(TAG_REQUIRED) ? 0 : temp.getInt(TAG_REQUIRED);
            // Without a qty from the server a required service starts at 1, any other at 0.
            qty = temp.isNull(TAG_QTY) ? (required == 1 ? 1 : 0) : temp.getInt(TAG_QTY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps array order and skips elements that are not JSON objects.
     */
    public static ArrayList<ListCourrierService> fromJsonListCourrierService(JSONArray jsonObjects) {
        ArrayList<ListCourrierService> listService = new ArrayList<>();
        // Example: [{"required":1}, "x"] gives one service with max_qty 1 and qty 1; getJSONObject
        // throws for "x", and the catch inside the loop lets the rest go on.
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                listService.add(new ListCourrierService(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listService;
    }
}
