/*
 * Loads one seller item and then opens the inherited item form in edit mode. onCreate sets state
 * to 1 and, when online, posts the token, language, component id, list id and app id to
 * URL_PARTNER_VIEW. An answer with no error and a non-null list object becomes the inherited item,
 * and only then is openForm called, so the form never opens without an item. An error answer shows
 * the server's message; a network failure or unreadable JSON is only logged, which leaves the
 * screen without a form.
 */
package com.privoFen.SiantarAplikasisiap.act.mylist;

import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits a seller's item (state 1): the item in EXTRA_SELECTED_LIST_ID of the component in
 * EXTRA_SELECTED_COMPONENT_ID is fetched first (URL_PARTNER_VIEW, as the service form reloads it),
 * then the form is shown.
 */
public class MyListUpdateActivity extends MyListActivity {
    private static final String TAG = MyListUpdateActivity.class.getSimpleName();

    private static final String TAG_VIEW_MY_LIST = "view_my_list";
    private static final String TAG_COMPONENT_VIEW_UID = "component_view_uid";
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_LIST = "list";

    private PrefManager prefManager;
    private StringRequest strReq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState makes the platform restore nothing, so a
        // recreated activity starts as on a first launch.
        super.onCreate(null);
        // Set before the request, so openForm, which is reached only from the response, already
        // sees edit mode.
        state = 1;
        prefManager = new PrefManager(this);

        // The item is not kept in a saved state, so it is fetched again and the form added anew.
        if (Utility.isOnline(this)) {
            viewListOnline();
        } else {
            // Offline there is no retry: the activity stays open without a form until the user
            // leaves.
            Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewListOnline() {
        strReq = new StringRequest(Request.Method.POST, Utility.URL_PARTNER_VIEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_LIST, Utility.TAG_LOG_RESPONSE, response));
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing error key makes getBoolean throw, which ends in the catch below
                    // with nothing shown.
                    if (!jsonObject.getBoolean(Utility.TAG_ERROR)) {
                        // A null list is not treated as an error: no form opens and no message
                        // appears.
                        if (!jsonObject.isNull(TAG_LIST)) {
                            item = new Item(jsonObject.getJSONObject(TAG_LIST), Item.FROM_MY_LIST_VIEW);
                            openForm();
                        }
                    } else {
                        String errorMessage = jsonObject.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_LIST, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_MY_LIST, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                // Both ids are read from the launching intent only when Volley builds the request
                // body.
                params.put(TAG_COMPONENT_VIEW_UID, getIntent().getStringExtra(Utility.EXTRA_SELECTED_COMPONENT_ID));
                params.put(TAG_VIEW_UID, getIntent().getStringExtra(Utility.EXTRA_SELECTED_LIST_ID));
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                return params;
            }
        };
        // The request is queued under TAG_VIEW_MY_LIST, and strReq keeps it so onDestroy can
        // cancel it.
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_MY_LIST);
    }

    @Override
    protected void onDestroy() {
        // A Volley request cancelled before its answer arrives delivers nothing, so openForm
        // cannot run on a destroyed activity.
        if (strReq != null) strReq.cancel();
        super.onDestroy();
    }
}
