/*
 * Runs the one-to-one voice call screen for three moves: placing a call, answering an incoming
 * one, and joining a call that has been accepted. The intent extras fill the shared fields.
 * executeAction then chooses the screen from the action field. The Volley requests call, stop and
 * receive report each step to the server, and a broadcast receiver lets the other side stop,
 * reject or accept the call for the same room code. After acceptance the audio itself runs in a
 * WebView page that joins the room by code. Back presses and onStop turn into a stop or reject
 * request, and onDestroy tears down every timer, sound and page.
 */
package com.privoFen.SiantarAplikasisiap.act.rtc;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.FirebaseMessagingService;
import com.privoFen.SiantarAplikasisiap.helper.JavascriptInterface;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity fields are shared by the UI branches, the network callbacks and the lifecycle hooks.
 * The action, room_code and role fields decide what each of those does next, so any code that
 * changes them changes later behaviour too.
 */
public class CallActivity extends AppCompatActivity {

    // Log tag
    private static final String TAG = CallActivity.class.getSimpleName();

    // used pref manager object
    private PrefManager prefManager;

    // voice call variables
    private StringRequest strReq;

    // page url
    private String callUrl = Utility.URL_RTC_ROOM;

    /**
     * Used both as a log tag and as the request-queue tag for the outgoing call request.
     */
    private static final String TAG_CALL = "call_use_rtc";
    /**
     * The keys below are the form parameter names sent in the POST bodies of the call, stop and
     * receive requests.
     */
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_CALL_RECEIVE = "call_receive";
    private static final String TAG_ACTION = "action";
    private static final String TAG_TOKEN = "token";
    private static final String TAG_ROOM_CODE = "room_code";
    private static final String TAG_CALL_STOP = "call_stop";

    /**
     * Looks up every call-screen view once, after setContentView, so the branches of executeAction
     * and the callbacks share the same references.
     */
    public static class ViewHolder {
        public final WebView webView;
        public final RelativeLayout callLayout;
        public final LinearLayout acceptLayout;
        public final LinearLayout rejectLayout;
        public final TextView callStatusView;
        public final ImageView partnerPhoto;
        public final TextView partnerNameView;
        public final TextView callTimeView;
        public final TextView acceptView;
        public final TextView rejectView;
        public final ImageView acceptButton;
        public final ImageView rejectButton;

        /**
         * Must be built after setContentView with the call layout; before that findViewById has no
         * layout to search.
         */
        public ViewHolder(Activity activity) {
            webView = activity.findViewById(R.id.webView);
            callLayout = activity.findViewById(R.id.callLayout);
            acceptLayout = activity.findViewById(R.id.accept_layout);
            rejectLayout = activity.findViewById(R.id.reject_layout);
            callStatusView = activity.findViewById(R.id.call_status);
            partnerPhoto = activity.findViewById(R.id.partner_photo);
            partnerNameView = activity.findViewById(R.id.partner_name);
            callTimeView = activity.findViewById(R.id.call_time);
            acceptView = activity.findViewById(R.id.accept_view);
            rejectView = activity.findViewById(R.id.reject_view);
            acceptButton = activity.findViewById(R.id.acceptBtn);
            rejectButton = activity.findViewById(R.id.rejectBtn);
        }
    }

    // call view holder object
    private ViewHolder viewHolder;

    /**
     * Both parties' details come from the intent; role decides which pair is shown as the partner.
     */
    private String caller_name, caller_photo, receiver_name, receiver_photo;

    // params
    private String action, room_code, role, view_uid;

    // requesting permission variables
    private int REQUEST_PERMISSION_CAMERA_AUDIO;

    // call animation variables
    private Animation shake;
    /**
     * Drives the animated dots after the calling text; handler and runnable are kept so the accept
     * branch and onDestroy can remove the pending callback.
     */
    private Handler handler;
    /**
     * The runnable keeps re-posting itself, so removing it is the only way the loop stops.
     */
    private Runnable runnable;

    // call timer variables
    private CountDownTimer countDownTimer;

    // calling timeout timer
    private CountDownTimer callingTimer;

    // media player variables
    private MediaPlayer mpOnCall;

