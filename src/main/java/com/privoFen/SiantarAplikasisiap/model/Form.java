/*
 * Builds a partner form from JSON and hands each line to FormLine, so the list keeps the question
 * order the server sends.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A form made by a partner: its name and description and its lines (questions) in order. The form
 * screen draws one input per line and the checkout reads the answers back from the lines.
 */
public class Form {
    public String view_uid, name, description;
    /**
     * Never null after the JSON constructor; a missing "lines" gives an empty list.
     */
    public ArrayList<FormLine> lines;

    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_NAME = "name";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_LINES = "lines";

    public Form(JSONObject temp) {
        // The empty list is set before the try, so a parse error anywhere still leaves lines
        // non-null. The later assignment replaces it only when the key is present and holds an
        // array; otherwise getJSONArray throws and the empty list stays.
        lines = new ArrayList<>();
        try {
            view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
            name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
            description = temp.isNull(TAG_DESCRIPTION) ? null : temp.getString(TAG_DESCRIPTION);
            if (!temp.isNull(TAG_LINES)) {
                lines = FormLine.fromJsonFormLine(temp.getJSONArray(TAG_LINES));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
