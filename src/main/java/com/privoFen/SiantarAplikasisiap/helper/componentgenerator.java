/*
 * Builds the on-screen view for one app component by inflating a layout chosen from the
 * component's category and then wiring it up. The result is plain text, a configured WebView
 * showing a URL or HTML, a paged item list, a map with a marker, a grid or list of call-to-action
 * buttons, or a hosted fragment. generateView is the entry point; list components then fetch
 * further pages through loadList, loadListOnline and setLists, which refill the widget that
 * setListAdapter returned, while setLoadingLayout and setReloadButton switch between spinner and
 * reload button and set the shared flag_loading that gates scroll-triggered loads. Links tapped
 * inside web components go to openURL, which sends app-specific schemes to activities or actions
 * and loads everything else in the WebView. The preference manager, current Volley request and
 * loading flag are static fields, so the latest generateView call decides what later callbacks
 * use.
 */
package com.privoFen.SiantarAplikasisiap.helper;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.act.form.FormViewActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppCTAGridAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppCTAGridInfoAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppCTAGridSpaceAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppCTAListAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppCTAListDetailAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppListGridAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppListGridInfoAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppListGridSpaceAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppListListAdapter;
import com.privoFen.SiantarAplikasisiap.adapter.app.AppListListDetailAdapter;
import com.privoFen.SiantarAplikasisiap.fragment.component.ComponentPPOBFragment;
import com.privoFen.SiantarAplikasisiap.model.App;
import com.privoFen.SiantarAplikasisiap.model.CTAButton;
import com.privoFen.SiantarAplikasisiap.model.Component;
import com.privoFen.SiantarAplikasisiap.model.Item;
import com.privoFen.SiantarAplikasisiap.widget.ExpandableHeightGridView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no per-instance state; every component rendered
 * through it shares the same pref, strReq and flag_loading values.
 */
public class componentgenerator {
    // Log tag
    private static final String TAG = componentgenerator.class.getSimpleName();

    // Preference Manager
    private static PrefManager pref;

    /**
     * Holds the request passed to generateView, then gets replaced by each list-page request built
     * in loadListOnline; adapters, HTML rendering and CTA clicks receive whatever this field holds
     * at the moment they are created.
     */
    private static StringRequest strReq;

    /**
     * Used both as the Volley queue tag for list-page requests and as the bracketed prefix in
     * their log lines.
     */
    private static final String TAG_LOAD_LIST = "load_list";

    // JSON Node Names for Component
    private static final String TAG_COMPONENT_VIEW_UID = "component_view_uid";
    /**
     * These two keys name fields in the server's list response and are also the POST parameter
     * that tells the server which page the client is on.
     */
    private static final String TAG_CURRENT_PAGE = "currentPage";
    private static final String TAG_NUM_PAGE = "numPage";
    private static final String TAG_LISTS = "lists";
    private static final String TAG_LIST = "list";

    /**
     * True while a page request is in flight or when no pages remain; the scroll listener only
     * calls loadList while it is false, which stops one scroll to the bottom from firing repeated
     * requests.
     */
    private static boolean flag_loading;

