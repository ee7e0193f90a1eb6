/*
 * Reads eighteen permission flags from one JSON object into strings, six for each of the three
 * admin levels. Each field goes through getFlag on its own, so a bad or missing key affects only
 * that flag. The other models differ: there, one error stops the rest of the read.
 */
package com.privoFen.SiantarAplikasisiap.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What each admin level (customer service, supervisor, manager) may open in the admin screen. Every
 * flag is a string that equals STATUS_ACTIVE when allowed; a missing or null key gives "0", so the
 * flags are never null and equals() on them is safe.
 */
public class AdminRole {
    /**
     * Only the exact text "1" equals this, so a flag holding "1.0", "true" or "2" does not match
     * it.
     */
    public static final String STATUS_ACTIVE = "1";
    /**
     * Returned for an absent key, a JSON null or a read error, so an unknown permission always
     * reads as off.
     */
    private static final String STATUS_INACTIVE = "0";

    /**
     * Each level has the same six areas: chat, balance, sales, driver, partner and balance_manage.
     * Every field and its key are named admin_role_<level>_<area>, as in the TAG_ constants below.
     */
    public String admin_role_cs_chat, admin_role_cs_balance, admin_role_cs_sales,
            admin_role_cs_driver, admin_role_cs_partner, admin_role_cs_balance_manage;
    public String admin_role_spv_chat, admin_role_spv_balance, admin_role_spv_sales,
            admin_role_spv_driver, admin_role_spv_partner, admin_role_spv_balance_manage;
    public String admin_role_manager_chat, admin_role_manager_balance, admin_role_manager_sales,
            admin_role_manager_driver, admin_role_manager_partner, admin_role_manager_balance_manage;

    private static final String TAG_ADMIN_ROLE_CS_CHAT = "admin_role_cs_chat";
    private static final String TAG_ADMIN_ROLE_CS_BALANCE = "admin_role_cs_balance";
    private static final String TAG_ADMIN_ROLE_CS_SALES = "admin_role_cs_sales";
    private static final String TAG_ADMIN_ROLE_CS_DRIVER = "admin_role_cs_driver";
    private static final String TAG_ADMIN_ROLE_CS_PARTNER = "admin_role_cs_partner";
    private static final String TAG_ADMIN_ROLE_CS_BALANCE_MANAGE = "admin_role_cs_balance_manage";
    private static final String TAG_ADMIN_ROLE_SPV_CHAT = "admin_role_spv_chat";
    private static final String TAG_ADMIN_ROLE_SPV_BALANCE = "admin_role_spv_balance";
    private static final String TAG_ADMIN_ROLE_SPV_SALES = "admin_role_spv_sales";
    private static final String TAG_ADMIN_ROLE_SPV_DRIVER = "admin_role_spv_driver";
    private static final String TAG_ADMIN_ROLE_SPV_PARTNER = "admin_role_spv_partner";
    private static final String TAG_ADMIN_ROLE_SPV_BALANCE_MANAGE = "admin_role_spv_balance_manage";
    private static final String TAG_ADMIN_ROLE_MANAGER_CHAT = "admin_role_manager_chat";
    private static final String TAG_ADMIN_ROLE_MANAGER_BALANCE = "admin_role_manager_balance";
    private static final String TAG_ADMIN_ROLE_MANAGER_SALES = "admin_role_manager_sales";
    private static final String TAG_ADMIN_ROLE_MANAGER_DRIVER = "admin_role_manager_driver";
    private static final String TAG_ADMIN_ROLE_MANAGER_PARTNER = "admin_role_manager_partner";
    private static final String TAG_ADMIN_ROLE_MANAGER_BALANCE_MANAGE = "admin_role_manager_balance_manage";

    /**
     * There is no try here because getFlag catches its own errors. All eighteen fields are always
     * assigned and none is left null.
     */
    public AdminRole(JSONObject temp) {
        admin_role_cs_chat = getFlag(temp, TAG_ADMIN_ROLE_CS_CHAT);
        admin_role_cs_balance = getFlag(temp, TAG_ADMIN_ROLE_CS_BALANCE);
        admin_role_cs_sales = getFlag(temp, TAG_ADMIN_ROLE_CS_SALES);
        admin_role_cs_driver = getFlag(temp, TAG_ADMIN_ROLE_CS_DRIVER);
        admin_role_cs_partner = getFlag(temp, TAG_ADMIN_ROLE_CS_PARTNER);
        admin_role_cs_balance_manage = getFlag(temp, TAG_ADMIN_ROLE_CS_BALANCE_MANAGE);

        admin_role_spv_chat = getFlag(temp, TAG_ADMIN_ROLE_SPV_CHAT);
        admin_role_spv_balance = getFlag(temp, TAG_ADMIN_ROLE_SPV_BALANCE);
        admin_role_spv_sales = getFlag(temp, TAG_ADMIN_ROLE_SPV_SALES);
        admin_role_spv_driver = getFlag(temp, TAG_ADMIN_ROLE_SPV_DRIVER);
        admin_role_spv_partner = getFlag(temp, TAG_ADMIN_ROLE_SPV_PARTNER);
        admin_role_spv_balance_manage = getFlag(temp, TAG_ADMIN_ROLE_SPV_BALANCE_MANAGE);

        admin_role_manager_chat = getFlag(temp, TAG_ADMIN_ROLE_MANAGER_CHAT);
        admin_role_manager_balance = getFlag(temp, TAG_ADMIN_ROLE_MANAGER_BALANCE);
        admin_role_manager_sales = getFlag(temp, TAG_ADMIN_ROLE_MANAGER_SALES);
        admin_role_manager_driver = getFlag(temp, TAG_ADMIN_ROLE_MANAGER_DRIVER);
        admin_role_manager_partner = getFlag(temp, TAG_ADMIN_ROLE_MANAGER_PARTNER);
        admin_role_manager_balance_manage = getFlag(temp, TAG_ADMIN_ROLE_MANAGER_BALANCE_MANAGE);
    }

    /**
     * The server may send a flag as a number or a string; either way it is kept as its text.
     */
    private static String getFlag(JSONObject temp, String tag) {
        try {
            // isNull is true for both an absent key and a JSON null, so either case gives
            // STATUS_INACTIVE rather than null.
            return temp.isNull(tag) ? STATUS_INACTIVE : temp.getString(tag);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning STATUS_INACTIVE on failure keeps the field non-null, so a read error
            // counts the same as a missing permission.
            return STATUS_INACTIVE;
        }
    }
}
