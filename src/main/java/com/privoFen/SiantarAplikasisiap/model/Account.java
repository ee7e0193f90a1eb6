/*
 * Turns server JSON about a user into an Account. Which fields get filled depends on the screen
 * selector passed to the constructor: it picks one branch and reads only that branch's keys
 * through the TAG_ constants. Every read follows the same pattern. isNull is true for an absent
 * key as well as for a JSON null, and either case gives null or 0; otherwise the typed getter
 * runs. The driver dashboard branch also builds nested Order and DriverPoint lists. Two static
 * helpers turn arrays into account lists for the referral and admin balance screens.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for one user account built from JSON; which fields get filled depends on the "from" source
 * passed to the constructor, so any field not read for that source keeps its Java default (null or
 * 0). The no-arg constructor is used for a bare account that only carries balance_total and
 * currency.
 */
public class Account {
    /**
     * admin_status values of an admin app (App.admin_status); 0 means the user is no admin.
     */
    public static final int ADMIN_CS = 1,
            ADMIN_SPV = 2,
            ADMIN_MANAGER = 3;

    /**
     * Selector for the JSON constructor; any other value leaves every field at its default.
     */
    public static final int FROM_ACCOUNT_PROFILE = 0,
            FROM_ACCOUNT_PROFILE_VIEW = 1,
            FROM_DRIVER_DASHBOARD = 3,
            FROM_PARTNER_INFO = 6,
            FROM_ACCOUNT_BALANCE = 8,
            FROM_DRIVER_DETAIL = 11,
            FROM_PARTNER_DETAIL = 12,
            FROM_PARTNER_DASHBOARD = 14,
            FROM_LIST_REFERRAL = 15,
            FROM_ADMIN_BALANCE_DETAIL = 16;

    /**
     * Identity fields. view_uid is read only by the driver detail, partner detail, referral and
     * admin balance detail branches, and phone and change_username only by the profile view
     * branch.
     */
    public String view_uid, username, name, email, phone, photo;
    public int change_username;

    //    Verification
    public int verified_email, need_verified_email, verified_phone, need_verified_phone;

    //    Balance
    public String currency, app_name, app_icon;
    /**
     * balance is filled by the profile and admin balance detail branches, and balance_total by the
     * driver dashboard and balance page branches. No branch fills both, so a reader must use the
     * one its source sets and will find the other at 0.
     */
    public long balance, balance_total;
    public int balance_flag, balance_customer_flag, balance_status;

    //    Customer points
    public int customer_points_flag;
    /**
     * Read with getLong, unlike the driver point counts, which are ints read with getInt.
     */
    public long customer_points;

    //    Driver
    public int driver_status, driver_type, driver_order, driver_order_finish,
            driver_auto_accept, driver_auto_accept_flag;
    public String driver_license_plate, driver_model;
    public double driver_rating;
    /**
     * driver_points is filled only by the profile branch, while driver_point and its note are
     * filled only by the driver dashboard branch. They come from different keys and nothing here
     * keeps them in step.
     */
    public int driver_points_flag, driver_points, driver_point;
    public String driver_point_note;
    /**
     * Ids of the courier types the driver registered for ("driver_types", for example "2,5"), as
     * numbers for the dashboard and as strings for the driver detail screen.
     */
    public ArrayList<Integer> driverTypes;
    public String[] driverTypesStr;
    /**
     * Ids of the courier types the driver has switched on ("driver_types_active_flag").
     */
    public ArrayList<Integer> driverTypesActive;
    /**
     * Never null for FROM_DRIVER_DASHBOARD: a missing list gives an empty one, since the dashboard
     * reads their sizes without a null check.
     */
    public ArrayList<Order> orders;
    /**
     * Stays null except after the driver dashboard branch.
     */
    public ArrayList<DriverPoint> driverPoints;

    //    Partner
    public String partner_name;
    /**
     * partner_order is read by both the partner info and partner dashboard branches;
     * total_transaction and total_product are read only by the dashboard branch.
     */
    public int partner_order, total_transaction, total_product;

    /**
     * JSON keys, one per field. Branches use only these constants, so a renamed server key needs a
     * change in one place.
     */
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_USERNAME = "username";
    private static final String TAG_NAME = "name";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_PHONE = "phone";
    private static final String TAG_PHOTO = "photo";
    private static final String TAG_CHANGE_USERNAME = "change_username";

