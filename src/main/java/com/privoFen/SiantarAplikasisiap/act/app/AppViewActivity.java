/*
 * Everything rests on one POST to URL_APP_VIEW: viewAppOnline stores the App, the driver and
 * partner statuses, the admin role and two flags kept in PrefManager, then rebuilds the menu and
 * calls showScreen. isAllowed decides both which menu entries appear and whether a wanted screen
 * may open, with SCREEN_APP as the fallback. The screen survives recreation through STATE_SCREEN,
 * and a switch asked for after the state was saved is held in screenPending and replayed in
 * onResumeFragments. Fragments read the loaded data through getApp, getAdminRole and
 * getWebChromeClient.
 */
package com.privoFen.SiantarAplikasisiap.act.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.fragment.account.AccountProfileFragment;
import com.privoFen.SiantarAplikasisiap.fragment.admin.AdminInfoFragment;
import com.privoFen.SiantarAplikasisiap.fragment.app.AppViewFragment;
import com.privoFen.SiantarAplikasisiap.fragment.driver.DriverInfoFragment;
import com.privoFen.SiantarAplikasisiap.fragment.main.MessageHeaderFragment;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerInfoFragment;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.SmartWebView;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.AdminRole;
import com.privoFen.SiantarAplikasisiap.model.App;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The main view. Loads the app named by EXTRA_SELECTED_APP_VIEW_ID (a seller's app opened from an
 * item) or, without it, this build's own app for the logged-in user, and shows it through
 * AppViewFragment in R.id.container. For the own app the toolbar menu switches the container to
 * the messages, the account profile and, when the account holds that role, the partner, driver and
 * admin screens. A driver, partner or admin build (integer app_type 1, 2 or 3) opens on that screen.
 */
public class AppViewActivity extends CustomActivity {
    private static final String TAG = AppViewActivity.class.getSimpleName();

    /**
     * Volley tag of the load request and prefix of its log lines.
     */
    private static final String TAG_VIEW_APP = "view_app";
    /**
     * Reply keys: app and admin_role sit at the top level, the status, quantity and waiting-flag
     * keys inside the app object.
     */
    private static final String TAG_APP = "app";
    private static final String TAG_ADMIN_ROLE = "admin_role";
    /**
     * Param key carrying the uid of the app to show.
     */
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_DRIVER_STATUS = "driver_status";
    private static final String TAG_PARTNER_STATUS = "partner_status";
    private static final String TAG_USE_QUANTITY = "use_quantity";
    private static final String TAG_DRIVER_WAITING_FLAG = "driver_waiting_flag";

    /**
     * Bundle key of the screen to reopen after recreation.
     */
    private static final String STATE_SCREEN = "state_screen";

    /**
     * Screens of the container. A driver or partner status of 2 is an active one, as in
     * AccountProfileFragment.
     */
    private static final int SCREEN_APP = 0,
            SCREEN_MESSAGE = 1,
            SCREEN_ACCOUNT = 2,
            SCREEN_PARTNER = 3,
            SCREEN_DRIVER = 4,
            SCREEN_ADMIN = 5;
    private static final int STATUS_ACTIVE = 2;

    private PrefManager prefManager;
    /**
     * Not cancelable, so the user waits until the load ends either way.
     */
    private ProgressDialog pDialog;
    /**
     * Latest load only; onDestroy cancels it.
     */
    private StringRequest strReq;
    private TextView toolbarTitle;

    /**
     * Sent as view_uid; equals app_view_uid for the own app.
     */
    private String appViewUid;
    /**
     * True when the own app is shown, so the account's screens are offered.
     */
    private boolean ownApp;
    /**
     * homeScreen is where Back returns; screen is the one shown or wanted, and is what gets saved.
     */
    private int homeScreen, screen;
    /**
     * Set when a switch came after the state was saved; onResumeFragments replays it.
     */
    private boolean screenPending;

    private App app;
    private AdminRole adminRole;
    /**
     * Read from the app object on every load and compared with STATUS_ACTIVE in isAllowed.
     */
    private int driverStatus, partnerStatus;

