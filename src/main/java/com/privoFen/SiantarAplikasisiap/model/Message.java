/*
 * Builds Message objects from JSON and prepends each loaded page to one list that the caller keeps
 * and passes back in.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of a conversation. role 1 is the other party (drawn on the left), any other role is
 * the user. type 0 is text, 1 an image URL, 2 a file given as "name~url"; content holds that text.
 */
public class Message {
    public String view_uid, content, creation_date;
    public int role, type;

    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_ROLE = "role";
    private static final String TAG_TYPE = "type";
    private static final String TAG_CONTENT = "content";
    private static final String TAG_CREATION_DATE = "creation_date";

    /**
     * Missing or null role and type both fall back to 0, which makes such a message a text message
     * from the user.
     */
    public Message(JSONObject temp) {
        try {
            view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
            role = temp.isNull(TAG_ROLE) ? 0 : temp.getInt(TAG_ROLE);
            type = temp.isNull(TAG_TYPE) ? 0 : temp.getInt(TAG_TYPE);
            content = temp.isNull(TAG_CONTENT) ? null : temp.getString(TAG_CONTENT);
            creation_date = temp.isNull(TAG_CREATION_DATE) ? null : temp.getString(TAG_CREATION_DATE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts one page of messages, given oldest first, in front of the messages already in list and
     * returns that same list. Pages arrive newest page first, so each older page loaded while
     * scrolling up lands above the rows already shown and the list stays oldest to newest.
     * Elements that are not JSON objects are skipped.
     */
    public static ArrayList<Message> fromJsonMessageConversation(JSONArray jsonObjects, ArrayList<Message> list) {
        // The page is collected separately and inserted with one addAll, so it keeps its own
        // order; inserting each message at index 0 would reverse it.
        ArrayList<Message> page = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                page.add(new Message(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Example: list [m5, m6] and page [m3, m4] give [m3, m4, m5, m6]. list is changed in place
        // and must not be null, and an empty page leaves it unchanged.
        list.addAll(0, page);
        return list;
    }
}
