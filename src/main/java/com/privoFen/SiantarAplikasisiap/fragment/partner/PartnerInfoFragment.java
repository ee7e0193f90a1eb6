/*
 * Shows a partner's account screen as icon tabs in a ViewPager, built only after a POST to the
 * partner-view endpoint returns an account. onCreateView inflates the layout, lets init set the
 * toolbar title and tab colour, then sends the request when online. A successful reply fills
 * account and discount_flag and calls loadPartner, which builds the tab list and adapter, wires
 * tabs and pager to each other, and reselects lastTab. onStop cancels any pending request, and
 * onStart sends it again if it was cancelled before an account arrived.
 */
package com.privoFen.SiantarAplikasisiap.fragment.partner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.partner.PartnerInfoAdapter;
import com.privoFen.SiantarAplikasisiap.fragment.main.MessageHeaderFragment;
import com.privoFen.SiantarAplikasisiap.helper.AppController;
import com.privoFen.SiantarAplikasisiap.helper.Log;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;
import com.privoFen.SiantarAplikasisiap.model.TabMenuWithIcon;
import com.privoFen.SiantarAplikasisiap.widget.tablayout.PartnerInfoLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerInfoFragment extends Fragment {
    private static final String TAG = "PartnerInfoFragment";

    private static final String TAG_VIEW_ACCOUNT_PARTNER = "view_account_partner";
    private static final String TAG_ACCOUNT = "account";
    private static final String TAG_DISCOUNT_FLAG = "discount_flag";

    /**
     * Index of the tab last chosen by the user. It starts at 0, so the first load selects the
     * sales tab.
     */
    private int lastTab;
    /**
     * Kept in a field so onStop can cancel it and onStart can check whether it was cancelled.
     */
    private StringRequest strReq;
    private Account account;
    /**
     * A value of 1 adds the discount tab. A missing or null value in the reply counts as 0.
     */
    private int discount_flag;

    private ViewHolder viewHolder;
    private ArrayList<TabMenuWithIcon> partnerTabEnum;
    private PartnerInfoAdapter partnerInfoAdapter;
    private PrefManager prefManager;

    public static PartnerInfoFragment newInstance() {
        return new PartnerInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here because getParams and loadPartner later read the token, language and layout
        // preferences from it.
        prefManager = new PrefManager(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_partner_info, container, false);

        // The toolbar title is looked up in the host activity's views, while the pager and tabs
        // come from this fragment's own layout.
        viewHolder = new ViewHolder(rootView, getActivity());

        rootView.setTag(viewHolder);

        // Must run after viewHolder is assigned, since init writes to its toolbar title and tab
        // layout.
        init();

        viewPartner();

        return rootView;
    }

    /**
     * On API 23 and later, when overlay drawing is not allowed, this shows a toast and opens the
     * system settings page for this package. It does not wait for the user's choice.
     */
    private void init() {
        // Ask for the overlay permission when it has not been granted yet
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!Settings.canDrawOverlays(getContext()) && getActivity() != null) {
                Toast.makeText(getContext(), R.string.permission_floating_windows_error, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName())));
            }

        // An app_type of 2 shows the app name as the title. Any other value shows the
        // partner-update title.
        if (getResources().getInteger(R.integer.app_type) == 2)
            viewHolder.toolbarTitle.setText(getString(R.string.app_name));
        else
            viewHolder.toolbarTitle.setText(getString(R.string.account_partner_update_toolbar_title));

        Utility.changeBackgroundColor(getContext(), viewHolder.partnerInfoTabLayout);
    }

    private void viewPartner() {
        // When offline, no request is built, so strReq stays null and onStart's retry check will
        // not fire.
        if (Utility.isOnline(getActivity()))
            viewPartnerOnline();
        else
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
    }

    private void viewPartnerOnline() {
        // The form fields sent with this POST come from getParams below.
        strReq = new StringRequest(Request.Method.POST, Utility.URL_ACCOUNT_PARTNER_VIEW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_PARTNER, Utility.TAG_LOG_RESPONSE, response));

                try {
                    JSONObject responseObj = new JSONObject(response);
                    boolean error = responseObj.getBoolean(Utility.TAG_ERROR);

                    if (!error) {
                        // isNull is true both for a missing key and for JSON null. In either case
                        // the activity closes with RESULT_OK and no tabs are shown.
                        if (!responseObj.isNull(TAG_ACCOUNT)) {
                            JSONObject accountObj = responseObj.getJSONObject(TAG_ACCOUNT);

                            account = new Account(accountObj, Account.FROM_PARTNER_INFO);
                            discount_flag = accountObj.isNull(TAG_DISCOUNT_FLAG) ? 0 : accountObj.getInt(TAG_DISCOUNT_FLAG);

                            loadPartner();
                        } else {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    } else {
                        // The server's message is logged and shown as a toast. The screen is left
                        // without tabs.
                        String errorMsg = responseObj.getString(Utility.TAG_ERROR_MESSAGE);
                        Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_PARTNER, Utility.TAG_LOG_ERROR, errorMsg));
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, and the pager stays empty.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures are only logged. No toast and no retry follow.
                Log.e(TAG, String.format("[%s][%s] %s", TAG_VIEW_ACCOUNT_PARTNER, Utility.TAG_LOG_ERROR,
                        error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put(Utility.TAG_TOKEN, prefManager.getUserToken());
                param.put(Utility.TAG_HL, prefManager.getLanguage());
                param.put(Utility.TAG_APPUID, getString(R.string.app_view_uid));

                return param;
            }
        };

        // Queued under TAG_VIEW_ACCOUNT_PARTNER, which identifies this request in the shared
        // queue.
        AppController.getInstance().addToRequestQueue(strReq, TAG_VIEW_ACCOUNT_PARTNER);
    }

    /**
     * Both branches build the same tab order: sales, product, then an optional message tab and an
     * optional discount tab. They differ only in that the color-icon preference picks the black
     * drawables. For example, with the message setting at 1 and discount_flag at 0, there are
     * three tabs, and product is at index 1.
     */
    private void loadPartner() {
        if(prefManager.getLayoutColorIcon()){
            partnerTabEnum = new ArrayList<>();
            partnerTabEnum.add(new TabMenuWithIcon(R.string.partner_info_tab_sales, R.drawable.ic_sales_partner_black, PartnerInfoSalesFragment.newInstance()));
            partnerTabEnum.add(new TabMenuWithIcon(R.string.partner_info_tab_product, R.drawable.ic_home_partner_black, PartnerInfoProductFragment.newInstance()));

            if(prefManager.getShowPartnerMessage() == 1){
                partnerTabEnum.add(new TabMenuWithIcon(R.string.partner_info_tab_message, R.drawable.ic_message_partner_black, MessageHeaderFragment.newInstance()));
            }

            if(discount_flag == 1) {
                partnerTabEnum.add(new TabMenuWithIcon(R.string.partner_info_tab_discount, R.drawable.ic_discount_partner_black, PartnerInfoDiscountFragment.newInstance()));
            }

            partnerInfoAdapter = new PartnerInfoAdapter(getChildFragmentManager(), partnerTabEnum);
        }
        else{
            partnerTabEnum = new ArrayList<>();
            partnerTabEnum.add(new TabMenuWithIcon(R.string.partner_info_tab_sales, R.drawable.ic_sales_partner, PartnerInfoSalesFragment.newInstance()));
            partnerTabEnum.add(new TabMenuWithIcon(R.string.partner_info_tab_product, R.drawable.ic_home_partner, PartnerInfoProductFragment.newInstance()));

            if(prefManager.getShowPartnerMessage() == 1){
                partnerTabEnum.add(new TabMenuWithIcon(R.string.partner_info_tab_message, R.drawable.ic_message_partner, MessageHeaderFragment.newInstance()));
            }

            if(discount_flag == 1) {
                partnerTabEnum.add(new TabMenuWithIcon(R.string.partner_info_tab_discount, R.drawable.ic_discount_partner, PartnerInfoDiscountFragment.newInstance()));
            }

            partnerInfoAdapter = new PartnerInfoAdapter(getChildFragmentManager(), partnerTabEnum);
        }


        // The adapter and the custom tabs must exist before getTabAt can return a tab to select.
        setPartnerInfoTabLayout();

        TabLayout.Tab tab = viewHolder.partnerInfoTabLayout.getTabAt(lastTab);
        tab.select();

        // Called directly so colours are applied even when select() does not reach onTabSelected.
        setTabColor();
    }

    /**
     * Links pager and tabs both ways. A swipe moves the tab through TabLayoutOnPageChangeListener,
     * and a tab tap moves the pager through the listener below, which also records lastTab.
     */
    private void setPartnerInfoTabLayout() {
        viewHolder.partnerInfoPager.setAdapter(partnerInfoAdapter);
        viewHolder.partnerInfoTabLayout.createTabs(partnerTabEnum);
        viewHolder.partnerInfoPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(viewHolder.partnerInfoTabLayout));
        viewHolder.partnerInfoTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps straight to the page without a scroll animation.
                viewHolder.partnerInfoPager.setCurrentItem(tab.getPosition(), false);

                lastTab = tab.getPosition();

                // Recolours after the pager moves, because setTabColor reads the pager's current
                // item rather than lastTab.
                setTabColor();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Walks every tab's custom view, which createTabs is expected to build with text, icon and
     * layout ids. The current pager page gets its icon reset and a darkened version of the
     * preference colour as background. The other tabs get the plain preference background. Every
     * tab has its text colour set from preferences.
     */
    private void setTabColor() {
        int pagerPosition = viewHolder.partnerInfoPager.getCurrentItem();
        int size = partnerTabEnum.size();
        for (int i = 0; i < size; i++) {
            View tabView = viewHolder.partnerInfoTabLayout.getTabAt(i).getCustomView();
            TextView textView = tabView.findViewById(R.id.tab_menu_text);
            ImageView imageView = tabView.findViewById(R.id.tab_menu_icon);
            LinearLayout tabMenu = tabView.findViewById(R.id.tab_menu_layout);

            if (pagerPosition == i) {
                Utility.changeTextColorFont(getContext(), textView);
                imageView.setImageResource(partnerTabEnum.get(i).getIconId());
                tabMenu.setBackgroundColor(Utility.darkenColor(Utility.getColorByPref(getContext())));
            } else {
                Utility.changeBackgroundColor(getContext(), tabMenu);
                Utility.changeTextColorFont(getContext(), textView);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A request cancelled in onStop before its reply arrived is issued again.
        if (account == null && strReq != null && strReq.isCanceled())
            viewPartner();
    }

    @Override
    public void onStop() {
        // Cancelling keeps Volley from delivering the reply to a stopped fragment, where
        // getActivity or the views may no longer be usable.
        if (strReq != null)
            strReq.cancel();

        super.onStop();
    }

    /**
     * Holds the three views this fragment updates, so they are looked up once per created view.
     */
    public static class ViewHolder {
        public final TextView toolbarTitle;
        public final ViewPager partnerInfoPager;
        public final PartnerInfoLayout partnerInfoTabLayout;

        public ViewHolder(View v, Activity fragment) {
            toolbarTitle = (TextView) fragment.findViewById(R.id.toolbar_title);
            partnerInfoPager = (ViewPager) v.findViewById(R.id.partner_info_pager);
            partnerInfoTabLayout = (PartnerInfoLayout) v.findViewById(R.id.partner_info_tab);
        }
    }
}
