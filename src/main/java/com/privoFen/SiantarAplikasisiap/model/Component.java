/*
 * Parses one JSON block of an app page layout into a Component, with the from argument choosing
 * which keys are read: the layout editor, separate text, link, map and list editors, the public
 * app view, or just a name and view_uid for partner products. In layout and app-view modes the
 * category number decides whether a nested list array becomes Items or a cta array becomes ctas,
 * and both arrays are handed to parsers in other classes. Three static helpers turn an array into
 * a list in one fixed mode, and changeList swaps in a fresh item list later. Keys that are absent
 * or JSON null give null or 0, except size, which gives 1, and parse errors are printed and
 * swallowed.
 */
package com.privoFen.SiantarAplikasisiap.model;

import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Component {
    /**
     * Values of the category key; only CATEGORY_LIST and CATEGORY_CTA change what the constructor
     * parses, and only in layout and app-view modes.
     */
    public static final int CATEGORY_TEXT = 0;
    public static final int CATEGORY_LIST = 1;
    public static final int CATEGORY_MAP = 2;
    public static final int CATEGORY_LINK = 3;
    public static final int CATEGORY_CTA = 4;
    public static final int CATEGORY_HTML = 5;
    public static final int CATEGORY_PPOB = 6;

    /**
     * List display style codes 0 to 4; the CTA style codes below reuse the same five numbers, so a
     * style int means nothing without knowing which family it belongs to.
     */
    public static final int LIST_STYLE_LIST = 0,
            LIST_STYLE_GRID = 1,
            LIST_STYLE_GRID_INFO = 2,
            LIST_STYLE_GRID_SPACE = 3,
            LIST_STYLE_LIST_DETAIL = 4;

    public static final int CTA_STYLE_LIST = 0,
            CTA_STYLE_GRID = 1,
            CTA_STYLE_GRID_INFO = 2,
            CTA_STYLE_GRID_SPACE = 3,
            CTA_STYLE_LIST_DETAIL = 4;

    public String unique_id, view_uid, name, icon, attr1, attr2, attr3, attr4, background;
    /**
     * alpha defaults to 0 when absent; currentPage and numPage are filled only in app-view mode.
     */
    public int category, alpha, seq, currentPage, numPage;
    /**
     * Items is set in list-editor mode, in layout and app-view modes when category is list, and by
     * changeList; ctas is set only when category is CTA in layout or app-view mode. Otherwise both
     * stay null.
     */
    public ArrayList<Item> Items;
    public ArrayList<CTAButton> ctas;
    /**
     * Filled only in app-view mode; size defaults to 1 rather than 0.
     */
    public int list_count, size;

    /**
     * Mode codes for the constructor; a value outside 0 to 6 leaves every field at its default.
     */
    public static final int FROM_MY_APP_LAYOUT = 0,
            FROM_MY_COMPONENT_VIEW_TEXT = 1,
            FROM_MY_COMPONENT_VIEW_LINK = 2,
            FROM_MY_COMPONENT_VIEW_MAP = 3,
            FROM_MY_COMPONENT_VIEW_LIST = 4,
            FROM_APP_VIEW = 5,
            FROM_PARTNER_PRODUCT_VIEW = 6;

    /**
     * Android views kept on the model object; the JSON constructor never assigns them.
     */
    public WebView webView;
    public RelativeLayout loadingLayout;


    private static final String TAG_UNIQUE_ID = "unique_id";
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_NAME = "name";
    private static final String TAG_ICON = "icon";
    private static final String TAG_SEQ = "seq";
    private static final String TAG_CATEGORY = "category";
    private static final String TAG_BACKGROUND = "background";
    private static final String TAG_ATTR1 = "attr1";
    private static final String TAG_ATTR2 = "attr2";
    private static final String TAG_ATTR3 = "attr3";
    private static final String TAG_ATTR4 = "attr4";
    private static final String TAG_CURRENT_PAGE = "currentPage";
    private static final String TAG_NUM_PAGE = "numPage";
    private static final String TAG_LIST = "list";
    private static final String TAG_CTA = "cta";
    private static final String TAG_ALPHA = "alpha";

    private static final String TAG_LIST_COUNT = "list_count";
    private static final String TAG_SIZE = "size";

    /**
     * All modes share one try, so the first JSONException ends parsing and every field after that
     * point keeps its default.
     */
    public Component(JSONObject temp, int from) {
        try {
            if (from == FROM_MY_APP_LAYOUT) {
                unique_id = temp.isNull(TAG_UNIQUE_ID) ? null : temp.getString(TAG_UNIQUE_ID);
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                icon = temp.isNull(TAG_ICON) ? null : temp.getString(TAG_ICON);
                // seq has no isNull guard: if it is missing, getInt throws, and attr1, attr2,
                // category, background and alpha stay unset, even though name and icon were
                // already read.
                seq = temp.getInt(TAG_SEQ);
                attr1 = temp.isNull(TAG_ATTR1) ? null : temp.getString(TAG_ATTR1);
                attr2 = temp.isNull(TAG_ATTR2) ? null : temp.getString(TAG_ATTR2);
                category = temp.getInt(TAG_CATEGORY);
                // For example, a category of 1 reads list through Item's layout parser and 4 reads
                // cta; any other category, such as 0 for text, leaves both Items and ctas null.
                // Once the category asks for an array, that array is required, and its absence
                // leaves background and alpha unset.
                if (category == CATEGORY_LIST) {
                    Items = Item.fromJsonMyAppLayout(temp.getJSONArray(TAG_LIST));
                } else if (category == CATEGORY_CTA) {
                    ctas = CTAButton.fromJsonMyComponentCTAList(temp.getJSONArray(TAG_CTA));
                }
                background = temp.isNull(TAG_BACKGROUND) ? null : temp.getString(TAG_BACKGROUND);
                alpha = temp.isNull(TAG_ALPHA) ? 0 : temp.getInt(TAG_ALPHA);
            } else if (from == FROM_MY_COMPONENT_VIEW_TEXT) {
                unique_id = temp.isNull(TAG_UNIQUE_ID) ? null : temp.getString(TAG_UNIQUE_ID);
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                icon = temp.isNull(TAG_ICON) ? null : temp.getString(TAG_ICON);
                attr1 = temp.isNull(TAG_ATTR1) ? null : temp.getString(TAG_ATTR1);
                background = temp.isNull(TAG_BACKGROUND) ? null : temp.getString(TAG_BACKGROUND);
                alpha = temp.isNull(TAG_ALPHA) ? 0 : temp.getInt(TAG_ALPHA);
            }else if (from == FROM_MY_COMPONENT_VIEW_LINK) {
                unique_id = temp.isNull(TAG_UNIQUE_ID) ? null : temp.getString(TAG_UNIQUE_ID);
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                icon = temp.isNull(TAG_ICON) ? null : temp.getString(TAG_ICON);
                attr1 = temp.isNull(TAG_ATTR1) ? null : temp.getString(TAG_ATTR1);
                background = temp.isNull(TAG_BACKGROUND) ? null : temp.getString(TAG_BACKGROUND);
                alpha = temp.isNull(TAG_ALPHA) ? 0 : temp.getInt(TAG_ALPHA);
            } else if (from == FROM_MY_COMPONENT_VIEW_MAP) {
//    maps
                unique_id = temp.isNull(TAG_UNIQUE_ID) ? null : temp.getString(TAG_UNIQUE_ID);
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                icon = temp.isNull(TAG_ICON) ? null : temp.getString(TAG_ICON);
                attr1 = temp.isNull(TAG_ATTR1) ? null : temp.getString(TAG_ATTR1);
                attr2 = temp.isNull(TAG_ATTR2) ? null : temp.getString(TAG_ATTR2);
                background = temp.isNull(TAG_BACKGROUND) ? null : temp.getString(TAG_BACKGROUND);
                alpha = temp.isNull(TAG_ALPHA) ? 0 : temp.getInt(TAG_ALPHA);
            } else if (from == FROM_MY_COMPONENT_VIEW_LIST) {
                unique_id = temp.isNull(TAG_UNIQUE_ID) ? null : temp.getString(TAG_UNIQUE_ID);
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                icon = temp.isNull(TAG_ICON) ? null : temp.getString(TAG_ICON);
                attr1 = temp.isNull(TAG_ATTR1) ? null : temp.getString(TAG_ATTR1);
                // The list array is read in every list-editor parse; if it is missing, background
                // and alpha are never reached.
                Items = Item.fromJsonMyComponentList(temp.getJSONArray(TAG_LIST));
                background = temp.isNull(TAG_BACKGROUND) ? null : temp.getString(TAG_BACKGROUND);
                alpha = temp.isNull(TAG_ALPHA) ? 0 : temp.getInt(TAG_ALPHA);
            } else if (from == FROM_APP_VIEW){
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                icon = temp.isNull(TAG_ICON) ? null : temp.getString(TAG_ICON);
                seq = temp.getInt(TAG_SEQ);
                attr1 = temp.isNull(TAG_ATTR1) ? null : temp.getString(TAG_ATTR1);
                attr2 = temp.isNull(TAG_ATTR2) ? null : temp.getString(TAG_ATTR2);
                attr3 = temp.isNull(TAG_ATTR3) ? null : temp.getString(TAG_ATTR3);
                attr4 = temp.isNull(TAG_ATTR4) ? null : temp.getString(TAG_ATTR4);
                category = temp.getInt(TAG_CATEGORY);
                numPage = temp.isNull(TAG_NUM_PAGE) ? 0 : temp.getInt(TAG_NUM_PAGE);
                currentPage = temp.isNull(TAG_CURRENT_PAGE) ? 0 : temp.getInt(TAG_CURRENT_PAGE);
                if (category == CATEGORY_LIST) {
                    // Uses Item's app-view parser here, while CTA parsing uses the same helper in
                    // both modes.
                    Items = Item.fromJsonAppView(temp.getJSONArray(TAG_LIST));
                } else if (category == CATEGORY_CTA) {
                    ctas = CTAButton.fromJsonMyComponentCTAList(temp.getJSONArray(TAG_CTA));
                }
                background = temp.isNull(TAG_BACKGROUND) ? null : temp.getString(TAG_BACKGROUND);
                alpha = temp.isNull(TAG_ALPHA) ? 0 : temp.getInt(TAG_ALPHA);
                list_count = temp.isNull(TAG_LIST_COUNT) ? 0 : temp.getInt(TAG_LIST_COUNT);
                size = temp.isNull(TAG_SIZE) ? 1 : temp.getInt(TAG_SIZE);
            } else if (from == FROM_PARTNER_PRODUCT_VIEW){
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * One layout-mode Component per array element, in order. An element that is not an object is
     * skipped, a partly parsed object is still added, and an empty array gives an empty list.
     */
    public static ArrayList<Component> fromJsonMyAppLayout(JSONArray jsonObjects) {
        ArrayList<Component> listComponent = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                Component component = new Component(jsonObjects.getJSONObject(i), FROM_MY_APP_LAYOUT);
                listComponent.add(component);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listComponent;
    }

    /**
     * Same loop as fromJsonMyAppLayout, but in app-view mode.
     */
    public static ArrayList<Component> fromJsonAppView(JSONArray jsonObjects) {
        ArrayList<Component> listComponent = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                Component component = new Component(jsonObjects.getJSONObject(i), FROM_APP_VIEW);
                listComponent.add(component);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listComponent;
    }

    /**
     * Same loop in partner mode, so each entry carries only view_uid and name.
     */
    public static ArrayList<Component> fromJsonPartnerProductView(JSONArray jsonObjects) {
        ArrayList<Component> listComponent = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                Component component = new Component(jsonObjects.getJSONObject(i), FROM_PARTNER_PRODUCT_VIEW);
                listComponent.add(component);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listComponent;
    }

    /**
     * Replaces Items with the list key parsed by the list-editor parser, whatever the category is.
     * The assignment happens only after the array is read, so if list is missing the old Items
     * stays in place.
     */
    public void changeList(JSONObject temp){
        try {
            Items = Item.fromJsonMyComponentList(temp.getJSONArray(TAG_LIST));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
