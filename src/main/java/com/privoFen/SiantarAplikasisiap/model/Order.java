/*
 * Parses order JSON from several screens into one shared Order type. The int passed as from picks
 * one branch of the constructor, and that branch reads only the keys that source's response
 * carries, so a field filled for one source stays at its default for another. The public fromJson*
 * factories wrap the private fromJson loop with a fixed source. The other sources are single
 * orders built by calling the constructor directly. For FROM_TRACK the nested Track class turns
 * the "tracks" array into a list.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for one order built from JSON; which fields get filled depends on the "from" source passed
 * to the constructor, so any field not read for that source keeps its Java default (null or 0).
 */
public class Order {
    /**
     * unique_id is read by every branch except FROM_TRACK and FROM_PAYMENT_INFO; currency by every
     * branch except FROM_GIVE_REVIEW, FROM_TRACK and FROM_PAYMENT_INFO.
     */
    public String unique_id, order_no, creation_date, currency;
    /**
     * Read for the shopping, sales and driver sources; 0 when the key is missing or null.
     */
    public int order_status;
    /**
     * Two separate keys: the shopping, sales, check-payment and checkout branches read
     * total_price, while only the driver branches read total, so code shared across sources must
     * pick the one its source fills.
     */
    public long total_price, total;

    // Lists (shopping, sales, driver)
    public String supplier_icon, supplier_view_uid;
    /**
     * customer_name is read for FROM_ACCOUNT_SALES and the three driver sources; customer_photo
     * only for the driver sources.
     */
    public String customer_name, customer_photo;

    // Payment
    public int payment_type, white_label_premium, change_payment_flag, category;
    /**
     * All read for FROM_CHECK_PAYMENT; the two bca_account fields are also read for FROM_CHECKOUT.
     */
    public String payment_seller_note, bca_account_name, bca_account_number;
    /**
     * Filled only for FROM_CHECKOUT.
     */
    public String confirmation_code;
    /**
     * Read for FROM_CHECK_PAYMENT and FROM_CHECKOUT; 0 when absent, which looks the same as an
     * explicit 0.
     */
    public int reject_day;
    public String reject_date;

    // Payment info (virtual account)
    public String va_number, payment_title, payment_method, payment_icon;
    /**
     * Only FROM_PAYMENT_INFO fills this and the four strings above it.
     */
    public long total_payment;

    // Track
    public String expedition, service, waybill;
    /**
     * Null unless the source is FROM_TRACK; empty when the order has no "tracks".
     */
    public ArrayList<Track> Tracks;

    /**
     * Selector for the JSON constructor; any other value leaves every field at its default.
     */
    public static final int FROM_ACCOUNT_SHOPPING = 0,
            FROM_ACCOUNT_SALES = 1,
            FROM_CHECK_PAYMENT = 2,
            FROM_CHECKOUT = 3,
            FROM_GIVE_REVIEW = 4,
            FROM_TRACK = 5,
            FROM_DRIVER_WAITING = 6,
            FROM_DRIVER_HISTORY = 7,
            FROM_ACCOUNT_DRIVER_VIEW = 8,
            FROM_PAYMENT_INFO = 13;

