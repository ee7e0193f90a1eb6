/*
 * Shows one app screen whose content is built by appgenerator inside the app_view frame, wrapped
 * in a pull-to-refresh layout. onCreateView inflates the view and runs init, which takes the App
 * from a hosting AppViewActivity and wires refresh to that activity's refreshApp. It then
 * generates the layout, restores the last position and keeps the result in navigationObject.
 * Between onStart and onStop a scroll listener allows pull-to-refresh only while the current
 * component's WebView is scrolled to the top. Callers use selectComponent to move to a component,
 * and the way it moves depends on which widget type was generated.
 */
package com.privoFen.SiantarAplikasisiap.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.appgenerator;
import com.privoFen.SiantarAplikasisiap.model.Account;
import com.privoFen.SiantarAplikasisiap.model.App;
import com.privoFen.SiantarAplikasisiap.widget.WebViewViewPager;

public class AppViewFragment extends Fragment {

    private static final String TAG = AppViewFragment.class.getSimpleName();

    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;

    private PrefManager prefManager;
    private StringRequest strReq;
    private Object navigationObject;
    private App app;

    public AppViewFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.app_view, container, false);

        FrameLayout layout = (FrameLayout) rootView.findViewById(R.id.app_view);
        // init must run after inflation, because it looks up swipe_refresh in rootView, and before
        // generateLayout, because it sets the app and swipeRefreshLayout passed to it; if the
        // activity is not an AppViewActivity, app stays null and no layout is generated.
        init();

        if (app != null) {
            // The returned object is kept as navigationObject; every later step branches on its
            // runtime type: ViewPager, ListView, GridView or RecyclerView.
            navigationObject = appgenerator.generateLayout(getContext(), layout, app, strReq, swipeRefreshLayout);

            // A negative lastPosition means there is nothing to restore; the ListView case applies
            // only to the list layout.
            if (app.lastPosition >= 0) {
                if (navigationObject instanceof ViewPager) {
                    ((ViewPager) navigationObject).setCurrentItem(app.lastPosition);
                } else if (navigationObject instanceof ListView && app.layout == appgenerator.LAYOUT_LIST) {
                    ListView listView = (ListView) navigationObject;
                    // Restores the row by simulating a tap, passing the adapter's item id so the
                    // list's click listener runs as if the user chose it; for example,
                    // lastPosition 2 clicks the third row.
                    listView.performItemClick(listView.getChildAt(app.lastPosition), app.lastPosition, listView.getAdapter().getItemId(app.lastPosition));
                }
            }

            // Only a ViewPager gets a page listener; the other widget types get no extra wiring
            // here.
            if (navigationObject instanceof ViewPager) {
                ((ViewPager) navigationObject).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {}

                    @Override
                    public void onPageSelected(int position) {
                        WebView webView = null;
                        // Position -1 falls back to the first component, and with no components
                        // the WebView stays null; the cast assumes the pager is a
                        // WebViewViewPager.
                        if (app != null && position != -1) {
                            webView = app.components.get(position).webView;
                        } else if (app != null && app.components.size() > 0) {
                            webView = app.components.get(0).webView;
                        }

                        ((WebViewViewPager) navigationObject).setCurrentPageWebView(webView);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Refresh is enabled only when the pager is idle, so a horizontal swipe
                        // that is dragging or settling cannot start a pull-to-refresh.
                        enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE);
                    }
                });
            }
        }

        return rootView;
    }

    private void enableDisableSwipeRefresh(boolean enable) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enable);
        }
    }

    private void init() {
        // prefManager is kept for selectComponent, which passes it to loadComponentFromGrid.
        prefManager = new PrefManager(getContext());

        if (getActivity() instanceof AppViewActivity) {
            app = ((AppViewActivity) getActivity()).getApp();
        }

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The spinner is stopped at once, and the actual reload is left to the activity's
                // refreshApp.
                swipeRefreshLayout.setRefreshing(false);
                if (getActivity() instanceof AppViewActivity) {
                    ((AppViewActivity) getActivity()).refreshApp();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new listener is built on each onStart and kept in a field, so that onStop removes the
        // same instance it added.
        mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                WebView webView = null;
                // selectedComponent -1 falls back to the first component. Refresh is allowed only
                // at scrollY 0, so a WebView scrolled to 120 disables it.
                if (app != null && app.selectedComponent != -1) {
                    webView = app.components.get(app.selectedComponent).webView;
                } else if (app != null && app.components.size() > 0) {
                    webView = app.components.get(0).webView;
                }

                if (webView != null) {
                    if (webView.getScrollY() == 0) {
                        swipeRefreshLayout.setEnabled(true);
                    }
                    else {
                        swipeRefreshLayout.setEnabled(false);
                    }
                }
            }
        };

        // The observer belongs to the whole view tree, so scrolling inside any WebView below the
        // refresh layout triggers the check.
        swipeRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }

    /**
     * A ViewPager jumps to the page, and a ListView gets a simulated click. A GridView first pops
     * the back stack and then gets a click. A RecyclerView hands loading to
     * appgenerator.loadComponentFromGrid.
     */
    public void selectComponent(int selectedComponent) {
        if (navigationObject instanceof ViewPager) {
            ((ViewPager) navigationObject).setCurrentItem(selectedComponent);
        } else if (navigationObject instanceof ListView) {
            ListView listView = (ListView) navigationObject;
            listView.performItemClick(listView.getChildAt(selectedComponent), selectedComponent, listView.getAdapter().getItemId(selectedComponent));
        } else if (navigationObject instanceof GridView) {
            GridView gridView = (GridView) navigationObject;

            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }

            gridView.performItemClick(gridView.getChildAt(selectedComponent), selectedComponent, gridView.getAdapter().getItemId(selectedComponent));
        }
        else if (navigationObject instanceof RecyclerView) {
            // The Account passed on carries only the app's balance_total and currency.
            Account account = new Account();
            account.balance_total = app.balance_total;
            account.currency = app.currency;

            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }

            appgenerator.loadComponentFromGrid(getContext(), app, selectedComponent, prefManager, strReq, account);
        }
    }

    @Override
    public void onStop() {
        // The listener is removed before super.onStop, matching its registration in onStart, and
        // any pending request is cancelled.
        swipeRefreshLayout.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);

        if (strReq != null) {
            strReq.cancel();
        }

        super.onStop();
    }
}
