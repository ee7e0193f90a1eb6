/*
 * Parses the variant stock of a partner's item from JSON. fromJsonStockVariant hands each object
 * in the array to the constructor, which copies the id, the name and the quantity.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stock of one variant of a partner's list item; quantity is edited in place by the stock dialog
 * and sent back with view_uid.
 */
public class StockVariant {
    public String view_uid, name;
    /**
     * Becomes 0 both when the key is missing and when it is null, so an unknown stock reads the
     * same as an empty one.
     */
    public int quantity;

    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_NAME = "name";
    private static final String TAG_QUANTITY = "quantity";

    public StockVariant(JSONObject temp) {
        try {
            view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
            name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
            // getInt accepts a numeric string; any other value throws after view_uid and name are
            // set, and quantity stays 0.
            quantity = temp.isNull(TAG_QUANTITY) ? 0 : temp.getInt(TAG_QUANTITY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps array order and skips elements that are not JSON objects.
     */
    public static ArrayList<StockVariant> fromJsonStockVariant(JSONArray jsonObjects) {
        ArrayList<StockVariant> listStockVariant = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // A non-object element throws here and is skipped, so the list can be shorter than
                // the array.
                listStockVariant.add(new StockVariant(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listStockVariant;
    }
}
