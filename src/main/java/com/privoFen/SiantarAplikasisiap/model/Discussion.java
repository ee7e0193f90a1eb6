/*
 * Turns discussion JSON into Discussion objects for two screens: the signed-in user's list of
 * discussions, which also needs the item each comment belongs to, and one item's thread. Both
 * public factories feed one private loop, which passes a source constant to the constructor. That
 * constant alone decides whether the list_ fields are read.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One discussion comment. type 0 is written by a user, whose photo is a user photo; any other type
 * is written by the app's admin, whose photo is the app icon. The "from" source decides which
 * fields are read, and the rest keep Java defaults.
 */
public class Discussion {
    /**
     * A missing type gives 0, so such a comment is shown as written by a user; creation_date stays
     * as the server's text.
     */
    public String view_uid, name, photo, comment, creation_date;
    public int type;
    /**
     * The item the discussion is about; filled only for FROM_ACCOUNT_DISCUSSION.
     */
    public String list_view_uid, list_name, list_image;

    /**
     * Selector for the JSON constructor: the signed-in user's discussions over all items, or the
     * discussions (and replies) of one item.
     */
    public static final int FROM_ACCOUNT_DISCUSSION = 0,
            FROM_ITEM_DISCUSSION = 1;

    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_NAME = "name";
    private static final String TAG_PHOTO = "photo";
    private static final String TAG_TYPE = "type";
    private static final String TAG_COMMENT = "comment";
    private static final String TAG_CREATION_DATE = "creation_date";
    private static final String TAG_LIST_VIEW_UID = "list_view_uid";
    private static final String TAG_LIST_NAME = "list_name";
    private static final String TAG_LIST_IMAGE = "list_image";

    /**
     * Any from value other than the two constants skips the parse entirely, so every field stays
     * null and type stays 0.
     */
    public Discussion(JSONObject temp, int from) {
        if (from == FROM_ACCOUNT_DISCUSSION || from == FROM_ITEM_DISCUSSION) {
            try {
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                photo = temp.isNull(TAG_PHOTO) ? null : temp.getString(TAG_PHOTO);
                type = temp.isNull(TAG_TYPE) ? 0 : temp.getInt(TAG_TYPE);
                comment = temp.isNull(TAG_COMMENT) ? null : temp.getString(TAG_COMMENT);
                creation_date = temp.isNull(TAG_CREATION_DATE) ? null : temp.getString(TAG_CREATION_DATE);
                // The item fields are read last, so a bad value in a shared key leaves them null
                // even for the account source.
                if (from == FROM_ACCOUNT_DISCUSSION) {
                    list_view_uid = temp.isNull(TAG_LIST_VIEW_UID) ? null : temp.getString(TAG_LIST_VIEW_UID);
                    list_name = temp.isNull(TAG_LIST_NAME) ? null : temp.getString(TAG_LIST_NAME);
                    list_image = temp.isNull(TAG_LIST_IMAGE) ? null : temp.getString(TAG_LIST_IMAGE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These factories keep array order and skip non-object elements, so the list can be shorter
     * than the input.
     */
    public static ArrayList<Discussion> fromAccountDiscussion(JSONArray jsonObjects) {
        return fromJson(jsonObjects, FROM_ACCOUNT_DISCUSSION);
    }

    /**
     * For one item's thread, where list_view_uid, list_name and list_image stay null.
     */
    public static ArrayList<Discussion> fromItemDiscussion(JSONArray jsonObjects) {
        return fromJson(jsonObjects, FROM_ITEM_DISCUSSION);
    }

    /**
     * Each element is parsed on its own: getJSONObject throws for a non-object and the catch drops
     * it, while the constructor never throws, so one bad element cannot empty the list.
     */
    private static ArrayList<Discussion> fromJson(JSONArray jsonObjects, int from) {
        ArrayList<Discussion> listDiscussion = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                listDiscussion.add(new Discussion(jsonObjects.getJSONObject(i), from));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listDiscussion;
    }
}
