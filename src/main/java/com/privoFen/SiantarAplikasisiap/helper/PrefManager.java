/*
 * Reads and writes one private preference file through a single SharedPreferences handle; every
 * instance opens the same file, so a value one screen writes is seen at once by any other
 * PrefManager. Setters put all their keys through one editor and call apply, which updates the
 * in-memory copy at once and writes to disk later. Getters never fail on a missing key: each falls
 * back to a fixed default, a string resource or null. setLogin and setLogout bracket the session,
 * and the layout values stored here drive the theme colouring in Utility.
 */
package com.privoFen.SiantarAplikasisiap.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.model.Item;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the app's SharedPreferences: the login session, the settings the server sends with the
 * onboarding payload (white label, links, login layout, texts, colours, languages) and a few
 * values the driver and partner screens keep between runs.
 */
public class PrefManager {
    /**
     * Log tag for the JSON failure in setOrigin.
     */
    private static final String TAG = PrefManager.class.getSimpleName();

    /**
     * File name shared by all instances; renaming it would leave every stored value, the session
     * included, behind in the old file.
     */
    private static final String PREF_NAME = "siantar_aplikasi_pref";

    // Session
    private static final String KEY_IS_LOGGED_IN = "is_logged_in",
            KEY_USER_TOKEN = "user_token",
            KEY_BEARER_TOKEN = "bearer_token",
            KEY_VIEW_UID = "view_uid";

    // Language
    private static final String KEY_LANGUAGE = "language",
            KEY_HL_DEFAULT = "hl_default",
            KEY_HL_IN = "hl_in",
            KEY_HL_EN = "hl_en";

    // Onboarding settings
    private static final String KEY_WHITE_LABEL_FLAG = "white_label_flag",
            KEY_URL_PRIVACY = "url_privacy",
            KEY_URL_TERM = "url_term",
            KEY_URL_FORGOT_PASSWORD = "url_forgot_password",
            KEY_LOGIN_CONTACT_FLAG = "login_contact_flag",
            KEY_LOGIN_CONTACT_NUMBER = "login_contact_number",
            KEY_ALLOW_SEND_FILE = "allow_send_file",
            KEY_PARTNER_ALL_FLAG = "partner_all_flag",
            KEY_SILVER_FLAG = "silver_flag",
            KEY_GOLD_FLAG = "gold_flag",
            KEY_PLATINUM_FLAG = "platinum_flag",
            KEY_HIDE_ACCOUNT_SHOPPING = "hide_account_shopping",
            KEY_HIDE_ACCOUNT_DISCUSSION = "hide_account_discussion",
            KEY_SHOW_PARTNER_MESSAGE = "show_partner_message",
            KEY_INTERFACE_LOGIN_TYPE = "interface_login_type",
            KEY_PASSWORD_RESET_TYPE = "password_reset_type",
            KEY_TEXT_DRIVER = "text_driver",
            KEY_TEXT_DRIVER_MODEL = "text_driver_model",
            KEY_TEXT_DRIVER_LICENSE_PLATE = "text_driver_license_plate",
            KEY_ONBOARD_FLAG = "onboard_flag";

    // Layout colours
    private static final String KEY_HEADER = "header",
            KEY_COLOR_CUSTOM = "color_custom",
            KEY_COLOR_CUSTOM_FLAG = "color_custom_flag",
            KEY_PREMIUM_FLAG = "premium_flag",
            KEY_COLOR_FONT = "color_font",
            KEY_COLOR_ICON = "color_icon";

    // App settings read by the driver, partner and cart screens
    private static final String KEY_USE_QUANTITY = "use_quantity",
            KEY_ORDER_NO_LABEL = "order_no_label",
            KEY_DRIVER_HIDE_MAIN_FLAG = "driver_hide_main_flag",
            KEY_PARTNER_HIDE_MAIN_FLAG = "partner_hide_main_flag",
            KEY_BALANCE_FLAG = "balance_flag",
            KEY_DRIVER_WAITING_FLAG = "driver_waiting_flag";

    // Driver location
    private static final String KEY_UPDATE_LOCATION_DURATION = "update_location_duration",
            KEY_DRIVER_LAT = "driver_lat",
            KEY_DRIVER_LNG = "driver_lng",
            KEY_DRIVER_LOCATION_UPDATE_TIME = "driver_location_update_time";