    private static final String TAG_VERIFIED_EMAIL = "verified_email";
    private static final String TAG_NEED_VERIFIED_EMAIL = "need_verified_email";
    private static final String TAG_VERIFIED_PHONE = "verified_phone";
    private static final String TAG_NEED_VERIFIED_PHONE = "need_verified_phone";

    private static final String TAG_CURRENCY = "currency";
    private static final String TAG_APP_NAME = "app_name";
    private static final String TAG_APP_ICON = "app_icon";
    private static final String TAG_BALANCE = "balance";
    private static final String TAG_BALANCE_TOTAL = "balance_total";
    private static final String TAG_BALANCE_FLAG = "balance_flag";
    private static final String TAG_BALANCE_CUSTOMER_FLAG = "balance_customer_flag";
    private static final String TAG_BALANCE_STATUS = "balance_status";

    private static final String TAG_CUSTOMER_POINTS_FLAG = "customer_points_flag";
    private static final String TAG_CUSTOMER_POINTS = "customer_points";

    private static final String TAG_DRIVER_STATUS = "driver_status";
    private static final String TAG_DRIVER_TYPE = "driver_type";
    /**
     * Holds a comma list of type ids. The dashboard branch parses it to numbers with splitTypes,
     * and the driver detail branch splits it to strings.
     */
    private static final String TAG_DRIVER_TYPES = "driver_types";
    private static final String TAG_DRIVER_TYPES_ACTIVE_FLAG = "driver_types_active_flag";
    private static final String TAG_DRIVER_ORDER = "driver_order";
    /**
     * driver_orders and driver_point_list hold arrays, unlike driver_order and driver_point, which
     * hold single numbers.
     */
    private static final String TAG_DRIVER_ORDERS = "driver_orders";
    private static final String TAG_DRIVER_ORDER_FINISH = "driver_order_finish";
    private static final String TAG_DRIVER_AUTO_ACCEPT = "driver_auto_accept";
    private static final String TAG_DRIVER_AUTO_ACCEPT_FLAG = "driver_auto_accept_flag";
    private static final String TAG_DRIVER_LICENSE_PLATE = "driver_license_plate";
    private static final String TAG_DRIVER_MODEL = "driver_model";
    private static final String TAG_DRIVER_RATING = "driver_rating";
    private static final String TAG_DRIVER_POINTS_FLAG = "driver_points_flag";
    private static final String TAG_DRIVER_POINTS = "driver_points";
    private static final String TAG_DRIVER_POINT = "driver_point";
    private static final String TAG_DRIVER_POINT_NOTE = "driver_point_note";
    private static final String TAG_DRIVER_POINT_LIST = "driver_point_list";

    private static final String TAG_PARTNER_NAME = "partner_name";
    private static final String TAG_PARTNER_ORDER = "partner_order";
    private static final String TAG_TOTAL_TRANSACTION = "total_transaction";
    private static final String TAG_TOTAL_PRODUCT = "total_product";

    /**
     * Nothing is read or initialised here, so the list fields stay null and every number is 0.
     */
    public Account() {
    }

