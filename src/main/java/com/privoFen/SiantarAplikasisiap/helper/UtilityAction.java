/*
 * Turns a link string from server content into an Android intent chosen by its scheme and starts
 * it, showing a short message instead of failing when no installed app can take the intent.
 */
package com.privoFen.SiantarAplikasisiap.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.privoFen.SiantarAplikasisiap.R;

/**
 * Actions started from links inside content the server sends (payment instructions and the
 * like), handed to the apps that own them.
 */
public final class UtilityAction {
    private static final String TAG = UtilityAction.class.getSimpleName();

    private UtilityAction() {
    }

    /**
     * Opens a link outside the app: "tel:" in the dialer, "mailto:" in the mail app, anything
     * else (web pages, "whatsapp:", maps) with whatever app handles it. A link without a scheme
     * is taken as a web address.
     */
    public static void openUrl(Context context, String url) {
        // Null, empty or whitespace-only links do nothing, so callers can pass whatever the
        // content held without checking it first.
        if (context == null || url == null || url.trim().length() == 0) {
            return;
        }

        url = url.trim();
        Uri uri = Uri.parse(url);

        Intent intent;
        // The scheme checks are case-sensitive, so "TEL:123" misses this branch and goes to
        // ACTION_VIEW below; ACTION_DIAL fills in the number but leaves the call to the user.
        if (url.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, uri);
        } else if (url.startsWith("mailto:")) {
            intent = new Intent(Intent.ACTION_SENDTO, uri);
        } else {
            if (uri.getScheme() == null) {
                uri = Uri.parse("http://" + url);
            }
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }

        // Started from a non-activity context, the new screen needs a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.getMessage());
            Toast.makeText(context, R.string.core_open_url_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
