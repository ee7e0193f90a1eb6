/*
 * Builds an admin transaction screen whose tabs depend on the signed-in admin's permissions. When
 * the host is an AppViewActivity, loadTransaction reads the admin status from App and that
 * status's flags from AdminRole. It adds a sales tab, a balance tab, both or neither, then hands
 * the list to an adapter for the ViewPager. setTabLayout links pager and tab strip in both
 * directions, and every selection records lastTab and repaints the tabs through setTabColor. A "no
 * access" label covers the case of no granted tabs, and the strip is hidden when fewer than two
 * tabs exist.
 */
package com.privoFen.SiantarAplikasisiap.fragment.admin;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.adapter.admin.AdminInfoTransactionAdapter;
import com.privoFen.SiantarAplikasisiap.fragment.myapp.MyAppBalanceReportFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;
import com.privoFen.SiantarAplikasisiap.model.AdminRole;
import com.privoFen.SiantarAplikasisiap.model.App;
import com.privoFen.SiantarAplikasisiap.model.TabEnum;
import com.privoFen.SiantarAplikasisiap.widget.tablayout.AdminInfoTransactionTabLayout;

import java.util.ArrayList;

public class AdminInfoTransactionFragment extends Fragment {

    private static final String TAG = AdminInfoTransactionFragment.class.getSimpleName();
    /**
     * Built once per inflated view and also stored as the root view's tag; every view access in
     * this class goes through it.
     */
    private AdminInfoTransactionFragment.ViewHolder viewHolder;
    private ArrayList<TabEnum> tabEnums;
    private AdminInfoTransactionAdapter transactionAdapter;
    private StringRequest strReq;
    private View rootView;
    private boolean loaded = false;
    //    track tab
    private int lastTab;

    public AdminInfoTransactionFragment() {
        // Required empty public constructor
    }

    public static AdminInfoTransactionFragment newInstance() {
        AdminInfoTransactionFragment fragment = new AdminInfoTransactionFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_admin_info_transaction, container, false);
        // The holder must exist before init runs, because loadTransaction reaches every view
        // through it.
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        init();

