/*
 * Shows a web page whose address comes from the hosting activity's intent and routes every link
 * the page follows through openURL. openURL picks a branch by prefix: tel: links open the dialer,
 * whatsapp: links are launched as parsed intents, map links go to the maps app, the close markers
 * finish the activity, other valid URLs load in the WebView behind a loading view, and anything
 * else gets a toast. The WebViewClient returns true for every navigation, so the WebView never
 * follows a link by itself.
 */
package com.privoFen.SiantarAplikasisiap.fragment.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.net.URISyntaxException;

public class WebViewFragment extends Fragment {
    private static final String TAG = "WebViewFragment";

    private View rootView;
    private ViewHolder viewHolder;

    private String url;

    public WebViewFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        init();

        return rootView;
    }

    private void init() {
        WebSettings settings = viewHolder.webView.getSettings();
        // JavaScript is enabled, and wide viewport with overview mode fits pages to the screen
        // width, with built-in zoom controls available.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);

        // Per-WebView third-party cookie acceptance exists only from API 21, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(viewHolder.webView,true);
        }

        viewHolder.webView.setWebViewClient(new WebViewClient(){
            // Both overloads store the requested URL in the field and hand it to openURL; the
            // string form is called on devices before API 24, the request form from API 24 on.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebViewFragment.this.url = url;
                openURL();
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                WebViewFragment.this.url = request.getUrl().toString();
                openURL();
                return true;
            }

            // Hides the loading view again once a page has loaded, undoing the swap openURL makes
            // before each load.
            @Override
            public void onPageFinished(WebView view, String url) {
                viewHolder.loadingLayout.setVisibility(View.GONE);
                viewHolder.webView.setVisibility(View.VISIBLE);
            }
        });

        // The first URL comes from the activity's intent extra; later ones come from link clicks.
        url = getActivity().getIntent().getStringExtra(Utility.EXTRA_URL);

        openURL();
    }

    private void openURL() {
        // The connectivity check comes before every branch, so while offline even dial and close
        // links only show a toast.
        if (!Utility.isOnline(getActivity())) {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (url.startsWith("tel:")){
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            getContext().startActivity(intent);
        }else if (url.startsWith("whatsapp:")){
            Intent whatsapp;
            try {
                // The URL is parsed as an intent URI, its explicit component and selector are
                // cleared and the browsable category is added, so it resolves only to activities
                // that accept browsable intents; it is started only when some activity resolves
                // it, which avoids an ActivityNotFoundException.
                whatsapp = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                whatsapp.addCategory(Intent.CATEGORY_BROWSABLE);
                whatsapp.setComponent(null);
                whatsapp.setSelector(null);
                if (whatsapp.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(whatsapp);
                }
            } catch (URISyntaxException e) {
                Log.e(TAG, e.getMessage());
            }

        }else if (url.startsWith("https://www.google.com/maps")){
            // Map links are handed to the maps app by package name instead of loading in the
            // WebView.
            Uri gmmIntentUri = Uri.parse(url);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            getContext().startActivity(mapIntent);
        } else if (url.equals("close") || url.equals("https://close/")){
            getActivity().finish();

        } else if (Utility.isValidUrl(url)) {
            viewHolder.loadingLayout.setVisibility(View.VISIBLE);
            viewHolder.webView.setVisibility(View.GONE);
            viewHolder.webView.loadUrl(url);
        } else {
            Toast.makeText(getContext(), R.string.wrong_url_format, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the two views that openURL and onPageFinished switch between.
     */
    public static class ViewHolder {
        public final WebView webView;
        public final RelativeLayout loadingLayout;

        public ViewHolder(View view, Activity activity) {
            webView = (WebView) view.findViewById(R.id.web_view);
            loadingLayout = (RelativeLayout) view.findViewById(R.id.loading);
        }
    }
}
