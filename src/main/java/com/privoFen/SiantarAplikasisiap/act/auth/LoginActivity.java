/*
 * Runs the sign-in and sign-up flow. On a fresh start it fetches the app's configuration with a
 * GET request, stores it through PrefManager, and then shows either the onboarding fragment or a
 * login fragment chosen from the stored settings. login and register check their input and POST
 * it. On success they store the returned token and view uid and then call Utility.loadBearerToken.
 * The Firebase token and device id are gathered asynchronously in init and are sent only if
 * present when a request body is built. strReq always holds the latest request and is cancelled in
 * onStop; pDialog stays visible while a login or register request is pending.
 */
package com.privoFen.SiantarAplikasisiap.act.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.fragment.auth.Login1Fragment;
import com.privoFen.SiantarAplikasisiap.fragment.auth.Login2FragmentAdapter;
import com.privoFen.SiantarAplikasisiap.fragment.auth.Login3Fragment;
import com.privoFen.SiantarAplikasisiap.fragment.auth.Login4Fragment;
import com.privoFen.SiantarAplikasisiap.fragment.auth.Login5Fragment;
import com.privoFen.SiantarAplikasisiap.fragment.auth.LoginDefaultFragment;
import com.privoFen.SiantarAplikasisiap.fragment.auth.OnboardFragment;
import com.privoFen.SiantarAplikasisiap.fragment.auth.Register1Fragment;
import com.privoFen.SiantarAplikasisiap.fragment.auth.Register2Fragment;
import com.privoFen.SiantarAplikasisiap.fragment.auth.Register3Fragment;
import com.privoFen.SiantarAplikasisiap.fragment.auth.Register4Fragment;
import com.privoFen.SiantarAplikasisiap.fragment.auth.Register5Fragment;
import com.privoFen.SiantarAplikasisiap.fragment.auth.RegisterDefaultFragment;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one fragment at a time in R.id.container, and each open method pushes its fragment onto
 * the back stack. The public methods are the entry points other code can use to move through the
 * flow or start a request.
 */
public class LoginActivity extends CustomActivity {
    private static final String TAG = "LoginActivity";

    /**
     * Each tag labels a request in the AppController queue and prefixes the log lines written for
     * that request.
     */
    private static final String TAG_CHECK_ONBOARD = "check_onboard",
            TAG_CHECK_LOGIN = "check_login",
            TAG_CHECK_REGISTER = "check_register";

    /**
     * Key names shared by the JSON responses that are parsed and the form fields that are posted.
     */
    private static final String TAG_PASSWORD = "password",
            TAG_USERNAME = "username",
            TAG_EMAIL = "email",
            TAG_REF = "ref",
            TAG_NAME = "name",
            TAG_PHONE = "phone",
            TAG_APPMETA = "appmeta",
            TAG_REFERRAL_FLAG = "referral_flag",
            TAG_VIEW_UID = "view_uid",
            TAG_NEED_VALIDATE_EMAIL = "need_validate_email",
            TAG_FIREBASE_TOKEN = "firebase_token",
            TAG_IMEI = "imei",
            TAG_HIDE_ACCOUNT_SHOPPING = "hide_account_shopping",
            TAG_HIDE_ACCOUNT_DISCUSSION = "hide_account_discussion",
            TAG_SHOW_PARTNER_MESSAGE = "show_partner_message",
            TAG_INTERFACE_LOGIN_TYPE = "interface_login_type",
            TAG_PASSWORD_RESET_TYPE = "password_reset_type",
            TAG_TEXT_DRIVER = "text_driver",
            TAG_TEXT_DRIVER_MODEL = "text_driver_model",
            TAG_TEXT_DRIVER_LICENSE_PLATE = "text_driver_license_plate",
            TAG_URL_PRIVACY = "url_privacy",
            TAG_URL_TERM = "url_term",
            TAG_URL_FORGOT_PASSWORD = "url_forgot_password",
            TAG_LOGIN_CONTACT_FLAG = "login_contact_flag",
            TAG_LOGIN_CONTACT_NUMBER = "login_contact_number",
            TAG_ALLOW_SEND_FILE = "allow_send_file",
            TAG_WHITE_LABEL_FLAG = "white_label_flag",
            TAG_COLOR_CUSTOM = "color_custom",
            TAG_COLOR_CUSTOM_FLAG = "color_custom_flag",
            TAG_COLOR_FONT = "color_font",
            TAG_COLOR_ICON = "color_icon",
            TAG_HL_DEFAULT = "hl_default",
            TAG_HL_IN = "hl_in",
            TAG_HL_EN = "hl_en";