        return rootView;
    }

    /**
     * loaded is cleared here and set again at the end of loadTransaction, whatever host activity
     * is found.
     */
    private void init() {
        loaded = false;
        loadTransaction();
    }

    private void loadTransaction() {
            // Only AppViewActivity supplies App and AdminRole; under any other host no tabs,
            // adapter or visibility changes are made.
            if (getActivity() instanceof AppViewActivity) {
                App mApp = ((AppViewActivity) getActivity()).getApp();
                AdminRole mAdminRole = ((AppViewActivity) getActivity()).getAdminRole();
                // A fresh list on each call keeps tabs from piling up when the view is recreated.
                tabEnums = new ArrayList<TabEnum>();

                // && binds tighter than ||, so each clause pairs one admin status with that
                // status's own flag. For example, a CS admin gets the sales tab only when
                // admin_role_cs_sales is STATUS_ACTIVE, whatever the SPV or manager flags say.
                if (mApp.admin_status == Account.ADMIN_CS && mAdminRole.admin_role_cs_sales.equals(AdminRole.STATUS_ACTIVE) ||
                        mApp.admin_status == Account.ADMIN_SPV && mAdminRole.admin_role_spv_sales.equals(AdminRole.STATUS_ACTIVE) ||
                        mApp.admin_status == Account.ADMIN_MANAGER && mAdminRole.admin_role_manager_sales.equals(AdminRole.STATUS_ACTIVE)) {
                    tabEnums.add(new TabEnum(R.string.admin_info_tab_order, AdminInfoSalesFragment.newInstance()));
                }

                if (mApp.admin_status == Account.ADMIN_CS && mAdminRole.admin_role_cs_balance.equals(AdminRole.STATUS_ACTIVE) ||
                        mApp.admin_status == Account.ADMIN_SPV && mAdminRole.admin_role_spv_balance.equals(AdminRole.STATUS_ACTIVE) ||
                        mApp.admin_status == Account.ADMIN_MANAGER && mAdminRole.admin_role_manager_balance.equals(AdminRole.STATUS_ACTIVE)) {
                    // The order of the adds fixes the tab order: sales at 0 and balance after it.
                    // With only balance granted, balance becomes position 0.
                    tabEnums.add(new TabEnum(R.string.admin_info_tab_balance, MyAppBalanceReportFragment.newInstance()));
                }

                // The child fragment manager is used because the page fragments live inside this
                // fragment.
                transactionAdapter = new AdminInfoTransactionAdapter(getChildFragmentManager(), (ArrayList<TabEnum>) tabEnums);

                if (tabEnums != null && tabEnums.size() > 0) {
                    setTabLayout();
                    // lastTab starts at 0 and keeps the previous choice across view recreation.
                    // Selecting the tab that is already selected is reported as a reselect, which
                    // does nothing here, so setTabColor is called directly next to paint the
                    // initial state.
                    viewHolder.adminInfoTransactionTabLayout.getTabAt(lastTab).select();
                    setTabColor();
                    viewHolder.adminInfoTransactionNoAccess.setVisibility(View.GONE);
                } else {
                    viewHolder.adminInfoTransactionNoAccess.setVisibility(View.VISIBLE);
                }

                // A single tab needs no strip; with zero tabs the strip is hidden too and the
                // no-access label shows instead.
                if(tabEnums.size()<=1){
                    viewHolder.adminInfoTransactionTabLayout.setVisibility(View.GONE);
                }else {
                    viewHolder.adminInfoTransactionTabLayout.setVisibility(View.VISIBLE);
                }
        }
        loaded = true;
    }

    private void setTabLayout() {

        // The adapter is set before the tabs are created, so the pager has pages to match the
        // tabs.
        viewHolder.adminInfoPager.setAdapter(transactionAdapter);
        viewHolder.adminInfoTransactionTabLayout.createTabs(tabEnums);
        // Pager swipes select the matching tab, and that selection runs onTabSelected, which keeps
        // lastTab and the colours in step with swiping as well as tapping.
        viewHolder.adminInfoPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(viewHolder.adminInfoTransactionTabLayout));
        viewHolder.adminInfoTransactionTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // false jumps straight to the page, with no smooth-scroll animation.
                viewHolder.adminInfoPager.setCurrentItem(tab.getPosition(), false);

                lastTab = tab.getPosition();

                //                set tab color to active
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

    private void setTabColor() {
        // Reads the pager's position rather than the tab strip's, so it must run after the pager
        // has moved; onTabSelected calls setCurrentItem first for this reason.
        int selectedTabPos = viewHolder.adminInfoPager.getCurrentItem();
        int totalTabCount = tabEnums.size();
        for (int i = 0; i < totalTabCount; i++) {
            // Assumes every tab has a custom view that contains tab_menu_text and tab_menu_line.
            View customViewTab = viewHolder.adminInfoTransactionTabLayout.getTabAt(i).getCustomView();
            TextView tabTextMenu = (TextView) customViewTab.findViewById(R.id.tab_menu_text);
            View tabLineMenu = customViewTab.findViewById(R.id.tab_menu_line);

            if (selectedTabPos == i) {
                // The active tab's colours come from Utility helpers, while inactive tabs get
                // fixed resource colours and a white text background.
                Utility.changeTextColor(this.getContext(), tabTextMenu);
                Utility.changeBackgroundColor(this.getContext(), tabLineMenu);
            } else {
                tabTextMenu.setTextColor(ContextCompat.getColor(this.getContext(), R.color.account_setting_tab_menu_text_inactive));
                tabTextMenu.setBackgroundColor(Color.WHITE);
                tabLineMenu.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.account_setting_tab_menu_line_inactive));
            }
        }
    }

    @Override
    public void onStop() {
        // Cancels any pending request so its callback cannot touch views after the fragment stops.
        if (strReq != null)
            strReq.cancel();
        super.onStop();
    }

    public static class ViewHolder {
        public final ViewPager adminInfoPager;
        public final AdminInfoTransactionTabLayout adminInfoTransactionTabLayout;
        public final TextView adminInfoTransactionNoAccess;

        public ViewHolder(View v) {
            adminInfoPager = (ViewPager) v.findViewById(R.id.admin_info_transaction_pager);
            adminInfoTransactionTabLayout = (AdminInfoTransactionTabLayout) v.findViewById(R.id.admin_info_transaction_tab);
            adminInfoTransactionNoAccess = (TextView) v.findViewById(R.id.admin_info_transaction_no_access);
        }
    }
}
