/*
 * Turns the JSON of a CTA component's buttons into CTAButton objects, one per array element, for
 * the screens that draw them and run the chosen action. The no-argument constructor leaves every
 * field at its Java default, for code that fills the fields by hand.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call-to-action button of a CTA component. type picks the action (0 WhatsApp, 1 Line, 2 phone,
 * 3 email, 4 Facebook, 5 Twitter, 6 Instagram, 7 link, 8 and up the app's own screens); value is
 * the action's target (number, address, URL or keyword), label an extra argument such as a
 * category, and description the text shown on the button.
 */
public class CTAButton {
    public int type;
    public String description, value, label;

    private static final String TAG_TYPE = "type";
    private static final String TAG_DESCRIPTION = "description";
    private static final String TAG_VALUE = "value";
    private static final String TAG_LABEL = "label";

    public CTAButton() {
    }

    /**
     * Reads each key in turn, and a null or missing key gives 0 or null, so a button with no type
     * becomes type 0. A value of the wrong type stops the parse at that key: fields read before it
     * keep their values, later ones stay unset, and the error never reaches the caller.
     */
    public CTAButton(JSONObject temp) {
        try {
            type = temp.isNull(TAG_TYPE) ? 0 : temp.getInt(TAG_TYPE);
            description = temp.isNull(TAG_DESCRIPTION) ? null : temp.getString(TAG_DESCRIPTION);
            value = temp.isNull(TAG_VALUE) ? null : temp.getString(TAG_VALUE);
            label = temp.isNull(TAG_LABEL) ? null : temp.getString(TAG_LABEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps array order and skips non-object elements, so the list can be shorter than the input.
     */
    public static ArrayList<CTAButton> fromJsonMyComponentCTAList(JSONArray jsonObjects) {
        ArrayList<CTAButton> listCTAButton = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // getJSONObject throws for an element that is not an object; the catch drops that
                // element and the loop goes on.
                listCTAButton.add(new CTAButton(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listCTAButton;
    }
}
