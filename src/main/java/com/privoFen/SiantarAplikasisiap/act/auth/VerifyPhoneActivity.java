/*
 * Two-step phone check on top of SingleInputActivity. onCreate fires one request to
 * URL_VERIFY_PHONE asking for a code. The inherited single input then posts the typed code to
 * URL_VERIFY_PHONE_CODE with the body from getParams. The send request only shows the server's
 * message and changes no screen state, so a failed send still leaves the input usable.
 */
package com.privoFen.SiantarAplikasisiap.act.auth;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.SingleInputActivity;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Phone number check: on opening, the server is asked to send a code to the account's phone; the
 * user types the code here and it is sent back. A confirmed code closes the screen with RESULT_OK,
 * which makes the profile reload.
 */
public class VerifyPhoneActivity extends SingleInputActivity {
    private static final String TAG = VerifyPhoneActivity.class.getSimpleName();

    private static final String URL_VERIFY_PHONE = Utility.BASE_URL + "/auth/verify_phone";
    private static final String URL_VERIFY_PHONE_CODE = Utility.BASE_URL + "/auth/verify_phone_code";
    private static final String TAG_VERIFY_PHONE = "verify_phone";
    private static final String TAG_VERIFY_PHONE_CODE = "verify_phone_code";
    private static final String TAG_CODE = "code";

    public VerifyPhoneActivity() {
        super(URL_VERIFY_PHONE_CODE, TAG_VERIFY_PHONE_CODE, R.string.verify_phone_title,
                R.string.verify_phone_message, R.string.verify_code_hint, InputType.TYPE_CLASS_NUMBER,
                R.string.verify_button);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asked once per screen; a restored screen already has its code.
        if (savedInstanceState == null && Utility.isOnline(this)) sendCode();
    }

    private void sendCode() {
        // Kept in strReq, the field inherited from SingleInputActivity.
        strReq = new StringRequest(Request.Method.POST, URL_VERIFY_PHONE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VERIFY_PHONE, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jObj = new JSONObject(response);
                    // When TAG_ERROR is true, the error text is shown. Otherwise the optional
                    // TAG_MESSAGE is shown, and a null message shows nothing.
                    String message = jObj.getBoolean(Utility.TAG_ERROR) ? jObj.getString(Utility.TAG_ERROR_MESSAGE)
                            : jObj.isNull(Utility.TAG_MESSAGE) ? null : jObj.getString(Utility.TAG_MESSAGE);
                    if (message != null) Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks TAG_ERROR is only printed; the user sees
                    // nothing.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged, so the user gets no sign that the code was not
                // sent.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VERIFY_PHONE, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The send request carries only token and language; the code follows later through
                // getParams(String).
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VERIFY_PHONE);
    }

    @Override
    protected Map<String, String> getParams(String value) {
        // The same token and language as the send request, plus the typed code.
        Map<String, String> params = new HashMap<>();
        params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
        params.put(Utility.TAG_HL, prefManager.getLanguage());
        params.put(TAG_CODE, value);
        return params;
    }
}