    /**
     * JSON keys read by the constructor; each one matches the name of the field it fills.
     */
    private static final String TAG_UNIQUE_ID = "unique_id";
    private static final String TAG_ORDER_NO = "order_no";
    private static final String TAG_CREATION_DATE = "creation_date";
    private static final String TAG_CURRENCY = "currency";
    private static final String TAG_ORDER_STATUS = "order_status";
    private static final String TAG_TOTAL_PRICE = "total_price";
    private static final String TAG_TOTAL = "total";
    private static final String TAG_SUPPLIER_ICON = "supplier_icon";
    private static final String TAG_SUPPLIER_VIEW_UID = "supplier_view_uid";
    private static final String TAG_CUSTOMER_NAME = "customer_name";
    private static final String TAG_CUSTOMER_PHOTO = "customer_photo";
    private static final String TAG_PAYMENT_TYPE = "payment_type";
    private static final String TAG_WHITE_LABEL_PREMIUM = "white_label_premium";
    private static final String TAG_CHANGE_PAYMENT_FLAG = "change_payment_flag";
    private static final String TAG_CATEGORY = "category";
    private static final String TAG_PAYMENT_SELLER_NOTE = "payment_seller_note";
    private static final String TAG_BCA_ACCOUNT_NAME = "bca_account_name";
    private static final String TAG_BCA_ACCOUNT_NUMBER = "bca_account_number";
    private static final String TAG_CONFIRMATION_CODE = "confirmation_code";
    private static final String TAG_REJECT_DAY = "reject_day";
    private static final String TAG_REJECT_DATE = "reject_date";
    private static final String TAG_VA_NUMBER = "va_number";
    private static final String TAG_PAYMENT_TITLE = "payment_title";
    private static final String TAG_PAYMENT_METHOD = "payment_method";
    private static final String TAG_PAYMENT_ICON = "payment_icon";
    private static final String TAG_TOTAL_PAYMENT = "total_payment";
    private static final String TAG_EXPEDITION = "expedition";
    private static final String TAG_SERVICE = "service";
    private static final String TAG_WAYBILL = "waybill";
    private static final String TAG_TRACKS = "tracks";

