/*
 * Parses product variants from JSON for three screens. The from selector decides whether the
 * picked amount qty is read, and each of the three public factories fixes that selector for a
 * whole array.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One variant of a product or service item. quantity is the stock the server reports; qty is the
 * amount the user picks in the app and starts at 0 unless the source sends one.
 */
public class ListProductVariant {
    public String view_uid, name;
    public long price;
    /**
     * Both counts fall back to 0 when their key is missing or null.
     */
    public int quantity, qty;

    /**
     * Selector for the JSON constructor; any other value leaves every field at its default.
     */
    public static final int FROM_ITEM_VIEW = 0,
            FROM_MY_LIST_UPDATE = 1,
            FROM_APP_VIEW = 2;

    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_NAME = "name";
    private static final String TAG_PRICE = "price";
    private static final String TAG_QUANTITY = "quantity";
    private static final String TAG_QTY = "qty";

    /**
     * A conversion error is only printed. Fields read before it keep their values and the rest
     * stay at Java defaults, so a variant can come back partly filled.
     */
    public ListProductVariant(JSONObject temp, int from) {
        try {
            // Item view and app view parse the same keys, qty included.
            if (from == FROM_ITEM_VIEW || from == FROM_APP_VIEW) {
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                price = temp.isNull(TAG_PRICE) ? 0 : temp.getLong(TAG_PRICE);
                quantity = temp.isNull(TAG_QUANTITY) ? 0 : temp.getInt(TAG_QUANTITY);
                // A variant already in the cart comes with its picked amount.
                qty = temp.isNull(TAG_QTY) ? 0 : temp.getInt(TAG_QTY);
            } else if (from == FROM_MY_LIST_UPDATE) {
                // The seller's editor shows name, price and stock; nothing is picked here.
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                price = temp.isNull(TAG_PRICE) ? 0 : temp.getLong(TAG_PRICE);
                quantity = temp.isNull(TAG_QUANTITY) ? 0 : temp.getInt(TAG_QUANTITY);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These factories keep array order and skip elements that are not JSON objects.
     */
    public static ArrayList<ListProductVariant> fromJsonItemView(JSONArray jsonObjects) {
        return fromJson(jsonObjects, FROM_ITEM_VIEW);
    }

    public static ArrayList<ListProductVariant> fromJsonMyListUpdate(JSONArray jsonObjects) {
        return fromJson(jsonObjects, FROM_MY_LIST_UPDATE);
    }

    public static ArrayList<ListProductVariant> fromJsonAppView(JSONArray jsonObjects) {
        return fromJson(jsonObjects, FROM_APP_VIEW);
    }

    /**
     * Shared loop behind the three factories; every element of the array is parsed with the same
     * selector. Example: for [{"name":"A","qty":2}], fromJsonItemView gives qty 2, while
     * fromJsonMyListUpdate gives qty 0.
     */
    private static ArrayList<ListProductVariant> fromJson(JSONArray jsonObjects, int from) {
        ArrayList<ListProductVariant> listProductVariant = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // getJSONObject throws for an element that is not an object, and the catch sits
                // inside the loop so one bad element does not stop the rest. jsonObjects must not
                // be null, since length() is called on it.
                listProductVariant.add(new ListProductVariant(jsonObjects.getJSONObject(i), from));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listProductVariant;
    }
}
