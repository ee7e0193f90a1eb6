/*
 * Parses conversation headers from JSON and appends each page of them to one list, creating that
 * list when none is passed in.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One conversation in the message list: both parties (type and view uid, as the conversation
 * screen takes them, plus name and image), the last message and its date, and the unread count.
 */
public class MessageHeader {
    /**
     * Both types fall back to 0 when missing or null.
     */
    public int from_type, to_type;
    /**
     * Each of these strings stays null when its key is missing or null.
     */
    public String from_view_uid, from_name, from_image,
            to_view_uid, to_name, to_image;
    public String message, creation_date;
    /**
     * Falls back to 0 when the server omits it.
     */
    public int unread;

    private static final String TAG_FROM_TYPE = "from_type";
    private static final String TAG_FROM_VIEW_UID = "from_view_uid";
    private static final String TAG_FROM_NAME = "from_name";
    private static final String TAG_FROM_IMAGE = "from_image";
    private static final String TAG_TO_TYPE = "to_type";
    private static final String TAG_TO_VIEW_UID = "to_view_uid";
    private static final String TAG_TO_NAME = "to_name";
    private static final String TAG_TO_IMAGE = "to_image";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_CREATION_DATE = "creation_date";
    private static final String TAG_UNREAD = "unread";

    /**
     * Fields are read in declaration order. If one fails to convert, the error is only printed and
     * every later field keeps its Java default, so a header can come back with its parties set but
     * no message or unread count.
     */
    public MessageHeader(JSONObject temp) {
        try {
            from_type = temp.isNull(TAG_FROM_TYPE) ? 0 : temp.getInt(TAG_FROM_TYPE);
            from_view_uid = temp.isNull(TAG_FROM_VIEW_UID) ? null : temp.getString(TAG_FROM_VIEW_UID);
            from_name = temp.isNull(TAG_FROM_NAME) ? null : temp.getString(TAG_FROM_NAME);
            from_image = temp.isNull(TAG_FROM_IMAGE) ? null : temp.getString(TAG_FROM_IMAGE);
            to_type = temp.isNull(TAG_TO_TYPE) ? 0 : temp.getInt(TAG_TO_TYPE);
            to_view_uid = temp.isNull(TAG_TO_VIEW_UID) ? null : temp.getString(TAG_TO_VIEW_UID);
            to_name = temp.isNull(TAG_TO_NAME) ? null : temp.getString(TAG_TO_NAME);
            to_image = temp.isNull(TAG_TO_IMAGE) ? null : temp.getString(TAG_TO_IMAGE);
            message = temp.isNull(TAG_MESSAGE) ? null : temp.getString(TAG_MESSAGE);
            creation_date = temp.isNull(TAG_CREATION_DATE) ? null : temp.getString(TAG_CREATION_DATE);
            unread = temp.isNull(TAG_UNREAD) ? 0 : temp.getInt(TAG_UNREAD);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one page of headers to the end of list (a new list when list is null) and returns it.
     * Elements that are not JSON objects are skipped.
     */
    public static ArrayList<MessageHeader> fromJsonMessageHeaderAdmin(ArrayList<MessageHeader> list, JSONArray jsonObjects) {
        // A null list is replaced by a new one, so callers must keep the returned list; otherwise
        // the page is appended to the caller's own list in place.
        if (list == null) list = new ArrayList<>();
        // Example: list [h1] and an array of two objects and one string give [h1, h2, h3];
        // getJSONObject throws for the string, and the catch inside the loop skips it.
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                list.add(new MessageHeader(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
