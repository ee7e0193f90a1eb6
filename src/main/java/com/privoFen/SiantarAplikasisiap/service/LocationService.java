/*
 * Two loops share the lastLocation field. LocationManager callbacks overwrite it and copy it into
 * PrefManager, and a Handler runnable periodically sends it to the server with a Volley PUT.
 * onCreate moves the service to the foreground, onStartCommand checks login and permission before
 * starting both loops once, and onDestroy removes the runnable, the location listener and any
 * pending request. The location callbacks, the send runnable and the Volley response listeners all
 * run on the main looper, so lastLocation is only read and written on one thread.
 */
package com.privoFen.SiantarAplikasisiap.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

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

import java.util.HashMap;
import java.util.Map;

/**
 * Runs in the foreground while a driver accepts orders. It follows the device's position, keeps
 * the latest fix in PrefManager (the driver dashboard moves its marker from there) and sends it
 * to the server every update_location_duration seconds. It stops itself when the user is no
 * longer logged in or location permission is missing; the driver screens stop it when the
 * driver goes off duty or logs out.
 */
public class LocationService extends Service implements LocationListener {
    private static final String TAG = LocationService.class.getSimpleName();

    /**
     * Also used as the Volley request tag and as the label in every log line.
     */
    private static final String TAG_UPDATE_DRIVER_LOCATION = "update_driver_location";
    private static final String TAG_DRIVER_LAT = "driver_lat";
    private static final String TAG_DRIVER_LNG = "driver_lng";

    private static final String CHANNEL_ID = "siantar_driver_location";
    /**
     * Id passed to startForeground for the ongoing notification; Android does not accept 0 here.
     */
    private static final int NOTIFICATION_ID = 4101;

