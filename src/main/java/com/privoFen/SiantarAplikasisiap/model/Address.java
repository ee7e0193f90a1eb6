/*
 * Builds the user's shipping address from JSON for either of two screens. It reads the contact
 * name, phone, street address, and the province, city and district ids with their names. Both
 * selectors read the same keys; only the account setting selector also reads the subscribe flag.
 */
package com.privoFen.SiantarAplikasisiap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's shipping address, shared with the province, city and district pickers,
 * which change it in place. An id of -1 marks a level not chosen yet, so a missing or null id is
 * read as -1, not 0.
 */
public class Address {
    public String name, phone_number, address;
    /**
     * For any selector other than the two constants, the constructor skips the try entirely. Every
     * id then stays -1 and every string null.
     */
    public int province = -1, city = -1, district = -1;
    public String province_name, city_name, district_name;
    /**
     * Read only for FROM_ACCOUNT_SETTING_SHIPMENT; the address form leaves it 0.
     */
    public int subscribe;

    /**
     * Selector for the JSON constructor: the address form, or the account setting screen, which
     * also reads the newsletter subscription.
     */
    public static final int FROM_MY_USER_ADDRESS = 0,
            FROM_ACCOUNT_SETTING_SHIPMENT = 1;

    /**
     * The JSON key is "full_name" but it fills the field "name".
     */
    private static final String TAG_NAME = "full_name";
    private static final String TAG_PHONE_NUMBER = "phone_number";
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_PROVINCE = "province";
    private static final String TAG_PROVINCE_NAME = "province_name";
    private static final String TAG_CITY = "city";
    private static final String TAG_CITY_NAME = "city_name";
    private static final String TAG_DISTRICT = "district";
    private static final String TAG_DISTRICT_NAME = "district_name";
    private static final String TAG_SUBSCRIBE = "subscribe";

    /**
     * Both sources read the same address fields; a JSONException leaves the later ones at their
     * defaults.
     */
    public Address(JSONObject temp, int from) {
        if (from == FROM_MY_USER_ADDRESS || from == FROM_ACCOUNT_SETTING_SHIPMENT) {
            try {
                name = temp.isNull(TAG_NAME) ? null : temp.getString(TAG_NAME);
                phone_number = temp.isNull(TAG_PHONE_NUMBER) ? null : temp.getString(TAG_PHONE_NUMBER);
                address = temp.isNull(TAG_ADDRESS) ? null : temp.getString(TAG_ADDRESS);

                // Example: {"province":12,"city":null} gives province 12, city and district -1,
                // and all three names null unless their keys hold text.
                province = temp.isNull(TAG_PROVINCE) ? -1 : temp.getInt(TAG_PROVINCE);
                province_name = temp.isNull(TAG_PROVINCE_NAME) ? null : temp.getString(TAG_PROVINCE_NAME);
                city = temp.isNull(TAG_CITY) ? -1 : temp.getInt(TAG_CITY);
                city_name = temp.isNull(TAG_CITY_NAME) ? null : temp.getString(TAG_CITY_NAME);
                district = temp.isNull(TAG_DISTRICT) ? -1 : temp.getInt(TAG_DISTRICT);
                district_name = temp.isNull(TAG_DISTRICT_NAME) ? null : temp.getString(TAG_DISTRICT_NAME);

                if (from == FROM_ACCOUNT_SETTING_SHIPMENT) {
                    subscribe = temp.isNull(TAG_SUBSCRIBE) ? 0 : temp.getInt(TAG_SUBSCRIBE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
