/*
 * Turns JSON onboarding data into Onboard objects. fromJson walks an array and hands each object
 * element to the constructor, which copies three string fields out of it.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onboarding slide: an image with a title and a short description.
 */
public class Onboard {
    public String image, title, description;

    private static final String TAG_IMAGE = "image";
    private static final String TAG_TITLE = "title";
    private static final String TAG_DESCRIPTION = "description";

    public Onboard(JSONObject temp) {
        try {
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the field null instead of throwing.
            image = temp.isNull(TAG_IMAGE) ? null : temp.getString(TAG_IMAGE);
            title = temp.isNull(TAG_TITLE) ? null : temp.getString(TAG_TITLE);
            description = temp.isNull(TAG_DESCRIPTION) ? null : temp.getString(TAG_DESCRIPTION);
        } catch (JSONException e) {
            // The exception is only printed, so the caller still gets an object whose fields after
            // the failing one stay null.
            e.printStackTrace();
        }
    }

    /**
     * Slides in array order; elements that are not JSON objects are skipped.
     */
    public static ArrayList<Onboard> fromJson(JSONArray jsonObjects) {
        ArrayList<Onboard> listOnboard = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // getJSONObject throws for an element that is not an object, so only that element
                // is dropped and the loop goes on.
                listOnboard.add(new Onboard(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listOnboard;
    }
}