    /**
     * Returns a plain empty View when component is null or no inflater service is available, so
     * callers always get a non-null view. The strReq argument replaces the static request field
     * before any branch runs.
     */
    public static View generateView(Context context, ViewGroup container, Component component, int item_background, App app, StringRequest strReq) {
        LayoutInflater inflater;

        // Preference Manager
        pref = new PrefManager(context);

        // Stored statically because the list adapters, CTA adapters and openURL have no other way
        // to reach the request object.
        componentgenerator.strReq = strReq;

        // Fallback result; it is only replaced when a component is present and a layout is
        // inflated.
        View row = new View(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (component != null && inflater != null) {
            // Reset UI component on webView
            component.webView = null;
            // Both fields are cleared on every render and only the link/HTML branch sets them
            // again, so a component drawn as any other category never keeps a WebView from an
            // earlier generateView call.
            component.loadingLayout = null;

            // Text components show name as the title and attr1 as the body.
            if (component.category == Component.CATEGORY_TEXT) {
                row = inflater.inflate(R.layout.app_view_menu_text, container, false);

                TextView component_title = (TextView) row.findViewById(R.id.component_title);
                TextView component_content = (TextView) row.findViewById(R.id.component_content);

                component_title.setText(component.name);
                component_content.setText(component.attr1);

                // Background images are only fetched for premium apps; the file name in
                // component.background is appended to the component-background base URL.
                if (component.background != null && app.premium_flag == true) {
                    final NestedScrollView frame = (NestedScrollView) row.findViewById(R.id.component_frame);
                    String img_url = Utility.URL_COMP_BACKGROUND + component.background;

                    // Glide loads the image asynchronously; the frame is captured as final so the
                    // callback can set it as the scroll view's background once the drawable is
                    // ready.
                    Glide.with(context).load(img_url).apply(Utility.defaultRequestOptions()).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable placeholder, Transition<? super Drawable> transition) {
                            // View.setBackground exists only from API 16, so on older devices the
                            // image loads but is never applied.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                frame.setBackground(placeholder);
                                // Drawable.setAlpha takes 0 to 255, so the component's alpha value
                                // is passed through Utility.scaleToAlphaInt first; it is applied
                                // to the drawable that was just installed as the background.
                                frame.getBackground().setAlpha(Utility.scaleToAlphaInt(component.alpha));
                            }
                        }
                    });
                }
            }
            else if (component.category == Component.CATEGORY_LINK || (component.category == Component.CATEGORY_HTML && app.premium_flag == true)) {
                // Link components always render here, while HTML components need a premium app; a
                // non-premium HTML component drops to the final else branch and shows attr1 as
                // plain text instead.
                row = inflater.inflate(R.layout.app_view_menu_link, container, false);

                WebView webView = (WebView) row.findViewById(R.id.web_view);
                RelativeLayout loadingLayout = (RelativeLayout) row.findViewById(R.id.loading);

                // Accept third party cookies in the WebView
                if (Build.VERSION.SDK_INT >= 21) {
                    // Third-party cookie control on a per-WebView basis exists only from API 21;
                    // older versions keep their default cookie behaviour.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }

                // attr2 is passed as the css argument, which setSmartWebView reads only as a zoom
                // switch.
                setSmartWebView(context, webView, loadingLayout, component.attr2);

                // For HTML components attr1 is the markup rendered by Utility.showWebViewHTML
                // together with the app-view uid string and the current request.
                if (component.category == Component.CATEGORY_HTML) {
                    String htmlData = component.attr1;
                    String key_uid = context.getString(R.string.app_view_uid);
                    Utility.showWebViewHTML(key_uid, context, pref, strReq, htmlData, webView);
                }
                else {
                    // For links attr1 is the starting URL, so it goes through the same routing as
                    // tapped links; the container's context must be an Activity or this cast
                    // throws ClassCastException.
                    openURL((Activity) container.getContext(), webView, loadingLayout, component.attr1);
                }

                // Kept on the component so code holding the Component can reach the live WebView
                // and its spinner after this method returns.
                component.webView = webView;
                component.loadingLayout = loadingLayout;
            }
            else if (component.category == Component.CATEGORY_LIST) {
                // List components get an adapter, reload button and scroll paging only when
                // component.Items already holds at least one item; an empty list shows the bare
                // layout.
                row = inflater.inflate(R.layout.app_view_menu_list, container, false);

                if (component.Items.size() > 0) {

                    FrameLayout frame_list = (FrameLayout) row.findViewById(R.id.frame_list);
                    final RelativeLayout loadingLayout = (RelativeLayout) row.findViewById(R.id.reload_loading);
                    final Button reloadButton = (Button) row.findViewById(R.id.reload_button);
                    final RelativeLayout cartSummaryLayout = (RelativeLayout) row.findViewById(R.id.cart_summary_layout);
                    // Gives the cart summary area a rounded custom-colour background before the
                    // adapters receive it.
                    Utility.changeBackgroundColorCustomCircle(context, cartSummaryLayout, 10);

                    // The returned widget is a GridView for the plain grid style and a
                    // RecyclerView otherwise; setLists later checks its type to rebuild the
                    // adapter for new pages.
                    final Object componentList = setListAdapter(context, frame_list, component, item_background, cartSummaryLayout, app);

                    // The reload button fetches the next page on demand, using the same arguments
                    // as the scroll trigger below.
                    reloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadList(context, loadingLayout, reloadButton, component, componentList, item_background, cartSummaryLayout, app);
                        }
                    });

                    // Shows the reload button only when currentPage is below numPage, based on the
                    // paging values the component already carries.
                    setReloadButton(loadingLayout, reloadButton, component);
                    // Set after setReloadButton and regardless of its outcome, so scroll paging
                    // starts enabled even when setReloadButton marked the list as finished.
                    flag_loading = false;

                    final NestedScrollView scrollView = (NestedScrollView) row.findViewById(R.id.component_frame);
                    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            // The bottom is reached when scrollY equals the content height minus
                            // the viewport height; for example a viewport of 800 and content of
                            // 2000 give 800 - 2000 = -1200, whose absolute value 1200 matches
                            // scrollY 1200. The test needs exact equality, and flag_loading blocks
                            // a second request while one is pending.
                            if (Math.abs(scrollY) == Math.abs(scrollView.getMeasuredHeight() - scrollView.getChildAt(0).getMeasuredHeight()) && flag_loading == false) {
                                loadList(context, loadingLayout, reloadButton, component, componentList, item_background, cartSummaryLayout, app);
                            }
                        }
                    });
                }

                // Same premium-only background loading as the text branch, applied to the list's
                // scroll frame.
                if (component.background != null && app.premium_flag == true) {
                    final NestedScrollView frame = (NestedScrollView) row.findViewById(R.id.component_frame);
                    String img_url = Utility.URL_COMP_BACKGROUND + component.background;

                    Glide.with(context).load(img_url).apply(Utility.defaultRequestOptions()).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable placeholder, Transition<? super Drawable> transition) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                frame.setBackground(placeholder);
                                frame.getBackground().setAlpha(Utility.scaleToAlphaInt(component.alpha));
                            }
                        }
                    });
                }
            }
            else if (component.category == Component.CATEGORY_MAP) {
                // Map components read their coordinates from attr1 and attr2.
                row = inflater.inflate(R.layout.app_view_menu_map, container, false);

                MapView mapView = (MapView) row.findViewById(R.id.map_view);
                // A MapView needs its host's lifecycle calls forwarded; here it is created with an
                // empty state bundle and resumed at once so the map draws without further calls
                // from the activity.
                mapView.onCreate(new Bundle());
                mapView.onResume();
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Runs only after the map is ready; a value that is not a number makes
                        // Double.parseDouble throw NumberFormatException inside this callback.
                        double lat = Double.parseDouble(component.attr1);
                        double lng = Double.parseDouble(component.attr2);

                        LatLng pos = new LatLng(lat, lng);
                        googleMap.addMarker(new MarkerOptions().position(pos).title(component.name));
                        // The zoom level comes from an integer resource, so it is the same for
                        // every map component.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos,
                            context.getResources().getInteger(R.integer.my_component_default_zoom_map)));

                        // The marker and camera are already set at this point; only the blue
                        // my-location layer needs fine or coarse location permission, and
                        // setMyLocationEnabled throws SecurityException without either, so the
                        // callback returns early instead.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }

                        googleMap.setMyLocationEnabled(true);
                    }
                });
            }
            else if (component.category == Component.CATEGORY_CTA && app.premium_flag == true) {
                // Call-to-action components render only for premium apps; otherwise they fall to
                // the final else branch as plain text.
                row = inflater.inflate(R.layout.app_view_component_cta, container, false);

                TextView component_title = (TextView) row.findViewById(R.id.component_title);
                TextView component_content = (TextView) row.findViewById(R.id.component_content);

                component_title.setText(component.name);
                component_content.setText(component.attr1);

                if (component.background != null && app.premium_flag == true) {
                    final NestedScrollView frame = (NestedScrollView) row.findViewById(R.id.component_frame);
                    String img_url = Utility.URL_COMP_BACKGROUND + component.background;

                    Glide.with(context).load(img_url).apply(Utility.defaultRequestOptions()).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable placeholder, Transition<? super Drawable> transition) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                frame.setBackground(placeholder);
                                frame.getBackground().setAlpha(Utility.scaleToAlphaInt(component.alpha));
                            }
                        }
                    });
                }

                // The CTA layout reuses the frame_list id as the container that setCTAAdapter
                // fills.
                FrameLayout frame_list = (FrameLayout) row.findViewById(R.id.frame_list);

                if (component.ctas.size() > 0) {
                    // The adapter is built only when the component has at least one CTA; with
                    // none, the frame stays empty.
                    setCTAAdapter(context, frame_list, component, app);
                }
            }
            else if (component.category == Component.CATEGORY_PPOB) {
                // PPOB components are drawn by a separate fragment; the row only supplies the
                // layout that holds it.
                row = inflater.inflate(R.layout.app_view_component_ppob, container, false);

                Bundle args = new Bundle();
                // The fragment receives the component's view_uid under the same key that list
                // requests use as a POST parameter.
                args.putString(TAG_COMPONENT_VIEW_UID, component.view_uid);

                Fragment fragment = new ComponentPPOBFragment();

                // Requires the context to be an AppCompatActivity, since the fragment is added
                // through its support fragment manager; any other context throws
                // ClassCastException.
                AppCompatActivity contextCompat = (AppCompatActivity) context;
                FragmentManager fragmentManager = contextCompat.getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.frame_list, fragment).commit();
                fragment.setArguments(args);
            }
            else {
                // Any other category, including HTML and CTA in non-premium apps, renders as the
                // text layout with name and attr1.
                row = inflater.inflate(R.layout.app_view_menu_text, container, false);

                TextView component_title = (TextView) row.findViewById(R.id.component_title);
                TextView component_content = (TextView) row.findViewById(R.id.component_content);

                component_title.setText(component.name);
                component_content.setText(component.attr1);

                if (component.background != null && app.premium_flag == true) {
                    final NestedScrollView frame = (NestedScrollView) row.findViewById(R.id.component_frame);
                    String img_url = Utility.URL_COMP_BACKGROUND + component.background;

                    Glide.with(context).load(img_url).apply(Utility.defaultRequestOptions()).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable placeholder, Transition<? super Drawable> transition) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                frame.setBackground(placeholder);
                                frame.getBackground().setAlpha(Utility.scaleToAlphaInt(component.alpha));
                            }
                        }
                    });
                }
            }
        }

        // Either the empty fallback view or the inflated, populated layout; the caller is
        // responsible for attaching it, because every inflate call above passes false for
        // attachToRoot.
        return row;
    }

    // ONLY FOR WEBVIEW

    static boolean ASWP_JSCRIPT			= SmartWebView.ASWP_JSCRIPT; 
	/**
	 * These copies of the SmartWebView switches are taken once, when this class initialises, so
	 * later changes to the SmartWebView fields are not seen here.
	 */
	static boolean ASWP_MULFILE 		= SmartWebView.ASWP_MULFILE;
	static boolean ASWP_LOCATION 		= SmartWebView.ASWP_LOCATION;
	static boolean ASWP_RATINGS 		= SmartWebView.ASWP_RATINGS;
	static boolean ASWP_PBAR 			= SmartWebView.ASWP_PBAR;
	static boolean ASWP_ZOOM 			= SmartWebView.ASWP_ZOOM;
	static boolean ASWP_SFORM 			= SmartWebView.ASWP_SFORM;
	static boolean ASWP_OFFLINE			= SmartWebView.ASWP_OFFLINE;
    static boolean ASWP_EXTURL 			= SmartWebView.ASWP_EXTURL;

    // Smart WebView
    private static void setSmartWebView(final Context context, final WebView myWebView, final RelativeLayout loadingLayout, String css) {
        // Every setting below is applied to this WebView's own WebSettings, so other WebViews are
        // not affected.
        WebSettings webSettings = myWebView.getSettings();
		// Together with setUseWideViewPort further down, this makes pages start zoomed out to fit
		// the screen width.
		webSettings.setLoadWithOverviewMode(true);

		/* Switch between ZOOM & NO ZOOM in WebView */
		if(Utility.isInteger(css) && Integer.parseInt(css) > 0) {
            // An integer above zero in css turns zoom off entirely; for example "2" disables zoom,
            // while "0" or a non-integer value keeps the built-in controls and lets ASWP_ZOOM
            // decide whether zooming is allowed.
            webSettings.setBuiltInZoomControls(false);
			webSettings.setSupportZoom(false);
		}
		else {
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(ASWP_ZOOM);
		}
		
		/* JavaScript setting only applies when not in OFFLINE mode */
		if(!ASWP_OFFLINE) {
			// In offline mode the JavaScript setting is left at the WebView default rather than
			// taken from ASWP_JSCRIPT.
			webSettings.setJavaScriptEnabled(ASWP_JSCRIPT);
        }

        /* Rest of the settings */
        webSettings.setSaveFormData(ASWP_SFORM);
        webSettings.setGeolocationEnabled(ASWP_LOCATION);
        // File URLs may be loaded, but pages loaded from file URLs may not reach other file URLs
        // or any other origin.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setUseWideViewPort(true);
        // DOM storage is on so pages that use localStorage or sessionStorage keep working.
        webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Replaces the whole default user-agent string with a fixed value, so servers see this
		// value instead of the browser's usual identification.
		webSettings.setUserAgentString("customapp");

        /* File Download */
        myWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

                // Downloads started by a page are handed to the system DownloadManager instead of
                // being loaded in the WebView.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimeType);

                // The page's cookies for that URL and the WebView's user agent are copied onto the
                // download request, so the server sees the same session as the page did.
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription(context.getString(R.string.dl_downloading));
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
                request.allowScanningByMediaScanner();
                // The system shows a progress notification and keeps it after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The saved file is named by URLUtil.guessFileName from the URL, content
                // disposition and MIME type, and stored in the public Downloads folder.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // The request is only enqueued when storage permission is granted; otherwise it is
                // dropped and the user sees a permission toast.
                if(Utility.isStoragePermissionGranted(context)) {
                    dm.enqueue(request);
                    Toast.makeText(context, context.getString(R.string.dl_downloading2), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(context, context.getString(R.string.list_download_failed_permission), Toast.LENGTH_LONG).show();
                }

            }
        });

        /* Important WebView Settings (HTML5) */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 pages render on a hardware layer and an HTTPS page may never load HTTP
            // subresources; on API 19 and 20 only the hardware layer is set.
            myWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            myWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        }

        /* Remove scrollbars option */
        myWebView.setVerticalScrollBarEnabled(false);

        /* WebClient */
        myWebView.setWebViewClient(new WebViewClient() {
            // Both overloads send the link through openURL and return true, so the WebView never
            // navigates on its own; openURL decides between another screen, an action, or loadUrl.
            // Calls to loadUrl do not come back through this method.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openURL((Activity) view.getContext(), myWebView, loadingLayout, url);
                return true;
            }

            /* URL override taking a WebResourceRequest */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Newer WebView versions call this overload with a request object; the URL is
                // taken from it so routing matches the string overload.
                String clickedLink = request.getUrl().toString();
                openURL((Activity) view.getContext(), myWebView, loadingLayout, clickedLink);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Reverses what openURL's final branch does before loadUrl: the spinner hides and
                // the WebView reappears once the page has loaded.
                loadingLayout.setVisibility(View.GONE);
                myWebView.setVisibility(View.VISIBLE);
            }
        });

        /* WebChromeClient */
        if (context instanceof AppViewActivity) {
            // Only AppViewActivity supplies a chrome client; in any other host the WebView keeps
            // its default one.
            myWebView.setWebChromeClient(((AppViewActivity) context).getWebChromeClient());
        }
	}

    /**
     * The context must be an Activity for the connectivity check; when offline the user gets a
     * toast, no request is made, and flag_loading and the button keep their current state.
     */
    private static void loadList(Context context, RelativeLayout loadingLayout, Button reloadButton, Component component, Object componentList, int selected_color, RelativeLayout cartSummaryLayout, App app) {
        if (Utility.isOnline((Activity) context)) {
            loadListOnline(context, loadingLayout, reloadButton, component, componentList, selected_color, cartSummaryLayout, app);
        }
        else
        {
            Toast.makeText(context, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the page after component.currentPage for a list component and feeds the result into
     * the existing list widget.
     */
    private static void loadListOnline(final Context context, final RelativeLayout loadingLayout, final Button reloadButton, final Component component, final Object componentList, final int selected_color, final RelativeLayout cartSummaryLayout, final App app) {
        // Tag used to cancel the request
        String tag_string_req = TAG_LOAD_LIST;

        // Must run before the request is queued, because it sets flag_loading so the scroll
        // listener cannot start a second request while this one is pending.
        setLoadingLayout(loadingLayout, reloadButton);

        // Replaces the static strReq, so adapters built in setLists for this page receive this
        // request object.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_APP_VIEW_LIST, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_LOAD_LIST, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing error field throws JSONException and lands in the catch block
                    // below, which restores the button the same way a server error does.
                    boolean error = jObj.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        JSONObject listObj = jObj.getJSONObject(TAG_LISTS);
                        JSONArray listArray = listObj.getJSONArray(TAG_LIST);

                        // Items are parsed before the paging values are updated, so the adapters
                        // are rebuilt while currentPage still holds the page that was requested.
                        setLists(context, component, listArray, componentList, selected_color, cartSummaryLayout, app);

                        // The server's values replace the local ones; the next request posts this
                        // new currentPage.
                        component.currentPage = listObj.getInt(TAG_CURRENT_PAGE);
                        component.numPage = listObj.getInt(TAG_NUM_PAGE);

                        // Every outcome, including server error, malformed JSON and network
                        // failure, ends in setReloadButton, which is the only place that clears
                        // flag_loading again after a request.
                        setReloadButton(loadingLayout, reloadButton, component);
                    }
                    else {
                        String errorMsg = jObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_LIST, Utility.TAG_LOG_ERROR, errorMsg));

                        setReloadButton(loadingLayout, reloadButton, component);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();

                    setReloadButton(loadingLayout, reloadButton, component);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are logged and leave the list unchanged; the button
                // returns if more pages remain.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_LOAD_LIST, Utility.TAG_LOG_ERROR, error.getMessage()));

                setReloadButton(loadingLayout, reloadButton, component);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to list url
                Map<String, String> params = new HashMap<String, String>();
                // The request carries the user's language from preferences, the component's
                // view_uid and the page number the client currently holds.
                params.put(Utility.TAG_HL, pref.getLanguage());

                params.put(TAG_COMPONENT_VIEW_UID, component.view_uid);
                params.put(TAG_CURRENT_PAGE, String.valueOf(component.currentPage));

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Parses listArray into component.Items and then builds a fresh adapter around the whole list
     * instead of notifying the old one, so the widget shows every item parsed so far.
     */
    private static void setLists(Context context, Component component, JSONArray listArray, Object componentList, int selected_color, RelativeLayout cartSummaryLayout, App app) {
        Item.fromJsonAppListView(component.Items, listArray);

        // A GridView keeps the column count that setListAdapter gave it; only its adapter is
        // replaced here.
        if (componentList instanceof GridView) {
            AppListGridAdapter listAdapter = new AppListGridAdapter(context, R.layout.list_app_list_grid, component.Items, strReq, app.premium_flag);
            ((GridView) componentList).setAdapter(listAdapter);
        }

        if (componentList instanceof RecyclerView) {
            // The style is worked out again from attr1 on each call, following the same checks as
            // setListAdapter so the new adapter matches the widget made there; a non-integer attr1
            // leads to the plain list adapter.
            if (Utility.isInteger(component.attr1) && Integer.parseInt(component.attr1) == Component.LIST_STYLE_GRID_INFO) {
                // Column count defaults to 3; an integer in attr3 overrides it and is raised to at
                // least 1, so "4" gives 4, "0" or "-2" give 1, and null or non-integer text gives
                // 3.
                int numColumns = 3;
                if (component.attr3 != null && Utility.isInteger(component.attr3)) {
                    numColumns = Integer.parseInt(component.attr3);
                    if (numColumns < 1) {
                        numColumns = 1;
                    }
                }

                AppListGridInfoAdapter listAdapter = new AppListGridInfoAdapter(context, component.Items, strReq, app.premium_flag, numColumns);
                ((RecyclerView) componentList).setLayoutManager(new GridLayoutManager(context, numColumns));
                ((RecyclerView) componentList).setAdapter(listAdapter);
            }
            else if (Utility.isInteger(component.attr1) && Integer.parseInt(component.attr1) == Component.LIST_STYLE_GRID_SPACE) {
                int numColumns = 3;
                if (component.attr3 != null && Utility.isInteger(component.attr3)) {
                    numColumns = Integer.parseInt(component.attr3);
                    if (numColumns < 1) {
                        numColumns = 1;
                    }
                }

                AppListGridSpaceAdapter listAdapter = new AppListGridSpaceAdapter(context, component.Items, strReq, app.premium_flag, numColumns);
                ((RecyclerView) componentList).setLayoutManager(new GridLayoutManager(context, numColumns));
                ((RecyclerView) componentList).setAdapter(listAdapter);
            }
            else if (Utility.isInteger(component.attr1) && Integer.parseInt(component.attr1) == Component.LIST_STYLE_LIST_DETAIL) {
                // Only the two list styles take selected_color and the cart summary layout; the
                // grid adapters do not.
                AppListListDetailAdapter listAdapter = new AppListListDetailAdapter(context, component.Items, selected_color, cartSummaryLayout, strReq, app.premium_flag);
                ((RecyclerView) componentList).setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                ((RecyclerView) componentList).setAdapter(listAdapter);
            }
            else {
                AppListListAdapter listAdapter = new AppListListAdapter(context, component.Items, selected_color, cartSummaryLayout, strReq, app.premium_flag);
                ((RecyclerView) componentList).setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                ((RecyclerView) componentList).setAdapter(listAdapter);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout, so the spinner appears
     * without the content shifting.
     */
    private static void setLoadingLayout(RelativeLayout loadingLayout, Button reloadButton) {
        reloadButton.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);

        flag_loading = true;
    }

    /**
     * With more pages left, for example currentPage 2 and numPage 3, the button returns and scroll
     * paging is re-enabled; at 3 of 3 both views are removed and flag_loading stays true, so
     * scrolling no longer requests pages.
     */
    private static void setReloadButton(RelativeLayout loadingLayout, Button reloadButton, Component component) {
        if (component.currentPage < component.numPage) {
            reloadButton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.INVISIBLE);

            flag_loading = false;
        }
        else {
            reloadButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

            flag_loading = true;
        }
    }

    // OPEN URL

    private static void openURL(Activity context, WebView myWebView, RelativeLayout loadingLayout, String url) {
        // Offline taps only show a toast; the WebView keeps its current page.
        if(Utility.isOnline(context)) {
            // tel: links open the dialer with the number filled in, which does not place the call
            // by itself.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                context.startActivity(intent);
            }
            else if (url.startsWith("whatsapp:")) {
                // Wrapped in try because no installed app may handle the scheme, in which case
                // startActivity throws and the error is only logged.
                try {
                    Intent sendIntent = new Intent("android.intent.action.VIEW");
                    sendIntent.setData(Uri.parse(url));
                    context.startActivity(sendIntent);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
            else if(url.startsWith("https://www.google.com/maps")){
                Uri gmmIntentUri = Uri.parse(url);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricting the intent to the Maps app package keeps map links out of the
                // WebView and out of the browser chooser.
                mapIntent.setPackage("com.google.android.apps.maps");
                context.startActivity(mapIntent);
            }
            else if (!Utility.isValidUrl(url) && !url.startsWith(Utility.PATTERN_PROTOCOL_ACTION)) {
                Log.d("web_view", context.getString(R.string.wrong_url_format));
            }
            else if (url.startsWith(Utility.PATTERN_LINK_ACTION + Utility.PATTERN_LINK_VIEW) ||
                    url.startsWith(Utility.PATTERN_PROTOCOL_ACTION + Utility.PATTERN_LINK_VIEW)) {
                // The link may use either the link-action or protocol-action prefix; ref is
                // whichever matched, and everything after it is the id, so ref followed by "42"
                // gives the list view id "42".
                String ref = (url.startsWith(Utility.PATTERN_LINK_ACTION + Utility.PATTERN_LINK_VIEW) ? Utility.PATTERN_LINK_ACTION + Utility.PATTERN_LINK_VIEW :
                        Utility.PATTERN_PROTOCOL_ACTION + Utility.PATTERN_LINK_VIEW);
                String listViewId = url.substring(ref.length());

                Intent intent = new Intent(context, ItemViewActivity.class);
                intent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, listViewId);
                intent.putExtra(Utility.EXTRA_SELECTED_LINK_VIEW_OPEN, true);
                // Started for a result with the item-view request code, so the host activity's
                // result handler can react when the item screen closes.
                context.startActivityForResult(intent, Utility.REQUEST_ITEM_VIEW);
            }
            else if (url.startsWith(Utility.PATTERN_LINK_ACTION + Utility.PATTERN_COMPONENT_VIEW) ||
                    url.startsWith(Utility.PATTERN_PROTOCOL_ACTION + Utility.PATTERN_COMPONENT_VIEW)) {
                String ref = (url.startsWith(Utility.PATTERN_LINK_ACTION + Utility.PATTERN_COMPONENT_VIEW) ? Utility.PATTERN_LINK_ACTION + Utility.PATTERN_COMPONENT_VIEW
                        : Utility.PATTERN_PROTOCOL_ACTION + Utility.PATTERN_COMPONENT_VIEW);
                String componentViewId = url.substring(ref.length());

                // Switching components is only possible inside AppViewActivity; in any other host
                // this link does nothing.
                if (context instanceof AppViewActivity) {
                    ((AppViewActivity) context).selectComponent(componentViewId);
                }
            }
            else if (url.startsWith(Utility.PATTERN_LINK_ACTION + Utility.PATTERN_ACTION_VIEW) ||
                    url.startsWith(Utility.PATTERN_PROTOCOL_ACTION + Utility.PATTERN_ACTION_VIEW)) {
                // Unlike the other branches, ref here holds only the prefix without the
                // action-view pattern, so each comparison below adds its own action pattern to
                // ref.
                String ref = (url.startsWith(Utility.PATTERN_LINK_ACTION + Utility.PATTERN_ACTION_VIEW) ? Utility.PATTERN_LINK_ACTION :
                        Utility.PATTERN_PROTOCOL_ACTION);

                CTAButton cta = new CTAButton();
                // Starts with no value and type 10, the same type as the admin action, so an
                // action pattern that matches none of the cases below behaves like the admin
                // action.
                cta.value = null;
                cta.type = 10;
                if (url.equals(ref + Utility.PATTERN_ACTION_ADMIN)) {
                    cta.type = 10;
                }
                else if (url.equals(ref + Utility.PATTERN_ACTION_TOPUP)) {
                    cta.type = 8;
                }
                else if (url.equals(ref + Utility.PATTERN_ACTION_WITHDRAW)) {
                    cta.type = 9;
                }
                else if (url.startsWith(ref + Utility.PATTERN_ACTION_NEARME)) {
                    cta.type = 12;

                    // The extra 1 skips one separator character after the pattern, and a category
                    // id is read only when at least one character follows it; for example a
                    // 20-character prefix in a 23-character URL gives the last 2 characters.
                    if (url.length() > (ref + Utility.PATTERN_ACTION_NEARME).length() + 1) {
                        String category_id = url.substring((ref + Utility.PATTERN_ACTION_NEARME).length() + 1);
                        cta.label = category_id;
                    }
                }
                else if (url.equals(ref + Utility.PATTERN_ACTION_CART)) {
                    cta.type = 13;
                }
                else if (url.equals(ref + Utility.PATTERN_ACTION_ACCOUNT)) {
                    cta.type = 14;
                }
                else if (url.startsWith(ref + Utility.PATTERN_ACTION_SEARCH)) {
                    cta.type = 15;

                    if (url.length() > (ref + Utility.PATTERN_ACTION_SEARCH).length() + 1) {
                        String keyword = url.substring((ref + Utility.PATTERN_ACTION_SEARCH).length() + 1);

                        if (keyword.length() > 0) {
                            // The search part splits on "/": the first segment becomes the value
                            // and the second the label, so "shoes/men" gives value "shoes" and
                            // label "men"; further segments are ignored.
                            String[] temp = keyword.split("/");
                            if (temp.length >= 1) {
                                cta.value = temp[0];
                            }
                            if (temp.length >= 2) {
                                cta.label = temp[1];
                            }
                        }
                    }
                }
                else if (url.equals(ref + Utility.PATTERN_ACTION_REGISTER_DRIVER)) {
                    cta.type = 16;
                }
                else if (url.equals(ref + Utility.PATTERN_ACTION_REGISTER_PARTNER)) {
                    cta.type = 17;
                }
                else if (url.equals(ref + Utility.PATTERN_ACTION_SHOPPING)) {
                    cta.type = 19;
                }
                else if (url.startsWith(ref + Utility.PATTERN_ACTION_BASIC)) {
                    // Everything after the basic-action pattern is handed to
                    // Utility.getHTMLActionBasic, which picks the type.
                    cta.type = Utility.getHTMLActionBasic(url.substring((ref + Utility.PATTERN_ACTION_BASIC).length()));
                }

                // The built CTA goes through the same click handler as CTA buttons, using the
                // static preference manager and request.
                Utility.CTAOnClick(context, cta, pref, strReq, null);
            }
            else if (url.startsWith(Utility.PATTERN_LINK_ACTION + Utility.PATTERN_FORM_VIEW) ||
                url.startsWith(Utility.PATTERN_PROTOCOL_ACTION + Utility.PATTERN_FORM_VIEW)) {
                String ref = (url.startsWith(Utility.PATTERN_LINK_ACTION + Utility.PATTERN_FORM_VIEW) ? Utility.PATTERN_LINK_ACTION + Utility.PATTERN_FORM_VIEW
                        : Utility.PATTERN_PROTOCOL_ACTION + Utility.PATTERN_FORM_VIEW);
                // Everything after the matched form prefix is taken as the form id and passed to
                // the form screen.
                String formId = url.substring(ref.length());

                Intent intent = new Intent(context, FormViewActivity.class);
                intent.putExtra(Utility.EXTRA_SELECTED_FORM_ID, formId);
                context.startActivity(intent);
            }
            else {
                // Any other valid URL loads inside this WebView; it stays hidden behind the
                // spinner until onPageFinished swaps them back.
                loadingLayout.setVisibility(View.VISIBLE);
                myWebView.setVisibility(View.GONE);
                myWebView.loadUrl(url);
            }
        }
        else {
            Toast.makeText(context, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * For ListComponent
     */

    public static Object setListAdapter(Context context, FrameLayout frame, Component component, int selected_color, RelativeLayout cartSummaryLayout, App app) {
        LayoutInflater inflater;

        // Clearing the frame first means a repeated call replaces the previous list widget instead
        // of stacking a second one.
        frame.removeAllViews();
        int style = 0;
        // attr1 holds the list style; a missing or non-integer value leaves style at 0, and any
        // value that matches no style constant ends in the plain list branch.
        if (Utility.isInteger(component.attr1)) {
            style = Integer.parseInt(component.attr1);
        }

        if (style == Component.LIST_STYLE_GRID) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each style inflates its own layout with no parent and adds it to the frame, then
            // looks up the list widget inside it.
            View row = inflater.inflate(R.layout.app_list_style_grid, null);
            frame.addView(row);

            ExpandableHeightGridView list_grid = (ExpandableHeightGridView) row.findViewById(R.id.list_grid);
            list_grid.setExpanded(true);

            // For the plain grid the column count defaults to 3 and any integer in attr3 replaces
            // it.
            int numColumns = 3;
            if (component.attr3 != null && Utility.isInteger(component.attr3)) {
                numColumns = Integer.parseInt(component.attr3);
            }

            list_grid.setNumColumns(numColumns);
            AppListGridAdapter listAdapter = new AppListGridAdapter(context, R.layout.list_app_list_grid, component.Items, strReq, app.premium_flag);
            list_grid.setAdapter(listAdapter);

            // Returned so the caller can pass it to setLists, which recognises the GridView case
            // and swaps only the adapter.
            return list_grid;
        }
        else if (style == Component.LIST_STYLE_GRID_INFO) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.app_list_style_grid_info, null);
            frame.addView(row);

            RecyclerView list_grid_info = (RecyclerView) row.findViewById(R.id.list_grid_info);

            // Same column rule as in setLists: default 3, attr3 overrides, raised to at least 1.
            int numColumns = 3;
            if (component.attr3 != null && Utility.isInteger(component.attr3)) {
                numColumns = Integer.parseInt(component.attr3);
                if (numColumns < 1) {
                    numColumns = 1;
                }
            }

            AppListGridInfoAdapter listAdapter = new AppListGridInfoAdapter(context, component.Items, strReq, app.premium_flag, numColumns);

            list_grid_info.setLayoutManager(new GridLayoutManager(context, numColumns));
            list_grid_info.setAdapter(listAdapter);

            return list_grid_info;
        }
        else if (style == Component.LIST_STYLE_GRID_SPACE) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.app_list_style_grid_space, null);
            frame.addView(row);

            RecyclerView list_grid_space = (RecyclerView) row.findViewById(R.id.list_grid_space);

            int numColumns = 3;
            if (component.attr3 != null && Utility.isInteger(component.attr3)) {
                numColumns = Integer.parseInt(component.attr3);
                if (numColumns < 1) {
                    numColumns = 1;
                }
            }

            AppListGridSpaceAdapter listAdapter = new AppListGridSpaceAdapter(context, component.Items, strReq, app.premium_flag, numColumns);

            list_grid_space.setLayoutManager(new GridLayoutManager(context, numColumns));
            list_grid_space.setAdapter(listAdapter);

            return list_grid_space;
        }
        else if (style == Component.LIST_STYLE_LIST_DETAIL) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.app_list_style_list_detail, null);
            frame.addView(row);

            RecyclerView recycler_list = (RecyclerView) row.findViewById(R.id.list);

            // The detail list receives the selected colour and the cart summary layout, which only
            // the list adapters use.
            AppListListDetailAdapter listAdapter = new AppListListDetailAdapter(context, component.Items, selected_color, cartSummaryLayout, strReq, app.premium_flag);

            recycler_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recycler_list.setAdapter(listAdapter);

            return recycler_list;
        }
        else {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.app_list_style_list, null);
            frame.addView(row);

            RecyclerView recycler_list = (RecyclerView) row.findViewById(R.id.list);

            AppListListAdapter listAdapter = new AppListListAdapter(context, component.Items, selected_color, cartSummaryLayout, strReq, app.premium_flag);

            recycler_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recycler_list.setAdapter(listAdapter);

            return recycler_list;
        }
    }

    /**
     * CTA components read their style from attr3 and their column count from attr4, one attribute
     * later than list components, which use attr1 and attr3. Every branch returns a RecyclerView,
     * with a grid or vertical linear layout manager.
     */
    public static RecyclerView setCTAAdapter(Context context, FrameLayout frame, Component component, App app) {
        LayoutInflater inflater;

        frame.removeAllViews();
        int style = 0;
        // A missing or non-integer attr3 leaves style at 0, and any value matching no CTA style
        // constant ends in the plain list branch.
        if (Utility.isInteger(component.attr3)) {
            style = Integer.parseInt(component.attr3);
        }

        if (style == Component.CTA_STYLE_GRID) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.app_cta_grid, null);
            frame.addView(row);

            RecyclerView list_grid = (RecyclerView) row.findViewById(R.id.list_grid);

            // Column count defaults to 3; an integer in attr4 overrides it and is raised to at
            // least 1, so "5" gives 5 and "0" gives 1.
            int numColumns = 3;
            if (component.attr4 != null && Utility.isInteger(component.attr4)) {
                numColumns = Integer.parseInt(component.attr4);
                if (numColumns < 1) {
                    numColumns = 1;
                }
            }

            // CTA adapters receive the app and the current static request, not the selected colour
            // or cart layout used by item lists.
            AppCTAGridAdapter listAdapter = new AppCTAGridAdapter(context, component.ctas, numColumns, app, strReq);

            list_grid.setLayoutManager(new GridLayoutManager(context, numColumns));
            list_grid.setAdapter(listAdapter);

            return list_grid;
        }
        else if (style == Component.CTA_STYLE_GRID_INFO) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.app_cta_grid_info, null);
            frame.addView(row);

            RecyclerView list_grid_info = (RecyclerView) row.findViewById(R.id.list_grid_info);

            int numColumns = 3;
            if (component.attr4 != null && Utility.isInteger(component.attr4)) {
                numColumns = Integer.parseInt(component.attr4);
                if (numColumns < 1) {
                    numColumns = 1;
                }
            }

            AppCTAGridInfoAdapter listAdapter = new AppCTAGridInfoAdapter(context, component.ctas, numColumns, app, strReq);

            list_grid_info.setLayoutManager(new GridLayoutManager(context, numColumns));
            list_grid_info.setAdapter(listAdapter);

            return list_grid_info;
        }
        else if (style == Component.CTA_STYLE_GRID_SPACE) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.app_cta_grid_space, null);
            frame.addView(row);

            RecyclerView list_grid_space = (RecyclerView) row.findViewById(R.id.list_grid_space);

            int numColumns = 3;
            if (component.attr4 != null && Utility.isInteger(component.attr4)) {
                numColumns = Integer.parseInt(component.attr4);
                if (numColumns < 1) {
                    numColumns = 1;
                }
            }

            AppCTAGridSpaceAdapter listAdapter = new AppCTAGridSpaceAdapter(context, component.ctas, numColumns, app, strReq);

            list_grid_space.setLayoutManager(new GridLayoutManager(context, numColumns));
            list_grid_space.setAdapter(listAdapter);

            return list_grid_space;
        }
        else if (style == Component.CTA_STYLE_LIST_DETAIL) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.app_cta_list_detail, null);
            frame.addView(row);

            RecyclerView recycler_list = (RecyclerView) row.findViewById(R.id.list_detail);

            // List-style CTA adapters take no column count; the vertical linear layout manager
            // stacks the buttons in one column.
            AppCTAListDetailAdapter listAdapter = new AppCTAListDetailAdapter(context, component.ctas, app, strReq);

            recycler_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recycler_list.setAdapter(listAdapter);

            return recycler_list;
        }
        else {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.app_cta_list, null);
            frame.addView(row);

            RecyclerView recycler_list = (RecyclerView) row.findViewById(R.id.list);

            AppCTAListAdapter listAdapter = new AppCTAListAdapter(context, component.ctas, app, strReq);

            recycler_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recycler_list.setAdapter(listAdapter);

            return recycler_list;
        }
    }
}
