/*
 * Email-check code screen that only fills in SingleInputActivity. The constructor names the code
 * endpoint, the texts and a numeric keyboard, and getParams builds the POST body from the typed
 * code plus the stored user token and language.
 */
package com.privoFen.SiantarAplikasisiap.act.auth;

import android.text.InputType;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.SingleInputActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Code-entry screen of the email check: the server has mailed a code (LoginActivity after a sign-up,
 * AccountProfileFragment after asking for the check), the user types it here and it is sent back.
 * A confirmed code closes the screen with RESULT_OK, which makes the profile reload.
 */
public class VerifyEmailActivity extends SingleInputActivity {
    private static final String TAG_VERIFY_EMAIL_CODE = "verify_email_code";
    private static final String TAG_CODE = "code";

    public VerifyEmailActivity() {
        // TYPE_CLASS_NUMBER brings up a digits keyboard for the code.
        super(Utility.URL_VERIFY_EMAIL_CODE, TAG_VERIFY_EMAIL_CODE, R.string.verify_email_title,
                R.string.verify_email_message, R.string.verify_code_hint, InputType.TYPE_CLASS_NUMBER,
                R.string.verify_button);
    }

    @Override
    protected Map<String, String> getParams(String value) {
        Map<String, String> params = new HashMap<>();
        // The token travels in the body here, not in an Authorization header as in the
        // change-email check.
        params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
        params.put(Utility.TAG_HL, prefManager.getLanguage());
        params.put(TAG_CODE, value);
        return params;
    }
}
