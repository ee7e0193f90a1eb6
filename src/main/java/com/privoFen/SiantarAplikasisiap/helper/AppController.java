/*
 * Stores the running Application as a static instance and builds one Volley RequestQueue on first
 * use. The three public add methods differ only in the timeout and retry count they attach before
 * passing the request to the shared private add. getInstance returns a usable instance only after
 * onCreate has run, which the platform does before any activity or service starts.
 */
package com.privoFen.SiantarAplikasisiap.helper;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application class named in the manifest. It keeps the single Volley queue that every
 * screen sends its requests through; each request is tagged so it can be told apart in the logs
 * and cancelled by tag.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    // Timeouts in milliseconds for the three queue variants.
    private static final int TIMEOUT_DEFAULT = 20000;
    private static final int TIMEOUT_LONG = 60000;
    private static final int TIMEOUT_NO_RETRY = 30000;

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        // Built on first use, with the application context so no activity is held by the queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * Default variant: one retry after a timeout.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The 20 s timeout applies to the first attempt, and Volley's default retry count and
        // backoff apply after it.
        add(req, tag, new DefaultRetryPolicy(TIMEOUT_DEFAULT, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * For requests the server may take long to answer (for example building a large cart).
     */
    public <T> void addToRequestQueueLong(Request<T> req, String tag) {
        // Same retry rule as the default variant, but with a 60 s timeout.
        add(req, tag, new DefaultRetryPolicy(TIMEOUT_LONG, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * For requests that must never be sent twice (orders, payments): a timeout is reported as an
     * error instead of being retried.
     */
    public <T> void addToRequestQueueNoRetry(Request<T> req, String tag) {
        // Zero retries leaves a single attempt, cut off after 30 s.
        add(req, tag, new DefaultRetryPolicy(TIMEOUT_NO_RETRY, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private <T> void add(Request<T> req, String tag, DefaultRetryPolicy policy) {
        // A null or empty tag falls back to the class tag, so every queued request carries a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        req.setRetryPolicy(policy);
        getRequestQueue().add(req);
    }
}
