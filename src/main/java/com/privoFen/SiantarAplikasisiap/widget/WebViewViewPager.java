/*
 * Keeps a reference to the WebView of the shown page, which the owner must update on every page
 * change. ViewPager consults it whenever it asks whether a child can take a horizontal drag, and a
 * true answer leaves the drag to the page.
 */
package com.privoFen.SiantarAplikasisiap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages may hold web content. A horizontal drag goes to the current page's
 * WebView while that page can still scroll sideways, and only turns the page once it cannot.
 */
public class WebViewViewPager extends ViewPager {

    private WebView currentPageWebView;

    public WebViewViewPager(Context context) {
        super(context);
    }

    public WebViewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The WebView of the page now shown, or null when that page has none.
     */
    public void setCurrentPageWebView(WebView webView) {
        this.currentPageWebView = webView;
    }

    /**
     * The WebView check ignores v, x and y, so it applies wherever on the page the drag starts.
     * For example, dx = -40 asks canScrollHorizontally(40), that is, whether the content can still
     * move right.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // dx > 0 is a drag to the right, which scrolls the content back towards its left edge.
        if (currentPageWebView != null && currentPageWebView.getVisibility() == View.VISIBLE
                && currentPageWebView.canScrollHorizontally(-dx)) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
