/*
 * Builds a form for one partner discount and sends it to the server through Volley. The optional
 * view uid read in onCreate decides the title, whether a GET fills the form first, whether save
 * sends POST or PUT, and which URL sendRequest builds. save checks the six text fields in order,
 * collects them with the type into a parameter map and hands the map to sendRequest. sendRequest
 * adds bearer-token headers and queues the request under its tag. The last request is kept in
 * strReq so that onDestroy can cancel it.
 */
package com.privoFen.SiantarAplikasisiap.act.discount;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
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
import com.privoFen.SiantarAplikasisiap.model.Discount;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Form of one partner discount. Without EXTRA_SELECTED_LIST_ID it creates a new discount (POST to
 * URL_APP_PARTNER_DISCOUNT); with it, that discount is loaded into the form and saved back (GET and
 * PUT on URL_APP_PARTNER_DISCOUNT/view_uid), as the discount list reads and deletes them. A saved
 * discount closes the screen with RESULT_OK, so the list reloads.
 */
public class DiscountCreateActivity extends CustomActivity {
    private static final String TAG = DiscountCreateActivity.class.getSimpleName();

    /**
     * Request tags: each is passed to the queue and written into every log line, so a response or
     * error can be told apart in the logs.
     */
    private static final String TAG_VIEW_DISCOUNT = "view_discount";
    private static final String TAG_SAVE_DISCOUNT = "save_discount";
    /**
     * Keys of the form parameters sent on save. Type carries "1" for an amount discount and "0"
     * for anything else.
     */
    private static final String TAG_NAME = "name", TAG_CODE = "code", TAG_TYPE = "type",
            TAG_VALUE = "value", TAG_QUOTA = "quota", TAG_START_DATE = "start_date", TAG_END_DATE = "end_date";

    private PrefManager prefManager;
    /**
     * Only the most recent request is held, so onDestroy cancels just that one.
     */
    private StringRequest strReq;
    /**
     * Null when creating a discount. Otherwise it is the uid of the discount being edited,
     * appended to the URL for both the GET and the PUT.
     */
    private String viewUid;

    private EditText nameText, codeText, valueText, quotaText, startDateText, endDateText;
    private RadioGroup typeGroup;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_create);
        prefManager = new PrefManager(this);
        // A missing extra gives null, which puts the whole screen in create mode.
        viewUid = getIntent().getStringExtra(Utility.EXTRA_SELECTED_LIST_ID);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(null);
            Utility.changeBackgroundColor(this,toolbar);
            Utility.changeTextColorFont(this,mTitle);
        }
        mTitle.setText(viewUid == null ? R.string.discount_create_title : R.string.discount_update_title);

        nameText = (EditText) findViewById(R.id.discount_name);
        codeText = (EditText) findViewById(R.id.discount_code);
        typeGroup = (RadioGroup) findViewById(R.id.discount_type);
        valueText = (EditText) findViewById(R.id.discount_value);
        quotaText = (EditText) findViewById(R.id.discount_quota);
        startDateText = (EditText) findViewById(R.id.discount_start_date);
        endDateText = (EditText) findViewById(R.id.discount_end_date);
        saveButton = (Button) findViewById(R.id.discount_save);
        Utility.changeBackgroundColor(this, saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // A restored screen keeps what the user typed.
        if (viewUid != null && savedInstanceState == null) {
            // When offline, only a toast is shown and the form stays empty, with no retry.
            if (Utility.isOnline(this)) {
                sendRequest(Request.Method.GET, null, TAG_VIEW_DISCOUNT);
            } else {
                Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadDiscount(Discount discount) {
        nameText.setText(discount.name);
        codeText.setText(discount.code);
        // Type 1 checks the amount button. Any other value, 0 included, checks percent, matching
        // the "1"/"0" that save sends back.
        typeGroup.check(discount.type == 1 ? R.id.discount_type_amount : R.id.discount_type_percent);
        // Value and quota are written back as text through String.valueOf, so a loaded discount
        // passes the non-empty check on save.
        valueText.setText(String.valueOf(discount.value));
        quotaText.setText(String.valueOf(discount.quota));
        startDateText.setText(discount.start_date);
        endDateText.setText(discount.end_date);
    }

    /**
     * Fields are checked in the order of the required array. The first empty one gets the error
     * and the focus, and save stops there; an empty code together with an empty quota marks only
     * the code. keys[i] must stay aligned with required[i], or values go out under the wrong
     * names.
     */
    private void save() {
        EditText[] required = {nameText, codeText, valueText, quotaText, startDateText, endDateText};
        Map<String, String> params = new HashMap<>();
        String[] keys = {TAG_NAME, TAG_CODE, TAG_VALUE, TAG_QUOTA, TAG_START_DATE, TAG_END_DATE};
        for (int i = 0; i < required.length; i++) {
            String value = required[i].getText().toString().trim();
            if (value.isEmpty()) {
                required[i].setError(getString(R.string.activities_field_required));
                required[i].requestFocus();
                return;
            }
            params.put(keys[i], value);
        }
        // With no radio button checked, getCheckedRadioButtonId returns -1, which is not the
        // amount id, so the type falls back to "0".
        params.put(TAG_TYPE, typeGroup.getCheckedRadioButtonId() == R.id.discount_type_amount ? "1" : "0");

        if (Utility.isOnline(this)) {
            // The button stays disabled until a response or an error arrives, so a second tap
            // cannot queue a duplicate save.
            saveButton.setEnabled(false);
            sendRequest(viewUid == null ? Request.Method.POST : Request.Method.PUT, params, TAG_SAVE_DISCOUNT);
        } else {
            Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * GET loads the discount into the form; POST and PUT save the form and close the screen.
     */
    private void sendRequest(final int method, final Map<String, String> params, final String tag) {
        // Create posts to the base URL. Every other call addresses the single discount: a viewUid
        // of "abc" gives URL_APP_PARTNER_DISCOUNT followed by "/abc".
        String url = viewUid == null ? Utility.URL_APP_PARTNER_DISCOUNT
                : String.format("%s/%s", Utility.URL_APP_PARTNER_DISCOUNT, viewUid);
        strReq = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", tag, Utility.TAG_LOG_RESPONSE, response));
                // The button is re-enabled before parsing, so a failure message or an unparsable
                // body still leaves the form usable.
                saveButton.setEnabled(true);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getBoolean(Utility.TAG_SUCCESS)) {
                        if (method == Request.Method.GET) {
                            // A success with null data leaves the form as it was.
                            if (!jObj.isNull(Utility.TAG_DATA)) loadDiscount(new Discount(jObj.getJSONObject(Utility.TAG_DATA)));
                        } else {
                            // The screen closes only after the server confirms the save, and
                            // RESULT_OK tells the caller to reload.
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        // If the message key is absent, getString throws JSONException; the catch
                        // below only prints it, so no toast is shown.
                        String errorMsg = jObj.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", tag, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", tag, Utility.TAG_LOG_ERROR, error.getMessage()));
                // Network and HTTP errors are only logged; the user sees no message, but the
                // button works again.
                saveButton.setEnabled(true);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // Token and language are read from preferences each time headers are built, not
                // when the request object is created.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // This map is null for the GET that loads the discount, and it holds the checked
                // fields for POST and PUT.
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, tag);
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps the listeners from running against the views of a destroyed activity.
        if (strReq != null) strReq.cancel();
        super.onDestroy();
    }
}