    /**
     * Configuration keys read in setOnboard; onboard_flag is read from inside the setting object,
     * the others from the top level of the data object.
     */
    private static final String TAG_ONBOARD_FLAG = "onboard_flag",
            TAG_SETTING = "setting",
            TAG_HEADER = "header",
            TAG_SILVER_FLAG = "silver_flag",
            TAG_GOLD_FLAG = "gold_flag",
            TAG_PLATINUM_FLAG = "platinum_flag",
            TAG_PREMIUM_FLAG = "premium_flag",
            TAG_PARTNER_ALL_FLAG = "partner_all_flag";

    /**
     * Created in onCreate with the activity and replaced in init with one built on the application
     * context; every later use goes through the second instance.
     */
    private PrefManager prefManager;
    private ProgressDialog pDialog;
    /**
     * loginType picks the login and register fragment variant and is assigned only in the
     * configuration success handler; until then it stays 0, which selects the default fragments.
     */
    private int loginType, onboardFlag;

    /**
     * Stays null until the instance-id listener fires; while it is null the Firebase token and
     * type are left out of the posted form.
     */
    private String firebaseToken;
    /**
     * referralFlag is null before the configuration response and "" when the response has no
     * referral flag; app_view_uid is assigned only on a fresh creation.
     */
    private String imei, referralFlag, app_view_uid;

