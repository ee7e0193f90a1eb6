/*
 * Holds compile-time switches that the code setting up WebViews reads to decide how each one
 * behaves; the class keeps no state.
 */
package com.privoFen.SiantarAplikasisiap.helper;

/**
 * Switches shared by every WebView the app sets up for web content (list items shown as web
 * pages and web components of the main view).
 */
public final class SmartWebView {

    /**
     * Private: only the constants are meant to be used. Being static final booleans, they are
     * inlined where they are read, so changing one takes a rebuild.
     */
    private SmartWebView() {
    }

    /** Run the page's JavaScript. */
    public static final boolean ASWP_JSCRIPT = true;

    /** Let a file input pick several files at once. */
    public static final boolean ASWP_MULFILE = true;

    /** Answer a page's geolocation requests. */
    public static final boolean ASWP_LOCATION = true;

    /** Ask the user to rate the app from web pages. */
    public static final boolean ASWP_RATINGS = false;

    /** Show a progress bar while a page loads. */
    public static final boolean ASWP_PBAR = true;

    /** Allow pinch zoom on pages that are not laid out for the app. */
    public static final boolean ASWP_ZOOM = false;

    /** Let the WebView remember form input. */
    public static final boolean ASWP_SFORM = false;

    /** Show a bundled offline page instead of loading from the network. */
    public static final boolean ASWP_OFFLINE = false;

    /** Open links to other sites in the default browser instead of the WebView. */
    public static final boolean ASWP_EXTURL = true;
}
