/*
 * Forwards the call page's "peer joined" report to the call screen on the UI thread, where the
 * screen marks the peer connected and then starts its timer.
 */
package com.privoFen.SiantarAplikasisiap.helper;

import com.privoFen.SiantarAplikasisiap.act.rtc.CallActivity;

/**
 * Bridge the voice call page reaches as "Android". The page reports when the other side has
 * joined; the call screen then marks the peer as connected and starts its call timer.
 * JavaScript calls arrive on a WebView thread, so the work is moved to the UI thread.
 */
public class JavascriptInterface {

    private final CallActivity callActivity;

    public JavascriptInterface(CallActivity callActivity) {
        this.callActivity = callActivity;
    }

    @android.webkit.JavascriptInterface
    public void onPeerConnected() {
        callActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A report that arrives after the screen has begun closing is dropped, so no timer
                // starts on an activity that is going away.
                if (!callActivity.isFinishing()) {
                    callActivity.onPeerConnected();
                    callActivity.startTimer();
                }
            }
        });
    }
}
