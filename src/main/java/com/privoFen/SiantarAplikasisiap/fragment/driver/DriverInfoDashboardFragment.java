/*
 * Shows the driver's dashboard: it loads the driver's account, builds the list of service types,
 * reports the current position to the server and keeps a map marker following the stored driver
 * location. Each onResume either shows a one-time background-location notice or calls viewDriver.
 * viewDriver starts a chain: viewDriverOnline loads the account, loadDriver fills the panels and
 * calls viewAppDriverIcon, and that response builds types and typesFiltered and then calls
 * updateDriver. updateDriver gets a location, from the last known fix or else a one-shot request,
 * and passes it to updateDriverOnline, which sends a PUT and refreshes the order panel and the
 * location service from the reply. The fields account, types, typesFiltered, autoBid and strReq
 * are shared by these callbacks, so account must exist before loadDriver and typesFiltered before
 * an update request builds its params.
 */
package com.privoFen.SiantarAplikasisiap.fragment.driver;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.driver.DriverPointsAdapter;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;
import com.privoFen.SiantarAplikasisiap.model.CourrierIcon;
import com.privoFen.SiantarAplikasisiap.model.DriverType;
import com.privoFen.SiantarAplikasisiap.model.Order;
import com.privoFen.SiantarAplikasisiap.service.LocationService;
import com.privoFen.SiantarAplikasisiap.widget.dialog.BalanceTopupDialog;
import com.privoFen.SiantarAplikasisiap.widget.dialog.DriverActiveDialog;
import com.privoFen.SiantarAplikasisiap.widget.dialog.DriverOrderActiveDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverInfoDashboardFragment extends Fragment {
    private static final String TAG = DriverInfoDashboardFragment.class.getSimpleName();

    /**
     * Keys read from the JSON responses or sent as request params. The TAG_VIEW_* and TAG_UPDATE_*
     * values also label log lines and queued requests, and TAG_DIALOG_* and TAG_BALANCE_TOP_UP
     * name the dialog fragments when they are shown.
     */
    private static final String TAG_ACCOUNT = "account";
    private static final String TAG_VIEW_ACCOUNT_DRIVER = "view_account_driver";
    private static final String TAG_VIEW_APP_DRIVER_ICON = "view_app_driver_icon";
    private static final String TAG_GUIDE_LINK = "guide_link";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_UPDATE_ACCOUNT_DRIVER_ORDER = "update_account_driver_order";
    private static final String TAG_DRIVER_ORDERS = "driver_orders";
    private static final String TAG_DRIVER_ORDER = "driver_order";
    private static final String TAG_DRIVER_LAT = "driver_lat";
    private static final String TAG_DRIVER_LNG = "driver_lng";
    private static final String TAG_DRIVER_AUTO_ACCEPT = "driver_auto_accept";
    private static final String TAG_DRIVER_TYPES_ACTIVE_FLAG = "driver_types_active_flag";
    private static final String TAG_UPDATE_LOCATION_DURATION = "update_location_duration";
    private static final String TAG_BALANCE_TOP_UP = "balance_top_up";
    private static final String TAG_DIALOG_ACTIVE_ORDER = "dialog_active_order";
    private static final String TAG_DIALOG_ACTIVE_SERVICE = "dialog_active_service";

    /**
     * Built in onCreateView and used by nearly every method here, so no UI or network callback may
     * run before onCreateView has finished.
     */
    private ViewHolder viewHolder;

    /**
     * Every service type built in viewAppDriverIconOnline, in the order of the server's icon list
     * or of the vehicle_type array. An entry can be null when an icon has no name and its index is
     * past the end of that array. The list is handed to DriverActiveDialog.
     */
    private ArrayList<DriverType> types;
    /**
     * Only the selected types, built by setTypes or replaced through driverTypes.
     * updateDriverOnline loops over this list to build the active-types param, so it must be
     * non-null before any update request is sent.
     */
    private ArrayList<DriverType> typesFiltered;
    /**
     * Both set in loadDriverMap once the map is ready. The repeating runnable in
     * setLocationService moves driverMarker only after it is non-null.
     */
    private GoogleMap mMap;
    private Marker driverMarker;
    /**
     * Hold the most recent one-shot location request, so that an older callback can be removed
     * before a new one is registered.
     */
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    private Account account;
    /**
     * Auto-accept value copied from the account in loadDriver and changed through getAutoBid. It
     * is written back into account before each update request, so it wins over any value the
     * server returned earlier.
     */
    private int autoBid;
    /**
     * Non-empty guide URL from the server, or null; onCreateOptionsMenu shows the help item only
     * while it is non-empty.
     */
    private String guideLink;
    /**
     * The last request queued by any of the three network methods. onStop cancels only this one,
     * and it is also handed to BalanceTopupDialog.
     */
    private StringRequest strReq;
    /**
     * Lets setLocationService start only one repeating marker-refresh runnable per fragment
     * instance; onCreate and onDestroy reset it.
     */
    private Boolean isFirst = true;
    private Boolean loaded = false;
    /**
     * Set false just before getLastLocation and true inside its success listener, so the
     * completion listener can tell whether the success path ran at all.
     */
    private Boolean successGetLocation = false;
    /**
     * Stored update time of the last driver location drawn on the map. A stored position is drawn
     * only when its time is greater than this value, and the value starts at 0 so the first stored
     * position is drawn.
     */
    private long updateTime;

    private PrefManager prefManager;

    /**
     * Created in init; the location methods use it to read the last fix and to register or remove
     * one-shot callbacks.
     */
    FusedLocationProviderClient mFusedLocationClient;

    /**
     * Icon list parsed from the icon endpoint; a null result makes viewAppDriverIconOnline build
     * the types from the vehicle_type string array instead.
     */
    private ArrayList<CourrierIcon> courrierIcons;

    /**
     * Makes the background-location notice appear at most once per fragment creation; onCreate
     * resets it.
     */
    private boolean backgroundLocationChecked = false;

    /**
     * Enables the options menu so that onCreateOptionsMenu is called. A fragment also needs this
     * public no-argument constructor so the system can recreate it.
     */
    public DriverInfoDashboardFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from the driver detail screen or from the overlay-permission screen reloads
        // the driver data, whatever resultCode was returned.
        if (requestCode == Utility.REQUEST_DRIVER_REGISTER_DETAIL) {
            viewDriver();
        }
        else if (requestCode == Utility.REQUEST_DRIVER_ASK_PERMISSION) {
            viewDriver();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes no arguments; all data is fetched later from the server.
     */
    public static DriverInfoDashboardFragment newInstance() {
        DriverInfoDashboardFragment fragment = new DriverInfoDashboardFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resets both flags so that a newly created instance starts the marker loop once and shows
        // the background-location notice once.
        isFirst = true;
        backgroundLocationChecked = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The ViewHolder must exist before init runs, because init styles its views and starts its
        // MapView.
        View rootView = inflater.inflate(R.layout.fragment_driver_info_dashboard, container, false);
        // The ViewHolder also looks up the toolbar title in the activity, so the hosting
        // activity's layout must contain that view.
        viewHolder = new ViewHolder(rootView, getActivity());

        rootView.setTag(viewHolder);

        init();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The help item is added only for a non-empty guideLink. The call to invalidateOptionsMenu
        // in viewDriverOnline rebuilds the menu after guideLink changes, and getLayoutColorIcon
        // picks the dark or light icon variant.
        if (guideLink != null && guideLink.length() > 0) {
            if (prefManager.getLayoutColorIcon()) {
                inflater.inflate(R.menu.help_black, menu);
            }
            else {
                inflater.inflate(R.menu.help, menu);
            }
        }

        // The notification-settings item is added only when isXiaomi returns true, again in the
        // dark or light icon variant.
        if (isXiaomi()) {
            if (prefManager.getLayoutColorIcon()) {
                inflater.inflate(R.menu.notification_settings_black, menu);
            }
            else {
                inflater.inflate(R.menu.notification_settings, menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens guideLink in whatever app handles ACTION_VIEW for it; the item exists only when
        // guideLink is non-empty.
        if (id == R.id.help) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(guideLink));
            startActivity(intent);
        }

        // Shows an explanation first; its button starts the two-dialog chain in
        // checkXiaomiPermissions.
        if (id == R.id.notification_settings) {
            new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.permission_notification_check_xiaomi))
                .setMessage(getString(R.string.permission_notification_check_xiaomi_note))
                .setPositiveButton(getString(R.string.permission_notification_check_settings), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkXiaomiPermissions();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_info)
                .show();
        }

        // The superclass result is returned for the two items handled above as well.
        return super.onOptionsItemSelected(item);
    }

    /**
     * One-time setup after inflation: it styles the views, may send the user to the
     * overlay-permission screen, creates the location client, sets the toolbar title, starts the
     * MapView and warns when location providers are off. It loads no data; that happens in
     * onResume through viewDriver.
     */
    private void init() {
        /* set back false */
        loaded = false;

        prefManager = new PrefManager(getActivity());

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.activeServiceLayout, 10);

        /* change text color */
        Utility.changeTextColorFont(getContext(), viewHolder.activeServiceLabel);
        Utility.changeTextColorFont(getContext(), viewHolder.orderLabel);

        if (prefManager.getLayoutColorIcon()) {
            viewHolder.updateButton.setImageResource(R.drawable.ic_reload_black);
        }
        else {
            viewHolder.updateButton.setImageResource(R.drawable.ic_reload_white);
        }

        // From API 23, drawing over other apps needs a user grant. When the grant is missing, this
        // shows the vendor dialog (only on devices where isXiaomi is true), a toast, and the
        // system overlay screen for this package. Returning from that screen reaches
        // onActivityResult with REQUEST_DRIVER_ASK_PERMISSION, which reloads the driver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getContext())) {
                if (getActivity() != null) {
                    checkXiaomiPermissions();
                    Toast.makeText(getContext(), R.string.permission_floating_windows_error, Toast.LENGTH_SHORT).show();
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName())), Utility.REQUEST_DRIVER_ASK_PERMISSION);
                }
            }
        }

        // Must be created before any of updateBid, updateDriver or their callbacks run, since they
        // all call it without a null check.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // When app_type is 1 the toolbar shows the app name; for any other value it shows the
        // driver text stored in preferences.
        if (getResources().getInteger(R.integer.app_type) == 1) {
            viewHolder.toolbarText.setText(getString(R.string.app_name));
        }
        else {
            viewHolder.toolbarText.setText(prefManager.getTextDriver());
        }

        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.updateButton, 50);

        // When the expandable content starts hidden, the balance and point values are centred
        // vertically in their rows instead.
        if (viewHolder.contentDriver.getVisibility() == View.GONE) {
            /* get relative layout and center it vertically */
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewHolder.balanceView.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            viewHolder.balanceView.setLayoutParams(lp);

            /* get relative layout and center it vertically */
            lp = (RelativeLayout.LayoutParams)viewHolder.pointView.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            viewHolder.pointView.setLayoutParams(lp);
        }

        // A MapView used outside a map fragment must have its lifecycle calls forwarded. An empty
        // bundle is passed, so no earlier map state is restored.
        Bundle mapBundle = new Bundle();
        viewHolder.mapView.onCreate(mapBundle);
        viewHolder.mapView.onResume();

        // Runs last so its dialog appears above the screen that init has just set up.
        checkLocationEnabled();
    }

    /**
     * Lower-cases the manufacturer with Locale.ROOT, so the comparison does not depend on the
     * user's locale rules for upper and lower case.
     */
    private boolean isXiaomi() {
        if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
            return true;
        }
        return false;
    }

    /**
     * Two non-cancelable dialogs in a row: the first opens the vendor's permission editor for this
     * package, then straight away shows a second dialog whose button opens the system notification
     * settings for the app. The intent is built before the dialog so the click listener can use
     * it.
     */
    private void checkXiaomiPermissions() {
        if (isXiaomi()) {
            if (getContext() != null) {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", getContext().getPackageName());

                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.permission_floating_windows_error_xiaomi))
                        .setMessage(getString(R.string.permission_floating_windows_note))
                        .setPositiveButton(getString(R.string.permission_floating_windows_settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                /* open miui permission manager */
                                startActivity(intent);

                                /* call dialog permission notification xiaomi */
                                new AlertDialog.Builder(getContext())
                                        .setTitle(getString(R.string.permission_sound_error_xiaomi))
                                        .setMessage(getString(R.string.permission_sound_error_xiaomi_note))
                                        .setPositiveButton(getString(R.string.permission_sound_error_settings), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // On API 26 and up the package goes in the standard
                                                // EXTRA_APP_PACKAGE extra; on API 21 to 25 it goes
                                                // in the app_package and app_uid extras instead.
                                                Intent notificationIntent = new Intent();
                                                notificationIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                                if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    notificationIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                                                }
                                                else if (getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    notificationIntent.putExtra("app_package", getActivity().getPackageName());
                                                    notificationIntent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                                                }

                                                // Started from the activity, not the fragment, so
                                                // REQUEST_NOTIFICATIONS_SETTINGS_REQUEST_CODE comes
                                                // back to the activity's onActivityResult and not to
                                                // this fragment's.
                                                getActivity().startActivityForResult(notificationIntent, Utility.REQUEST_NOTIFICATIONS_SETTINGS_REQUEST_CODE);
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_info)
                                        .setCancelable(false)
                                        .show();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setCancelable(false)
                        .show();
            }
        }
    }

    /**
     * Checks the GPS and network providers separately. An exception from either check leaves that
     * flag false, and the dialog appears only when both are false. Its negative button just closes
     * the dialog.
     */
    private void checkLocationEnabled() {
        if (getContext() != null) {
            LocationManager lm = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = false;
            boolean networkEnabled = false;

            try {
                gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            if (!gpsEnabled && !networkEnabled) {
                // Uses the platform AlertDialog and not the AppCompat one imported above, and it
                // is built on the activity rather than getContext.
                new android.app.AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.need_gps_enabled))
                        .setPositiveButton(getString(R.string.need_gps_enabled_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                        .setNegativeButton(getString(R.string.need_gps_enabled_no), null)
                        .show();
            }

        }
    }

    /**
     * Entry point for reloading everything. It hides the update button first; when offline it only
     * shows a toast and sends no request.
     */
    private void viewDriver() {
        /* hide button update */
        viewHolder.updateButton.setVisibility(View.GONE);

        /* cek koneksi internet */
        if (Utility.isOnline(getActivity())) {
            viewDriverOnline();
        }
        else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * GET for the driver's account. On success with data it stores the location update duration,
     * builds account, runs loadDriver, sets guideLink and rebuilds the menu. Without data it
     * closes the activity, a false success flag shows the server's error text, and network errors
     * are only logged. A response that arrives after the fragment has left its activity is
     * ignored.
     */
    private void viewDriverOnline() {
        String url = Utility.URL_ORDER_VIEW_DRIVER;

        strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_DRIVER, Utility.TAG_LOG_RESPONSE, response));

                        if (getActivity() != null) {
                            try {
                                JSONObject jObj = new JSONObject(response);

                                /* get success status */
                                boolean success = jObj.getBoolean(Utility.TAG_SUCCESS);

                                /* check for success status */
                                if (success) {
                                    if (!jObj.isNull(Utility.TAG_DATA)) {
                                        JSONObject data = jObj.getJSONObject(Utility.TAG_DATA);

                                        /* set update location duration to shared preference */
                                        prefManager.setUpdateLocationDuration(data.getInt(TAG_UPDATE_LOCATION_DURATION));

                                        /* account */
                                        JSONObject account = data.getJSONObject(TAG_ACCOUNT);

                                        /* initialize account */
                                        DriverInfoDashboardFragment.this.account = new Account(account, Account.FROM_DRIVER_DASHBOARD);

                                        /* split view container and data */
                                        loadDriver();

                                        /* set logo guide */
                                        if (!data.isNull(TAG_GUIDE_LINK) && data.getString(TAG_GUIDE_LINK).length() > 0) {
                                            guideLink = data.getString(TAG_GUIDE_LINK);
                                        }
                                        else {
                                            guideLink = null;
                                        }

                                        /* invalidate menu */
                                        getActivity().invalidateOptionsMenu();
                                    }
                                    else {
                                        // Data missing from a successful reply closes the screen
                                        // with RESULT_OK.
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    }
                                }
                                else {
                                    String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);

                                    /* save log */
                                    Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_DRIVER, Utility.TAG_LOG_ERROR, errorMsg));

                                    // A false success flag shows the server's error text, and the
                                    // account is left as it was.
                                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the user sees nothing and the update button
                // stays hidden.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_DRIVER, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            // The same three headers are sent by every request in this fragment: JSON accept, the
            // bearer token from preferences and the language. They are read when Volley sends the
            // request, not when it is built.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                params.put("Accept-Language", prefManager.getLanguage());

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ACCOUNT_DRIVER);
    }

    /**
     * Copies the auto-accept value, wires the update button, starts the icon load, which goes on
     * to updateDriver, and starts or stops the location service. It then lays out the order,
     * balance and point panels from balance_flag and driver_points_flag. It needs account to be
     * set and is called only from viewDriverOnline.
     */
    private void loadDriver() {
        autoBid = account.driver_auto_accept;

        /* hide button update */
        viewHolder.updateButton.setVisibility(View.GONE);

        // The button gets a listener only when driver_status is 2; for any other status no click
        // listener is attached here.
        if (account.driver_status == 2) {
            viewHolder.updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /* updateDriver */
                    updateDriver();
                }
            });
        }

        // Asynchronous; the types it builds are not ready when the lines below run, and its
        // response ends by calling updateDriver.
        viewAppDriverIcon();

        /* set loaded true after data already initialized */
        loaded = true;

        /* set location service */
        setLocationService();

        viewHolder.orderLabel.setText(String.format(Locale.getDefault(), getString(R.string.fragment_driver_info_dashboard_order_label), account.orders.size()));

        /* check all order */
        if (account.orders != null && account.orders.size() == 0) {
            viewHolder.orderLayout.setEnabled(false);
            viewHolder.orderLayout.setBackgroundResource(R.drawable.background_no_order);
            viewHolder.orderLayout.setOnClickListener(null);
        }
        else {
            Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.orderLayout, 10);
            viewHolder.orderLayout.setEnabled(true);
            viewHolder.orderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        /* inisialisasi dialog */
                        DriverOrderActiveDialog driverOrderActiveDialog = new DriverOrderActiveDialog();
                        driverOrderActiveDialog.init(R.layout.dialog_driver_order_active, account);
                        driverOrderActiveDialog.show(getActivity().getSupportFragmentManager(), TAG_DIALOG_ACTIVE_ORDER);
                        driverOrderActiveDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                        driverOrderActiveDialog.setCancelable(true);
                    }
                }
            });
        }

        /* check balance flag */
        if (account.balance_flag == 1) {
            viewHolder.topView.setVisibility(View.VISIBLE);
            viewHolder.balanceLayout.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.balanceLayout.setVisibility(View.GONE);
        }

        /* check point flag */
        if (account.driver_points_flag == 1) {
            viewHolder.topView.setVisibility(View.VISIBLE);
            viewHolder.pointLayout.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.pointLayout.setVisibility(View.GONE);
            viewHolder.contentDriver.setVisibility(View.GONE);
        }

        /* jika driver_point dan balance tidak digunakan */
        if (account.balance_flag == 0 && account.driver_points_flag == 0) {
            /* disable top view */
            viewHolder.topView.setVisibility(View.GONE);
        }

        /* if flag balance_flag == 1 and point == 0 */
        if (account.balance_flag == 1 && account.driver_points_flag == 0) {
            viewHolder.balanceLabel.setVisibility(View.GONE);
            viewHolder.balanceTopUp.setVisibility(View.GONE);
            viewHolder.arrowView.setVisibility(View.GONE);

            Utility.changeTextColor(getContext(), viewHolder.balanceView);

            viewHolder.balanceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        BalanceTopupDialog balanceTopUp = new BalanceTopupDialog();
                        balanceTopUp.setAccount(account);
                        balanceTopUp.setStrReq(strReq);
                        balanceTopUp.setPrefManager(prefManager);
                        balanceTopUp.setContext(getContext());

                        /* show dialog balance topup */
                        balanceTopUp.show(getActivity().getSupportFragmentManager(), TAG_BALANCE_TOP_UP);
                        balanceTopUp.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
                    }
                }
            });
        }

        // With more than five point entries the list height is fixed at 150 pixels (layout params
        // are in pixels), so for example six entries scroll inside the list instead of growing the
        // card.
        if (account.driverPoints.size() > 5) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)viewHolder.listPointDriver.getLayoutParams();
            layoutParams.height = 150; //or anything, which is not "WRAP_CONTENT" or "MATCH_PARENT"
            viewHolder.listPointDriver.setLayoutParams(layoutParams);
        }


        // Groups digits by the default locale and adds an Rp prefix, so a total of 1500000 shows
        // as Rp 1,500,000 in an English locale and Rp 1.500.000 in an Indonesian one.
        viewHolder.balanceView.setText(String.format(Locale.getDefault(), "Rp %s", NumberFormat.getNumberInstance(Locale.getDefault()).format(account.balance_total)));
        viewHolder.pointView.setText(String.valueOf(account.driver_point));

        // The adapter is built even when the list is empty; the visibility checks further down
        // then swap in the placeholder text.
        DriverPointsAdapter driverPointsAdapter = new DriverPointsAdapter(getContext(), account.driverPoints);
        viewHolder.listPointDriver.setAdapter(driverPointsAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        viewHolder.listPointDriver.setLayoutManager(mLayoutManager);

        // Always bound; whether the link can be seen depends on the flags above and on the expand
        // state.
        viewHolder.balanceTopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    BalanceTopupDialog balanceTopUp = new BalanceTopupDialog();
                    balanceTopUp.setAccount(account);
                    balanceTopUp.setStrReq(strReq);
                    balanceTopUp.setPrefManager(prefManager);
                    balanceTopUp.setContext(getContext());

                    /* show dialog balance topup */
                    balanceTopUp.show(getActivity().getSupportFragmentManager(), TAG_BALANCE_TOP_UP);
                    balanceTopUp.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogSlideAnim);
                }
            }
        });

        // The toggle is bound only when points are on, and it decides by the current visibility of
        // contentDriver. When expanding, rows whose flag is off go INVISIBLE and keep their space;
        // when collapsing they go GONE. The labels and the top-up link show only while expanded,
        // and the arrow rotates to match.
        if (account.driver_points_flag == 1) {
            viewHolder.topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewHolder.contentDriver.getVisibility() == View.GONE) {
                        Utility.expand(viewHolder.contentDriver);

                        if (account.balance_flag == 1) {
                            viewHolder.balanceLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            viewHolder.balanceLayout.setVisibility(View.INVISIBLE);
                        }

                        if (account.driver_points_flag == 1) {
                            viewHolder.pointLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            viewHolder.pointLayout.setVisibility(View.INVISIBLE);
                        }

                        viewHolder.pointLabel.setVisibility(View.VISIBLE);
                        viewHolder.balanceTopUp.setVisibility(View.VISIBLE);
                        viewHolder.balanceLabel.setVisibility(View.VISIBLE);

                        expandIcon();
                    }
                    else {
                        Utility.collapse(viewHolder.contentDriver);

                        if (account.balance_flag == 1) {
                            viewHolder.balanceLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            viewHolder.balanceLayout.setVisibility(View.GONE);
                        }

                        if (account.driver_points_flag == 1) {
                            viewHolder.pointLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            viewHolder.pointLayout.setVisibility(View.GONE);
                        }

                        viewHolder.pointLabel.setVisibility(View.GONE);
                        viewHolder.balanceTopUp.setVisibility(View.GONE);
                        viewHolder.balanceLabel.setVisibility(View.GONE);

                        collapseIcon();
                    }
                }
            });
        }

        /* jika driver point list kosong maka disable list driver point dan munculkan no list point driver */
        if (account.driverPoints.size() == 0) {
            viewHolder.noListPointDriverView.setVisibility(View.VISIBLE);
            viewHolder.listPointDriver.setVisibility(View.GONE);
        }
        else {
            viewHolder.noListPointDriverView.setVisibility(View.GONE);
            viewHolder.listPointDriver.setVisibility(View.VISIBLE);
        }

        // Passes types as they are when the user taps; this is null until the icon response has
        // been handled. It also passes this fragment, so the dialog can reach its public methods.
        viewHolder.activeServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    /* inisialisasi dialog */
                    DriverActiveDialog driverActiveDialog = new DriverActiveDialog();
                    driverActiveDialog.init(R.layout.dialog_driver_active, types, account, DriverInfoDashboardFragment.this);
                    driverActiveDialog.show(getActivity().getSupportFragmentManager(), TAG_DIALOG_ACTIVE_SERVICE);
                    driverActiveDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                    driverActiveDialog.setCancelable(true);
                }
            }
        });

        // Always visible, with whatever note the account holds.
        viewHolder.driverPointNoteView.setVisibility(View.VISIBLE);
        viewHolder.driverPointNoteView.setText(account.driver_point_note);

        // Styles the top-up link's text after all the visibility changes above.
        Utility.changeTextColor(getContext(), viewHolder.balanceTopUp);
    }

    /**
     * onBid and offBid do the same thing; the state that is sent comes from autoBid, set earlier
     * through getAutoBid.
     */
    public void onBid() {
        /* update bid เสมอ */
        updateBid();
    }

    public void offBid() {
        /* update bid เสมอ */
        updateBid();
    }

    /* keep only the selected types */
    public void setTypes() {
        if (types != null) {
            typesFiltered = new ArrayList<>();
            for (DriverType t : types) {
                if (t != null && t.selected) {
                    typesFiltered.add(t);
                }
            }
        }
    }

    /**
     * Same online check as viewDriver. When offline no types are built, so updateDriver is not
     * reached from here.
     */
    private void viewAppDriverIcon() {
        // Cek connection
        if (Utility.isOnline(getActivity())) {
            viewAppDriverIconOnline();
        }
        else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * GET for the app's icon list, with the app_view_uid string appended to the URL. A successful
     * reply fills types and typesFiltered and then calls updateDriver.
     */
    private void viewAppDriverIconOnline() {
        String url = Utility.URL_APP_COURRIER_ICON_VIEW_ALL + getString(R.string.app_view_uid);

        strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP_DRIVER_ICON, Utility.TAG_LOG_RESPONSE, response));

                        if (getActivity() != null) {
                            try {
                                JSONObject jObj = new JSONObject(response);

                                /* get success status */
                                boolean success = jObj.getBoolean(Utility.TAG_SUCCESS);

                                /* check for success status */
                                if (success) {
                                    /* jika data tidak null */
                                    if (!jObj.isNull(Utility.TAG_DATA)) {
                                        // A null result here makes the branch below build the
                                        // types from the vehicle_type array instead.
                                        courrierIcons = CourrierIcon.fromJsonCourrierIcon(jObj.getJSONArray(Utility.TAG_DATA), getContext());

                                        // Fallback: one DriverType per vehicle_type name, with the
                                        // array index as the type id. For example, with three
                                        // names and account.driverTypes holding 0 and 2, the types
                                        // 0 and 2 are marked selected, and any id in
                                        // driverTypesActive is marked active.
                                        if (getContext() != null && courrierIcons == null) {
                                            String[] courrierName = getResources().getStringArray(R.array.vehicle_type);
                                            types = new ArrayList<>();

                                            for (int i = 0, len = courrierName.length; i < len; i++) {
                                                DriverType type = new DriverType(i, courrierName[i]);

                                                if (account != null && account.driverTypes != null && account.driverTypes.size() > 0 && account.driverTypes.contains(type.type)) {
                                                    type.selected = true;
                                                }

                                                if (account != null && account.driverTypesActive != null && account.driverTypesActive.size() > 0 && account.driverTypesActive.contains(type.type)) {
                                                    type.active = true;
                                                }

                                                types.add(type);
                                            }
                                        }

                                        // Server path: one entry per icon, in order. A named icon
                                        // uses its courrier_type as the id; an unnamed one falls
                                        // back to the resource name at the same index; if there is
                                        // none, a null is added so later entries keep their
                                        // positions. For example, four icons with the fourth
                                        // unnamed and three resource names give a null at index 3.
                                        if (getContext() != null && courrierIcons != null) {
                                            String[] courrierName = getResources().getStringArray(R.array.vehicle_type);
                                            types = new ArrayList<>();

                                            /* get courrier type diver from account driver */
                                            int courrierTypeDriver = account.driver_type;

                                            /* initialize sizeCourrierIcon from courrier icon */
                                            int sizeCourrierIcon = courrierIcons.size();
                                            for (int i = 0; i < sizeCourrierIcon; i++) {
                                                /* initialize courrierIcon */
                                                CourrierIcon courrierIcon = courrierIcons.get(i);

                                                if (courrierIcon != null && courrierIcon.name != null) {
                                                    DriverType type = new DriverType(courrierIcon.courrier_type, courrierIcon.name);

                                                    if (account != null && account.driverTypes != null && account.driverTypes.size() > 0 && account.driverTypes.contains(type.type)) {
                                                        type.selected = true;
                                                    }

                                                    if (account != null && account.driverTypesActive != null && account.driverTypesActive.size() > 0 && account.driverTypesActive.contains(type.type)) {
                                                        type.active = true;
                                                    }

                                                    types.add(type);
                                                }
                                                else if (i < courrierName.length) {
                                                    DriverType type = new DriverType(i, courrierName[i]);

                                                    if (account != null && account.driverTypes != null && account.driverTypes.size() > 0 && account.driverTypes.contains(type.type)) {
                                                        type.selected = true;
                                                    }

                                                    if (account != null && account.driverTypesActive != null && account.driverTypesActive.size() > 0 && account.driverTypesActive.contains(type.type)) {
                                                        type.active = true;
                                                    }

                                                    types.add(type);
                                                }
                                                else {
                                                    /* add to list types null (Extra) */
                                                    types.add(null);
                                                }

                                                if (courrierIcon != null && courrierIcon.courrier_type == courrierTypeDriver) {
                                                }
                                            }
                                        }

                                        /* if types not null */
                                        if (types != null) {
                                            setTypes();
                                        }
                                        else {
                                            typesFiltered = new ArrayList<>();
                                        }

                                        /* update driver */
                                        updateDriver();

                                    }
                                    else {
                                        // Data missing from a successful reply closes the screen
                                        // with RESULT_OK.
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().finish();
                                    }
                                }
                                else {
                                    // For this endpoint the error text is read from the message
                                    // key.
                                    String errorMsg = jObj.getString(Utility.TAG_MESSAGE);

                                    /* save log */
                                    Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_APP_DRIVER_ICON, Utility.TAG_LOG_ERROR, errorMsg));

                                    /* print message */
                                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logs the raw error body when there is one; the user sees nothing.
                NetworkResponse networkResponse = error.networkResponse;

                if (networkResponse != null && networkResponse.data != null) {
                    String jsonError = new String(networkResponse.data);
                    Log.i(TAG, jsonError);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                params.put("Accept-Language", prefManager.getLanguage());

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_APP_DRIVER_ICON);
    }


    /**
     * Writes autoBid into the account, then reports the position in the same way as updateDriver,
     * but without the fallback when the location task fails. When offline or not logged in it only
     * shows a toast and the update button again.
     */
    private void updateBid() {
        /* hide button update */
        viewHolder.updateButton.setVisibility(View.GONE);

        /* cek koneksi internet */
        if (Utility.isOnline(getActivity())) {
            /* cek login atau belum */
            if (prefManager.isLoggedIn()) {
                /* automatically assign bid to driver */
                this.account.driver_auto_accept = autoBid;

                // Runs only when neither fine nor coarse location is granted. Background location
                // is added to the request only on API 29 and up when app_type is 1. The result
                // arrives in onRequestPermissionsResult, which calls updateDriver if the first
                // permission was granted.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    /* ask permission access location */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getResources().getInteger(R.integer.app_type) == 1) {
                        requestPermissions(
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                            },
                            Utility.REQUEST_PERMISSION_LOCATION_ONMAPREADY
                        );
                    }
                    else {
                        requestPermissions(
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            },
                            Utility.REQUEST_PERMISSION_LOCATION_ONMAPREADY
                        );
                    }

                    Toast.makeText(getContext(), getString(R.string.permission_location_error), Toast.LENGTH_SHORT).show();

                    /* show button update */
                    viewHolder.updateButton.setVisibility(View.VISIBLE);
                }
                else {
                    // A non-null last fix is sent at once. A null fix shows the button again,
                    // warns if location is off, and starts a one-shot high-accuracy request.
                    mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                updateDriverOnline(location);
                            }
                            else {
                                viewHolder.updateButton.setVisibility(View.VISIBLE);

                                if (!Utility.isLocationEnabled(getContext())) {
                                    Toast.makeText(getContext(), getString(R.string.permission_location_error), Toast.LENGTH_SHORT).show();
                                }

                                // Removes the previous callback so that only one one-shot request
                                // is live at a time.
                                if (mFusedLocationClient != null && locationCallback != null) {
                                    /* remove the previous location callback */
                                    mFusedLocationClient.removeLocationUpdates(locationCallback);
                                }

                                // Asks for fixes every 3000 ms, but the callback removes itself
                                // after its first batch. Each non-null location in that batch
                                // sends its own update request.
                                locationRequest = LocationRequest.create();
                                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                                locationRequest.setInterval(3000);
                                locationCallback = new LocationCallback() {
                                    @Override
                                    public void onLocationResult(LocationResult locationResult) {
                                        if (locationResult == null) {
                                            return;
                                        }

                                        for (Location location : locationResult.getLocations()) {
                                            if (location != null) {
                                                updateDriverOnline(location);
                                            }
                                        }

                                        if (mFusedLocationClient != null) {
                                            /* remove location update on request location updates success */
                                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                                         }
                                    }
                                };

                                // The permission is checked again right before
                                // requestLocationUpdates, which needs it at call time. If it was
                                // withdrawn meanwhile, nothing is requested.
                                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                /* Request Location */
                                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                            }
                        }
                    });
                }
            }
            else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();

                /* show button update */
                viewHolder.updateButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();

            /* show button update */
            viewHolder.updateButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the update button, by the icon response and after a location permission is
     * granted. It does what updateBid does, and adds a completion listener that starts the same
     * one-shot request when the last-location task fails.
     */
    public void updateDriver() {
        /* hide button update */
        viewHolder.updateButton.setVisibility(View.GONE);

        /* cek koneksi internet */
        if (Utility.isOnline(getActivity())) {
            /* cek login atau belum */
            if (prefManager.isLoggedIn()) {
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    /* ask permission access location */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getResources().getInteger(R.integer.app_type) == 1) {
                        requestPermissions(
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                            },
                            Utility.REQUEST_PERMISSION_LOCATION_ONMAPREADY
                        );
                    }
                    else {
                        requestPermissions(
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            },
                            Utility.REQUEST_PERMISSION_LOCATION_ONMAPREADY
                        );
                    }

                    Toast.makeText(getContext(), getString(R.string.permission_location_error), Toast.LENGTH_SHORT).show();

                    /* show button update */
                    viewHolder.updateButton.setVisibility(View.VISIBLE);
                }
                else {
                    // Cleared before the task so the completion listener below can tell whether
                    // the success listener ran.
                    successGetLocation = false;
                    mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            successGetLocation = true;

                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                updateDriverOnline(location);
                            }
                            else {
                                viewHolder.updateButton.setVisibility(View.VISIBLE);

                                if (!Utility.isLocationEnabled(getContext())) {
                                    Toast.makeText(getContext(), getString(R.string.permission_location_error), Toast.LENGTH_SHORT).show();
                                }

                                if (mFusedLocationClient != null && locationCallback != null) {
                                    /* remove the previous location callback */
                                    mFusedLocationClient.removeLocationUpdates(locationCallback);
                                }

                                locationRequest = LocationRequest.create();
                                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                                locationRequest.setInterval(3000);
                                locationCallback = new LocationCallback() {
                                    @Override
                                    public void onLocationResult(LocationResult locationResult) {
                                        if (locationResult == null) {
                                            return;
                                        }

                                        for (Location location : locationResult.getLocations()) {
                                            if (location != null) {
                                                updateDriverOnline(location);
                                            }
                                        }

                                        if (mFusedLocationClient != null) {
                                            /* remove location update on request location updates success */
                                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                                        }
                                    }
                                };

                                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                /* Request Location */
                                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                            }
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Location>() {
                        // Runs when the task ends either way. When the success listener has set
                        // the flag, nothing happens here; otherwise the button is shown and the
                        // one-shot request is started, just as for a null fix.
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            if (!successGetLocation) {
                                viewHolder.updateButton.setVisibility(View.VISIBLE);

                                if (!Utility.isLocationEnabled(getContext())) {
                                    Toast.makeText(getContext(), getString(R.string.permission_location_error), Toast.LENGTH_SHORT).show();
                                }

                                if (mFusedLocationClient != null && locationCallback != null) {
                                    mFusedLocationClient.removeLocationUpdates(locationCallback);
                                }

                                locationRequest = LocationRequest.create();
                                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                                locationRequest.setInterval(3000);
                                locationCallback = new LocationCallback() {
                                    @Override
                                    public void onLocationResult(LocationResult locationResult) {
                                        if (locationResult == null) {
                                            return;
                                        }

                                        for (Location location : locationResult.getLocations()) {
                                            if (location != null) {
                                                updateDriverOnline(location);
                                            }
                                        }

                                        if (mFusedLocationClient != null) {
                                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                                        }
                                    }
                                };

                                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
                            }
                        }
                    });
                }
            }
            else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();

                /* show button update */
                viewHolder.updateButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();

            /* show button update */
            viewHolder.updateButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * PUT that reports the driver as taking orders, with the auto-accept value, the position and
     * the active types. The reply may move the map marker, update driver_order and auto-accept,
     * refresh the active-service count and the order panel, and start or stop LocationService.
     * Every outcome shows the update button again after 2000 ms.
     */
    public void updateDriverOnline(Location location) {
        // Copied before the request is queued, because getParams reads account.driver_auto_accept
        // only when Volley sends the request.
        this.account.driver_auto_accept = autoBid;

        String url = Utility.URL_ACCOUNT_DRIVER_UPDATE_ORDER_NEW;
        strReq = new StringRequest(Request.Method.PUT, url,
            new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    if (getContext() != null) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_UPDATE_ACCOUNT_DRIVER_ORDER, Utility.TAG_LOG_RESPONSE, response));

                        try {
                            JSONObject jObj = new JSONObject(response);

                            /* get success status */
                            boolean success = jObj.getBoolean(Utility.TAG_SUCCESS);

                            /* check for success status */
                            if (success) {
                                /* jika message tidak null maka print value message */
                                if (!jObj.isNull(TAG_MESSAGE)) {
                                    String message = jObj.getString(TAG_MESSAGE);
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                }

                                /* jika data tidak null */
                                if (!jObj.isNull(Utility.TAG_DATA)) {
                                    JSONObject data = jObj.getJSONObject(Utility.TAG_DATA);

                                    /* jika driver lat != null dan driver lng != null */
                                    if (!data.isNull(TAG_DRIVER_LAT) && !data.isNull(TAG_DRIVER_LNG)) {
                                        loadDriverMap(data.getString(TAG_DRIVER_LAT), data.getString(TAG_DRIVER_LNG));
                                    }

                                    if (!data.isNull(TAG_DRIVER_ORDER)) {
                                        // Stored before setLocationService runs at the end of this
                                        // branch, which decides from this value whether the
                                        // service runs.
                                        account.driver_order = data.getInt(TAG_DRIVER_ORDER);
                                    }

                                    if (!data.isNull("driver_auto_accept")) {
                                        // The server's value is kept only until the next update,
                                        // which overwrites it with autoBid again.
                                        account.driver_auto_accept = data.getInt("driver_auto_accept");
                                    }

                                    if (!data.isNull(TAG_DRIVER_TYPES_ACTIVE_FLAG)) {
                                        String driver_types_active_flag = data.getString(TAG_DRIVER_TYPES_ACTIVE_FLAG);

                                        /* split driver types active flag */
                                        int driver_types_active_flag_length = driver_types_active_flag.length() > 0 ? driver_types_active_flag.split(",").length : 0;

                                        viewHolder.activeServiceLabel.setText(String.format(Locale.getDefault(), getString(R.string.account_driver_form_order_service_active), driver_types_active_flag_length));
                                    }

                                    if (!data.isNull(TAG_DRIVER_ORDERS)) {
                                        JSONArray driverOrders = data.getJSONArray(TAG_DRIVER_ORDERS);

                                        /* get account driver orders */
                                        account.orders = Order.fromJsonAccountDriverView(driverOrders);
                                    }
                                    else {
                                        account.orders = null;
                                    }

                                    viewHolder.orderLabel.setText(String.format(Locale.getDefault(), getString(R.string.fragment_driver_info_dashboard_order_label), account.orders != null ? account.orders.size() : 0));

                                    /* check all order */
                                    if (account.orders != null && account.orders.size() == 0) {
                                        viewHolder.orderLayout.setEnabled(false);
                                        viewHolder.orderLayout.setBackgroundResource(R.drawable.background_no_order);
                                        viewHolder.orderLayout.setOnClickListener(null);
                                    }
                                    else {
                                        Utility.changeBackgroundColorCustomCircle(getContext(), viewHolder.orderLayout, 10);
                                        viewHolder.orderLayout.setEnabled(true);
                                        viewHolder.orderLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (getActivity() != null) {
                                                    /* inisialisasi dialog */
                                                    DriverOrderActiveDialog driverOrderActiveDialog = new DriverOrderActiveDialog();
                                                    driverOrderActiveDialog.init(R.layout.dialog_driver_order_active, account);
                                                    driverOrderActiveDialog.show(getActivity().getSupportFragmentManager(), TAG_DIALOG_ACTIVE_ORDER);
                                                    driverOrderActiveDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialogTheme);
                                                    driverOrderActiveDialog.setCancelable(true);
                                                }
                                            }
                                        });
                                    }

                                    /* set location service */
                                    setLocationService();
                                }
                            }
                            else {
                                String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);

                                /* save log */
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_ACCOUNT_DRIVER_ORDER, Utility.TAG_LOG_ERROR, errorMsg));

                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }

                            // The update button stays hidden for 2000 ms after each reply or
                            // failure before it is shown again.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.updateButton.setVisibility(View.VISIBLE);
                                }
                            }, 2000);
                        }
                        catch (JSONException e) {
                            e.printStackTrace();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.updateButton.setVisibility(View.VISIBLE);
                                }
                            }, 2000);
                        }
                    }
                }
            }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_ACCOUNT_DRIVER_ORDER, Utility.TAG_LOG_ERROR, error.getMessage()));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.updateButton.setVisibility(View.VISIBLE);
                    }
                }, 2000);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String>  params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                params.put("Accept-Language", prefManager.getLanguage());

                return params;
            }

            // Volley sends these as a form-encoded body for this PUT. driver_order is always sent
            // as 1, and the position is included only when a location was given.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                /* driver order 1 */
                params.put(TAG_DRIVER_ORDER, String.valueOf(1));

                /* driver auto active */
                params.put(TAG_DRIVER_AUTO_ACCEPT, String.valueOf(account.driver_auto_accept));

                if (location != null) {
                    /* driver lat */
                    params.put(TAG_DRIVER_LAT, String.valueOf(location.getLatitude()));

                    /* driver lng */
                    params.put(TAG_DRIVER_LNG, String.valueOf(location.getLongitude()));
                }

                // Joins the ids of the non-null, named, active types, each with a comma in front,
                // then drops the first comma. For example, active ids 1 and 3 build ,1,3 and send
                // 1,3. With no active type a single comma is sent.
                String types = "";
                for (DriverType t : typesFiltered) {
                    if (t != null && t.name != null && t.active) {
                        types += "," + t.type;
                    }
                }

                /* put driver types active flag to params */
                if (types.length() > 0) {
                    params.put(TAG_DRIVER_TYPES_ACTIVE_FLAG, types.substring(1));
                }
                else {
                    params.put(TAG_DRIVER_TYPES_ACTIVE_FLAG, ",");
                }

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_UPDATE_ACCOUNT_DRIVER_ORDER);
    }

    /**
     * Returns true only when it has just shown the background-location notice. That happens once
     * per fragment creation, on API 29 and up, when need_background_location is 1 and the
     * permission is missing. The flag is set before the permission check, so a permission that is
     * already granted also counts as checked. onResume skips viewDriver when this returns true.
     */
    private boolean checkBackgroundLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !backgroundLocationChecked && getResources().getInteger(R.integer.need_background_location) == 1) {
            backgroundLocationChecked = true;
            if (getContext() != null && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setTitle(getString(R.string.background_location_access_title));
                dialog.setMessage(getString(R.string.background_location_access_content));
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.background_location_access_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                // Any dismissal, by the button or by going back, requests location permissions
                // including background. The result reaches onRequestPermissionsResult, which calls
                // viewDriver.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (getActivity() != null) {
                            requestPermissions(
                                new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                                },
                                Utility.REQUEST_PERMISSION_ACCESS_BACKGROUND_LOCATION
                            );
                        }
                    }
                });

                return true;
            }
        }
        return false;
    }

    /* set up service untuk location service */
    private void setLocationService() {
        if (this.account.driver_order == 1) {
            if (!Utility.isMyServiceRunning(getContext(), LocationService.class)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(
                            new String[]{
                                Manifest.permission.FOREGROUND_SERVICE
                            },
                            Utility.REQUEST_PERMISSION_FOREGROUND_SERVICE
                        );

                        Toast.makeText(getContext(), getString(R.string.permission_foreground_service), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Intent service = new Intent(getContext(), LocationService.class);
                        getContext().startForegroundService(service);
                    }
                }
                else {
                    Intent service = new Intent(getContext(), LocationService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getContext().startForegroundService(service);
                    }
                    else {
                        getContext().startService(service);
                    }
                }
            }
        }
        else {
            if (Utility.isMyServiceRunning(getContext(), LocationService.class)) {
                Intent service = new Intent(getContext(), LocationService.class);
                getContext().stopService(service);
            }
        }

        // Starts the marker loop once, with a period of the stored duration times 1000, so a
        // duration of 5 gives 5000 ms. On each run, a stored location time newer than updateTime
        // moves the marker and animates the camera; for example, stored time 1000 against
        // updateTime 0 draws once, and the next run skips it until the stored time changes. The
        // loop stops rescheduling itself once the fragment has no context.
        if (isFirst) {
            isFirst = false;
            updateTime = 0;

            /* duration untuk request */
            int speedDrawDriverLocations = prefManager.getUpdateLocationDuration() * 1000;

            /* handler untuk icon draw driver location */
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getContext() != null) {
                        if (updateTime < prefManager.getDriverLocationUpdateTime()) {
                            /* get lat lng */
                            LatLng latlng = new LatLng(Double.parseDouble(prefManager.getDriverLat()), Double.parseDouble(prefManager.getDriverLng()));

                            /* check object driverMarker */
                            if (driverMarker != null) {
                                driverMarker.setPosition(latlng);

                                /* create camera update */
                                CameraUpdate yourLocation = CameraUpdateFactory.newCameraPosition(
                                    new CameraPosition.Builder()
                                        .target(latlng)
                                        .zoom(getContext().getResources().getInteger(R.integer.account_driver_default_zoom_map))
                                        .build()
                                );

                                mMap.animateCamera(yourLocation);

                                /* set update Time */
                                updateTime = prefManager.getDriverLocationUpdateTime();
                            }
                        }

                        handler.postDelayed(this, speedDrawDriverLocations);
                    }
                }
            }, speedDrawDriverLocations);
        }
    }

    /**
     * Handles three request codes. A granted foreground-service permission shows the background
     * notice if needed and starts LocationService. A granted first location permission calls
     * updateDriver. The background-location request reloads the driver whatever was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        /** Start Foreground Service **/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && requestCode == Utility.REQUEST_PERMISSION_FOREGROUND_SERVICE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent service = new Intent(getContext(), LocationService.class);
            if (getContext() != null) {

                checkBackgroundLocationPermission();

                getContext().startForegroundService(service);
            }
        }

        /* update driver */
        if (requestCode == Utility.REQUEST_PERMISSION_LOCATION_ONMAPREADY && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && getContext() != null) {
            updateDriver();
        }

        /* access permission background location */
        if (requestCode == Utility.REQUEST_PERMISSION_ACCESS_BACKGROUND_LOCATION && getContext() != null) {
            viewDriver();
        }
    }

    /**
     * Every resume reloads the driver data, unless the background notice is being shown; in that
     * case the reload waits for that permission result.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!checkBackgroundLocationPermission()) {
            viewDriver();
        }
    }

    /**
     * Each call clears the map, adds a new marker that replaces driverMarker, and moves the camera
     * to it at the default zoom without animation. The my-location layer is turned on only when a
     * location permission is granted. Both strings are parsed as doubles once the map is ready.
     */
    private void loadDriverMap(final String latStr, final String lngStr) {
        if (latStr != null && lngStr != null) {
            /* set visibility map view to visible */
            viewHolder.mapView.setVisibility(View.VISIBLE);

            viewHolder.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (getContext() != null) {
                        mMap = googleMap;

                        /* mMap clear */
                        mMap.clear();

                        /* get double */
                        double lat = Double.parseDouble(latStr);
                        double lng = Double.parseDouble(lngStr);

                        /* add courrier location */
                        LatLng driverLatLng = new LatLng(lat, lng);

                        /* add driver marker to map */
                        driverMarker = mMap.addMarker(new MarkerOptions()
                                .position(driverLatLng)
                                .title(getString(R.string.account_driver_map_marker))
                        );

                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(driverLatLng, getContext().getResources().getInteger(R.integer.account_driver_default_zoom_map)));

                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        /* enable my location in map */
                        mMap.setMyLocationEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Only the request held in strReq is cancelled; requests queued before it was replaced still
     * deliver their responses, which check that the fragment is still attached.
     */
    @Override
    public void onStop() {
        if (strReq != null) {
            strReq.cancel();
        }

        super.onStop();
    }

    /**
     * Lets the next instance start its own marker loop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isFirst = true;
    }

    /**
     * Turns the arrow back from 180 to 0 degrees over 500 ms when the content collapses.
     */
    private void collapseIcon() {
        ObjectAnimator rotate = ObjectAnimator.ofFloat(viewHolder.arrowView, "rotation", 180f, 0);
        rotate.setDuration(500);
        rotate.start();
    }

    /**
     * Turns the arrow from 0 to 180 degrees over 500 ms when the content expands.
     */
    private void expandIcon() {
        ObjectAnimator rotate = ObjectAnimator.ofFloat(viewHolder.arrowView, "rotation", 0f, 180f);
        rotate.setDuration(500);
        rotate.start();
    }

    /* set driver types */
    public ArrayList<DriverType> driverTypes(ArrayList<DriverType> types) {
        this.typesFiltered = types;

        return this.typesFiltered;
    }

    /* set or reset auto bid */
    public int getAutoBid(int autoBid) {
        this.autoBid = autoBid;

        return this.autoBid;
    }

    /* set viewHolder class variable */
    public static class ViewHolder {
        public final ImageView updateButton;
        public final MapView mapView;
        public final TextView activeServiceLabel;
        public final LinearLayout activeServiceLayout;
        public final LinearLayout orderLayout;
        public final TextView orderLabel;
        public final TextView balanceLabel;
        public final RelativeLayout balanceLayout;
        public final TextView pointLabel;
        public final RelativeLayout pointLayout;
        public final TextView balanceView;
        public final TextView pointView;
        public final TextView driverPointNoteView;
        public final TextView balanceTopUp;
        public final CardView topView;
        public final LinearLayout contentDriver;
        public final ImageView arrowView;
        public final TextView noListPointDriverView;
        public final RecyclerView listPointDriver;
        public final ImageView balanceIcon;
        public final TextView toolbarText;

        public ViewHolder(View v, Activity activity) {
            toolbarText = activity.findViewById(R.id.toolbar_title);
            updateButton = v.findViewById(R.id.button_update);
            mapView = v.findViewById(R.id.map_view);
            activeServiceLayout = v.findViewById(R.id.active_service_layout);
            activeServiceLabel = v.findViewById(R.id.active_service_label);
            orderLayout = v.findViewById(R.id.order_layout);
            orderLabel = v.findViewById(R.id.order_label);
            topView = v.findViewById(R.id.button_top);

            arrowView = v.findViewById(R.id.arrow_button);
            contentDriver = v.findViewById(R.id.content_driver);
            balanceLabel = v.findViewById(R.id.balance_label);
            balanceTopUp = v.findViewById(R.id.balance_top_up);
            pointLabel = v.findViewById(R.id.point_label);
            balanceView = v.findViewById(R.id.balance);
            pointView = v.findViewById(R.id.point);
            driverPointNoteView = v.findViewById(R.id.driver_point_note);
            balanceLayout = v.findViewById(R.id.balance_layout);
            listPointDriver = v.findViewById(R.id.list_point_driver);
            pointLayout = v.findViewById(R.id.point_layout);
            balanceIcon = v.findViewById(R.id.balance_icon);
            noListPointDriverView = v.findViewById(R.id.no_list_point_driver);
        }
    }
}
