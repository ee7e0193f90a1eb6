/*
 * Finishes inside onCreate without showing anything, turning an incoming text extra into its
 * result. Text under RESULT_QR_TEXT is copied back under the same key with RESULT_OK. Without that
 * extra, the caller gets RESULT_CANCELED and no data.
 */
package com.privoFen.SiantarAplikasisiap.act.main;

import android.content.Intent;
import android.os.Bundle;

import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

/**
 * Stand-in for the camera QR scanner: scanning needs a camera, so this screen hands back the text it
 * is given under Utility.RESULT_QR_TEXT as the scan result (RESULT_OK), or RESULT_CANCELED when it
 * is given none.
 */
public class QRScanActivity extends CustomActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String text = getIntent().getStringExtra(Utility.RESULT_QR_TEXT);
        if (text != null) {
            Intent result = new Intent();
            result.putExtra(Utility.RESULT_QR_TEXT, text);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        // The result is set before finish, which the caller needs in order to receive it.
        finish();
    }
}
