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
 * Code-entry screen of the email check: the server has mailed a code (LoginActivity after a sign-up,
 * AccountProfileFragment after asking for the check), the user types it here and it is sent back.
 * A confirmed code closes the screen with RESULT_OK, which makes the profile reload.
 */
public class VerifyEmailActivity extends CustomActivity {
    private static final String TAG = VerifyEmailActivity.class.getSimpleName();

    private static final String TAG_VERIFY_EMAIL_CODE = "verify_email_code";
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
        mTitle.setText(R.string.verify_email_title);

        ((TextView) findViewById(R.id.input_message)).setText(R.string.verify_email_message);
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

    private void submitOnline(final String value) {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_VERIFY_EMAIL_CODE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VERIFY_EMAIL_CODE, Utility.TAG_LOG_RESPONSE, response));
                inputButton.setEnabled(true);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        if (!jObj.isNull(Utility.TAG_MESSAGE))
                            Toast.makeText(getApplicationContext(), jObj.getString(Utility.TAG_MESSAGE), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VERIFY_EMAIL_CODE, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VERIFY_EMAIL_CODE, Utility.TAG_LOG_ERROR, error.getMessage()));
                inputButton.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_CODE, value);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VERIFY_EMAIL_CODE);
    }

    @Override
    protected void onDestroy() {
        if (strReq != null) strReq.cancel();
        super.onDestroy();
    }
}