    // broadcast receiver variables
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Only set by onPeerConnected; nothing in this class reads it.
     */
    boolean isPeerConnected = false;

    /**
     * The broadcast receiver is registered whether or not permission was granted yet. Until init
     * runs, room_code is null and messageCode.equals(null) is false, so no broadcast can act
     * before the intent data is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        // attach view holder object
        viewHolder = new ViewHolder(this);

        // check for audio permissions
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The request code field was never assigned, so it holds the int default of zero;
            // onRequestPermissionsResult compares against the same field, so the two always match.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_CAMERA_AUDIO);
        } else {
            // permission is granted
            init();
        }

        // listen for call state broadcasts
        mBroadcastReceiver = new BroadcastReceiver() {
            // Runs for every in-app call broadcast; only those whose room code matches this
            // screen's room act on it.
            @Override
            public void onReceive(Context context, Intent intent) {
                String messageCode = intent.getStringExtra(Utility.EXTRA_ROOM_CODE);
                // The broadcast's action overwrites the activity field before the room code is
                // compared, so the lifecycle checks in onBackPressed and onStop see whatever the
                // last broadcast carried, even a null one.
                action = intent.getStringExtra(Utility.EXTRA_ACTION);
                if (messageCode != null && action != null) {
                    // The partner stopped or rejected the call: the screen simply closes without
                    // sending a request of its own.
                    if (messageCode.equals(room_code) && (action.equals(Utility.VOICE_ACTION_STOPPED))) {
                        finish();
                    } else if (messageCode.equals(room_code) && (action.equals(Utility.VOICE_ACTION_REJECT))) {
                        finish();
                    } else if (messageCode.equals(room_code) && (action.equals(Utility.VOICE_ACTION_ACCEPT))) {
                        // start executing call action
                        executeAction();
                    }
                }
            }
        };
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this broadcast; it is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(this, mBroadcastReceiver, new IntentFilter(Utility.BROADCAST_FILTER_CALL), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Called only once both audio permissions are held, either at once from onCreate or from the
     * permission result.
     */
    private void init() {
        // initiate preference manager
        prefManager = new PrefManager(this);
        // get data from intent
        Intent intent = getIntent();
        // Expected actions are the outgoing call, incoming and accept values that executeAction
        // branches on.
        action = intent.getStringExtra(Utility.EXTRA_ACTION);
        room_code = intent.getStringExtra(Utility.EXTRA_ROOM_CODE);
        role = intent.getStringExtra(Utility.EXTRA_ROLE);
        caller_name = intent.getStringExtra(Utility.EXTRA_CALLER_NAME);
        caller_photo = intent.getStringExtra(Utility.EXTRA_CALLER_PHOTO);
        receiver_name = intent.getStringExtra(Utility.EXTRA_RECEIVER_NAME);
        receiver_photo = intent.getStringExtra(Utility.EXTRA_RECEIVER_PHOTO);
        view_uid = intent.getStringExtra(Utility.EXTRA_SELECTED_USER_ID);

        // The first executeAction chooses the screen purely from the intent's action.
        executeAction();
    }