    /**
     * One instance serves every web view via getWebChromeClient; the false retain flag means the
     * answer is not remembered, so each later request is asked again.
     */
    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // The web components enable geolocation with the same switch.
            callback.invoke(origin, SmartWebView.ASWP_LOCATION, false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        if (prefManager.getLayoutColorIcon()) {
            setContentView(R.layout.activity_default_black);
        } else {
            setContentView(R.layout.activity_default);
        }

        String selectedViewUid = getIntent().getStringExtra(Utility.EXTRA_SELECTED_APP_VIEW_ID);
        // A missing extra and one equal to this build's own uid both count as the own app and get
        // the menu and role screens.
        ownApp = selectedViewUid == null || selectedViewUid.equals(getString(R.string.app_view_uid));
        appViewUid = ownApp ? getString(R.string.app_view_uid) : selectedViewUid;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        if (getSupportActionBar() != null) {
            // The own app is the root screen; a seller's app goes back to the item.
            getSupportActionBar().setDisplayHomeAsUpEnabled(!ownApp);
            setTitle(null);
            Utility.changeBackgroundColor(this, toolbar);
            Utility.changeTextColorFont(this, toolbarTitle);
        }

        // Only the own app takes its home from app_type; a seller's app always opens on
        // SCREEN_APP.
        homeScreen = SCREEN_APP;
        if (ownApp) {
            int appType = getResources().getInteger(R.integer.app_type);
            if (appType == 1) homeScreen = SCREEN_DRIVER;
            else if (appType == 2) homeScreen = SCREEN_PARTNER;
            else if (appType == 3) homeScreen = SCREEN_ADMIN;
        }
        // The saved screen wins after recreation; it is checked with isAllowed only once the app
        // has loaded again.
        screen = savedInstanceState != null ? savedInstanceState.getInt(STATE_SCREEN, homeScreen) : homeScreen;

        // AdminInfoFragment builds its tabs only when asked, once its view exists.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                // A restored AdminInfoFragment may create its view before the reload; the app
                // check skips it, and the load replaces it with a fresh one.
                if (f instanceof AdminInfoFragment && app != null) {
                    ((AdminInfoFragment) f).loadAdmin();
                }
            }
        }, false);

        // Built before viewApp, which shows it at once.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        // Fragments restored from a saved state are replaced once the app is loaded again.
        viewApp();
    }

    /**
     * Null until the first successful load.
     */
    public App getApp() {
        return app;
    }

    /**
     * Null when the reply had no admin_role.
     */
    public AdminRole getAdminRole() {
        return adminRole;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    /**
     * Loads the app again and rebuilds its view, keeping the component last shown.
     */
    public void refreshApp() {
        viewApp();
    }

    /**
     * Opens the component whose view uid a component link names; unknown uids are ignored.
     */
    public void selectComponent(String componentViewId) {
        // Nothing to do before the first load or for a null link.
        if (app == null || componentViewId == null) return;

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only the app screen holds components; on messages, account or a role screen the link is
        // dropped.
        if (!(fragment instanceof AppViewFragment)) return;

        // Linear search by view_uid, first match wins: a uid found at index 2 calls
        // selectComponent(2).
        for (int i = 0; i < app.components.size(); i++) {
            if (componentViewId.equals(app.components.get(i).view_uid)) {
                ((AppViewFragment) fragment).selectComponent(i);
                return;
            }
        }
    }

    private void viewApp() {
        // Offline, nothing is sent and the screen keeps what it shows; while app is null any menu
        // entry tries again.
        if (Utility.isOnline(this)) {
            viewAppOnline();
        } else {
            Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void viewAppOnline() {
        pDialog.setMessage(getString(R.string.app_view_loading));
        showDialog();

        strReq = new StringRequest(Request.Method.POST, Utility.URL_APP_VIEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP, Utility.TAG_LOG_RESPONSE, response));
                hideDialog();

                try {
                    JSONObject obj = new JSONObject(response);
                    // getBoolean throws when TAG_ERROR is absent; the catch only logs, with the
                    // dialog already closed.
                    if (!obj.getBoolean(Utility.TAG_ERROR)) {
                        // A success without an app object changes nothing.
                        if (!obj.isNull(TAG_APP)) {
                            JSONObject appObj = obj.getJSONObject(TAG_APP);
                            App newApp = new App(appObj, App.FROM_APP_VIEW);
                            // A refresh reopens the component that was shown.
                            if (app != null) newApp.lastPosition = app.lastPosition;
                            app = newApp;

                            // Absent or null values become 0, which never equals STATUS_ACTIVE.
                            driverStatus = appObj.isNull(TAG_DRIVER_STATUS) ? 0 : appObj.getInt(TAG_DRIVER_STATUS);
                            partnerStatus = appObj.isNull(TAG_PARTNER_STATUS) ? 0 : appObj.getInt(TAG_PARTNER_STATUS);
                            // Whether the seller screens offer stock counts.
                            if (ownApp) prefManager.setUseQuantity(appObj.isNull(TAG_USE_QUANTITY) ? 0 : appObj.getInt(TAG_USE_QUANTITY));
                            // Stored for a seller's app as well, unlike use_quantity.
                            prefManager.setDriverWaitingFlag(appObj.isNull(TAG_DRIVER_WAITING_FLAG) ? 0 : appObj.getInt(TAG_DRIVER_WAITING_FLAG));
                            // Taken from the top level, not the app object; a missing role makes
                            // the admin screen unavailable.
                            adminRole = obj.isNull(TAG_ADMIN_ROLE) ? null : new AdminRole(obj.getJSONObject(TAG_ADMIN_ROLE));

                            // Makes onPrepareOptionsMenu run isAllowed again with the new data.
                            invalidateOptionsMenu();
                            // A screen the account can no longer open, e.g. SCREEN_ADMIN once
                            // admin_status is 0, falls back to SCREEN_APP; each successful load
                            // replaces the container's fragment.
                            showScreen(isAllowed(screen) ? screen : SCREEN_APP);
                        }
                    } else {
                        String errorMsg = obj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP, Utility.TAG_LOG_ERROR, e.getMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP, Utility.TAG_LOG_ERROR, error.getMessage()));
                // app keeps its old value, so a failed refresh leaves the current screen in place.
                hideDialog();
                Toast.makeText(getApplicationContext(), R.string.app_view_load_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Guests are sent without a token.
                if (prefManager.isLoggedIn()) params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                // TAG_APPUID always carries this build's uid, while view_uid names the app to
                // show.
                params.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));
                params.put(TAG_VIEW_UID, appViewUid);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // Built on every request, whether or not isLoggedIn holds.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_APP);
    }

    /**
     * Whether the account may open a screen. The driver and partner screens follow the rule of
     * AccountProfileFragment: a gold layout that hides them from the main app shows them only in
     * their own build.
     */
    private boolean isAllowed(int which) {
        // SCREEN_APP is always allowed, which makes it the fallback of every check.
        if (which == SCREEN_APP) return true;
        // A seller's app, an unloaded app or a logged-out user gets only SCREEN_APP.
        if (!ownApp || app == null || !prefManager.isLoggedIn()) return false;

        int appType = getResources().getInteger(R.integer.app_type);
        switch (which) {
            case SCREEN_MESSAGE:
            case SCREEN_ACCOUNT:
                return true;
            case SCREEN_PARTNER:
                // E.g. with app_type not 2 and partnerStatus 2, a gold layout whose partner
                // hide-main flag is 1 hides the screen, while flag 0 or a non-gold layout shows
                // it.
                return appType == 2 || (partnerStatus == STATUS_ACTIVE
                        && (!prefManager.getLayoutGoldFlag() || prefManager.getPartnerHideMainFlag() == 0));
            case SCREEN_DRIVER:
                return appType == 1 || (driverStatus == STATUS_ACTIVE
                        && (!prefManager.getLayoutGoldFlag() || prefManager.getDriverHideMainFlag() == 0));
            case SCREEN_ADMIN:
                // Needs both a positive admin_status and a role object from the reply.
                return app.admin_status > 0 && adminRole != null;
            default:
                return false;
        }
    }

    /**
     * Puts the screen's fragment in the container, after closing any component opened over the
     * app. The partner, driver and admin factories hand out the account tab, so those screens are
     * created directly.
     */
    private void showScreen(int which) {
        FragmentManager manager = getSupportFragmentManager();
        // Set first, so a deferred switch and onSaveInstanceState both keep the wanted screen.
        screen = which;
        // A commit after the state is saved throws, so the switch waits for onResumeFragments.
        if (manager.isStateSaved()) {
            screenPending = true;
            return;
        }
        // Empties the whole back stack, closing components opened over the app, before the
        // container changes.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Fragment fragment;
        switch (which) {
            case SCREEN_MESSAGE:
                fragment = MessageHeaderFragment.newInstance();
                toolbarTitle.setText(R.string.app_view_menu_message);
                break;
            case SCREEN_ACCOUNT:
                fragment = AccountProfileFragment.newInstance();
                toolbarTitle.setText(R.string.app_view_menu_account);
                break;
            // The toolbar title is left as it was for the role screens.
            case SCREEN_PARTNER:
                fragment = new PartnerInfoFragment();
                break;
            case SCREEN_DRIVER:
                fragment = new DriverInfoFragment();
                break;
            case SCREEN_ADMIN:
                fragment = new AdminInfoFragment();
                break;
            default:
                // Default also serves SCREEN_APP and reads app.name, so app must be loaded; every
                // caller checks that or runs after a load.
                fragment = new AppViewFragment();
                toolbarTitle.setText(app.name != null ? app.name : getString(R.string.app_name));
                break;
        }

        // replace without addToBackStack, so Back does not undo a screen switch; onBackPressed
        // handles that.
        manager.beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Waits for a loaded app; without one the next successful load shows the screen anyway.
        if (screenPending && app != null) {
            screenPending = false;
            showScreen(screen);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A seller's app gets no menu, only the Up arrow.
        if (!ownApp) return super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.app_view, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (ownApp) {
            // Visibility follows isAllowed, matching what onOptionsItemSelected accepts;
            // action_app_view is not toggled here.
            menu.findItem(R.id.action_message).setVisible(isAllowed(SCREEN_MESSAGE));
            menu.findItem(R.id.action_account).setVisible(isAllowed(SCREEN_ACCOUNT));
            menu.findItem(R.id.action_partner).setVisible(isAllowed(SCREEN_PARTNER));
            menu.findItem(R.id.action_driver).setVisible(isAllowed(SCREEN_DRIVER));
            menu.findItem(R.id.action_admin).setVisible(isAllowed(SCREEN_ADMIN));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // -1 marks an item that is no screen, such as home, which goes on to CustomActivity.
        int which = -1;
        if (id == R.id.action_app_view) which = SCREEN_APP;
        else if (id == R.id.action_message) which = SCREEN_MESSAGE;
        else if (id == R.id.action_account) which = SCREEN_ACCOUNT;
        else if (id == R.id.action_partner) which = SCREEN_PARTNER;
        else if (id == R.id.action_driver) which = SCREEN_DRIVER;
        else if (id == R.id.action_admin) which = SCREEN_ADMIN;

        if (which >= 0) {
            // Before the app has loaded, any entry loads it again.
            if (app == null) viewApp();
            else if (isAllowed(which)) showScreen(which);
            // Consumed even when isAllowed refuses, so the tap does nothing.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes an opened component first, then returns from another screen to the home one.
     */
    @Override
    public void onBackPressed() {
        // E.g. home is SCREEN_DRIVER and SCREEN_ACCOUNT is shown with no component open: Back
        // shows the driver screen; on the home screen itself Back closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && app != null && screen != homeScreen
                && isAllowed(homeScreen)) {
            showScreen(homeScreen);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // screen may be a pending one not yet shown; that is the one restored.
        outState.putInt(STATE_SCREEN, screen);
    }

    @Override
    protected void onDestroy() {
        // Cancelled first so no reply reaches the listeners, then the dialog is dismissed so its
        // window does not outlive the activity.
        if (strReq != null) strReq.cancel();
        hideDialog();
        super.onDestroy();
    }

    private void showDialog() {
        // The guards make repeated calls harmless, e.g. hideDialog from both a listener and
        // onDestroy.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