    /**
     * Each branch reads its fields in order inside one try, so a JSONException stops at that
     * field: fields read earlier keep their parsed values, later ones stay at defaults, and no
     * error reaches the caller.
     */
    public Account(JSONObject temp, int from) {
        try {
            // Selectors are compared with ==, so only the exact constant values reach a branch.
            // The branches never fall through, so each object reflects one source only.
            if (from == FROM_ACCOUNT_PROFILE) {
                // Example: {"username":null,"name":"x"} gives username null and name "x". A key
                // missing from the object gives the same null as an explicit JSON null.
                username = temp.isNull(TAG_USERNAME) ? null : temp.getString(TAG_USERNAME);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                email = temp.isNull(TAG_EMAIL) ? null : temp.getString(TAG_EMAIL);
                photo = temp.isNull(TAG_PHOTO) ? null : temp.getString(TAG_PHOTO);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                // A non-numeric balance throws here and ends the branch, so every field from
                // balance_flag down to driver_order_finish stays 0.
                balance = temp.isNull(TAG_BALANCE) ? 0 : temp.getLong(TAG_BALANCE);
                balance_flag = temp.isNull(TAG_BALANCE_FLAG) ? 0 : temp.getInt(TAG_BALANCE_FLAG);
                balance_customer_flag = temp.isNull(TAG_BALANCE_CUSTOMER_FLAG) ? 0 : temp.getInt(TAG_BALANCE_CUSTOMER_FLAG);
                verified_email = temp.isNull(TAG_VERIFIED_EMAIL) ? 0 : temp.getInt(TAG_VERIFIED_EMAIL);
                need_verified_email = temp.isNull(TAG_NEED_VERIFIED_EMAIL) ? 0 : temp.getInt(TAG_NEED_VERIFIED_EMAIL);
                verified_phone = temp.isNull(TAG_VERIFIED_PHONE) ? 0 : temp.getInt(TAG_VERIFIED_PHONE);
                need_verified_phone = temp.isNull(TAG_NEED_VERIFIED_PHONE) ? 0 : temp.getInt(TAG_NEED_VERIFIED_PHONE);
                customer_points_flag = temp.isNull(TAG_CUSTOMER_POINTS_FLAG) ? 0 : temp.getInt(TAG_CUSTOMER_POINTS_FLAG);
                customer_points = temp.isNull(TAG_CUSTOMER_POINTS) ? 0 : temp.getLong(TAG_CUSTOMER_POINTS);
                driver_status = temp.isNull(TAG_DRIVER_STATUS) ? 0 : temp.getInt(TAG_DRIVER_STATUS);
                // driver_rating is the only double in the class. A missing rating reads as 0,
                // which looks the same as a real rating of 0.
                driver_rating = temp.isNull(TAG_DRIVER_RATING) ? 0 : temp.getDouble(TAG_DRIVER_RATING);
                driver_points_flag = temp.isNull(TAG_DRIVER_POINTS_FLAG) ? 0 : temp.getInt(TAG_DRIVER_POINTS_FLAG);
                driver_points = temp.isNull(TAG_DRIVER_POINTS) ? 0 : temp.getInt(TAG_DRIVER_POINTS);
                driver_order_finish = temp.isNull(TAG_DRIVER_ORDER_FINISH) ? 0 : temp.getInt(TAG_DRIVER_ORDER_FINISH);
            } else if (from == FROM_ACCOUNT_PROFILE_VIEW) {
//                Profile form and referral
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                email = temp.isNull(TAG_EMAIL) ? null : temp.getString(TAG_EMAIL);
                username = temp.isNull(TAG_USERNAME) ? null : temp.getString(TAG_USERNAME);
                phone = temp.isNull(TAG_PHONE) ? null : temp.getString(TAG_PHONE);
                change_username = temp.isNull(TAG_CHANGE_USERNAME) ? 0 : temp.getInt(TAG_CHANGE_USERNAME);
                photo = temp.isNull(TAG_PHOTO) ? null : temp.getString(TAG_PHOTO);
            } else if (from == FROM_DRIVER_DASHBOARD) {
                // The lists start empty, so a missing key or an error in any field below still
                // leaves them non-null.
                orders = new ArrayList<>();
                driverPoints = new ArrayList<>();
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                driver_status = temp.isNull(TAG_DRIVER_STATUS) ? 0 : temp.getInt(TAG_DRIVER_STATUS);
                driver_type = temp.isNull(TAG_DRIVER_TYPE) ? 0 : temp.getInt(TAG_DRIVER_TYPE);
                // splitTypes never returns null, so once the branch gets past these two lines,
                // driverTypes and driverTypesActive are lists even when their keys are missing.
                driverTypes = splitTypes(temp.isNull(TAG_DRIVER_TYPES) ? null : temp.getString(TAG_DRIVER_TYPES));
                driverTypesActive = splitTypes(temp.isNull(TAG_DRIVER_TYPES_ACTIVE_FLAG) ? null : temp.getString(TAG_DRIVER_TYPES_ACTIVE_FLAG));
                driver_order = temp.isNull(TAG_DRIVER_ORDER) ? 0 : temp.getInt(TAG_DRIVER_ORDER);
                driver_auto_accept = temp.isNull(TAG_DRIVER_AUTO_ACCEPT) ? 0 : temp.getInt(TAG_DRIVER_AUTO_ACCEPT);
                driver_auto_accept_flag = temp.isNull(TAG_DRIVER_AUTO_ACCEPT_FLAG) ? 0 : temp.getInt(TAG_DRIVER_AUTO_ACCEPT_FLAG);
                driver_license_plate = temp.isNull(TAG_DRIVER_LICENSE_PLATE) ? null : temp.getString(TAG_DRIVER_LICENSE_PLATE);
                driver_model = temp.isNull(TAG_DRIVER_MODEL) ? null : temp.getString(TAG_DRIVER_MODEL);
                balance_flag = temp.isNull(TAG_BALANCE_FLAG) ? 0 : temp.getInt(TAG_BALANCE_FLAG);
                // This branch fills balance_total, not balance, so balance stays 0 for dashboard
                // accounts.
                balance_total = temp.isNull(TAG_BALANCE_TOTAL) ? 0 : temp.getLong(TAG_BALANCE_TOTAL);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                driver_points_flag = temp.isNull(TAG_DRIVER_POINTS_FLAG) ? 0 : temp.getInt(TAG_DRIVER_POINTS_FLAG);
                driver_point = temp.isNull(TAG_DRIVER_POINT) ? 0 : temp.getInt(TAG_DRIVER_POINT);
                driver_point_note = temp.isNull(TAG_DRIVER_POINT_NOTE) ? null : temp.getString(TAG_DRIVER_POINT_NOTE);
                // The empty list is replaced only when the key holds a value. If getJSONArray
                // throws because the value is not an array, orders keeps its empty list and the
                // point list is never read.
                if (!temp.isNull(TAG_DRIVER_ORDERS)) {
                    orders = Order.fromJsonAccountDriverView(temp.getJSONArray(TAG_DRIVER_ORDERS));
                }
                if (!temp.isNull(TAG_DRIVER_POINT_LIST)) {
                    // fromJsonDriverPoint skips array elements that are not objects, so this list
                    // can be shorter than the JSON array.
                    driverPoints = DriverPoint.fromJsonDriverPoint(temp.getJSONArray(TAG_DRIVER_POINT_LIST));
                }
            } else if (from == FROM_PARTNER_INFO) {
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                photo = temp.isNull(TAG_PHOTO) ? null : temp.getString(TAG_PHOTO);
                partner_name = temp.isNull(TAG_PARTNER_NAME) ? null : temp.getString(TAG_PARTNER_NAME);
                partner_order = temp.isNull(TAG_PARTNER_ORDER) ? 0 : temp.getInt(TAG_PARTNER_ORDER);
            } else if (from == FROM_ACCOUNT_BALANCE) {
//                Balance page: the app the balance belongs to and its total
                app_name = temp.isNull(TAG_APP_NAME) ? null : temp.getString(TAG_APP_NAME);
                app_icon = temp.isNull(TAG_APP_ICON) ? null : temp.getString(TAG_APP_ICON);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                balance_total = temp.isNull(TAG_BALANCE_TOTAL) ? 0 : temp.getLong(TAG_BALANCE_TOTAL);
            } else if (from == FROM_DRIVER_DETAIL) {
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                photo = temp.isNull(TAG_PHOTO) ? null : temp.getString(TAG_PHOTO);
                driver_license_plate = temp.isNull(TAG_DRIVER_LICENSE_PLATE) ? null : temp.getString(TAG_DRIVER_LICENSE_PLATE);
                driver_model = temp.isNull(TAG_DRIVER_MODEL) ? null : temp.getString(TAG_DRIVER_MODEL);
                // Empty or missing types give null, which the detail screen shows as no types.
                String types = temp.isNull(TAG_DRIVER_TYPES) ? null : temp.getString(TAG_DRIVER_TYPES).trim();
                // The regex drops spaces around each comma, and String.split drops trailing empty
                // parts. So "2 , 5," gives ["2", "5"], while "2,,5" keeps an empty middle entry.
                // Unlike splitTypes, entries are not checked to be numbers.
                driverTypesStr = (types == null || types.length() == 0) ? null : types.split("\\s*,\\s*");
            } else if (from == FROM_PARTNER_DETAIL) {
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                photo = temp.isNull(TAG_PHOTO) ? null : temp.getString(TAG_PHOTO);
            } else if (from == FROM_PARTNER_DASHBOARD) {
                // This branch reads no identity fields, so name, photo and view_uid stay null.
                total_transaction = temp.isNull(TAG_TOTAL_TRANSACTION) ? 0 : temp.getInt(TAG_TOTAL_TRANSACTION);
                total_product = temp.isNull(TAG_TOTAL_PRODUCT) ? 0 : temp.getInt(TAG_TOTAL_PRODUCT);
                partner_order = temp.isNull(TAG_PARTNER_ORDER) ? 0 : temp.getInt(TAG_PARTNER_ORDER);
                partner_name = temp.isNull(TAG_PARTNER_NAME) ? null : temp.getString(TAG_PARTNER_NAME);
            } else if (from == FROM_LIST_REFERRAL) {
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                username = temp.isNull(TAG_USERNAME) ? null : temp.getString(TAG_USERNAME);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                photo = temp.isNull(TAG_PHOTO) ? null : temp.getString(TAG_PHOTO);
            } else if (from == FROM_ADMIN_BALANCE_DETAIL) {
                view_uid = temp.isNull(TAG_VIEW_UID) ? null : temp.getString(TAG_VIEW_UID);
                username = temp.isNull(TAG_USERNAME) ? null : temp.getString(TAG_USERNAME);
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                photo = temp.isNull(TAG_PHOTO) ? null : temp.getString(TAG_PHOTO);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                balance = temp.isNull(TAG_BALANCE) ? 0 : temp.getLong(TAG_BALANCE);
                // balance_status is read only in this branch; every other source leaves it 0.
                balance_status = temp.isNull(TAG_BALANCE_STATUS) ? 0 : temp.getInt(TAG_BALANCE_STATUS);
            }
        } catch (JSONException e) {
            // The exception is only printed. The caller always gets an object and cannot tell a
            // partial parse from a full one.
            e.printStackTrace();
        }
    }

