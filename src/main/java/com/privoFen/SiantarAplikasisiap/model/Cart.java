/*
 * Turns one JSON object from a server response into a cart record, with the constructor's from
 * argument choosing which keys are read. View mode reads the buyer's address and the cart items,
 * header mode reads supplier and region data, and app-view mode reads only totals and labels.
 * fromJsonCartHeader builds one header-mode Cart per array element, and updateAddress later
 * overwrites just the address fields of an existing Cart. A key that is absent or JSON null gives
 * null for strings and 0 for numbers, except days, which falls back to 1. Parse errors are printed
 * and swallowed, so a Cart can come back only partly filled.
 */
package com.privoFen.SiantarAplikasisiap.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cart {
    public String supplier_name, supplier_icon,
            province_name, city_name, district_name;
    /**
     * Line items of the cart; stays null unless view or header mode reached its items array.
     */
    public ArrayList<Item> Items;
    public String currency, expedition, expedition_type;
    public int province, city, district;
    public int use_expedition, use_dropship;
    public String supplier_view_uid, parent_view_uid;

//   update address jne cart
    public String name, address, phone_number;

    public int discount_flag, weight, origin;
    public String note;
    public String partner_view_uid, partner_name, partner_photo,
            partner_city_name;
//    Payment
    public int payment_type_type, payment_type_id;
    public String payment_type_title;

//    Payment
    public Expedition expeditionType;
    public String origin_name;

    public int total_item;
    /**
     * Read with getLong in app-view mode, so a total beyond the int range is kept intact.
     */
    public long total_price;
    public String text_buy;
    /**
     * App-view only; defaults to 1 rather than 0 when the key is absent or JSON null.
     */
    public int days;

    /**
     * Mode codes for the JSON constructor; any other value matches no branch and leaves every
     * field at its Java default.
     */
    public static final int FROM_CART_VIEW = 0,
            FROM_CART_HEADER = 1, FROM_CART_VIEW_APP = 2;

    /**
     * JSON keys read by the constructor and updateAddress; note that TAG_NAME maps to full_name.
     */
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_CITY = "city";
    private static final String TAG_CITY_NAME = "city_name";
    private static final String TAG_DISTRICT = "district";
    private static final String TAG_DISTRICT_NAME = "district_name";
    private static final String TAG_NAME = "full_name";
    private static final String TAG_ITEMS = "items";
    private static final String TAG_DAYS = "days";
    private static final String TAG_CURRENCY = "currency";
    private static final String TAG_NOTE = "note";
    private static final String TAG_PHONE_NUMBER = "phone_number";
    private static final String TAG_PROVINCE = "province";
    private static final String TAG_PROVINCE_NAME = "province_name";

    private static final String TAG_USE_EXPEDITION = "use_expedition";
    private static final String TAG_USE_DROPSHIP = "use_dropship";
    private static final String TAG_SUPPLIER_NAME = "supplier_name";
    private static final String TAG_SUPPLIER_VIEW_UID = "supplier_view_uid";

    private static final String TAG_DISCOUNT_FLAG = "discount_flag";
    private static final String TAG_PARTNER_VIEW_UID = "partner_view_uid";
    private static final String TAG_PARTNER_NAME = "partner_name";
    private static final String TAG_PARTNER_PHOTO = "partner_photo";
    private static final String TAG_PARTNER_CITY_NAME = "partner_city_name";

    private static final String TAG_TOTAL_ITEM = "total_item";
    private static final String TAG_TOTAL_PRICE = "total_price";
    private static final String TAG_TEXT_BUY = "text_buy";
    private static final String TAG_APP_VIEW_UID = "app_view_uid";

    private static final String TAG_SUPPLIER_ICON = "supplier_icon";
    private static final String TAG_PARENT_VIEW_UID = "parent_view_uid";

    /**
     * Leaves every field null or 0 for the caller to fill in.
     */
    public Cart() {
    }

    /**
     * Each mode reads its own subset of fields, and fields outside that subset stay null or 0. The
     * reads of one mode run in order inside a single try, so the first JSONException ends that
     * mode's parsing and everything after it keeps its default.
     */
    public Cart (JSONObject temp, int from){
        if (from == FROM_CART_VIEW) {
            try {
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                address = temp.isNull(TAG_ADDRESS) ? null : temp.getString(TAG_ADDRESS);
                phone_number = temp.isNull(TAG_PHONE_NUMBER) ? null : temp.getString(TAG_PHONE_NUMBER);
                province_name = temp.isNull(TAG_PROVINCE_NAME) ? null : temp.getString(TAG_PROVINCE_NAME);
                city_name = temp.isNull(TAG_CITY_NAME) ? null : temp.getString(TAG_CITY_NAME);
                district_name = temp.isNull(TAG_DISTRICT_NAME) ? null : temp.getString(TAG_DISTRICT_NAME);

                province = temp.isNull(TAG_PROVINCE) ? 0 : temp.getInt(TAG_PROVINCE);
                city = temp.isNull(TAG_CITY) ? 0 : temp.getInt(TAG_CITY);
                district = temp.isNull(TAG_DISTRICT) ? 0 : temp.getInt(TAG_DISTRICT);
                // items has no isNull guard: if it is missing, getJSONArray throws, and currency,
                // use_expedition, use_dropship, supplier_view_uid, discount_flag, note and the
                // partner fields all stay unset, while the address fields read above keep their
                // values.
                Items = Item.fromJsonCartView(temp.getJSONArray(TAG_ITEMS));

                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
                use_expedition = temp.isNull(TAG_USE_EXPEDITION) ? 0 : temp.getInt(TAG_USE_EXPEDITION);
                use_dropship = temp.isNull(TAG_USE_DROPSHIP) ? 0 : temp.getInt(TAG_USE_DROPSHIP);
                supplier_view_uid = temp.isNull(TAG_SUPPLIER_VIEW_UID) ? null : temp.getString(TAG_SUPPLIER_VIEW_UID);
//                Setiap cartnya nyelip supplier_view_uid

                discount_flag = temp.isNull(TAG_DISCOUNT_FLAG) ? 0 : temp.getInt(TAG_DISCOUNT_FLAG);
                note = temp.isNull(TAG_NOTE) ? null : temp.getString(TAG_NOTE);

                partner_view_uid = temp.isNull(TAG_PARTNER_VIEW_UID) ? null : temp.getString(TAG_PARTNER_VIEW_UID);
                partner_name = temp.isNull(TAG_PARTNER_NAME) ? null : temp.getString(TAG_PARTNER_NAME);
                partner_photo = temp.isNull(TAG_PARTNER_PHOTO) ? null : temp.getString(TAG_PARTNER_PHOTO);
                partner_city_name = temp.isNull(TAG_PARTNER_CITY_NAME) ? null : temp.getString(TAG_PARTNER_CITY_NAME);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (from == FROM_CART_HEADER){
            try {
                supplier_name = temp.isNull(TAG_SUPPLIER_NAME) ? null : temp.getString(TAG_SUPPLIER_NAME);
                province_name = temp.isNull(TAG_PROVINCE_NAME) ? null : temp.getString(TAG_PROVINCE_NAME);
                city_name = temp.isNull(TAG_CITY_NAME) ? null : temp.getString(TAG_CITY_NAME);
                district_name = temp.isNull(TAG_DISTRICT_NAME) ? null : temp.getString(TAG_DISTRICT_NAME);

                province = temp.isNull(TAG_PROVINCE) ? 0 : temp.getInt(TAG_PROVINCE);
                city = temp.isNull(TAG_CITY) ? 0 : temp.getInt(TAG_CITY);
                district = temp.isNull(TAG_DISTRICT) ? 0 : temp.getInt(TAG_DISTRICT);

                supplier_icon = temp.isNull(TAG_SUPPLIER_ICON) ? null : temp.getString(TAG_SUPPLIER_ICON);
                supplier_view_uid = temp.isNull(TAG_SUPPLIER_VIEW_UID) ? null : temp.getString(TAG_SUPPLIER_VIEW_UID);
                // Required here too: a missing items array stops parsing, leaving parent_view_uid
                // and partner_view_uid null.
                Items = Item.fromJsonCartHeader(temp.getJSONArray(TAG_ITEMS));
                parent_view_uid = temp.isNull(TAG_PARENT_VIEW_UID) ? null : temp.getString(TAG_PARENT_VIEW_UID);
                partner_view_uid = temp.isNull(TAG_PARTNER_VIEW_UID) ? null : temp.getString(TAG_PARTNER_VIEW_UID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (from == FROM_CART_VIEW_APP){
            try {
//                Untuk cartview di appview
                discount_flag = temp.isNull(TAG_DISCOUNT_FLAG) ? 0 : temp.getInt(TAG_DISCOUNT_FLAG);
                total_item = temp.isNull(TAG_TOTAL_ITEM) ? 0 : temp.getInt(TAG_TOTAL_ITEM);
                total_price = temp.isNull(TAG_TOTAL_PRICE) ? 0 : temp.getLong(TAG_TOTAL_PRICE);
                partner_view_uid = temp.isNull(TAG_PARTNER_VIEW_UID) ? null : temp.getString(TAG_PARTNER_VIEW_UID);
                text_buy = temp.isNull(TAG_TEXT_BUY) ? null : temp.getString(TAG_TEXT_BUY);
                // An absent or null days gives 1, so callers always see at least one day from this
                // path.
                days = temp.isNull(TAG_DAYS) ? 1 : temp.getInt(TAG_DAYS);
                currency = temp.isNull(TAG_CURRENCY) ? null : temp.getString(TAG_CURRENCY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds one header-mode Cart per array element, in array order. getJSONObject throws only for
     * an element that is not an object, and that element is skipped. The constructor catches its
     * own errors, so a malformed object is still added with whatever fields it managed to read. An
     * empty array gives an empty list, never null.
     */
    public static ArrayList<Cart> fromJsonCartHeader(JSONArray jsonObjects) {
        ArrayList<Cart> listCart = new ArrayList<>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                Cart cart = new Cart(jsonObjects.getJSONObject(i), FROM_CART_HEADER);
                listCart.add(cart);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listCart;
    }

    /**
     * Rereads the nine address keys that view mode reads and overwrites the current values. An
     * absent key resets its field instead of keeping the old value, so passing {"address":"X"}
     * sets address to X, name to null and province to 0. If a value fails to convert, the fields
     * before it are already overwritten and those after it keep their previous values. Items,
     * totals and partner data are left untouched.
     */
    public void updateAddress(JSONObject temp) {
        try {
            name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
            address = temp.isNull(TAG_ADDRESS) ? null : temp.getString(TAG_ADDRESS);
            phone_number = temp.isNull(TAG_PHONE_NUMBER) ? null : temp.getString(TAG_PHONE_NUMBER);
            province_name = temp.isNull(TAG_PROVINCE_NAME) ? null : temp.getString(TAG_PROVINCE_NAME);
            city_name = temp.isNull(TAG_CITY_NAME) ? null : temp.getString(TAG_CITY_NAME);
            district_name = temp.isNull(TAG_DISTRICT_NAME) ? null : temp.getString(TAG_DISTRICT_NAME);

            province = temp.isNull(TAG_PROVINCE) ? 0 : temp.getInt(TAG_PROVINCE);
            city = temp.isNull(TAG_CITY) ? 0 : temp.getInt(TAG_CITY);
            district = temp.isNull(TAG_DISTRICT) ? 0 : temp.getInt(TAG_DISTRICT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
