/*
 * Fetches one item from the server and then chooses the fragment that shows it. onCreate styles
 * the toolbar and calls viewItem, which posts the list view uid, the user token, the language and
 * the app uid to URL_ITEM_VIEW while a progress dialog shows. A successful reply is parsed into
 * item, and openItem adds the fragment for item.type. That fragment reads the item back through
 * getItem and can take the shared WebChromeClient. setWebView registers a WebView so that
 * onBackPressed walks its history before leaving.
 */
package com.privoFen.SiantarAplikasisiap.act.item;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.fragment.item.ItemViewBlogFragment;
import com.privoFen.SiantarAplikasisiap.fragment.item.ItemViewCourrierFragment;
import com.privoFen.SiantarAplikasisiap.fragment.item.ItemViewPPOBFragment;
import com.privoFen.SiantarAplikasisiap.fragment.item.ItemViewPlaceFragment;
import com.privoFen.SiantarAplikasisiap.fragment.item.ItemViewProductFragment;
import com.privoFen.SiantarAplikasisiap.fragment.item.ItemViewServiceFragment;
import com.privoFen.SiantarAplikasisiap.fragment.item.ItemViewWebFragment;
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
 * Shows the item whose list view uid is in EXTRA_SELECTED_LIST_VIEW_ID. The item is fetched here
 * first, then the fragment for its type is put in R.id.container and reads it through getItem.
 * A web page item also hands its WebView here, so Back steps back through the page history.
 */
public class ItemViewActivity extends CustomActivity {
    private static final String TAG = ItemViewActivity.class.getSimpleName();

    private static final String TAG_VIEW_ITEM = "view_item";
    /**
     * Keys of the uid field in the POST body and of the item object in the JSON reply.
     */
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_ITEM = "item";

    private PrefManager prefManager;
    private ProgressDialog pDialog;
    private StringRequest strReq;

    /**
     * Null until the fetch succeeds. Fragments are added only after it is set, so getItem has a
     * value by the time they exist.
     */
    private Item item;
    /**
     * One client serves the whole activity and is handed to whichever fragment asks through
     * getWebChromeClient.
     */
    private final WebChromeClient webChromeClient = new WebChromeClient();
    /**
     * Stays null until a fragment calls setWebView; until then, Back behaves as usual.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state keeps the fragment manager from restoring an old
        // fragment, so the freshly fetched item gets the only one.
        super.onCreate(null);
        prefManager = new PrefManager(this);
        if( prefManager.getLayoutColorIcon()){
            setContentView(R.layout.activity_default_black);
        }else {
            setContentView(R.layout.activity_default);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(null);
            Utility.changeBackgroundColor(this,toolbar);
            TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            Utility.changeTextColorFont(this,mTitle);
        }

        pDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled by the user. It closes on a response, on an error or in
        // onDestroy.
        pDialog.setCancelable(false);

        // The item is not kept in a saved state, so it is fetched again and its fragment added anew.
        viewItem();
    }

    private void viewItem() {
        // When offline, a toast is shown and the screen stays empty, with no retry.
        if (Utility.isOnline(this)) {
            viewItemOnline(getIntent().getStringExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID));
        } else {
            Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewItemOnline(final String viewUid) {
        pDialog.show();
        // The item is read with a POST whose form parameters carry the uid.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ITEM_VIEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM, Utility.TAG_LOG_RESPONSE, response));
                pDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // This endpoint marks failure with an error flag set to true and puts the text
                    // under TAG_ERROR_MESSAGE, unlike the success/message pair that
                    // DiscountCreateActivity reads.
                    if (!jObj.getBoolean(Utility.TAG_ERROR)) {
                        // A reply with no error but a null item adds no fragment and leaves the
                        // container empty.
                        if (!jObj.isNull(TAG_ITEM)) {
                            item = new Item(jObj.getJSONObject(TAG_ITEM), Item.FROM_ITEM_VIEW);
                            openItem();
                        }
                    } else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(ItemViewActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ITEM, Utility.TAG_LOG_ERROR, error.getMessage()));
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The user token is sent only when logged in, so a guest request carries just the
                // language, the app uid and the view uid.
                if (prefManager.isLoggedIn()) params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                params.put(TAG_VIEW_UID, viewUid);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ITEM);
    }

    /**
     * 0 product, 1 service, 2 blog, 3 courier, 4 place, 5 PPOB; any other type is a web page.
     */
    private void openItem() {
        Fragment fragment;
        switch (item.type) {
            case 0: fragment = new ItemViewProductFragment(); break;
            case 1: fragment = new ItemViewServiceFragment(); break;
            case 2: fragment = new ItemViewBlogFragment(); break;
            case 3: fragment = new ItemViewCourrierFragment(); break;
            case 4: fragment = new ItemViewPlaceFragment(); break;
            case 5: fragment = new ItemViewPPOBFragment(); break;
            default: fragment = new ItemViewWebFragment(); break;
        }
        // commitAllowingStateLoss is used because this runs from a network callback that may
        // arrive after the state was saved, when a plain commit would throw.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    public Item getItem() {
        return item;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    /**
     * Calling this with null turns Back into plain activity Back again.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onBackPressed() {
        // Each Back press goes one page back while history remains. Only an empty history falls
        // through to closing the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the callbacks from touching pDialog or adding a fragment after destroy.
        // Dismissing a dialog that is still showing avoids a leaked window.
        if (strReq != null) strReq.cancel();
        if (pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }
}