    /**
     * Turns a comma list such as "2,5" into its ids; null or blank gives an empty list and parts
     * that are not numbers are skipped.
     */
    private static ArrayList<Integer> splitTypes(String types) {
        // A new list is built on each call, so driverTypes and driverTypesActive never share one
        // instance.
        ArrayList<Integer> list = new ArrayList<>();
        if (types != null) {
            // Example: " 2, x ,5" splits into " 2", " x " and "5", and trimming and parsing gives
            // [2, 5] with "x" dropped. An empty string splits into one empty part, which fails to
            // parse, so it also gives an empty list.
            for (String type : types.split(",")) {
                try {
                    list.add(Integer.parseInt(type.trim()));
                } catch (NumberFormatException e) {
                    // skip an empty or non-numeric part
                }
            }
        }
        return list;
    }

    /**
     * Builds the referral list in array order, skipping elements that are not JSON objects.
     */
    public static ArrayList<Account> fromJsonListReferral(JSONArray jsonObjects) {
        // getJSONObject throws for an element that is not an object, and only that element is
        // skipped. Field errors inside an element are caught by the Account constructor, so a
        // partly filled Account is still added.
        ArrayList<Account> listAccount = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                listAccount.add(new Account(jsonObjects.getJSONObject(i), FROM_LIST_REFERRAL));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listAccount;
    }

