/*
 * Builds Discount objects from a partner's voucher JSON, one per array element, so the partner
 * screens can list the codes and their cuts. Parsing copies the keys into public fields and stops
 * quietly at the first value of the wrong type.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One discount voucher of a partner: its code and name, the cut (type 0 a percentage of the
 * price, type 1 a fixed amount, given in value), how many uses are left, the period it runs and
 * whether it is on (status 1). A missing or null key gives 0 for numbers and null for strings.
 */
public class Discount {
    /**
     * start_date and end_date stay as the server's text; nothing here parses or compares them.
     */
    public String view_uid, name, code, currency, start_date, end_date;
    public int type, quota, status;
    /**
     * value is a long, unlike the int fields, so large fixed amounts fit without overflow.
     */
    public long value;

    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_NAME = "name";
    private static final String TAG_CODE = "code";
    private static final String TAG_TYPE = "type";
    private static final String TAG_VALUE = "value";
    private static final String TAG_CURRENCY = "currency";
    private static final String TAG_QUOTA = "quota";
    private static final String TAG_START_DATE = "start_date";
    private static final String TAG_END_DATE = "end_date";
    private static final String TAG_STATUS = "status";

    /**
     * Reads the keys in declared order. When one holds a value of the wrong type, such as text
     * under quota, the fields before it keep their values, the rest stay 0 or null, and the error
     * is only printed.
     */
    public Discount(JSONObject temp) {
        try {
            view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
            name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
            code = temp.isNull(TAG_CODE) ? null : temp.getString(TAG_CODE);
            type = temp.isNull(TAG_TYPE) ? 0 : temp.getInt(TAG_TYPE);
            value = temp.isNull(TAG_VALUE) ? 0 : temp.getLong(TAG_VALUE);
            currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
            quota = temp.isNull(TAG_QUOTA) ? 0 : temp.getInt(TAG_QUOTA);
            start_date = temp.isNull(TAG_START_DATE) ? null : temp.getString(TAG_START_DATE);
            end_date = temp.isNull(TAG_END_DATE) ? null : temp.getString(TAG_END_DATE);
            status = temp.isNull(TAG_STATUS) ? 0 : temp.getInt(TAG_STATUS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps array order and skips non-object elements, so the list can be shorter than the input.
     */
    public static ArrayList<Discount> fromJsonPartnerInfoDiscount(JSONArray jsonObjects) {
        ArrayList<Discount> listDiscount = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // A non-object element makes getJSONObject throw; the catch drops that element and
                // moves on.
                listDiscount.add(new Discount(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listDiscount;
    }
}
