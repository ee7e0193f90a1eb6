/*
 * Parses one form question from JSON and later carries the views the form screen builds for it.
 * The same object therefore links the server's definition of a line to the answer the user enters.
 * For check box lines, getCheckBoxResult turns the ticked boxes into a single text.
 */
package com.privoFen.SiantarAplikasisiap.model;

import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line (question) of a form. The form screen builds an input view for it and keeps it in
 * valueView; a check box line (TYPE_CHECKBOX) keeps one box per option in checkBoxes instead. The
 * answer is sent under the line's label.
 */
public class FormLine {
    public static final int TYPE_CHECKBOX = 9;

    public String label, hint;
    public int type;
    public boolean required;
    /**
     * The choices in server order; empty when the line has none.
     */
    public ArrayList<String> options;

    /**
     * Views made by the form screen; null until it has drawn the line.
     */
    public View valueView;
    public ArrayList<CheckBox> checkBoxes;

    private static final String TAG_LABEL = "label";
    private static final String TAG_HINT = "hint";
    private static final String TAG_TYPE = "type";
    private static final String TAG_REQUIRED = "required";
    private static final String TAG_OPTIONS = "options";

    /**
     * A missing type gives 0, and required is true only for the integer 1. A value that getInt
     * cannot read as a number, such as a boolean, throws and stops the parse there, which leaves
     * options null along with every field after it.
     */
    public FormLine(JSONObject temp) {
        try {
            label = temp.isNull(TAG_LABEL) ? null : temp.getString(TAG_LABEL);
            hint = temp.isNull(TAG_HINT) ? null : temp.getString(TAG_HINT);
            type = temp.isNull(TAG_TYPE) ? 0 : temp.getInt(TAG_TYPE);
            required = !temp.isNull(TAG_REQUIRED) && temp.getInt(TAG_REQUIRED) == 1;
            options = new ArrayList<>();
            if (!temp.isNull(TAG_OPTIONS)) {
                // A non-array value under options makes getJSONArray throw; options then stays the
                // empty list set just above.
                JSONArray jsonOptions = temp.getJSONArray(TAG_OPTIONS);
                for (int i = 0; i < jsonOptions.length(); i++) {
                    options.add(jsonOptions.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The texts of the ticked boxes joined by ", " in box order, for example "Red, Blue"; an
     * empty string when none is ticked or the line has no boxes.
     */
    public String getCheckBoxResult() {
        StringBuilder result = new StringBuilder();
        if (checkBoxes != null) {
            for (CheckBox checkBox : checkBoxes) {
                if (checkBox.isChecked()) {
                    // The separator goes in before every ticked box but the first, so there is
                    // never a leading or trailing comma.
                    if (result.length() > 0) result.append(", ");
                    result.append(checkBox.getText());
                }
            }
        }
        return result.toString();
    }

    /**
     * Lines in array order; elements that are not JSON objects are skipped.
     */
    public static ArrayList<FormLine> fromJsonFormLine(JSONArray jsonObjects) {
        ArrayList<FormLine> listFormLine = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                listFormLine.add(new FormLine(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listFormLine;
    }
}
