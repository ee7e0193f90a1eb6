/*
 * Shows one item inside an embedded WebView and routes every link the page opens. onCreateView
 * builds the view holder, reads the Item from the host ItemViewActivity on first creation, and
 * calls loadItem. loadItem configures the WebView through setSmartWebView, then loads the item's
 * content. The WebViewClient sends every navigation through openURL. openURL either hands the link
 * to another app or screen, turns an action link into a CTAButton for Utility.CTAOnClick, or loads
 * it in place. isFirst is shared between these methods: it is true only during the first load.
 */
package com.privoFen.SiantarAplikasisiap.fragment.item;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.form.FormViewActivity;
import com.privoFen.SiantarAplikasisiap.act.item.ItemViewActivity;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.SmartWebView;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.CTAButton;
import com.privoFen.SiantarAplikasisiap.model.Item;

public class ItemViewWebFragment extends Fragment {

    private static final String TAG_WEB_VIEW = "web_view";
    private static final String TAG_FLAG_LIKE = "flag_like";
    private static final String TAG_VIEW_UID = "view_uid";
    private static final String TAG_PROFILE = "profile";
    private static final String TAG_LIKE_ITEM = "like_item";
    private static final String TAG_VIEW_ACCOUNT_BALANCE = "view_account_balance";
    private static final String TAG = ItemViewBlogFragment.class.getSimpleName();