    private PrefManager prefManager;
    private LocationManager locationManager;
    private Handler handler;
    private Runnable sendRunnable;
    /**
     * Newest fix seen, or null until a provider reports one; send rounds skip the request while it
     * is null.
     */
    private Location lastLocation;
    /**
     * The most recent request put on the queue, kept so that a newer send or onDestroy can cancel
     * it.
     */
    private StringRequest strReq;
    /**
     * Stops the listeners and the send loop from being registered twice when onStartCommand runs
     * again.
     */
    private boolean started = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Runs only as a started service; returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        prefManager = new PrefManager(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The main looper puts the send runnable on the same thread as the location callbacks it
        // reads from.
        handler = new Handler(Looper.getMainLooper());

        // Started with startForegroundService on Android 8 and later, so the service must go to
        // the foreground straight away. Newer systems refuse a location service without location
        // permission; onStartCommand then stops it.
        try {
            startForeground(NOTIFICATION_ID, buildNotification());
        } catch (RuntimeException e) {
            Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_DRIVER_LOCATION, Utility.TAG_LOG_ERROR, e.getMessage()));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Checked on every start, including a sticky restart by the system, where the intent can
        // be null.
        if (!prefManager.isLoggedIn() || !hasLocationPermission() || locationManager == null) {
            Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_DRIVER_LOCATION, Utility.TAG_LOG_ERROR, "not logged in or no location permission"));
            stopSelf();
            // NOT_STICKY keeps the system from recreating a service that cannot run.
            return START_NOT_STICKY;
        }

        // A second start while running only keeps the service alive; the updates already run.
        if (!started) {
            started = true;
            startLocationUpdates();
            startSending();
        }

        // STICKY asks the system to recreate the service if it is killed; that runs onCreate
        // again, so started is false and the checks above run once more.
        return START_STICKY;
    }

    private boolean hasLocationPermission() {
        // Either fine or coarse permission is enough to start.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        // The setting is in seconds. The 1000L makes the product a long, so a large setting cannot
        // overflow int; for example, 30 gives 30000 ms.
        long interval = prefManager.getUpdateLocationDuration() * 1000L;

        // GPS and then network; both stay registered, so fixes from either one overwrite
        // lastLocation.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Providers the device does not have are skipped. getAllProviders also lists disabled
            // ones, and those are still registered.
            if (!locationManager.getAllProviders().contains(provider)) {
                continue;
            }

            try {
                // The newest known fix is used until the first update arrives.
                Location known = locationManager.getLastKnownLocation(provider);
                // Example: if GPS last knew a fix at time 100 and network at time 200, the network
                // fix replaces the GPS one because it is newer; an older one is ignored.
                if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime())) {
                    onLocationChanged(known);
                }

                // A minimum distance of 0 limits updates by time only. This interval is read once,
                // so unlike the send loop a changed setting applies only after the service
                // restarts.
                locationManager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // A provider that refuses is only logged, and the loop still tries the next one.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_DRIVER_LOCATION, Utility.TAG_LOG_ERROR, e.getMessage()));
            }
        }
    }

    /**
     * Sends the latest fix now and then again after every update_location_duration seconds, read
     * anew each time so a changed setting applies from the next round.
     */
    private void startSending() {
        sendRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked each round, so a logout ends the service even when nothing stops it
                // directly.
                if (!prefManager.isLoggedIn()) {
                    stopSelf();
                    return;
                }

                // Rounds before the first fix send nothing but still schedule the next round.
                if (lastLocation != null) {
                    sendLocation(lastLocation);
                }

                handler.postDelayed(this, prefManager.getUpdateLocationDuration() * 1000L);
            }
        };
        // The first round runs as soon as the main looper reaches it, not after one interval.
        handler.post(sendRunnable);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is ignored, so lastLocation keeps the last real fix.
        if (location == null) {
            return;
        }

        lastLocation = location;
        // Also stored in PrefManager, so other screens can read the position without binding to
        // the service.
        prefManager.setDriverLocation(location.getLatitude(), location.getLongitude());
    }

    /**
     * These provider callbacks do nothing: a disabled provider just stops sending fixes, and
     * lastLocation keeps the last one.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void sendLocation(final Location location) {
        // When offline the round is skipped without a request; the next round tries again with the
        // newer fix.
        if (!Utility.isOnline(this)) {
            return;
        }

        // A request still waiting is dropped; only the newest position matters.
        if (strReq != null) {
            strReq.cancel();
        }

        strReq = new StringRequest(Request.Method.PUT, Utility.URL_ACCOUNT_DRIVER_UPDATE_LOCATION,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, String.format("[%s][%s] %s", TAG_UPDATE_DRIVER_LOCATION, Utility.TAG_LOG_RESPONSE, response));

                        try {
                            JSONObject jObj = new JSONObject(response);

                            // A reply with success false is only logged with its message; the
                            // reply changes no state here.
                            if (!jObj.getBoolean(Utility.TAG_SUCCESS)) {
                                String errorMsg = jObj.isNull(Utility.TAG_MESSAGE) ? null : jObj.getString(Utility.TAG_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_DRIVER_LOCATION, Utility.TAG_LOG_ERROR, errorMsg));
                            }
                        } catch (JSONException e) {
                            // Also catches a body that is not JSON or has no success key.
                            Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_DRIVER_LOCATION, Utility.TAG_LOG_ERROR, e.getMessage()));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The next round sends again, so a failed update is only logged.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_UPDATE_DRIVER_LOCATION, Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // Built for each request, so the bearer token and the language are read fresh from
                // PrefManager.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // location is the parameter of this call, so the body carries that fix even if
                // lastLocation has changed since.
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(TAG_DRIVER_LAT, String.valueOf(location.getLatitude()));
                params.put(TAG_DRIVER_LNG, String.valueOf(location.getLongitude()));
                return params;
            }
        };

        // Queued without retries; the next periodic round sends the position again anyway.
        AppController.getInstance().addToRequestQueueNoRetry(strReq, TAG_UPDATE_DRIVER_LOCATION);
    }

    private Notification buildNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8; creating the channel again with the
        // same id on each onCreate still leaves one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.core_location_channel_name), NotificationManager.IMPORTANCE_LOW));
        }

        // Ongoing and low priority, so the notification cannot be swiped away and makes no sound
        // while the service runs.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.core_location_notification_title))
                .setContentText(getString(R.string.core_location_notification_text))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    @Override
    public void onDestroy() {
        // The pending round is removed first, so no new send is posted while the service is torn
        // down.
        if (handler != null && sendRunnable != null) {
            handler.removeCallbacks(sendRunnable);
        }

        if (locationManager != null) {
            // Unregisters the listener from both providers in one call.
            locationManager.removeUpdates(this);
        }

        if (strReq != null) {
            strReq.cancel();
        }

        // true also removes the ongoing notification.
        stopForeground(true);

        super.onDestroy();
    }
}
