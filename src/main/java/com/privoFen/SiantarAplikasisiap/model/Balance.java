/*
 * Parses balance history rows. The constructor reads one JSON object, and fromJsonAccountBalance
 * maps an array of them to a list in order.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the user's balance history (a top-up, withdrawal or payment); a missing or null key
 * gives 0 for numbers and null for strings.
 */
public class Balance {
    public String view_uid, description, currency, creation_date;
    /**
     * Signed amount of the row: money in is positive, money out negative.
     */
    public long amount;
    /**
     * type and status are kept as the raw numbers the server sends; nothing here gives them
     * meaning.
     */
    public int type, status;

    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_AMOUNT = "amount";
    private static final String TAG_CURRENCY = "currency";
    private static final String TAG_TYPE = "type";
    private static final String TAG_STATUS = "status";
    private static final String TAG_CREATION_DATE = "creation_date";

    public Balance(JSONObject temp) {
        try {
            view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
            description = temp.isNull(TAG_DESCRIPTION) ? null : temp.getString(TAG_DESCRIPTION);
            // A non-numeric amount throws here and ends the read, so currency, type, status and
            // creation_date keep their defaults.
            amount = temp.isNull(TAG_AMOUNT) ? 0 : temp.getLong(TAG_AMOUNT);
            currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
            type = temp.isNull(TAG_TYPE) ? 0 : temp.getInt(TAG_TYPE);
            status = temp.isNull(TAG_STATUS) ? 0 : temp.getInt(TAG_STATUS);
            creation_date = temp.isNull(TAG_CREATION_DATE) ? null : temp.getString(TAG_CREATION_DATE);
        } catch (JSONException e) {
            // The error is only printed, so a partly read row still reaches the caller's list.
            e.printStackTrace();
        }
    }

    /**
     * Keeps array order and skips non-object elements, so the list can be shorter than the input.
     */
    public static ArrayList<Balance> fromJsonAccountBalance(JSONArray jsonObjects) {
        ArrayList<Balance> listBalance = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                listBalance.add(new Balance(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listBalance;
    }
}
