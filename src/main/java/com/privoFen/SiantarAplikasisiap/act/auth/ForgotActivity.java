/*
 * Password-reset screen built entirely on SingleInputActivity. The constructor supplies the
 * endpoint, the request tag, the texts and an email keyboard, and getParams turns the typed value
 * into the POST body.
 */
package com.privoFen.SiantarAplikasisiap.act.auth;

import android.text.InputType;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.SingleInputActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * In-app password reset, opened from the login screens when the app has no reset web page: the
 * user gives the account email and the server mails the reset instructions to it.
 */
public class ForgotActivity extends SingleInputActivity {
    private static final String TAG_FORGOT_PASSWORD = "forgot_password";
    private static final String TAG_EMAIL = "email";

    public ForgotActivity() {
        // Text class combined with the email-address variation, so the keyboard offers the address
        // layout.
        super(Utility.URL_AUTH_FORGOT_PASSWORD, TAG_FORGOT_PASSWORD, R.string.forgot_title, R.string.forgot_message,
                R.string.forgot_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                R.string.forgot_button);
    }

    @Override
    protected Map<String, String> getParams(String value) {
        // The body holds the email plus language and app id. No user token is sent, unlike the
        // code-check screens.
        Map<String, String> params = new HashMap<>();
        params.put(TAG_EMAIL, value);
        params.put(Utility.TAG_HL, prefManager.getLanguage());
        params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
        return params;
    }
}
