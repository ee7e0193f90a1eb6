/*
 * Checks a changed email address by code on top of SingleInputActivity by overriding three hooks.
 * The headers carry a bearer token instead of a token in the body. The body holds only the code.
 * onAnswer reads the reply itself instead of using the base handling. A reply with TAG_SUCCESS
 * true calls done, and a false one keeps the screen open so another code can be typed.
 */
package com.privoFen.SiantarAplikasisiap.act.auth;

import android.text.InputType;
import android.widget.Toast;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.SingleInputActivity;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Code-entry screen of an email change: after the profile form sent the new address, the server
 * mails a code to it; the user types the code here and it is sent back. A confirmed code closes
 * the screen with RESULT_OK.
 */
public class VerifyChangeEmailActivity extends SingleInputActivity {
    private static final String TAG = VerifyChangeEmailActivity.class.getSimpleName();

    /**
     * The change-email URL with "/verify" appended.
     */
    private static final String URL_APP_CHANGE_EMAIL_VERIFY = Utility.URL_APP_CHANGE_EMAIL + "/verify";
    private static final String TAG_VERIFY_CHANGE_EMAIL = "verify_change_email";
    private static final String TAG_CODE = "code";

    public VerifyChangeEmailActivity() {
        super(URL_APP_CHANGE_EMAIL_VERIFY, TAG_VERIFY_CHANGE_EMAIL, R.string.verify_change_email_title,
                R.string.verify_change_email_message, R.string.verify_code_hint, InputType.TYPE_CLASS_NUMBER,
                R.string.verify_button);
    }

    /**
     * Same family as the change-email request: Bearer header, outcome under TAG_SUCCESS and
     * TAG_MESSAGE.
     */
    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        // Built on every call, so whatever token the preferences hold at send time is used.
        headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
        headers.put("Accept-Language", prefManager.getLanguage());
        return headers;
    }

    @Override
    protected Map<String, String> getParams(String value) {
        Map<String, String> params = new HashMap<>();
        params.put(TAG_CODE, value);
        return params;
    }

    @Override
    protected void onAnswer(JSONObject jObj) throws JSONException {
        // Shown on success and failure alike. A missing or null message shows no toast.
        String message = jObj.isNull(Utility.TAG_MESSAGE) ? null : jObj.getString(Utility.TAG_MESSAGE);
        if (message != null) Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        // getBoolean throws JSONException when TAG_SUCCESS is absent, and onAnswer passes that on
        // to its caller.
        if (jObj.getBoolean(Utility.TAG_SUCCESS)) {
            done();
        } else {
            // On failure nothing else happens: the input stays open and the server's message is
            // logged.
            Log.e(TAG, String.format("[%s][%s] %s", TAG_VERIFY_CHANGE_EMAIL, Utility.TAG_LOG_ERROR, message));
        }
    }
}
