/*
 * Builds the opened app from JSON: its id, name, icon and layout style, its premium flag, the
 * user's admin level and balance in it, and its component list from Component.fromJsonAppView. The
 * constructor never touches lastPosition or selectedComponent, so they keep their -1 start values.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for the app shown by AppViewActivity: its layout, its components and the user's balance
 * and admin level in it. lastPosition and selectedComponent are screen state, not server data;
 * both start at -1 (nothing to restore, no component chosen).
 */
public class App {
    public String view_uid, name, icon, currency;
    /**
     * Navigation style of the app, which decides the view the layout generator builds (2 is the
     * list navigation).
     */
    public int layout;
    public boolean premium_flag;
    /**
     * 0 for a plain user, else one of Account.ADMIN_CS, ADMIN_SPV or ADMIN_MANAGER.
     */
    public int admin_status;
    public long balance_total;
    /**
     * Never null after the JSON constructor; an absent list gives an empty one.
     */
    public ArrayList<Component> components;

    public int lastPosition = -1;
    public int selectedComponent = -1;

    /**
     * Selector for the JSON constructor; any other value leaves every field at its default.
     */
    public static final int FROM_APP_VIEW = 0;

    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_NAME = "name";
    private static final String TAG_ICON = "icon";
    private static final String TAG_LAYOUT = "layout";
    private static final String TAG_PREMIUM_FLAG = "premium_flag";
    private static final String TAG_ADMIN_STATUS = "admin_status";
    private static final String TAG_BALANCE_TOTAL = "balance_total";
    private static final String TAG_CURRENCY = "currency";
    private static final String TAG_COMPONENTS = "components";

    /**
     * Reads in order inside one try, so a JSONException leaves the later fields at defaults.
     */
    public App(JSONObject temp, int from) {
        // This is set before the selector check, so even an unknown selector or an early parse
        // error leaves an empty list rather than null.
        components = new ArrayList<>();
        if (from == FROM_APP_VIEW) {
            try {
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                icon = temp.isNull(TAG_ICON) ? null : temp.getString(TAG_ICON);
                layout = temp.isNull(TAG_LAYOUT) ? 0 : temp.getInt(TAG_LAYOUT);
                // Only the value 1 turns premium on.
                premium_flag = !temp.isNull(TAG_PREMIUM_FLAG) && temp.getInt(TAG_PREMIUM_FLAG) == 1;
                admin_status = temp.isNull(TAG_ADMIN_STATUS) ? 0 : temp.getInt(TAG_ADMIN_STATUS);
                balance_total = temp.isNull(TAG_BALANCE_TOTAL) ? 0 : temp.getLong(TAG_BALANCE_TOTAL);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                if (!temp.isNull(TAG_COMPONENTS)) {
                    // The empty list is replaced only when the key has a value. If that value is
                    // not an array, the exception leaves the empty list in place.
                    components = Component.fromJsonAppView(temp.getJSONArray(TAG_COMPONENTS));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