    /**
     * Each branch reads its fields in order inside one try, so a JSONException stops at that
     * field: fields read earlier keep their parsed values, later ones stay at defaults.
     */
    public Order(JSONObject temp, int from) {
        try {
            if (from == FROM_ACCOUNT_SHOPPING || from == FROM_ACCOUNT_SALES) {
                // For every read below, a missing key or a JSON null gives null for strings and 0
                // for numbers; only a value of the wrong kind throws.
                unique_id = temp.isNull(TAG_UNIQUE_ID) ? null : temp.getString(TAG_UNIQUE_ID);
                order_no = temp.isNull(TAG_ORDER_NO) ? null : temp.getString(TAG_ORDER_NO);
                creation_date = temp.isNull(TAG_CREATION_DATE) ? null : temp.getString(TAG_CREATION_DATE);
                supplier_icon = temp.isNull(TAG_SUPPLIER_ICON) ? null : temp.getString(TAG_SUPPLIER_ICON);
                // getInt also parses a numeric string such as "3", but a non-numeric value throws
                // and leaves currency, total_price and customer_name at their defaults.
                order_status = temp.isNull(TAG_ORDER_STATUS) ? 0 : temp.getInt(TAG_ORDER_STATUS);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                // getLong holds amounts beyond the int range; a fractional number is cut to its
                // whole part by org.json.
                total_price = temp.isNull(TAG_TOTAL_PRICE) ? 0 : temp.getLong(TAG_TOTAL_PRICE);
                // Only the seller's list names the buyer.
                if (from == FROM_ACCOUNT_SALES)
                    customer_name = temp.isNull(TAG_CUSTOMER_NAME) ? null : temp.getString(TAG_CUSTOMER_NAME);
            } else if (from == FROM_CHECK_PAYMENT) {
                // Check-payment reads the seller's view uid and the payment settings instead of
                // the list display fields.
                unique_id = temp.isNull(TAG_UNIQUE_ID) ? null : temp.getString(TAG_UNIQUE_ID);
                supplier_view_uid = temp.isNull(TAG_SUPPLIER_VIEW_UID) ? null : temp.getString(TAG_SUPPLIER_VIEW_UID);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                total_price = temp.isNull(TAG_TOTAL_PRICE) ? 0 : temp.getLong(TAG_TOTAL_PRICE);
                // These int flags default to 0 when absent, so a missing flag cannot be told apart
                // from one sent as 0.
                payment_type = temp.isNull(TAG_PAYMENT_TYPE) ? 0 : temp.getInt(TAG_PAYMENT_TYPE);
                white_label_premium = temp.isNull(TAG_WHITE_LABEL_PREMIUM) ? 0 : temp.getInt(TAG_WHITE_LABEL_PREMIUM);
                payment_seller_note = temp.isNull(TAG_PAYMENT_SELLER_NOTE) ? null : temp.getString(TAG_PAYMENT_SELLER_NOTE);
                bca_account_name = temp.isNull(TAG_BCA_ACCOUNT_NAME) ? null : temp.getString(TAG_BCA_ACCOUNT_NAME);
                bca_account_number = temp.isNull(TAG_BCA_ACCOUNT_NUMBER) ? null : temp.getString(TAG_BCA_ACCOUNT_NUMBER);
                reject_day = temp.isNull(TAG_REJECT_DAY) ? 0 : temp.getInt(TAG_REJECT_DAY);
                reject_date = temp.isNull(TAG_REJECT_DATE) ? null : temp.getString(TAG_REJECT_DATE);
                change_payment_flag = temp.isNull(TAG_CHANGE_PAYMENT_FLAG) ? 0 : temp.getInt(TAG_CHANGE_PAYMENT_FLAG);
                category = temp.isNull(TAG_CATEGORY) ? 0 : temp.getInt(TAG_CATEGORY);
            } else if (from == FROM_CHECKOUT) {
                // Checkout reads the confirmation code and transfer account but no payment_type or
                // category.
                unique_id = temp.isNull(TAG_UNIQUE_ID) ? null : temp.getString(TAG_UNIQUE_ID);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                total_price = temp.isNull(TAG_TOTAL_PRICE) ? 0 : temp.getLong(TAG_TOTAL_PRICE);
                confirmation_code = temp.isNull(TAG_CONFIRMATION_CODE) ? null : temp.getString(TAG_CONFIRMATION_CODE);
                bca_account_name = temp.isNull(TAG_BCA_ACCOUNT_NAME) ? null : temp.getString(TAG_BCA_ACCOUNT_NAME);
                bca_account_number = temp.isNull(TAG_BCA_ACCOUNT_NUMBER) ? null : temp.getString(TAG_BCA_ACCOUNT_NUMBER);
                reject_day = temp.isNull(TAG_REJECT_DAY) ? 0 : temp.getInt(TAG_REJECT_DAY);
                reject_date = temp.isNull(TAG_REJECT_DATE) ? null : temp.getString(TAG_REJECT_DATE);
            } else if (from == FROM_GIVE_REVIEW) {
                // The review screen needs only the order's id and number.
                unique_id = temp.isNull(TAG_UNIQUE_ID) ? null : temp.getString(TAG_UNIQUE_ID);
                order_no = temp.isNull(TAG_ORDER_NO) ? null : temp.getString(TAG_ORDER_NO);
            } else if (from == FROM_TRACK) {
                // No unique_id or order_no is read here; only the shipment fields and the tracking
                // steps.
                expedition = temp.isNull(TAG_EXPEDITION) ? null : temp.getString(TAG_EXPEDITION);
                service = temp.isNull(TAG_SERVICE) ? null : temp.getString(TAG_SERVICE);
                waybill = temp.isNull(TAG_WAYBILL) ? null : temp.getString(TAG_WAYBILL);
                // A missing or null "tracks" gives an empty list, not null; a value that is not an
                // array throws, and Tracks then stays null.
                Tracks = temp.isNull(TAG_TRACKS) ? new ArrayList<Track>() : Track.fromJsonTrack(temp.getJSONArray(TAG_TRACKS));
            } else if (from == FROM_DRIVER_WAITING || from == FROM_DRIVER_HISTORY || from == FROM_ACCOUNT_DRIVER_VIEW) {
                // The three driver sources share one branch and read the same keys, including
                // total rather than total_price.
                unique_id = temp.isNull(TAG_UNIQUE_ID) ? null : temp.getString(TAG_UNIQUE_ID);
                order_no = temp.isNull(TAG_ORDER_NO) ? null : temp.getString(TAG_ORDER_NO);
                creation_date = temp.isNull(TAG_CREATION_DATE) ? null : temp.getString(TAG_CREATION_DATE);
                customer_name = temp.isNull(TAG_CUSTOMER_NAME) ? null : temp.getString(TAG_CUSTOMER_NAME);
                customer_photo = temp.isNull(TAG_CUSTOMER_PHOTO) ? null : temp.getString(TAG_CUSTOMER_PHOTO);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                total = temp.isNull(TAG_TOTAL) ? 0 : temp.getLong(TAG_TOTAL);
                order_status = temp.isNull(TAG_ORDER_STATUS) ? 0 : temp.getInt(TAG_ORDER_STATUS);
            } else if (from == FROM_PAYMENT_INFO) {
                // Payment info fills only the virtual-account fields; unique_id, currency and the
                // order totals stay at their defaults.
                va_number = temp.isNull(TAG_VA_NUMBER) ? null : temp.getString(TAG_VA_NUMBER);
                total_payment = temp.isNull(TAG_TOTAL_PAYMENT) ? 0 : temp.getLong(TAG_TOTAL_PAYMENT);
                payment_title = temp.isNull(TAG_PAYMENT_TITLE) ? null : temp.getString(TAG_PAYMENT_TITLE);
                payment_method = temp.isNull(TAG_PAYMENT_METHOD) ? null : temp.getString(TAG_PAYMENT_METHOD);
                payment_icon = temp.isNull(TAG_PAYMENT_ICON) ? null : temp.getString(TAG_PAYMENT_ICON);
            }
        } catch (JSONException e) {
            // The exception is only printed; the constructor still returns the partly filled
            // object to the caller.
            e.printStackTrace();
        }
    }

