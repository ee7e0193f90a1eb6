/*
 * Parses PPOB product JSON in one of four modes picked by the from argument. These are a header
 * group with a column count and its lines, a detail header with name and image, a detail row with
 * pricing, stock and status, or a confirmation summary with price, service charge, total and
 * disclaimer text. Header mode hands its lines array to ComponentLinePPOB, and two static helpers
 * map arrays to lists in header or detail-row mode. Keys that are absent or JSON null give null or
 * 0, and parse errors are printed and swallowed, which leaves later fields at their defaults.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentPPOB {
    /**
     * Amounts are ints read with getInt; admin, commission and standard_price are kept as strings
     * instead.
     */
    public int price, markup, service_charge,
            total_price, column, ppob_id, stock, status;
    public String name, image, desc, product_code, brand, type, admin,
            commission, standard_price, num, product_name, logo, nominal,
            disclaimer_header, disclaimer_message;
    public ArrayList<ComponentLinePPOB> lines;

    /**
     * The codes jump from 2 to 5; a from of 3, 4 or any other unlisted value matches no branch and
     * leaves every field at its default.
     */
    public static final int FROM_HEADER = 0,
            FROM_PRODUCT_DETAIL_HEADER = 1,
            FROM_PRODUCT_DETAIL_DETAILS = 2,
            FROM_CONFIRM = 5;

    private static final String TAG_LINES = "lines";
    private static final String TAG_COLUMN = "column";
    private static final String TAG_MARKUP = "markup";
    private static final String TAG_PPOB_ID = "ppob_id";
    private static final String TAG_STOCK = "stock";
    private static final String TAG_TYPE = "type";
    private static final String TAG_COMMISSION = "commission";
    private static final String TAG_STATUS = "status";
    private static final String TAG_STANDARD_PRICE = "standard_price";
    private static final String TAG_PRODUCT_CODE = "product_code";
    private static final String TAG_BRAND = "brand";
    private static final String TAG_ADMIN = "admin";
    private static final String TAG_NUM = "num";
    private static final String TAG_PRODUCT_NAME = "product_name";
    private static final String TAG_SERVICE_CHARGE = "service_charge";
    private static final String TAG_TOTAL_PRICE = "total_price";
    private static final String TAG_DISCLAIMER_HEADER = "disclaimer_header";
    private static final String TAG_DISCLAIMER_MESSAGE = "disclaimer_message";
    private static final String TAG_LOGO = "logo";
    private static final String TAG_NAME = "name";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_NOMINAL = "nominal";
    private static final String TAG_PRICE = "price";
    private static final String TAG_DESC = "desc";

    /**
     * Only one branch runs, so fields belonging to the other modes stay null or 0.
     */
    public ComponentPPOB(JSONObject temp, int from){
        try {
            if (from == FROM_HEADER) {
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                // lines has no isNull guard: if it is missing, getJSONArray throws, lines stays
                // null and column is never read, so column stays 0 even when the key is present.
                lines = ComponentLinePPOB.fromJsonComponentLinePPOB(temp.getJSONArray(TAG_LINES));
                column = temp.isNull(TAG_COLUMN) ? 0 : temp.getInt(TAG_COLUMN);
            }else if (from == FROM_PRODUCT_DETAIL_HEADER){
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                image = temp.isNull(TAG_IMAGE) ? null : temp.getString(TAG_IMAGE);
            }else if (from == FROM_PRODUCT_DETAIL_DETAILS){
                // Detail rows keep price and markup as separate ints; nothing in this class
                // combines them.
                ppob_id = temp.isNull(TAG_PPOB_ID) ? 0 : temp.getInt(TAG_PPOB_ID);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                desc = temp.isNull(TAG_DESC) ? null : temp.getString(TAG_DESC);
                product_code = temp.isNull(TAG_PRODUCT_CODE) ? null : temp.getString(TAG_PRODUCT_CODE);
                price = temp.isNull(TAG_PRICE) ? 0 : temp.getInt(TAG_PRICE);
                markup = temp.isNull(TAG_MARKUP) ? 0 : temp.getInt(TAG_MARKUP);
                stock = temp.isNull(TAG_STOCK) ? 0 : temp.getInt(TAG_STOCK);
                brand = temp.isNull(TAG_BRAND) ? null : temp.getString(TAG_BRAND);
                type = temp.isNull(TAG_TYPE) ? null : temp.getString(TAG_TYPE);
                admin = temp.isNull(TAG_ADMIN) ? null : temp.getString(TAG_ADMIN);
                commission = temp.isNull(TAG_COMMISSION) ? null : temp.getString(TAG_COMMISSION);
                status = temp.isNull(TAG_STATUS) ? 0 : temp.getInt(TAG_STATUS);
                standard_price = temp.isNull(TAG_STANDARD_PRICE) ? null : temp.getString(TAG_STANDARD_PRICE);
            }else if (from == FROM_CONFIRM){
                // Confirmation mode reads total_price as sent rather than deriving it, so price
                // 10000 with service_charge 2500 gives total_price 12500 only if the JSON carries
                // that value.
                num = temp.isNull(TAG_NUM) ? null : temp.getString(TAG_NUM);
                product_name = temp.isNull(TAG_PRODUCT_NAME) ? null : temp.getString(TAG_PRODUCT_NAME);
                logo = temp.isNull(TAG_LOGO) ? null : temp.getString(TAG_LOGO);
                nominal = temp.isNull(TAG_NOMINAL) ? null : temp.getString(TAG_NOMINAL);
                price = temp.isNull(TAG_PRICE) ? 0 : temp.getInt(TAG_PRICE);
                service_charge = temp.isNull(TAG_SERVICE_CHARGE) ? 0 : temp.getInt(TAG_SERVICE_CHARGE);
                total_price = temp.isNull(TAG_TOTAL_PRICE) ? 0 : temp.getInt(TAG_TOTAL_PRICE);
                disclaimer_header = temp.isNull(TAG_DISCLAIMER_HEADER) ? null : temp.getString(TAG_DISCLAIMER_HEADER);
                disclaimer_message = temp.isNull(TAG_DISCLAIMER_MESSAGE) ? null : temp.getString(TAG_DISCLAIMER_MESSAGE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            }
    }
    /**
     * Builds header-mode entries, one per object element, in order; elements that are not objects
     * are skipped, and an empty array gives an empty list.
     */
    public static ArrayList<ComponentPPOB> fromJsonComponentPPOB(JSONArray jsonObjects) {
        ArrayList<ComponentPPOB> listComponentPPOB = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                ComponentPPOB componentPPOB = new ComponentPPOB(jsonObjects.getJSONObject(i), FROM_HEADER);
                listComponentPPOB.add(componentPPOB);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listComponentPPOB;
    }
    /**
     * Same loop in detail-row mode; detail-header and confirm modes have no list helper here and
     * are reached only through the constructor.
     */
    public static ArrayList<ComponentPPOB> fromJsonComponentPPOBDetails(JSONArray jsonObjects) {
        ArrayList<ComponentPPOB> listComponentPPOB = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                ComponentPPOB componentPPOB = new ComponentPPOB(jsonObjects.getJSONObject(i), FROM_PRODUCT_DETAIL_DETAILS);
                listComponentPPOB.add(componentPPOB);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listComponentPPOB;
    }
}