    // Notification sounds and the last edited item
    private static final String KEY_DRIVER_NOTIFICATION_URI = "driver_notification_uri",
            KEY_PARTNER_NOTIFICATION_URI = "partner_notification_uri",
            KEY_ORIGIN = "origin";

    /**
     * Last fallback of getLanguage, used when neither the user nor the server has given a
     * language.
     */
    private static final String DEFAULT_LANGUAGE = "in";

    /**
     * Seconds between two driver location updates when the server has not sent a positive value.
     */
    private static final int DEFAULT_UPDATE_LOCATION_DURATION = 10;

    /**
     * The application context where one exists, so keeping this object does not hold on to an
     * activity; used to read string resources.
     */
    private final Context _context;
    /**
     * Opened once here; the platform keeps the file's contents in memory, so repeated getter calls
     * do not reread the disk.
     */
    private final SharedPreferences pref;

    public PrefManager(Context context) {
        // Fragments pass getActivity(), which is null once they are detached. The application
        // context reads the same preference file, so it stands in for a missing one.
        if (context == null) {
            context = AppController.getInstance();
        }

        // getApplicationContext can return null for a context with no application attached; the
        // given context is then used as it is.
        this._context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- session

    /**
     * Stores the session returned by login or register. viewUid may be null.
     */
    public void setLogin(String token, String viewUid) {
        // The bearer token is left as it was; loadBearerToken fetches and stores a new one
        // afterwards. A null token counts as a removed key, so isLoggedIn stays false.
        pref.edit()
                .putBoolean(KEY_IS_LOGGED_IN, true)
                .putString(KEY_USER_TOKEN, token)
                .putString(KEY_VIEW_UID, viewUid)
                .apply();
    }

    /**
     * Clears the session and the driver's last location. Server settings, language and chosen
     * notification sounds stay, so the login screen still shows the app's own layout.
     */
    public void setLogout() {
        // Keys are removed rather than set to empty values, so every getter returns its default
        // afterwards, for example 0 from getDriverLocationUpdateTime and false from isLoggedIn.
        pref.edit()
                .remove(KEY_IS_LOGGED_IN)
                .remove(KEY_USER_TOKEN)
                .remove(KEY_BEARER_TOKEN)
                .remove(KEY_VIEW_UID)
                .remove(KEY_DRIVER_LAT)
                .remove(KEY_DRIVER_LNG)
                .remove(KEY_DRIVER_LOCATION_UPDATE_TIME)
                .remove(KEY_ORIGIN)
                .apply();
    }

    public boolean isLoggedIn() {
        // Both checks are needed: the flag can be present while the token key is absent, because
        // putString with null removes the key.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false) && pref.getString(KEY_USER_TOKEN, null) != null;
    }

    public String getUserToken() {
        // Null when logged out; sent as the token field of every request Utility builds.
        return pref.getString(KEY_USER_TOKEN, null);
    }

    /**
     * Stores the bearer token the server hands out for the session after login.
     */
    public void setBearerToken(String bearerToken) {
        // Sent by Utility.bearerHeaders as "Bearer <token>" to the REST endpoints.
        pref.edit().putString(KEY_BEARER_TOKEN, bearerToken).apply();
    }

    public String getBearerToken() {
        return pref.getString(KEY_BEARER_TOKEN, null);
    }

    // ---------------------------------------------------------------- language

    /**
     * Stores the server's language settings: the default language and whether Indonesian and
     * English are each enabled.
     */
    public void setHL(String hlDefault, int hlIn, int hlEn) {
        // hlIn and hlEn are stored as given; isHLDual treats only the value 1 as enabled.
        pref.edit()
                .putString(KEY_HL_DEFAULT, hlDefault)
                .putInt(KEY_HL_IN, hlIn)
                .putInt(KEY_HL_EN, hlEn)
                .apply();
    }

    /**
     * True when both languages are enabled, so the user can choose between them.
     */
    public boolean isHLDual() {
        // Example: hlIn 1 and hlEn 0 give false, so only one language is offered; a missing key
        // counts as 0.
        return pref.getInt(KEY_HL_IN, 0) == 1 && pref.getInt(KEY_HL_EN, 0) == 1;
    }

    public void setLanguage(String language) {
        // A null or empty value is not an error: getLanguage then falls back to the server
        // default.
        pref.edit().putString(KEY_LANGUAGE, language).apply();
    }

    /**
     * The language the user chose, else the server's default, else Indonesian. Never null, since
     * callers compare it with equals and send it as a header.
     */
    public String getLanguage() {
        String language = pref.getString(KEY_LANGUAGE, null);
        // Example: nothing chosen and a server default of "en" gives "en"; with neither stored the
        // result is DEFAULT_LANGUAGE.
        if (language == null || language.length() == 0) {
            language = pref.getString(KEY_HL_DEFAULT, null);
        }
        if (language == null || language.length() == 0) {
            language = DEFAULT_LANGUAGE;
        }
        return language;
    }

    // ---------------------------------------------------------------- onboarding settings

    public void setOnboardStatus(int whiteLabelFlag, String urlPrivacy, String urlTerm, String urlForgotPassword,
                                 int loginContactFlag, String loginContactNumber, int allowSendFile, int partnerAllFlag,
                                 boolean silverFlag, boolean goldFlag, boolean platinumFlag,
                                 int hideAccountShopping, int hideAccountDiscussion, int showPartnerMessage,
                                 int interfaceLoginType, int passwordResetType,
                                 String textDriver, String textDriverModel, String textDriverLicensePlate, int onboardFlag) {
        // All twenty values go through one editor and are committed together, so a reader never
        // sees half of a new payload. A string argument passed as null removes its key, and the
        // matching getter then returns null or its fallback text.
        pref.edit()
                .putInt(KEY_WHITE_LABEL_FLAG, whiteLabelFlag)
                .putString(KEY_URL_PRIVACY, urlPrivacy)
                .putString(KEY_URL_TERM, urlTerm)
                .putString(KEY_URL_FORGOT_PASSWORD, urlForgotPassword)
                .putInt(KEY_LOGIN_CONTACT_FLAG, loginContactFlag)
                .putString(KEY_LOGIN_CONTACT_NUMBER, loginContactNumber)
                .putInt(KEY_ALLOW_SEND_FILE, allowSendFile)
                .putInt(KEY_PARTNER_ALL_FLAG, partnerAllFlag)
                .putBoolean(KEY_SILVER_FLAG, silverFlag)
                .putBoolean(KEY_GOLD_FLAG, goldFlag)
                .putBoolean(KEY_PLATINUM_FLAG, platinumFlag)
                .putInt(KEY_HIDE_ACCOUNT_SHOPPING, hideAccountShopping)
                .putInt(KEY_HIDE_ACCOUNT_DISCUSSION, hideAccountDiscussion)
                .putInt(KEY_SHOW_PARTNER_MESSAGE, showPartnerMessage)
                .putInt(KEY_INTERFACE_LOGIN_TYPE, interfaceLoginType)
                .putInt(KEY_PASSWORD_RESET_TYPE, passwordResetType)
                .putString(KEY_TEXT_DRIVER, textDriver)
                .putString(KEY_TEXT_DRIVER_MODEL, textDriverModel)
                .putString(KEY_TEXT_DRIVER_LICENSE_PLATE, textDriverLicensePlate)
                .putInt(KEY_ONBOARD_FLAG, onboardFlag)
                .apply();
    }

    public int getWhiteLabelFlag() {
        // 0 until setOnboardStatus has stored a value.
        return pref.getInt(KEY_WHITE_LABEL_FLAG, 0);
    }

    public String getUrlPrivacy() {
        // Null until setOnboardStatus has stored a value.
        return pref.getString(KEY_URL_PRIVACY, null);
    }

    public String getUrlTerm() {
        return pref.getString(KEY_URL_TERM, null);
    }

    public String getUrlForgotPassword() {
        return pref.getString(KEY_URL_FORGOT_PASSWORD, null);
    }

    public int getLoginContactFlag() {
        return pref.getInt(KEY_LOGIN_CONTACT_FLAG, 0);
    }

    public String getLoginContactNumber() {
        return pref.getString(KEY_LOGIN_CONTACT_NUMBER, null);
    }

    public int getAllowSendFile() {
        return pref.getInt(KEY_ALLOW_SEND_FILE, 0);
    }

    public boolean getLayoutGoldFlag() {
        // Read as a boolean because setOnboardStatus stores these tier flags with putBoolean;
        // reading the key with getInt would throw a ClassCastException.
        return pref.getBoolean(KEY_GOLD_FLAG, false);
    }

    public boolean getLayoutPlatinumFlag() {
        return pref.getBoolean(KEY_PLATINUM_FLAG, false);
    }

    public int getShowPartnerMessage() {
        return pref.getInt(KEY_SHOW_PARTNER_MESSAGE, 0);
    }

    public int getInterfaceLoginType() {
        return pref.getInt(KEY_INTERFACE_LOGIN_TYPE, 0);
    }

    public int getPasswordResetType() {
        return pref.getInt(KEY_PASSWORD_RESET_TYPE, 0);
    }

    /**
     * The server's name for a driver; the app's own word when the server sent none.
     */
    public String getTextDriver() {
        String text = pref.getString(KEY_TEXT_DRIVER, null);
        // An empty string counts as missing too, so a blank server value still shows the resource
        // text.
        if (text == null || text.length() == 0) {
            text = _context.getString(R.string.core_text_driver_default);
        }
        return text;
    }

    public int getOnboardFLag() {
        return pref.getInt(KEY_ONBOARD_FLAG, 0);
    }

    // ---------------------------------------------------------------- layout colours

    public void setLayoutColor(int header, int colorCustom, int colorCustomFlag, boolean premiumFlag, int colorFont, int colorIcon) {
        // premiumFlag is stored as a boolean and the rest as ints; the colours are kept as
        // received and made opaque only when Utility reads them.
        pref.edit()
                .putInt(KEY_HEADER, header)
                .putInt(KEY_COLOR_CUSTOM, colorCustom)
                .putInt(KEY_COLOR_CUSTOM_FLAG, colorCustomFlag)
                .putBoolean(KEY_PREMIUM_FLAG, premiumFlag)
                .putInt(KEY_COLOR_FONT, colorFont)
                .putInt(KEY_COLOR_ICON, colorIcon)
                .apply();
    }

    /**
     * Index of the app's header colour scheme.
     */
    public int getLayoutHeader() {
        return pref.getInt(KEY_HEADER, 0);
    }

    /**
     * The app's own colour (an ARGB or RGB int), used when getLayoutColorCustomFlag is 1.
     */
    public int getLayoutColorCustom() {
        // Example: a stored 0x00FF8800 has no alpha byte, and Utility.getColorByPref returns it as
        // 0xFFFF8800.
        return pref.getInt(KEY_COLOR_CUSTOM, 0);
    }

    public int getLayoutColorCustomFlag() {
        // Only the exact value 1 selects the custom colour in Utility.getColorByPref; anything
        // else falls back to the header scheme.
        return pref.getInt(KEY_COLOR_CUSTOM_FLAG, 0);
    }

    /**
     * Colour of text drawn on the header colour; white (-1) unless the server sent another.
     */
    public int getLayoutColorFont() {
        // -1 is 0xFFFFFFFF, opaque white, so the default needs no alpha fix.
        return pref.getInt(KEY_COLOR_FONT, -1);
    }

    /**
     * True when the server asks for dark (black) icons on the header colour.
     */
    public boolean getLayoutColorIcon() {
        // Any stored value other than 1, including a missing key, gives false.
        return pref.getInt(KEY_COLOR_ICON, 0) == 1;
    }

    // ---------------------------------------------------------------- app settings

    /**
     * Whether the app keeps stock counts (1), as the app definition says.
     */
    public void setUseQuantity(int useQuantity) {
        pref.edit().putInt(KEY_USE_QUANTITY, useQuantity).apply();
    }

    public int getUseQuantity() {
        // 0 until setUseQuantity has run.
        return pref.getInt(KEY_USE_QUANTITY, 0);
    }

    public String getOrderNoLabel() {
        // Null when nothing is stored under this key.
        return pref.getString(KEY_ORDER_NO_LABEL, null);
    }

    public int getDriverHideMainFlag() {
        // Each flag getter in this group returns 0 while its key is absent.
        return pref.getInt(KEY_DRIVER_HIDE_MAIN_FLAG, 0);
    }

    public int getPartnerHideMainFlag() {
        return pref.getInt(KEY_PARTNER_HIDE_MAIN_FLAG, 0);
    }

    public int getBalanceFlag() {
        return pref.getInt(KEY_BALANCE_FLAG, 0);
    }

    public int getDriverWaitingFlag() {
        return pref.getInt(KEY_DRIVER_WAITING_FLAG, 0);
    }

    /** Whether the driver screen shows the orders waiting for a driver (1), as the app load gives it. */
    public void setDriverWaitingFlag(int flag) {
        pref.edit().putInt(KEY_DRIVER_WAITING_FLAG, flag).apply();
    }

    // ---------------------------------------------------------------- driver location

    public void setUpdateLocationDuration(int seconds) {
        // Stored as given, even zero or negative; getUpdateLocationDuration corrects such values
        // when they are read.
        pref.edit().putInt(KEY_UPDATE_LOCATION_DURATION, seconds).apply();
    }

    /**
     * Seconds between location updates. Always positive, because callers use it as a repeating
     * delay.
     */
    public int getUpdateLocationDuration() {
        int seconds = pref.getInt(KEY_UPDATE_LOCATION_DURATION, DEFAULT_UPDATE_LOCATION_DURATION);
        // Example: a stored 0 or -5 gives 10; a stored 30 gives 30.
        return seconds > 0 ? seconds : DEFAULT_UPDATE_LOCATION_DURATION;
    }

    /**
     * Stores the driver's latest position and stamps it with the current time, so screens can tell
     * a new fix from one they have already drawn.
     */
    public void setDriverLocation(double lat, double lng) {
        // Coordinates are kept as text from String.valueOf, for example -6.2 becomes "-6.2", so
        // callers parse them back. All three keys go through one editor, so the time always
        // belongs to the stored position.
        pref.edit()
                .putString(KEY_DRIVER_LAT, String.valueOf(lat))
                .putString(KEY_DRIVER_LNG, String.valueOf(lng))
                .putLong(KEY_DRIVER_LOCATION_UPDATE_TIME, System.currentTimeMillis())
                .apply();
    }

    public String getDriverLat() {
        // Null until a position is stored, and again after setLogout.
        return pref.getString(KEY_DRIVER_LAT, null);
    }

    public String getDriverLng() {
        return pref.getString(KEY_DRIVER_LNG, null);
    }

    /**
     * Time in milliseconds of the last stored position, 0 when none is stored.
     */
    public long getDriverLocationUpdateTime() {
        return pref.getLong(KEY_DRIVER_LOCATION_UPDATE_TIME, 0);
    }

    // ---------------------------------------------------------------- notification sounds

    public void setDriverNotificationUri(String uri) {
        // A null uri removes the key, and the getter then returns null.
        pref.edit().putString(KEY_DRIVER_NOTIFICATION_URI, uri).apply();
    }

    public String getDriverNotificationUri() {
        return pref.getString(KEY_DRIVER_NOTIFICATION_URI, null);
    }

    public void setPartnerNotificationUri(String uri) {
        pref.edit().putString(KEY_PARTNER_NOTIFICATION_URI, uri).apply();
    }

    public String getPartnerNotificationUri() {
        return pref.getString(KEY_PARTNER_NOTIFICATION_URI, null);
    }

    // ---------------------------------------------------------------- last edited item

    /**
     * Keeps the values of the item being edited as a JSON string, written before the update is
     * sent.
     */
    public void setOrigin(Item item) {
        // A null item clears any earlier snapshot instead of storing an empty object.
        if (item == null) {
            pref.edit().remove(KEY_ORIGIN).apply();
            return;
        }

        try {
            JSONObject object = new JSONObject();
            // JSONObject.put with a null value removes the name, so a field that is null is left
            // out of the stored JSON rather than written as null.
            object.put("view_uid", item.view_uid);
            object.put("title", item.title);
            object.put("content", item.content);
            object.put("purchasable", item.purchasable);
            object.put("price", item.price);

            // Replaces any earlier snapshot under the same key; setLogout also removes it.
            pref.edit().putString(KEY_ORIGIN, object.toString()).apply();
        } catch (JSONException e) {
            // On a JSON failure the earlier snapshot stays as it was.
            Log.e(TAG, e.getMessage());
        }
    }
}