    /**
     * These factories keep array order and skip elements that are not JSON objects, so the output
     * may be shorter than the input.
     */
    public static ArrayList<Order> fromJsonAccountShopping(JSONArray jsonObjects) {
        // Each public factory fixes the source, so every element of one array is parsed with the
        // same branch.
        return fromJson(jsonObjects, FROM_ACCOUNT_SHOPPING);
    }

    public static ArrayList<Order> fromJsonAccountSales(JSONArray jsonObjects) {
        return fromJson(jsonObjects, FROM_ACCOUNT_SALES);
    }

    public static ArrayList<Order> fromJsonDriverWaiting(JSONArray jsonObjects) {
        return fromJson(jsonObjects, FROM_DRIVER_WAITING);
    }

    public static ArrayList<Order> fromJsonDriverHistory(JSONArray jsonObjects) {
        return fromJson(jsonObjects, FROM_DRIVER_HISTORY);
    }

    public static ArrayList<Order> fromJsonAccountDriverView(JSONArray jsonObjects) {
        return fromJson(jsonObjects, FROM_ACCOUNT_DRIVER_VIEW);
    }

    /**
     * Shared loop for the list factories; an element that is not a JSON object makes getJSONObject
     * throw and is skipped.
     */
    private static ArrayList<Order> fromJson(JSONArray jsonObjects, int from) {
        ArrayList<Order> listOrder = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                // Example: for an array [order, 5, order] the result holds two orders, so output
                // index 1 is input index 2.
                listOrder.add(new Order(jsonObjects.getJSONObject(i), from));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listOrder;
    }

    /**
     * One step of a courier tracking: when, where and what happened.
     */
    public static class Track {
        /**
         * Each field is null when its key is missing or null.
         */
        public String date, location, description;

        private static final String TAG_DATE = "date";
        private static final String TAG_LOCATION = "location";
        private static final String TAG_DESCRIPTION = "description";

        public Track(JSONObject temp) {
            try {
                // Reads the three keys in order; a failure is printed and leaves the remaining
                // fields null.
                date = temp.isNull(TAG_DATE) ? null : temp.getString(TAG_DATE);
                location = temp.isNull(TAG_LOCATION) ? null : temp.getString(TAG_LOCATION);
                description = temp.isNull(TAG_DESCRIPTION) ? null : temp.getString(TAG_DESCRIPTION);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Called by the FROM_TRACK branch; keeps array order and skips elements that are not JSON
         * objects, in the same way as Order.fromJson.
         */
        public static ArrayList<Track> fromJsonTrack(JSONArray jsonObjects) {
            ArrayList<Track> listTrack = new ArrayList<>();
            for (int i = 0; i < jsonObjects.length(); i++) {
                try {
                    listTrack.add(new Track(jsonObjects.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return listTrack;
        }
    }
}