    /**
     * Appends one page of users with their balance to the given list (pages add up; the caller
     * clears it for a new search) and returns that same list.
     */
    public static ArrayList<Account> fromJsonAdminBalanceDetail(JSONArray jsonObjects, ArrayList<Account> listAccount) {
        // The given list must be non-null, and items are appended after what it already holds. For
        // example, a list of 20 plus a page of 20 becomes 40 in that order.
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                listAccount.add(new Account(jsonObjects.getJSONObject(i), FROM_ADMIN_BALANCE_DETAIL));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returns the very reference it was given, so the caller's list and the result are one
        // object.
        return listAccount;
    }

    /**
     * One row of the driver's point history shown on the driver dashboard.
     */
    public static class DriverPoint {
        /**
         * creation_date is kept as the server's text; nothing here parses it.
         */
        public String description, creation_date;
        public int point;

        private static final String TAG_DESCRIPTION = "description";
        private static final String TAG_POINT = "point";
        private static final String TAG_CREATION_DATE = "creation_date";

        /**
         * Reads in order inside one try, so a non-numeric point stops the read and leaves
         * creation_date null.
         */
        public DriverPoint(JSONObject temp) {
            try {
                description = temp.isNull(TAG_DESCRIPTION) ? null : temp.getString(TAG_DESCRIPTION);
                point = temp.isNull(TAG_POINT) ? 0 : temp.getInt(TAG_POINT);
                creation_date = temp.isNull(TAG_CREATION_DATE) ? null : temp.getString(TAG_CREATION_DATE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * As in the Account helpers, a non-object element is skipped and the remaining rows keep
         * their array order.
         */
        public static ArrayList<DriverPoint> fromJsonDriverPoint(JSONArray jsonObjects) {
            ArrayList<DriverPoint> listDriverPoint = new ArrayList<>();
            for (int i = 0; i < jsonObjects.length(); i++) {
                try {
                    listDriverPoint.add(new DriverPoint(jsonObjects.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return listDriverPoint;
        }
    }
}