    /**
     * Re-entered later when the server or a broadcast reports acceptance; the accept branch then
     * replaces the calling or incoming UI that is already shown. An action matching none of the
     * three branches leaves the screen unchanged.
     */
    private void executeAction() {
        // update the call screen for the current action
        if (action.equals(Utility.VOICE_ACTION_CALL)) {

            // show call layout
            viewHolder.callLayout.setVisibility(View.VISIBLE);
            // disable/enable views
            viewHolder.webView.setVisibility(View.GONE);
            viewHolder.rejectView.setText(getString(R.string.voice_call_stop));
            viewHolder.acceptLayout.setVisibility(View.GONE);
            viewHolder.rejectLayout.setVisibility(View.VISIBLE);

            // initiate partner details
            String name, photo;
            // A caller sees the receiver as partner and a receiver sees the caller, so the same
            // layout serves both ends.
            if (role.equals(Utility.VOICE_ROLE_CALLER)) {
                name = receiver_name;
                photo = receiver_photo;
            } else {
                name = caller_name;
                photo = caller_photo;
            }
            viewHolder.partnerNameView.setText(name);
            viewHolder.callTimeView.setText(null);

            // image url
            String rowPhoto = Utility.URL_USER_PHOTO + photo;

            // show partner photo
            Glide.with(this)
                    .asBitmap()
                    .load(rowPhoto)
                    .apply(Utility.centerCropRequestOptions())
                    .into(new BitmapImageViewTarget(viewHolder.partnerPhoto) {
                        // Glide hands over the loaded bitmap here; it is wrapped in a circular
                        // drawable instead of being set as is.
                        @Override
                        protected void setResource(Bitmap resource) {
                            if (resource != null) {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                viewHolder.partnerPhoto.setImageDrawable(circularBitmapDrawable);
                            }
                        }
                    });

            // start call animation
            shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake_slow);
            // The shake keeps repeating until cancelled in the accept branch or in onDestroy.
            shake.setRepeatCount(Animation.INFINITE);
            viewHolder.rejectButton.startAnimation(shake);

            // start text animation
            viewHolder.callStatusView.setText(getString(R.string.voice_call_calling) + ".");
            // The handler is created on the main thread, so the runnable can update the TextView
            // directly.
            handler = new Handler();
            runnable = new Runnable() {
                // Counter state lives in the runnable itself, so each new runnable restarts the
                // cycle at one dot.
                int counter = 0;

                public void run() {
                    counter++;
                    // Starting at 1, the cycle at 500 ms ticks is: 0 s ".", 0.5 s ".", 1.0 s "..",
                    // 1.5 s "...", 2.0 s "."; the first dot stays for a full second because the
                    // initial text already shows it.
                    if (counter == 1) {
                        viewHolder.callStatusView.setText(getString(R.string.voice_call_calling) + ".");
                    } else if (counter == 2) {
                        viewHolder.callStatusView.setText(getString(R.string.voice_call_calling) + "..");
                    } else if (counter == 3) {
                        viewHolder.callStatusView.setText(getString(R.string.voice_call_calling) + "...");
                    }
                    // After three dots the counter resets to 0, so the next tick increments to 1
                    // and the cycle repeats.
                    if (counter == 3) {
                        counter = 0;
                    }
                    // Re-posting from inside run keeps the loop going every 500 ms until
                    // removeCallbacks is called.
                    handler.postDelayed(this, 500);
                }
            };
            // The first tick is delayed rather than immediate, since the single dot is already set
            // above.
            handler.postDelayed(runnable, 500);

            // For the caller, the only button at this stage cancels the outgoing call through the
            // stop request.
            viewHolder.rejectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callStop();
                }
            });

            // execute call
            call();

        } else if (action.equals(Utility.VOICE_ACTION_INCOMING)) {

            // Incoming screen: both buttons are shown, and the answer is sent to the server
            // through receive.
            viewHolder.callStatusView.setText(getString(R.string.voice_call_incoming));

            // show call layout
            viewHolder.callLayout.setVisibility(View.VISIBLE);
            // disable/enable views
            viewHolder.webView.setVisibility(View.GONE);

            // set the receiver view
            viewHolder.acceptView.setText(getString(R.string.voice_call_accept));
            // The reject layout is reused with different text in the calling and accepted states.
            viewHolder.rejectView.setText(getString(R.string.voice_call_reject));
            viewHolder.acceptLayout.setVisibility(View.VISIBLE);
            viewHolder.rejectLayout.setVisibility(View.VISIBLE);

            // initiate partner details
            String name, photo;
            // Same partner choice as the outgoing branch; for an incoming screen role is normally
            // the receiver.
            if (role.equals(Utility.VOICE_ROLE_CALLER)) {
                name = receiver_name;
                photo = receiver_photo;
            } else {
                name = caller_name;
                photo = caller_photo;
            }
            viewHolder.partnerNameView.setText(name);
            viewHolder.callTimeView.setText(null);

            // image url
            String rowPhoto = Utility.URL_USER_PHOTO + photo;

            // show partner photo
            Glide.with(this)
                    .asBitmap()
                    .load(rowPhoto)
                    .apply(Utility.centerCropRequestOptions())
                    .into(new BitmapImageViewTarget(viewHolder.partnerPhoto) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            if (resource != null) {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                viewHolder.partnerPhoto.setImageDrawable(circularBitmapDrawable);
                            }
                        }
                    });

            // start call animation
            shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            // The faster shake is used here and placed on the accept button, unlike the outgoing
            // screen's slow shake on the reject button.
            shake.setRepeatCount(Animation.INFINITE);
            viewHolder.acceptButton.startAnimation(shake);

            // Rejecting only closes the screen after the server confirms; receiveOnline's response
            // handler calls finish.
            viewHolder.rejectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    receive(Utility.VOICE_ACTION_REJECT);
                }
            });

            // Accepting is confirmed by the server before the screen switches; on success
            // receiveOnline re-runs executeAction with the accept action.
            viewHolder.acceptLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    receive(Utility.VOICE_ACTION_ACCEPT);
                }
            });
        } else if (action.equals(Utility.VOICE_ACTION_ACCEPT)) {

            // show call layout
            viewHolder.callLayout.setVisibility(View.VISIBLE);
            // disable/enable views
            viewHolder.webView.setVisibility(View.GONE);
            viewHolder.rejectView.setText(getString(R.string.voice_call_stop));
            viewHolder.acceptLayout.setVisibility(View.GONE);
            viewHolder.rejectLayout.setVisibility(View.VISIBLE);

            // initiate partner details
            String name, photo;
            // Accepted state: reached by both sides, the caller through the accept broadcast and
            // the receiver through its own accept request.
            if (role.equals(Utility.VOICE_ROLE_CALLER)) {
                name = receiver_name;
                photo = receiver_photo;
            } else {
                name = caller_name;
                photo = caller_photo;
            }

            // cancel calling timer
            if (callingTimer != null) {
                // Cancels the 30 second no-answer timeout started after the outgoing request, so
                // it cannot close an answered call.
                callingTimer.cancel();
            }

            // The timer text is reused for the connecting label until startTimer replaces it with
            // elapsed time.
            viewHolder.partnerNameView.setText(name);

            // image url
            String rowPhoto = Utility.URL_USER_PHOTO + photo;

            // show partner photo
            Glide.with(this)
                    .asBitmap()
                    .load(rowPhoto)
                    .apply(Utility.centerCropRequestOptions())
                    .into(new BitmapImageViewTarget(viewHolder.partnerPhoto) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            if (resource != null) {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                viewHolder.partnerPhoto.setImageDrawable(circularBitmapDrawable);
                            }
                        }
                    });

            // Shows connecting until the page's peer connection starts the elapsed timer.
            viewHolder.callTimeView.setText(getString(R.string.voice_call_connecting));

            // Status changes from calling or incoming to ongoing.
            viewHolder.callStatusView.setText(getString(R.string.voice_call_ongoing));

            // stop call animation
            if (handler != null && runnable != null) {
                // The dots loop and the shake from the earlier state must stop here, or they keep
                // running under the ongoing call.
                handler.removeCallbacks(runnable);
            }
            if (shake != null) {
                shake.cancel();
            }

            // Hanging up depends on role: the caller uses the stop endpoint and the receiver sends
            // a stopped action to the receive endpoint.
            viewHolder.rejectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // call action
                    if (role.equals(Utility.VOICE_ROLE_CALLER)) {
                        callStop();
                    } else {
                        receive(Utility.VOICE_ACTION_STOPPED);
                    }
                }
            });

            // Releases the calling ringback before the connecting sound, since the same
            // MediaPlayer field holds each sound in turn.
            if (mpOnCall != null) {
                mpOnCall.release();
                mpOnCall = null;
            }
            // The connecting sound loops until startTimer swaps it for the one-shot connected
            // sound.
            mpOnCall = MediaPlayer.create(this, R.raw.connecting);
            mpOnCall.setLooping(true);
            mpOnCall.start();

            // The WebView stays hidden (GONE) but still loads the page that carries the call
            // audio.
            setupWebView();
        }
    }

    /**
     * Switches the looping connecting sound to a one-shot connected sound and starts an
     * elapsed-time clock that counts up to one hour.
     */
    public void startTimer() {

        // play connected sound
        if (mpOnCall != null) {
            mpOnCall.release();
            mpOnCall = null;
        }
        // Looping is off, so the connected tone plays once.
        mpOnCall = MediaPlayer.create(this, R.raw.connected);
        mpOnCall.setLooping(false);
        mpOnCall.start();

        // start count down timer
        if (countDownTimer != null) {
            // Cancelling any earlier clock keeps two timers from writing to the same label.
            countDownTimer.cancel();
        }
        // Counts down one hour in one second ticks; each tick turns the remaining time back into
        // elapsed time.
        countDownTimer = new CountDownTimer(60 * 60 * 1000, 1000) {

            // Elapsed is 3,600,000 minus millisUntil. For millisUntil 3,534,000, elapsed is 66,000
            // ms: minutes 1 minus 0 whole-hour minutes gives 01, and seconds 66 minus 60 gives 06,
            // so the label reads "01:06".
            public void onTick(long millisUntil) {
                // Subtracting whole hours keeps minutes below 60 and subtracting whole minutes
                // keeps seconds below 60; within the one-hour span the hour part is always zero.
                String text = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(60 * 60 * 1000 - millisUntil) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(60 * 60 * 1000 - millisUntil)),
                        TimeUnit.MILLISECONDS.toSeconds(60 * 60 * 1000 - millisUntil) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(60 * 60 * 1000 - millisUntil))
                );
                // CountDownTimer callbacks arrive on the thread that created the timer; posting
                // through runOnUiThread keeps the label update on the main thread in every case.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.callTimeView.setText(text);

                    }
                });
            }

            // After one hour the label freezes at the last value the clock could show; the call
            // itself keeps running.
            public void onFinish() {
                // Fixed text, because the final tick may come before the full hour.
                viewHolder.callTimeView.setText("59:59");
            }
        }.start();
    }

    // call action
    private void call() {
        // Network and login are checked first; on failure only a toast is shown and no request is
        // sent.
        if (Utility.isOnline(this)) {
            // user has login
            if (prefManager.isLoggedIn()) {
                callOnline();
            } else {
                // token was not found display message
                Toast.makeText(this, R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }

    }

    // call action if network available
    private void callOnline() {
        // Asks the server to start a call to view_uid; the reply carries the room code used for
        // every later request and broadcast match.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_RTC_CALL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CALL, Utility.TAG_LOG_RESPONSE, response));
                // A success reply starts the ringback and the no-answer timeout; any other reply,
                // or a body that fails to parse, closes the screen through onBackPressed.
                try {
                    // parsing response to jsonobject for easy parsing
                    JSONObject json = new JSONObject(response);
                    // if the outgoing call was successfully marked as incoming call to partner on server
                    if (json.getBoolean(Utility.TAG_SUCCESS)) {
                        // The looping ringback plays until the accept branch or onDestroy releases
                        // it.
                        mpOnCall = MediaPlayer.create(CallActivity.this, R.raw.calling);
                        mpOnCall.setLooping(true);
                        mpOnCall.start();
                        // 30,000 ms with empty ticks: it only does its work at the end, when
                        // nobody has answered within 30 seconds.
                        callingTimer = new CountDownTimer(30000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                // On timeout a notice is shown and onBackPressed runs; with action
                                // still at call and a room code known, that sends the stop
                                // request.
                                Toast.makeText(CallActivity.this, getString(R.string.voice_call_unavailable), Toast.LENGTH_LONG).show();
                                onBackPressed();
                            }
                        };
                        // The accept branch and onDestroy cancel this timer, so it fires only for
                        // an unanswered call.
                        callingTimer.start();
                        // The room code is only replaced when a data object is present; a null
                        // room_code inside it clears the field.
                        if (!json.isNull(Utility.TAG_DATA)) {
                            JSONObject data = json.getJSONObject(Utility.TAG_DATA);
                            // onBackPressed, onStop and the broadcast receiver all use this value
                            // to tell that the call exists.
                            room_code = !data.isNull(TAG_ROOM_CODE) ? data.getString(TAG_ROOM_CODE) : null;
                        }
                    } else {
                        // error message
                        String errorMessage = json.getString(Utility.TAG_MESSAGE);
                        // The server's message is shown to the user as is, then the screen backs
                        // out.
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CALL, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(CallActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        onBackPressed();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // A reply that is not valid JSON, or lacks the success flag, is treated like a
                    // failed call.
                    onBackPressed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors may come without a response body, as with a timeout or no
                // connection; then only the back-out below runs.
                NetworkResponse response = error.networkResponse;
                // A server error body is parsed for its message; if it has none, the JSON error is
                // printed and the toast is skipped.
                if (response != null && response.data != null) {
                    String json = new String(response.data);
                    Log.i(TAG, json);
                    try {
                        JSONObject jObjError = new JSONObject(json);
                        String errorMessage = jObjError.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CALL, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(CallActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs for every error, so the screen never stays on calling after a failed
                // request.
                onBackPressed();
            }
        }) {

            /**
             * Passing request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // Header and param maps are built when Volley sends the request, so they read the
                // current prefManager values at that moment.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The stored bearer token goes into a standard Authorization header.
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            /**
             * Passing some request params
             */
            @Override
            protected Map<String, String> getParams() {
                // Params are read when the request is sent, not when it is built.
                Map<String, String> params = new HashMap<>();
                // The callee's user id from the intent, with the user token.
                params.put(TAG_VIEW_UID, view_uid);
                params.put(TAG_TOKEN, prefManager.getUserToken());
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_CALL);
    }

    // call stop action
    private void callStop() {
        // Same guard as call: without network or login nothing is sent, and the screen stays open.
        if (Utility.isOnline(this)) {
            // user has login
            if (prefManager.isLoggedIn()) {
                callStopOnline();
            } else {
                // token was not found display message
                Toast.makeText(this, R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }

    }

    // call stop action if network available
    private void callStopOnline() {
        // mark the call as stopped
        this.action = Utility.VOICE_ACTION_STOPPED;

        // The action was set to stopped just above, before this request is built, because
        // getParams reads the field when the request is sent and posts it as the action.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_RTC_STOP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CALL_STOP, Utility.TAG_LOG_RESPONSE, response));
                // Clearing action first means a later onBackPressed or onStop cannot send a second
                // stop for this room.
                action = null;
                try {
                    // parsing response to jsonobject for easy parsing
                    JSONObject json = new JSONObject(response);
                    // A server refusal is only logged; the screen closes either way.
                    if (!json.getBoolean(Utility.TAG_SUCCESS)) {
                        // error message
                        String errorMessage = json.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CALL_STOP, Utility.TAG_LOG_ERROR, errorMessage));
                    }
                    // finish activity
                    finish();
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // Parse failures also close the screen, so the user is never left on a call
                    // the server may have ended.
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error path mirrors success: action is cleared, any message is logged, and the
                // activity always finishes.
                action = null;
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String json = new String(response.data);
                    Log.i(TAG, json);
                    try {
                        JSONObject jObjError = new JSONObject(json);
                        String errorMessage = jObjError.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CALL_STOP, Utility.TAG_LOG_ERROR, errorMessage));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even when there is no error body, so a failed stop still leaves the screen.
                finish();
            }
        }) {

            /**
             * Passing request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            /**
             * Passing some request params
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The room code from the call reply or the intent names the call to end.
                params.put(TAG_ROOM_CODE, room_code);
                // Sent as the stopped action set before the request was built.
                params.put(TAG_ACTION, action);
                params.put(TAG_TOKEN, prefManager.getUserToken());
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_CALL_STOP);
    }

    /**
     * Carries the receiver's answer: reject, accept, or stopped when hanging up an accepted call.
     */
    private void receive(String action_val) {
        // Offline or logged out: only a toast; the incoming screen stays up.
        if (Utility.isOnline(this)) {
            // user has login
            if (prefManager.isLoggedIn()) {
                receiveOnline(action_val);
            } else {
                // token was not found display message
                Toast.makeText(this, R.string.not_login_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }

    }

    // receive action if network available
    private void receiveOnline(String action_val) {

        // remove notifications
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is derived from the room code, so the same code that posted the
        // incoming notification removes it here.
        int notificationId = FirebaseMessagingService.getNotificationId(room_code);
        if (notificationManager != null) {
            // getSystemService may return null; in that case the notification is left in place.
            notificationManager.cancel(notificationId);
        }

        // set the requested action
        this.action = action_val;

        // Posts the answer for this room; the response handler branches on the action stored just
        // above.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_RTC_RECEIVE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_CALL_RECEIVE, Utility.TAG_LOG_RESPONSE, response));
                try {
                    // parsing response to jsonobject for easy parsing
                    JSONObject json = new JSONObject(response);
                    // On success, reject or stopped closes the screen and accept re-runs
                    // executeAction, which now takes the accept branch.
                    if (json.getBoolean(Utility.TAG_SUCCESS)) {
                        // The field is read at reply time; a broadcast that changed action in
                        // between changes which branch runs.
                        if (action.equals(Utility.VOICE_ACTION_REJECT) || action.equals(Utility.VOICE_ACTION_STOPPED)) {
                            finish();
                        } else if (action.equals(Utility.VOICE_ACTION_ACCEPT)) {
                            // Re-entering executeAction with the accept action builds the ongoing
                            // call screen and loads the WebView.
                            executeAction();
                        }
                    } else {
                        // error message
                        String errorMessage = json.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CALL_RECEIVE, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(CallActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the call and stop requests, an error here leaves the activity open, so
                // the user can try the answer again.
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    String json = new String(response.data);
                    Log.i(TAG, json);
                    try {
                        JSONObject jObjError = new JSONObject(json);
                        String errorMessage = jObjError.getString(Utility.TAG_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_CALL_RECEIVE, Utility.TAG_LOG_ERROR, errorMessage));
                        Toast.makeText(CallActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {

            /**
             * Passing request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Authorization", String.format("Bearer %s", prefManager.getBearerToken()));
                headers.put("Accept-Language", prefManager.getLanguage());
                return headers;
            }

            /**
             * Passing some request params
             */
            @Override
            protected Map<String, String> getParams() {
                // Room code plus the answer just chosen, and the user token.
                Map<String, String> params = new HashMap<>();
                params.put(TAG_ROOM_CODE, room_code);
                // Holds the action_val passed to receive.
                params.put(TAG_ACTION, action);
                params.put(TAG_TOKEN, prefManager.getUserToken());
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, TAG_CALL_RECEIVE);
    }

    /**
     * Both audio permissions must be granted; if either is missing the screen closes without
     * reaching init.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Compares against the same zero-valued field passed to requestPermissions.
        if (requestCode == REQUEST_PERMISSION_CAMERA_AUDIO) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Without audio the call cannot run, so the activity finishes, and onDestroy still
                // unregisters the receiver.
                finish();
            } else {
                // permission is granted
                init();
            }
        }
    }

    /**
     * Prepares the hidden WebView to run the call page: JavaScript on, media allowed, and a bridge
     * object exposed before the page loads.
     */
    private void setupWebView() {
        // Below KitKat only a notice is shown and no call page is loaded; evaluateJavascript used
        // later also needs KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Toast.makeText(this, R.string.not_supported, Toast.LENGTH_SHORT).show();
        } else {
            // Every resource the page requests, such as the microphone for WebRTC, is granted
            // without a prompt, because the hidden WebView cannot show one.
            viewHolder.webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // PermissionRequest exists from Lollipop on; on older versions the default
                        // handling applies.
                        request.grant(request.getResources());
                    } else {
                        super.onPermissionRequest(request);
                    }
                }
            });
            // The call page and the joinRoom call both need JavaScript.
            viewHolder.webView.getSettings().setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Lets remote audio start playing without a tap inside the page, since the user
                // never touches the WebView.
                viewHolder.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            // Page scripts reach the JavascriptInterface object, built with this activity, under
            // the global name Android.
            viewHolder.webView.addJavascriptInterface(new JavascriptInterface(this), "Android");

            // The interface must be added before loading, since it is only visible to pages loaded
            // afterwards.
            loadVoiceCall();
        }
    }

    /**
     * Loads the room page and joins the room once loading ends.
     */
    private void loadVoiceCall() {
        // The page loads from the room URL kept in callUrl.
        viewHolder.webView.loadUrl(callUrl);

        // The client is set right after loadUrl on the same main-thread pass, before the page can
        // finish, so onPageFinished still fires for this load.
        viewHolder.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The room can only be joined once the page's script, which defines joinRoom, has
                // loaded.
                initializePeer();
            }
        });
    }

    /*
     * joins the call room in the loaded page
     * */
    private void initializePeer() {
        // JSONObject.quote turns the code into a quoted string literal with quotes and backslashes
        // escaped; a null code becomes the text null in quotes through String.valueOf.
        String call = "javascript:joinRoom(" + JSONObject.quote(String.valueOf(room_code)) + ")";
        callJavascriptFunction(call);
    }

    /*
     * runs the given java script on the web view's thread
     * */
    private void callJavascriptFunction(final String functionString) {
        // Posting to the WebView puts evaluation on the UI thread that owns the WebView, whatever
        // thread calls this.
        viewHolder.webView.post(new Runnable() {
            @Override
            public void run() {
                // On older versions the script is silently not run.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    viewHolder.webView.evaluateJavascript(functionString, null);
                }
            }
        });
    }

    /*
     * marks the peer as connected
     * */
    public void onPeerConnected() {
        // Public so it can be called from outside the activity; it only records the flag.
        this.isPeerConnected = true;
    }


    /**
     * Back never just leaves a live call: it first tells the server, and the activity closes when
     * that request returns.
     */
    @Override
    public void onBackPressed() {
        // An incoming screen is rejected by the receiver or stopped by a caller, but only once a
        // room code is known.
        if (action != null && action.equals(Utility.VOICE_ACTION_INCOMING) && room_code != null) {
            // call action
            if (role.equals(Utility.VOICE_ROLE_CALLER)) {
                callStop();
            } else {
                receive(Utility.VOICE_ACTION_REJECT);
            }
        } else if (action != null && (action.equals(Utility.VOICE_ACTION_CALL) || action.equals(Utility.VOICE_ACTION_ACCEPT)) && room_code != null) {
            // call action
            if (role.equals(Utility.VOICE_ROLE_CALLER)) {
                // During calling or an accepted call the caller stops; the receiver, below, sends
                // stopped through the receive endpoint.
                callStop();
            } else {
                receive(Utility.VOICE_ACTION_STOPPED);
            }
        } else {
            // Any other state leaves normally. After a stop request, action is stopped or already
            // null, so a second back press lands here and closes at once.
            super.onBackPressed();
        }

    }

    /**
     * Leaving the screen while a call is placed or accepted ends it on the server; the incoming
     * state is not ended here.
     */
    @Override
    public void onStop() {
        // Same condition as the second branch of onBackPressed, so hiding the screen and pressing
        // back end a live call the same way.
        if (action != null && (action.equals(Utility.VOICE_ACTION_CALL) || action.equals(Utility.VOICE_ACTION_ACCEPT)) && room_code != null) {
            if (role.equals(Utility.VOICE_ROLE_CALLER)) {
                callStop();
            } else {
                receive(Utility.VOICE_ACTION_STOPPED);
            }
            // The stop or stopped request is queued before the activity stops, and its reply still
            // calls finish.
            super.onStop();
        } else {
            // cancel request whether is executing
            if (null != strReq) {
                // Cancels whatever request strReq last held, so its reply callbacks do not run.
                strReq.cancel();
            }
            // user call stopped
            super.onStop();
        }
    }

    /**
     * Releases everything started during the call, in any state, whether the activity ended by
     * finish or by the system.
     */
    @Override
    protected void onDestroy() {
        // remove handler callbacks
        if (handler != null && runnable != null) {
            // Without this the dots runnable keeps re-posting itself and writing to views of a
            // destroyed activity.
            handler.removeCallbacks(runnable);
        }
        // cancel animations
        if (shake != null) {
            shake.cancel();
        }
        // cancel timers
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // cancel calling timer
        if (callingTimer != null) {
            callingTimer.cancel();
        }
        // stop media player
        if (mpOnCall != null) {
            mpOnCall.release();
            mpOnCall = null;
        }
        // un-register broadcast receiver if is in register state
        if(mBroadcastReceiver != null) {
            // Matches the registration in onCreate; the field is cleared so it is never
            // unregistered twice.
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        // Loading a blank page unloads the call page, ending its scripts and audio before the
        // activity goes away.
        viewHolder.webView.loadUrl("about:blank");
        super.onDestroy();
    }
}
