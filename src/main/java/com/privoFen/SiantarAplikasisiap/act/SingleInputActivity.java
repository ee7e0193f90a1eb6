/*
 * Drives a one-field form along a fixed path: onCreate fills the views from the ids given to the
 * constructor, a click checks the trimmed text and the connection, submitOnline posts it on the
 * app's Volley queue, and onAnswer reads the reply. The button is disabled while a post is in
 * flight, so repeated clicks cannot queue duplicates; both listeners enable it again. Subclasses
 * plug in through getParams, getHeaders, onAnswer and done.
 */
package com.privoFen.SiantarAplikasisiap.act;

import android.os.Bundle;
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
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * Base of the one-field screens (activity_single_input): a toolbar title, a message, one field and
 * a button that posts the field's value. A request the server accepts closes the screen with
 * RESULT_OK. Subclasses give the texts, the URL and the params, and may read the answer otherwise.
 */
public abstract class SingleInputActivity extends CustomActivity {
    /**
     * Taken from getClass, so log lines name the concrete subclass.
     */
    private final String TAG = getClass().getSimpleName();

    private final String url;
    private final String requestTag;
    /**
     * Resource ids plus an InputType flag, fixed per subclass and applied once in onCreate.
     */
    private final int titleRes, messageRes, hintRes, inputType, buttonRes;

    protected PrefManager prefManager;
    /**
     * Only the latest post is held, for onDestroy to cancel.
     */
    protected StringRequest strReq;
    protected EditText inputText;
    protected Button inputButton;

    /**
     * @param url        where the value is posted
     * @param requestTag names the request in the log and in the request queue
     */
    protected SingleInputActivity(String url, String requestTag, int titleRes, int messageRes, int hintRes,
                                  int inputType, int buttonRes) {
        this.url = url;
        this.requestTag = requestTag;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.hintRes = hintRes;
        this.inputType = inputType;
        this.buttonRes = buttonRes;
    }

    /** The post's params, for the value typed in the field. */
    protected abstract Map<String, String> getParams(String value);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_input);
        prefManager = new PrefManager(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Without an action bar the toolbar keeps its default colours, but the title text below is
        // still set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(null);
            Utility.changeBackgroundColor(this,toolbar);
            Utility.changeTextColorFont(this,mTitle);
        }
        mTitle.setText(titleRes);

        ((TextView) findViewById(R.id.input_message)).setText(messageRes);
        inputText = (EditText) findViewById(R.id.input_text);
        inputText.setHint(hintRes);
        inputText.setInputType(inputType);
        inputButton = (Button) findViewById(R.id.input_button);
        inputButton.setText(buttonRes);
        Utility.changeBackgroundColor(this, inputButton);
        inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed, so a value of only spaces counts as empty and gets the field error; e.g. " 50 "
        // is posted as "50".
        final String value = inputText.getText().toString().trim();
        if (value.isEmpty()) {
            inputText.setError(getString(R.string.activities_field_required));
        } else if (!Utility.isOnline(this)) {
            Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        } else {
            // Disabled before the post; either listener enables it again.
            inputButton.setEnabled(false);
            submitOnline(value);
        }
    }

    private void submitOnline(final String value) {
        strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", requestTag, Utility.TAG_LOG_RESPONSE, response));
                // Enabled before parsing, so a reply that is not JSON still leaves the button
                // usable.
                inputButton.setEnabled(true);
                try {
                    // A JSONException here, from parsing or from onAnswer's getBoolean or
                    // getString, is only printed, and the screen stays open without a message.
                    onAnswer(new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", requestTag, Utility.TAG_LOG_ERROR, error.getMessage()));
                inputButton.setEnabled(true);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for headers and params when it sends the request, so subclass
                // overrides are read then, not when the request object is built.
                return SingleInputActivity.this.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // value was captured at the click, so edits made to the field afterwards are not
                // posted.
                return SingleInputActivity.this.getParams(value);
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /** Headers of the post; none unless a subclass needs them. */
    protected Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /** The usual answer: TAG_ERROR false closes the screen (with TAG_MESSAGE shown if any), else TAG_ERROR_MESSAGE is shown. */
    protected void onAnswer(JSONObject jObj) throws JSONException {
        // getBoolean throws if TAG_ERROR is missing, and that lands in the catch of onResponse.
        if (!jObj.getBoolean(Utility.TAG_ERROR)) {
            // isNull is true for a missing key and for JSON null alike, so the toast shows only
            // for a real message; the application context lets it outlive finish.
            if (!jObj.isNull(Utility.TAG_MESSAGE))
                Toast.makeText(getApplicationContext(), jObj.getString(Utility.TAG_MESSAGE), Toast.LENGTH_SHORT).show();
            done();
        } else {
            String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
            Log.e(TAG, String.format("[%s][%s] %s", requestTag, Utility.TAG_LOG_ERROR, errorMsg));
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Override point for what success does; by default the caller gets RESULT_OK in
     * onActivityResult.
     */
    protected void done() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A cancelled Volley request delivers to neither listener, so no callback touches the
        // views after destruction.
        if (strReq != null) strReq.cancel();
        super.onDestroy();
    }
}
