/*
 * Static pass-throughs to android.util.Log that turn a null message into the text "null" before
 * logging; each returns the platform method's own result.
 */
package com.privoFen.SiantarAplikasisiap.helper;

/**
 * Thin wrapper around android.util.Log. Messages are often taken straight from
 * error.getMessage() or a response body, which can be null; android.util.Log refuses a null
 * message, so null is logged as the text "null" instead of throwing inside a listener.
 */
public final class Log {

    /**
     * Private, so the class is used only through its static methods.
     */
    private Log() {
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, String.valueOf(msg));
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, String.valueOf(msg));
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, String.valueOf(msg));
    }

    public static int e(String tag, String msg, Throwable tr) {
        return android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
