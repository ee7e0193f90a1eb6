/*
 * Parses one entry of a lines array into image, name, category and column, and
 * fromJsonComponentLinePPOB maps a whole array to such entries in order; every key is optional,
 * and an absent or JSON null value gives null or 0.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentLinePPOB {
    public String image, name;
    public int category, column;

    private static final String TAG_CATEGORY = "category";
    private static final String TAG_NAME = "name";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_COLUMN = "column";

    /**
     * All four reads share one try, so a value that fails to convert stops the remaining reads and
     * leaves those fields null or 0.
     */
    public ComponentLinePPOB(JSONObject temp){
        try {
            category = temp.isNull(TAG_CATEGORY) ? 0 : temp.getInt(TAG_CATEGORY);
            name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
            image = temp.isNull(TAG_IMAGE) ? null : temp.getString(TAG_IMAGE);
            column = temp.isNull(TAG_COLUMN) ? 0 : temp.getInt(TAG_COLUMN);
        } catch (JSONException e) {
            e.printStackTrace();
            }
    }
    /**
     * Skips any element that is not a JSON object; an empty array yields an empty list.
     */
    public static ArrayList<ComponentLinePPOB> fromJsonComponentLinePPOB(JSONArray jsonObjects) {
        ArrayList<ComponentLinePPOB> listComponentPPOBLine = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                ComponentLinePPOB componentLinePPOB = new ComponentLinePPOB(jsonObjects.getJSONObject(i));
                listComponentPPOBLine.add(componentLinePPOB);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listComponentPPOBLine;
    }
}
