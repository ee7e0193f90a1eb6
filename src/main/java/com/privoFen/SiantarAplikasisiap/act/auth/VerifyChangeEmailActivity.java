package com.privoFen.SiantarAplikasisiap.act.auth;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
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
public class VerifyChangeEmailActivity extends CustomActivity {
    private static final String TAG = VerifyChangeEmailActivity.class.getSimpleName();

    private static final String URL_APP_CHANGE_EMAIL_VERIFY = Utility.URL_APP_CHANGE_EMAIL + "/verify";
    private static final String TAG_VERIFY_CHANGE_EMAIL = "verify_change_email";
    private static final String TAG_CODE = "code";

    private PrefManager prefManager;
    private StringRequest strReq;
    private EditText inputText;
    private Button inputButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_input);
        prefManager = new PrefManager(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(null);
            Utility.changeBackgroundColor(this,toolbar);
            Utility.changeTextColorFont(this,mTitle);
        }
        mTitle.setText(R.string.verify_change_email_title);

        ((TextView) findViewById(R.id.input_message)).setText(R.string.verify_change_email_message);
        inputText = (EditText) findViewById(R.id.input_text);
        inputText.setHint(R.string.verify_code_hint);
        inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputButton = (Button) findViewById(R.id.input_button);
        inputButton.setText(R.string.verify_button);
        Utility.changeBackgroundColor(this, inputButton);
        inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        final String value = inputText.getText().toString().trim();
        if (value.isEmpty()) {
            inputText.setError(getString(R.string.activities_field_required));
        } else if (!Utility.isOnline(this)) {
            Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        } else {
            inputButton.setEnabled(false);
            submitOnline(value);
        }
    }

    /**
     * Same family as the change-email request: Bearer header, outcome under TAG_SUCCESS and
     * TAG_MESSAGE.
     */
    private void submitOnline(final String value) {
        strReq = new StringRequest(Request.Method.POST, URL_APP_CHANGE_EMAIL_VERIFY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VERIFY_CHANGE_EMAIL, Utility.TAG_LOG_RESPONSE, response));
                inputButton.setEnabled(true);
                try {
                    JSONObject jObj = new JSONObject(response);
                    String message = jObj.isNull(Utility.TAG_MESSAGE) ? null : jObj.getString(Utility.TAG_MESSAGE);
                    if (message != null) Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    if (jObj.getBoolean(Utility.TAG_SUCCESS)) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VERIFY_CHANGE_EMAIL, Utility.TAG_LOG_ERROR, message));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VERIFY_CHANGE_EMAIL, Utility.TAG_LOG_ERROR, error.getMessage()));
                inputButton.setEnabled(true);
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

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(TAG_CODE, value);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VERIFY_CHANGE_EMAIL);
    }

    @Override
    protected void onDestroy() {
        if (strReq != null) strReq.cancel();
        super.onDestroy();
    }
}