    /**
     * Each new request overwrites this field, so onStop can cancel only the most recent one. The
     * login and register handlers also pass it to Utility.loadBearerToken.
     */
    private StringRequest strReq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_toolbar);

        prefManager = new PrefManager(this);

        // Configuration is fetched only on a fresh start; after recreation the fragment manager
        // restores the shown fragment itself, so no second fragment is pushed.
        if (savedInstanceState == null){

            app_view_uid = getString(R.string.app_view_uid);

            checkOnboard();

        }


        // checkOnboard only queues a request, so init runs before any response arrives; if init
        // finishes the activity, onStop later cancels that pending request.
        init();
    }

    private void init() {
        FirebaseMessaging.getInstance().subscribeToTopic(Utility.TAG_FIREBASE_TOPIC);

        // Registering the listener with the activity ties it to the activity lifecycle, so a token
        // that arrives after the activity stops is not stored.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                firebaseToken = instanceIdResult.getToken();
            }
        });

        // May be null, in which case the imei field is left out of login and register requests.
        imei = Utility.getUniqueID();

        prefManager = new PrefManager(getApplicationContext());
        // A stored session skips the auth screens and opens AppViewActivity; finish does not
        // return early, so the dialog below is still created.
        if (prefManager.isLoggedIn()){
            Intent intent = new Intent(this, AppViewActivity.class);
            startActivity(intent);

            finish();
        }

        // Not cancelable, so the user cannot dismiss it while a request is pending; it is closed
        // by the response and error handlers or by onStop.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

    }

    /**
     * Both fields must be non-empty; for example, username "ani" with an empty password shows the
     * credentials toast and sends nothing.
     */
    public void login(String username, String password) {
        if (!username.isEmpty() && !password.isEmpty()) {
            checkLogin(username, password);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_credentials), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful REQUEST_LOGIN result is passed back to the caller and closes this
        // screen; any other request code or result is ignored.
        if (requestCode == Utility.REQUEST_LOGIN && resultCode == RESULT_OK){
            setResult(RESULT_OK, null);

            finish();
        }
    }

    private void checkOnboard() {
        // When offline only a toast is shown: no request is queued, no fragment is pushed and
        // nothing retries, so the container stays empty.
        if (Utility.isOnline(this)) {
            checkOnboardOnline();
        } else
            Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
    }

    private void checkOnboardOnline() {
        // The app view uid is appended directly to URL_AUTH to form the configuration URL.
        strReq = new StringRequest(Request.Method.GET,
                Utility.URL_AUTH + this.app_view_uid, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CHECK_ONBOARD, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject obj = new JSONObject(response);

                    // Unlike login and register, this endpoint signals success with a true success
                    // flag. If the key is missing, getBoolean throws, and the catch below only
                    // logs.
                    boolean success = obj.getBoolean(Utility.TAG_SUCCESS);
                    if (success) {

                        // A successful response with a null data node shows no fragment and leaves
                        // referralFlag unchanged.
                        if (!obj.isNull(Utility.TAG_DATA)) {
                            JSONObject jsonObject = obj.getJSONObject(Utility.TAG_DATA);
                            // setOnboard runs first because loginType and onboardFlag are read
                            // back from PrefManager afterwards. If it throws, the rest of this
                            // block is skipped and no fragment is opened.
                            setOnboard(jsonObject);

                            // Reset on every response so that a stale value never survives; it
                            // stays "" when appmeta or its referral_flag is absent or null.
                            referralFlag = "";
                            if (!jsonObject.isNull(TAG_APPMETA)) {
                                JSONObject appMetaObject = jsonObject.getJSONObject(TAG_APPMETA);

                                if (!appMetaObject.isNull(TAG_REFERRAL_FLAG)) {
                                    referralFlag = appMetaObject.getString(TAG_REFERRAL_FLAG);
                                }
                            }

                            loginType = prefManager.getInterfaceLoginType();

                            onboardFlag = prefManager.getOnboardFLag();
                            // Onboarding needs both conditions: an onboard flag of 1 with the
                            // platinum layout flag false still leads to the login fragment.
                            if (onboardFlag == 1 && prefManager.getLayoutPlatinumFlag()) {
                                openOnboard();
                            } else {
                                openLogin();
                            }
                        }

                    } else {
                        String message = obj.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECK_ONBOARD, Utility.TAG_LOG_ERROR, message));
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECK_ONBOARD, Utility.TAG_LOG_RESPONSE, e.getMessage()));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Server errors are only logged when a body exists; the user gets no toast and no
                // fragment is shown.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String result = new String(response.data);
                    Log.i(TAG, result);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_CHECK_ONBOARD);
    }

    /**
     * Returns null before the configuration response arrives and "" if the response carried no
     * referral flag.
     */
    public String referralFlag() {
        return referralFlag;
    }

    private void checkLogin(final String username, final String password) {

        // The dialog is shown before the request is queued and is hidden in both the response and
        // the error handler.
        pDialog.setMessage(getResources().getString(R.string.login_check));
        showDialog();


        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The response carries the session token, so only its length is logged
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CHECK_LOGIN, Utility.TAG_LOG_RESPONSE, response.length()));

                // Hidden before parsing, so the dialog also closes when the body is not valid
                // JSON.
                hideDialog();

                try {
                    JSONObject obj = new JSONObject(response);

                    // Check for error node in json
                    if (!obj.getBoolean(Utility.TAG_ERROR)) {
                        // Here a false error flag means success, the opposite sense from the
                        // configuration response.
                        String token = obj.getString(Utility.TAG_TOKEN);

                        // Stays null when view_uid is absent or JSON null; setLogin receives that
                        // null as is.
                        String viewUid = null;
                        if (!obj.isNull(TAG_VIEW_UID)) {
                            viewUid = obj.getString(TAG_VIEW_UID);
                        }

                        // The session is stored before Utility.loadBearerToken receives
                        // prefManager; this handler opens no screen itself.
                        prefManager.setLogin(token, viewUid);

                        Utility.loadBearerToken(LoginActivity.this, prefManager, strReq, TAG, true);
                    } else {
                        // A server-side rejection shows its message as a long toast and leaves the
                        // current fragment in place.
                        String errorMsg = obj.getString(Utility.TAG_ERROR_MESSAGE);
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECK_LOGIN, Utility.TAG_LOG_RESPONSE, errorMsg));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECK_LOGIN, Utility.TAG_LOG_RESPONSE, e.getMessage()));
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the user sees the dialog close but gets no
                // message.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECK_LOGIN, Utility.TAG_LOG_RESPONSE, error.getMessage()));

                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<>();
                params.put(TAG_USERNAME, username);
                params.put(TAG_PASSWORD, password);
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                // The app uid comes from resources on every call instead of from app_view_uid, so
                // it is set even after the activity is recreated.
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

                // The Firebase type is sent only together with a token, never on its own.
                if (firebaseToken != null) {
                    params.put(TAG_FIREBASE_TOKEN, firebaseToken);
                    params.put(Utility.TAG_FIREBASE_TYPE, Utility.FIREBASE_TYPE);
                }

                if (imei != null) {
                    params.put(TAG_IMEI, imei);
                }

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_CHECK_LOGIN);
    }

    /**
     * Only email and password are required; for example, an empty name, username, phone or
     * referral still sends the request, with those fields posted empty.
     */
    public void register(String name, String username, String email, String phone, String password, String referral) {
        if (!email.isEmpty() && !password.isEmpty()) {
            checkRegister(name, username, email, phone, password, referral);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.register_credentials), Toast.LENGTH_LONG).show();
        }
    }

    private void checkRegister(final String name, final String username, final String email, final String phone, final String password, final String referral) {

        // Same dialog pattern as checkLogin: shown here and hidden in both handlers.
        pDialog.setMessage(getResources().getString(R.string.register_check));
        showDialog();


        strReq = new StringRequest(Request.Method.POST,
                Utility.URL_REGISTER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The response carries the session token, so only its length is logged
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CHECK_REGISTER, Utility.TAG_LOG_RESPONSE, response.length()));

                hideDialog();

                try {
                    JSONObject obj = new JSONObject(response);

                    // Check for error node in json
                    if (!obj.getBoolean(Utility.TAG_ERROR)) {
                        String token = obj.getString(Utility.TAG_TOKEN);

                        String viewUid = null;
                        if (!obj.isNull(TAG_VIEW_UID)) {
                            viewUid = obj.getString(TAG_VIEW_UID);
                        }

                        // As with login, the session is stored before any further step, so it is
                        // in place even if email validation is required.
                        prefManager.setLogin(token, viewUid);

                        // An absent or null need_validate_email counts as false. When it is true,
                        // VerifyEmailActivity is started and loadBearerToken is still called
                        // below.
                        if (!obj.isNull(TAG_NEED_VALIDATE_EMAIL) && obj.getBoolean(TAG_NEED_VALIDATE_EMAIL)) {

                            Intent intent = new Intent(LoginActivity.this, VerifyEmailActivity.class);
                            startActivity(intent);
                        }

                        Utility.loadBearerToken(LoginActivity.this, prefManager, strReq, TAG, true);
                    } else {
                        String errorMsg = obj.getString(Utility.TAG_ERROR_MESSAGE);
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECK_REGISTER, Utility.TAG_LOG_RESPONSE, errorMsg));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECK_REGISTER, Utility.TAG_LOG_RESPONSE, e.getMessage()));
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Like checkLogin, a network failure only logs and closes the dialog.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECK_REGISTER, Utility.TAG_LOG_RESPONSE, error.getMessage()));

                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to register url
                Map<String, String> params = new HashMap<>();
                params.put(TAG_NAME, name);
                params.put(TAG_USERNAME, username);
                params.put(TAG_EMAIL, email);
                params.put(TAG_PASSWORD, password);
                // The referral is posted as given, including an empty string.
                params.put(TAG_REF, referral);
                params.put(TAG_PHONE, phone);
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

                if (firebaseToken != null) {
                    params.put(TAG_FIREBASE_TOKEN, firebaseToken);
                    params.put(Utility.TAG_FIREBASE_TYPE, Utility.FIREBASE_TYPE);
                }

                if (imei != null) {
                    params.put(TAG_IMEI, imei);
                }

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_CHECK_REGISTER);
    }

    /**
     * Every field falls back to a default when missing or JSON null: 0 for most numbers, -1 for
     * color_font, null for text and false for tier flags. getInt or getString on a value of the
     * wrong type throws to the caller.
     */
    private void setOnboard(JSONObject object) throws JSONException {
        int whitelable_flag = 0;
        if (!object.isNull(TAG_WHITE_LABEL_FLAG))
            whitelable_flag = object.getInt(TAG_WHITE_LABEL_FLAG);

        String url_privacy = null;
        if (!object.isNull(TAG_URL_PRIVACY))
            url_privacy = object.getString(TAG_URL_PRIVACY);

        String url_term = null;
        if (!object.isNull(TAG_URL_TERM))
            url_term = object.getString(TAG_URL_TERM);

        String url_forgot_password = null;
        if (!object.isNull(TAG_URL_FORGOT_PASSWORD))
            url_forgot_password = object.getString(TAG_URL_FORGOT_PASSWORD);

        int login_contact_flag = 0;
        if (!object.isNull(TAG_LOGIN_CONTACT_FLAG))
            login_contact_flag = object.getInt(TAG_LOGIN_CONTACT_FLAG);

        String login_contact_number = null;
        if (!object.isNull(TAG_LOGIN_CONTACT_NUMBER))
            login_contact_number = object.getString(TAG_LOGIN_CONTACT_NUMBER);

        int allow_send_file = 0;
        if (!object.isNull(TAG_ALLOW_SEND_FILE))
            allow_send_file = object.getInt(TAG_ALLOW_SEND_FILE);

        int partner_all_flag = 0;
        if (!object.isNull(TAG_PARTNER_ALL_FLAG))
            partner_all_flag = object.getInt(TAG_PARTNER_ALL_FLAG);

        int header = 0;
        if (!object.isNull(TAG_HEADER))
            header = object.getInt(TAG_HEADER);

        int color_custom = 0;
        if (!object.isNull(TAG_COLOR_CUSTOM))
            color_custom = object.getInt(TAG_COLOR_CUSTOM);

        int color_custom_flag = 0;
        if (!object.isNull(TAG_COLOR_CUSTOM_FLAG))
            color_custom_flag = object.getInt(TAG_COLOR_CUSTOM_FLAG);

        int color_font = -1;
        if (!object.isNull(TAG_COLOR_FONT))
            color_font = object.getInt(TAG_COLOR_FONT);

        int color_icon = 0;
        if (!object.isNull(TAG_COLOR_ICON))
            color_icon = object.getInt(TAG_COLOR_ICON);

        // Tier flags become true only for exactly 1; for example, silver_flag 2 or 0 yields false.
        boolean silver_flag = false;
        if (!object.isNull(TAG_SILVER_FLAG)) {
            int silverFlag = object.getInt(TAG_SILVER_FLAG);

            silver_flag = (silverFlag == 1);
        }

        boolean gold_flag = false;
        if (!object.isNull(TAG_GOLD_FLAG)) {
            int goldFlag = object.getInt(TAG_GOLD_FLAG);

            gold_flag = (goldFlag == 1);
        }

        boolean platinum_flag = false;
        if (!object.isNull(TAG_PLATINUM_FLAG)) {
            int platinumFlag = object.getInt(TAG_PLATINUM_FLAG);

            platinum_flag = (platinumFlag == 1);
        }

        boolean premium_flag = false;
        if (!object.isNull(TAG_PREMIUM_FLAG)) {
            int premiumFlag = object.getInt(TAG_PREMIUM_FLAG);

            premium_flag = (premiumFlag == 1);
        }

        // These keep their defaults when the setting object is absent, so then hl_default is null
        // and hl_in is 0, not the fallbacks set below.
        int hide_account_shopping = 0,
                hide_account_discussion = 0,
                show_partner_message = 0,
                interface_login_type = 0,
                password_reset_type = 0,
                onboard_flag = 0;
        String text_driver = null,
                text_driver_model = null,
                text_driver_license_plate = null,
                hl_default = null;
        int hl_in = 0,
                hl_en = 0;

        if (!object.isNull(TAG_SETTING)) {
            JSONObject setting = object.getJSONObject(TAG_SETTING);

            if (!setting.isNull(TAG_HIDE_ACCOUNT_SHOPPING)) {
                hide_account_shopping = setting.getInt(TAG_HIDE_ACCOUNT_SHOPPING);
            }

            if (!setting.isNull(TAG_HIDE_ACCOUNT_DISCUSSION)) {
                hide_account_discussion = setting.getInt(TAG_HIDE_ACCOUNT_DISCUSSION);
            }

            if (!setting.isNull(TAG_SHOW_PARTNER_MESSAGE)) {
                show_partner_message = setting.getInt(TAG_SHOW_PARTNER_MESSAGE);
            }

            if (!setting.isNull(TAG_INTERFACE_LOGIN_TYPE)) {
                interface_login_type = setting.getInt(TAG_INTERFACE_LOGIN_TYPE);
            }

            if (!setting.isNull(TAG_PASSWORD_RESET_TYPE)) {
                password_reset_type = setting.getInt(TAG_PASSWORD_RESET_TYPE);
            }

            if (!setting.isNull(TAG_TEXT_DRIVER)) {
                text_driver = setting.getString(TAG_TEXT_DRIVER);
            }

            if (!setting.isNull(TAG_TEXT_DRIVER_MODEL)) {
                text_driver_model = setting.getString(TAG_TEXT_DRIVER_MODEL);
            }

            if (!setting.isNull(TAG_TEXT_DRIVER_LICENSE_PLATE)) {
                text_driver_license_plate = setting.getString(TAG_TEXT_DRIVER_LICENSE_PLATE);
            }

            // Inside a present setting object, a missing default falls back to "in".
            if (!setting.isNull(TAG_HL_DEFAULT)) {
                hl_default = setting.getString(TAG_HL_DEFAULT);
            } else {
                hl_default = "in";
            }

            // Likewise defaults to 1 when setting is present but hl_in is missing, while hl_en
            // stays 0.
            if (!setting.isNull(TAG_HL_IN)) {
                hl_in = setting.getInt(TAG_HL_IN);
            } else {
                hl_in = 1;
            }

            if (!setting.isNull(TAG_HL_EN)) {
                hl_en = setting.getInt(TAG_HL_EN);
            }

            if (!setting.isNull(TAG_ONBOARD_FLAG)) {
                onboard_flag = setting.getInt(TAG_ONBOARD_FLAG);
            }
        }

        // Three separate PrefManager writes: general status flags and links, layout colours with
        // the premium flag, and the values tagged hl.
        prefManager.setOnboardStatus(whitelable_flag, url_privacy, url_term, url_forgot_password, login_contact_flag, login_contact_number, allow_send_file, partner_all_flag, silver_flag, gold_flag, platinum_flag,
                hide_account_shopping, hide_account_discussion, show_partner_message, interface_login_type, password_reset_type, text_driver, text_driver_model, text_driver_license_plate, onboard_flag);

        prefManager.setLayoutColor(header, color_custom, color_custom_flag, premium_flag, color_font, color_icon);

        prefManager.setHL(hl_default, hl_in, hl_en);
    }

    @Override
    public void onBackPressed() {

        // Each open method adds one back stack entry, so at one entry or fewer the activity
        // finishes instead of popping to an empty container. For example, onboarding followed by
        // login gives two entries, and Back returns to onboarding.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else
            getSupportFragmentManager().popBackStack();
    }

    /**
     * Pops one entry even when it is the last one, unlike onBackPressed, which finishes at that
     * point.
     */
    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    public void openOnboard() {
        Fragment f = new OnboardFragment();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(R.id.container, f);
        // The class name is the back stack entry name, so repeated opens push duplicate entries
        // with the same name.
        transaction.addToBackStack(f.getClass().getName());
        transaction.commit();
    }

    public void openLogin() {
        Fragment f = null;

        // Variants 1 to 5 apply only with the platinum layout flag; any other loginType, such as 0
        // or 7, and any case without the flag use the default fragment.
        if (prefManager.getLayoutPlatinumFlag()) {
            if (loginType == 1) {
                f = new Login1Fragment();
            } else if (loginType == 2) {
                f = new Login2FragmentAdapter();
            } else if (loginType == 3) {
                f = new Login3Fragment();
            } else if (loginType == 4) {
                f = new Login4Fragment();
            } else if (loginType == 5) {
                f = new Login5Fragment();
            } else {
                f = new LoginDefaultFragment();
            }
        } else {
            f = new LoginDefaultFragment();
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(R.id.container, f);
        transaction.addToBackStack(f.getClass().getName());
        transaction.commit();
    }

    public void openRegister() {
        Fragment f = null;

        // Same selection as openLogin, so the register variant always matches the login variant
        // for a given loginType and flag.
        if (prefManager.getLayoutPlatinumFlag()) {
            if (loginType == 1) {
                f = new Register1Fragment();
            } else if (loginType == 2) {
                f = new Register2Fragment();
            } else if (loginType == 3) {
                f = new Register3Fragment();
            } else if (loginType == 4) {
                f = new Register4Fragment();
            } else if (loginType == 5) {
                f = new Register5Fragment();
            } else {
                f = new RegisterDefaultFragment();
            }
        } else {
            f = new RegisterDefaultFragment();
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(R.id.container, f);
        transaction.addToBackStack(f.getClass().getName());
        transaction.commit();
    }

    @Override
    public void onStop() {
        // A cancelled Volley request delivers neither response nor error, so a configuration
        // request cancelled here shows no fragment later.
        if (strReq != null) {
            strReq.cancel();
        }

        // Closing the dialog here keeps it from staying on screen when a cancelled request never
        // reaches its handlers.
        hideDialog();

        super.onStop();
    }

    private void showDialog() {
        // The isShowing checks make both helpers safe to call repeatedly, as the handlers and
        // onStop do.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
