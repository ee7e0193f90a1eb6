/*
 * Shows the wait screen while a driver is sought for an order. It reads the order id and flags
 * from the host activity's intent, picks a layout, and sends one driver-find request. It then
 * polls the check-order endpoint at intervals the server supplies, and finishes the activity once
 * a driver is reported assigned. A 60-second countdown on the finish button closes the activity
 * regardless. strReq always holds the most recent request so the lifecycle methods can cancel it,
 * while handler holds pending polls until onDestroy clears them.
 */
package com.privoFen.SiantarAplikasisiap.fragment.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDriverFindFragment extends Fragment {

    private static final String TAG = OrderDriverFindFragment.class.getSimpleName();

    private View rootView;
    private ViewHolder viewHolder;

    private PrefManager prefManager;
    private StringRequest strReq;

    /**
     * Template built from the button's own label, e.g. "Finish" becomes "Finish (%d)", filled with
     * duration on each tick.
     */
    private String finishText;
    private int duration;

    private String unique_id;
    private int driverFlag, partnerFlag;
    /**
     * Guards driverFind so a recreated view does not send a second driver-find request; only
     * onDestroy resets it.
     */
    private Boolean isFirst = true;
    /**
     * new Handler() binds to the Looper of the thread that constructs the fragment, so delayed
     * polls run on that thread.
     */
    private final Handler handler = new Handler();

    private static final String TAG_UNIQUE_ID = "unique_id";
    private static final String TAG_DRIVER_FLAG = "driver_flag";
    private static final String TAG_PARTNER_FLAG = "partner_flag";
    private static final String TAG_ADMIN_FLAG = "admin_flag";
    private static final String TAG_DRIVER_FIND = "driver_find";
    private static final String TAG_CHECK_ORDER = "check_order";
    private static final String TAG_DRIVER_ASSIGNED_FLAG = "driver_assigned_flag";
    private static final String TAG_CHECK_DURATION = "check_duration";

    /**
     * Constructor.
     */
    public OrderDriverFindFragment() {
        // Required empty public constructor.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final Intent intent = getActivity().getIntent();
        // Missing extras give a null id and flags of 0, and 0 selects the non-driver layout and
        // text below.
        unique_id = intent.getStringExtra(Utility.EXTRA_SELECTED_ORDER_ID);
        driverFlag = intent.getIntExtra(Utility.EXTRA_DRIVER_FLAG, 0);
        partnerFlag = intent.getIntExtra(Utility.EXTRA_PARTNER_FLAG, 0);

        // Only a driverFlag of exactly 1 picks the driver layout; init must branch the same way
        // because it uses that layout's text views.
        if (driverFlag == 1) {
            rootView = inflater.inflate(R.layout.fragment_order_driver_find_driver, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_order_driver_find, container, false);
        }

        // The activity is passed too because the toolbar title lives in the activity's layout, not
        // in rootView.
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        // init must run before driverFind, since driverFind and the request parameters read
        // prefManager, which init creates.
        init();

        if (isFirst) {
            isFirst = false;
            driverFind();
        }

        finishText = viewHolder.finishButton.getText().toString() + " (%d)";
        // duration is decremented before display, so the first tick shows 59 rather than 60.
        duration = 60;
        // Ticks once a second for 60 seconds. Both callbacks check getActivity() so they do
        // nothing once the fragment is detached.
        new CountDownTimer(60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                if (getActivity() != null) {
                    duration--;
                    viewHolder.finishButton.setText(String.format(finishText, duration));
                }
            }

            public void onFinish() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }.start();

        return rootView;
    }

    /**
     * Init fragment layout.
     */
    private void init() {
        prefManager = new PrefManager(getContext());
        // The title's placeholder is filled with the driver wording stored in preferences, as are
        // all the content texts below.
        viewHolder.toolbarText.setText(String.format(Locale.getDefault(),
                getString(R.string.order_driver_find_title), prefManager.getTextDriver()));

        // Only the pair of text views from the inflated layout is set, since findViewById gives
        // null for the other pair.
        if (driverFlag == 1) {
            viewHolder.contentFirstDriver.setText(String.format(Locale.getDefault(),
                    getString(R.string.order_driver_find_driver_content_first),
                    prefManager.getTextDriver()));
            viewHolder.contentSecondDriver.setText(String.format(Locale.getDefault(),
                    getString(R.string.order_driver_find_driver_content_second),
                    prefManager.getTextDriver()));
        } else {
            viewHolder.contentFirst.setText(String.format(Locale.getDefault(),
                    getString(R.string.order_driver_find_content_first),
                    prefManager.getTextDriver()));
            viewHolder.contentSecond.setText(String.format(Locale.getDefault(),
                    getString(R.string.order_driver_find_content_second),
                    prefManager.getTextDriver()));
        }

        Utility.changeBackgroundColor(getContext(), viewHolder.finishButton);

        viewHolder.finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the activity at once, the same outcome as the countdown reaching its end.
                getActivity().finish();
            }
        });
    }

    /**
     * Ask the server to find a driver for the order, if online and logged in.
     */
    private void driverFind() {
        // When offline or logged out only a toast is shown, so no polling ever starts and the
        // countdown alone ends the screen.
        if (Utility.isOnline(getActivity())) {
            if (prefManager.isLoggedIn()) {
                driverFindOnline();
            } else {
                Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Send the driver find request to the server.
     */
    private void driverFindOnline() {
        // Overwrites strReq, so onStop and onDestroy cancel this request until a poll replaces it.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ORDER_DRIVER_FIND,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Response received from the server.
                        Log.d(TAG, String.format("[%s][%s] %s",
                                TAG_DRIVER_FIND, Utility.TAG_LOG_RESPONSE, response));

                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getBoolean throws JSONException when the key is missing, skipping
                            // the poll scheduling below.
                            boolean error = jObj.getBoolean(Utility.TAG_ERROR);

                            // A server error is shown but does not stop the first poll from being
                            // scheduled if check_duration is present.
                            if (error) {
                                final String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                                Log.e(TAG, String.format("[%s][%s] %s", TAG_DRIVER_FIND,
                                        Utility.TAG_LOG_ERROR, errorMsg));
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }

                            // Check for check duration tag.
                            if (!jObj.isNull(TAG_CHECK_DURATION) && getActivity() != null) {

                                // The delay is given in seconds: a check_duration of 5 schedules
                                // checkOrderOnline after 5000 ms.
                                final int check_duration = jObj.getInt(TAG_CHECK_DURATION);

                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        checkOrderOnline();
                                    }
                                }, check_duration * 1000);

                            }
                        } catch (JSONException e) {
                            // JSON error.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged, and no poll follows.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_DRIVER_FIND,
                        Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the server.
                Map<String, String> params = new HashMap<>();
                // Both requests post the same fields: user token, language, order id and both
                // flags as strings such as "0" or "1".
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, unique_id);
                params.put(TAG_DRIVER_FLAG, String.valueOf(driverFlag));
                params.put(TAG_PARTNER_FLAG, String.valueOf(partnerFlag));
                // App type 3 marks the admin build.
                if (getContext().getResources().getInteger(R.integer.app_type) == 3) {
                    params.put(TAG_ADMIN_FLAG, "1");
                }
                return params;
            }
        };

        // Adding request to request queue.
        AppController.getInstance().addToRequestQueue(strReq, TAG_DRIVER_FIND);
    }

    /**
     * Poll the server until a driver is assigned to the order.
     */
    private void checkOrderOnline() {
        // Each poll schedules the next one from its own response, so at most one chain of polls
        // runs per driver-find success.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ACCOUNT_CHECK_ORDER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Response received from the server.
                        Log.d(TAG, String.format("[%s][%s] %s",
                                TAG_CHECK_ORDER, Utility.TAG_LOG_RESPONSE, response));

                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Only a driver_assigned_flag of 1 ends the wait. Any other value, or
                            // a missing key, falls through to rescheduling.
                            if (!jObj.isNull(TAG_DRIVER_ASSIGNED_FLAG) &&
                                    jObj.getInt(TAG_DRIVER_ASSIGNED_FLAG) == 1) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            } else {
                                // Without check_duration in the response the polling chain stops
                                // silently and the countdown takes over.
                                if (!jObj.isNull(TAG_CHECK_DURATION)) {
                                    final int check_duration = jObj.getInt(TAG_CHECK_DURATION);

                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            checkOrderOnline();
                                        }
                                    }, check_duration * 1000);
                                }
                            }
                        } catch (JSONException e) {
                            // JSON error.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.format("[%s][%s] %s", TAG_CHECK_ORDER,
                        Utility.TAG_LOG_ERROR, error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the server.
                Map<String, String> params = new HashMap<>();
                params.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                params.put(Utility.TAG_HL, prefManager.getLanguage());
                params.put(TAG_UNIQUE_ID, unique_id);
                params.put(TAG_DRIVER_FLAG, String.valueOf(driverFlag));
                params.put(TAG_PARTNER_FLAG, String.valueOf(partnerFlag));
                // App type 3 marks the admin build.
                if (getContext() != null &&
                        getContext().getResources().getInteger(R.integer.app_type) == 3) {
                    params.put(TAG_ADMIN_FLAG, "1");
                }
                return params;
            }
        };

        // Adding request to request queue.
        AppController.getInstance().addToRequestQueueNoRetry(strReq, TAG_CHECK_ORDER);
    }

    @Override
    public void onStop() {
        // Cancels only the in-flight request; a poll already posted to handler can still fire and
        // send a new one until onDestroy.
        if (strReq != null) {
            strReq.cancel();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable, ending the polling chain.
        handler.removeCallbacksAndMessages(null);
        if (strReq != null) {
            strReq.cancel();
        }
        // Reset so a new instance of this screen sends its driver-find request again.
        isFirst = true;
    }

    /**
     * Holds the views of the fragment layout.
     */
    public static class ViewHolder {

        /**
         * Only the pair matching the inflated layout is non-null: contentFirstDriver and
         * contentSecondDriver for the driver layout, contentFirst and contentSecond otherwise.
         */
        public final TextView toolbarText, contentFirstDriver, contentSecondDriver, contentFirst,
                contentSecond;
        public final Button finishButton;

        /**
         * Constructor.
         *
         * @param view     View.
         * @param activity Activity.
         */
        public ViewHolder(View view, Activity activity) {
            // Looked up in the activity rather than in view, so the title must exist in the host
            // activity's layout.
            toolbarText = activity.findViewById(R.id.toolbar_title);
            finishButton = view.findViewById(R.id.button_finish);
            contentFirstDriver = view.findViewById(R.id.content_first_driver);
            contentSecondDriver = view.findViewById(R.id.content_second_driver);
            contentFirst = view.findViewById(R.id.content_first);
            contentSecond = view.findViewById(R.id.content_second);
        }

    }

}
