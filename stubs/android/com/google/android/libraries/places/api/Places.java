/*
 * Stand-in for the Places SDK entry point (com.google.android.libraries.places, whose calls go to
 * Google servers through Play services, which this host lacks). Only the members the app calls:
 * it remembers that the SDK was initialised.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static boolean initialized;

    private Places() { }

    public static void initialize(Context context, String apiKey) {
        // Context and key are ignored, and only the flag is set; the real initialize keeps the key
        // to authorise its later requests to Google.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