    /**
     * Copied once when the class loads, so a later change to the SmartWebView flag does not reach
     * these fields.
     */
    static boolean ASWP_JSCRIPT = SmartWebView.ASWP_JSCRIPT; // enable Javascript
    static boolean ASWP_MULFILE = SmartWebView.ASWP_MULFILE; // enable Multiple File
    static boolean ASWP_LOCATION = SmartWebView.ASWP_LOCATION; // location request from website
    static boolean ASWP_RATINGS = SmartWebView.ASWP_RATINGS; // enable Ask for Ratings
    static boolean ASWP_PBAR = SmartWebView.ASWP_PBAR; // enable Progress Bar
    static boolean ASWP_ZOOM = SmartWebView.ASWP_ZOOM; // enable Zoom in WebView
    static boolean ASWP_SFORM = SmartWebView.ASWP_SFORM; // enable Save Form in WebView
    static boolean ASWP_OFFLINE = SmartWebView.ASWP_OFFLINE; // Display offline file when no internet connection
    static boolean ASWP_EXTURL = SmartWebView.ASWP_EXTURL; // Enable External URL to launch Default Browser instead of webview
    /**
     * Set only when the host activity is ItemViewActivity; loadItem and setSmartWebView read its
     * title, type, style and content.
     */
    private Item Item;
    /**
     * Passed along to the Utility calls and cancelled in onStop when it is not null.
     */
    private StringRequest strReq;
    private PrefManager prefManager;
    private ViewHolder viewHolder;
    /**
     * Stays true while loadItem runs its first openURL, so that call can finish the host activity;
     * it is cleared right after and reset in onDestroy.
     */
    private Boolean isFirst = true;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());

        // Stores the holder on the root view so code holding only the view can reach its widgets.
        rootView.setTag(viewHolder);

        // Must come before loadItem, which passes prefManager to Utility.
        init();

        // With isFirst already false, a new view on the same instance skips reading the item and
        // loading content.
        if (isFirst) {
            if (getActivity() instanceof ItemViewActivity) {
                this.Item = ((ItemViewActivity) getActivity()).getItem();
            }

            loadItem();

            isFirst = false;
        }

        return rootView;
    }

    private void init() {
        prefManager = new PrefManager(getContext());
    }

    private void loadItem() {
        // The title goes into the activity's toolbar, which ViewHolder looks up in the activity
        // rather than in this fragment's layout.
        viewHolder.toolbarText.setText(Item.title);

        // The cookie setting exists only from API 21. It lets pages and downloads in this WebView
        // use cookies set by other sites.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(viewHolder.webView, true);
        }

        // Settings, the download listener and the clients must be in place before any content
        // loads, or the first page would bypass openURL's routing.
        setSmartWebView();

        // Type 7 content goes to Utility.showWebViewHTML along with the preferences and request
        // field. Every other type treats content as a link and sends it through openURL, so even
        // the first page gets the same routing.
        if (Item.type == 7) {
            Utility.showWebViewHTML(getContext().getString(R.string.app_view_uid), getContext(), prefManager, strReq, Item.content, viewHolder.webView);
        } else {
            openURL(Item.content);
        }
    }

    @Override
    public void onStop() {
        // Stopping drops a request still in flight so its response does not reach a fragment that
        // is no longer visible.
        if (strReq != null) {
            strReq.cancel();
        }

        super.onStop();
    }

    private void setSmartWebView() {
        WebSettings webSettings = viewHolder.webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);

        // Any positive style turns zoom off completely. Style 0 or below shows the zoom controls
        // and leaves pinch support to ASWP_ZOOM.
        if (Item.style > 0) {
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);
        } else {
            webSettings.setBuiltInZoomControls(true); // enable zoom controls
            webSettings.setSupportZoom(ASWP_ZOOM); // allow zoom support in Web View
        }

        // In offline mode the JavaScript setting is never touched, so the WebView keeps its
        // default.
        if (!ASWP_OFFLINE) {
            webSettings.setJavaScriptEnabled(ASWP_JSCRIPT); // allow javascript execution in Web Application
        }
        webSettings.setSaveFormData(ASWP_SFORM); // allow to save form data in web view
        webSettings.setGeolocationEnabled(ASWP_LOCATION);

        // File URLs may load, but script in them cannot read other files or other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setUseWideViewPort(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Replaces the whole user agent string, so pages see only this value and no browser
        // identifier.
        webSettings.setUserAgentString("customapp"); // setting useragent for web app

        viewHolder.webView.setDownloadListener(new DownloadListener() {

            // Download data file
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // A DownloadManager request takes over any file the page starts to download.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimetype);
                String cookies = CookieManager.getInstance().getCookie(url);
                // Copying the WebView's cookies for the URL lets the download manager fetch files
                // that need the page's session.
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription(getString(R.string.dl_downloading));
                // The same guessed name is used for the notification title and for the file saved
                // in the public Downloads folder.
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                DownloadManager dm = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // The request is built either way but queued only when storage permission is
                // granted; otherwise the user sees a failure toast and nothing is downloaded.
                if (Utility.isStoragePermissionGranted(getContext())) {
                    dm.enqueue(request);
                    Toast.makeText(getContext(), getString(R.string.dl_downloading2), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), getString(R.string.list_download_failed_permission), Toast.LENGTH_LONG).show();
                }
            }
        });

        // API 21 and up also blocks HTTP resources on HTTPS pages. API 19 to 20 get only the
        // hardware layer, and older versions neither.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            viewHolder.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            viewHolder.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        viewHolder.webView.setVerticalScrollBarEnabled(false);

        viewHolder.webView.setWebViewClient(new WebViewClient() {

            // Both overloads pass the link to openURL and return true, so the WebView never
            // follows a link by itself. The older string overload serves older API levels.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openURL(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                openURL(url);
                return true;
            }

            // Undoes the loading state that openURL's last branch sets, so the page appears only
            // once it has finished.
            @Override
            public void onPageFinished(WebView view, String url) {
                viewHolder.loadingLayout.setVisibility(View.GONE);
                viewHolder.webView.setVisibility(View.VISIBLE);
            }

        });

        // The activity supplies the chrome client and keeps a reference to this WebView. Under any
        // other host the WebView has no chrome client.
        if (getContext() instanceof ItemViewActivity) {
            viewHolder.webView.setWebChromeClient(((ItemViewActivity) getContext()).getWebChromeClient());

            ((ItemViewActivity) getContext()).setWebView(viewHolder.webView);
        }
    }

    /**
     * Tests run in order and the first match wins: phone links, the whatsapp: scheme, map links,
     * in-app patterns, then any other valid URL. With no connection, only a toast is shown.
     */
    private void openURL(String webUrl) {
        if (Utility.isOnline(getActivity())) {
            // Phone links open the dialer with the number filled in and do not place a call.
            if (webUrl.startsWith("tel:")) {
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(webUrl));
                getContext().startActivity(i);
            } else if (webUrl.startsWith("whatsapp:")) {
                // No app may handle this scheme, so the start is wrapped and a failure is only
                // logged.
                try {
                    Intent whatsapp = new Intent(Intent.ACTION_VIEW);
                    whatsapp.setData(Uri.parse(webUrl));
                    getContext().startActivity(whatsapp);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            } else if (webUrl.startsWith("https://www.google.com/maps")) {
                Uri gmmIntentUri = Uri.parse(webUrl);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Fixing the package sends map links straight to that app instead of offering a
                // chooser.
                mapIntent.setPackage("com.google.android.apps.maps");
                getContext().startActivity(mapIntent);
            } else if (Utility.isValidUrl(webUrl) || webUrl.startsWith(Utility.PATTERN_PROTOCOL_ACTION)) {
                if (webUrl.startsWith(Utility.PATTERN_LINK_ACTION + Utility.PATTERN_LINK_VIEW) ||
                        webUrl.startsWith(Utility.PATTERN_PROTOCOL_ACTION + Utility.PATTERN_LINK_VIEW)) {
                    String pushViewId;

                    String prefix = webUrl.startsWith(Utility.PATTERN_LINK_ACTION + Utility.PATTERN_LINK_VIEW) ?
                            Utility.PATTERN_LINK_ACTION + Utility.PATTERN_LINK_VIEW :
                            Utility.PATTERN_PROTOCOL_ACTION + Utility.PATTERN_LINK_VIEW;

                    // Everything after the prefix is the id. A link made of the prefix followed by
                    // 42 opens item "42" in a new ItemViewActivity.
                    pushViewId = webUrl.substring(prefix.length());

                    Intent resultIntent = new Intent(getContext(), ItemViewActivity.class);
                    resultIntent.putExtra(Utility.EXTRA_SELECTED_LIST_VIEW_ID, pushViewId);
                    resultIntent.putExtra(Utility.EXTRA_SELECTED_LINK_VIEW_OPEN, true);

                    if (getContext() != null) {
                        getContext().startActivity(resultIntent);
                    }

                    // Only while the first content is loading does the new screen replace this
                    // one. Links tapped later keep this screen on the back stack.
                    if (isFirst) {
                        getActivity().finish();
                    }
                } else if (webUrl.startsWith(Utility.PATTERN_LINK_ACTION + Utility.PATTERN_COMPONENT_VIEW) ||
                        webUrl.startsWith(Utility.PATTERN_PROTOCOL_ACTION + Utility.PATTERN_COMPONENT_VIEW)) {
                    String uid;

                    String prefix = webUrl.startsWith(Utility.PATTERN_LINK_ACTION + Utility.PATTERN_COMPONENT_VIEW) ?
                            Utility.PATTERN_LINK_ACTION + Utility.PATTERN_COMPONENT_VIEW :
                            Utility.PATTERN_PROTOCOL_ACTION + Utility.PATTERN_COMPONENT_VIEW;

                    // The uid goes back to the activity that started this one as an OK result, and
                    // the screen closes.
                    uid = webUrl.substring(prefix.length());

                    Intent i = new Intent();
                    i.putExtra(Utility.RESULT_MENU_VIEW_UID, uid);
                    getActivity().setResult(Activity.RESULT_OK, i);
                    getActivity().finish();
                } else if (webUrl.startsWith(Utility.PATTERN_LINK_ACTION + Utility.PATTERN_ACTION_VIEW) ||
                        webUrl.startsWith(Utility.PATTERN_PROTOCOL_ACTION + Utility.PATTERN_ACTION_VIEW)) {
                    String prefix;

                    // Only the bare prefix is kept here, so each branch below compares against
                    // that prefix plus one action constant.
                    if (webUrl.startsWith(Utility.PATTERN_LINK_ACTION + Utility.PATTERN_ACTION_VIEW)) {
                        prefix = Utility.PATTERN_LINK_ACTION;
                    } else {
                        prefix = Utility.PATTERN_PROTOCOL_ACTION;
                    }

                    CTAButton cta = new CTAButton();
                    cta.value = null;
                    // A link that matches no branch below keeps this type 10 with a null value.
                    cta.type = 10;

                    // Equality checks need an exact link. NEARME, SEARCH and BASIC use startsWith
                    // because an argument can follow them.
                    if (webUrl.equals(prefix + Utility.PATTERN_ACTION_ADMIN)) {
                        cta.type = 10;
                    } else if (webUrl.equals(prefix + Utility.PATTERN_ACTION_TOPUP)) {
                        cta.type = 8;
                    } else if (webUrl.equals(prefix + Utility.PATTERN_ACTION_WITHDRAW)) {
                        cta.type = 9;
                    } else if (webUrl.startsWith(prefix + Utility.PATTERN_ACTION_NEARME)) {
                        cta.type = 12;

                        // One separator character after the pattern is skipped. If nothing follows
                        // it, label stays unset, so an empty label is never set.
                        if (webUrl.length() > (prefix + Utility.PATTERN_ACTION_NEARME).length() + 1) {
                            cta.label = webUrl.substring((prefix + Utility.PATTERN_ACTION_NEARME).length() + 1);
                        }
                    } else if (webUrl.equals(prefix + Utility.PATTERN_ACTION_CART)) {
                        cta.type = 13;
                    } else if (webUrl.equals(prefix + Utility.PATTERN_ACTION_ACCOUNT)) {
                        cta.type = 14;
                    } else if (webUrl.startsWith(prefix + Utility.PATTERN_ACTION_SEARCH)) {
                        cta.type = 15;

                        if (webUrl.length() > (prefix + Utility.PATTERN_ACTION_SEARCH).length() + 1) {
                            String values = webUrl.substring((prefix + Utility.PATTERN_ACTION_SEARCH).length() + 1);

                            if (values.length() > 0) {
                                // Values are split on "/", so an argument of shoes/men sets value
                                // "shoes" and label "men". Any parts after the second are ignored.
                                String[] valuesArr = values.split("/");

                                if (valuesArr.length >= 1) {
                                    cta.value = valuesArr[0];
                                }
                                if (valuesArr.length >= 2) {
                                    cta.label = valuesArr[1];
                                }
                            }
                        }
                    } else if (webUrl.equals(prefix + Utility.PATTERN_ACTION_REGISTER_DRIVER)) {
                        cta.type = 16;
                    } else if (webUrl.equals(prefix + Utility.PATTERN_ACTION_REGISTER_PARTNER)) {
                        cta.type = 17;
                    } else if (webUrl.equals(prefix + Utility.PATTERN_ACTION_SHOPPING)) {
                        cta.type = 19;
                    } else if (webUrl.startsWith(prefix + Utility.PATTERN_ACTION_BASIC)) {
                        // Utility.getHTMLActionBasic maps the rest of the link to a type.
                        cta.type = Utility.getHTMLActionBasic(webUrl.substring((prefix + Utility.PATTERN_ACTION_BASIC).length()));
                    }

                    // The request field and preferences go along because the action may need a
                    // network call or stored settings.
                    Utility.CTAOnClick(getContext(), cta, prefManager, strReq, null);

                    if (isFirst) {
                        getActivity().finish();
                    }
                } else if (webUrl.startsWith(Utility.PATTERN_LINK_ACTION + Utility.PATTERN_FORM_VIEW) ||
                        webUrl.startsWith(Utility.PATTERN_PROTOCOL_ACTION + Utility.PATTERN_FORM_VIEW)) {
                    String formId;

                    String prefix = webUrl.startsWith(Utility.PATTERN_LINK_ACTION + Utility.PATTERN_FORM_VIEW) ?
                            Utility.PATTERN_LINK_ACTION + Utility.PATTERN_FORM_VIEW :
                            Utility.PATTERN_PROTOCOL_ACTION + Utility.PATTERN_FORM_VIEW;

                    // The form opens on top of this screen, and this screen is never finished
                    // here.
                    formId = webUrl.substring(prefix.length());

                    Intent i = new Intent(getContext(), FormViewActivity.class);
                    i.putExtra(Utility.EXTRA_SELECTED_FORM_ID, formId);
                    getContext().startActivity(i);
                } else {
                    // The WebView is hidden until onPageFinished shows it again.
                    viewHolder.loadingLayout.setVisibility(View.VISIBLE);
                    viewHolder.webView.setVisibility(View.GONE);

                    viewHolder.webView.loadUrl(webUrl);
                }
            } else {
                // Links that match nothing are only logged, so tapping them does nothing visible.
                Log.d(TAG_WEB_VIEW, getString(R.string.wrong_url_format));
            }
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next instance that reuses this state will load its item again.
        isFirst = true;
    }

    /**
     * Holds the views loadItem and openURL use. The toolbar title comes from the host activity,
     * the WebView and loading overlay from the fragment's own layout.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final WebView webView;
        public final RelativeLayout loadingLayout;

        public ViewHolder(View v, Activity act) {
            toolbarText = (TextView) act.findViewById(R.id.toolbar_title);
            webView = (WebView) v.findViewById(R.id.web_view);
            loadingLayout = (RelativeLayout) v.findViewById(R.id.loading);
        }
    }
}
