/*
 * Reads the answers of an order's form from JSON into a JSONObject keyed by line label, so they
 * can be looked up one label at a time.
 */
package com.privoFen.SiantarAplikasisiap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answers a buyer sent with an order's form, keyed by line label as the service checkout
 * sends them ("form_data"). The server may give the answers as an object or as its JSON text.
 */
public class FormReport {
    public String form_view_uid;
    public JSONObject data;

    private static final String TAG_FORM_VIEW_UID = "form_view_uid";
    private static final String TAG_FORM_DATA = "form_data";

    public FormReport(JSONObject temp) {
        // Starts as an empty object so data is never null. When form_data is missing, or its text
        // is not valid JSON and the parse throws, lookups simply find nothing.
        data = new JSONObject();
        try {
            form_view_uid = temp.isNull(TAG_FORM_VIEW_UID) ? null : temp.getString(TAG_FORM_VIEW_UID);
            if (!temp.isNull(TAG_FORM_DATA)) {
                Object formData = temp.get(TAG_FORM_DATA);
                data = formData instanceof JSONObject ? (JSONObject) formData : new JSONObject(formData.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The answer given for the line with this label, or null when there is none.
     */
    public String getValue(String label) {
        // optString turns a numeric answer into text, so 5 comes back as "5"; a JSON null counts
        // as no answer.
        return (label == null || data.isNull(label)) ? null : data.optString(label);
    }
}
