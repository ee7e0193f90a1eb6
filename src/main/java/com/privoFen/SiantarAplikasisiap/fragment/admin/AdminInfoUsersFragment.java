/*
 * Builds the list of sections the admin's role allows, makes one tab per section and shows the
 * chosen section as a child fragment in admin_users_container, replacing it on each tab change.
 * The search box and state spinner live here. Sections read them through getSearchUser and
 * getStateUser and write their heading through setTitleReport. A state change does not replace the
 * section; it clears and reloads the one shown. lastTab and stateUser stay on the instance, so a
 * recreated view selects the last tab and state again while they still exist.
 */
package com.privoFen.SiantarAplikasisiap.fragment.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;
import com.privoFen.SiantarAplikasisiap.model.AdminRole;
import com.privoFen.SiantarAplikasisiap.model.App;

import java.util.ArrayList;

/**
 * The admin "users" tab: a search box, a user-state filter and one section each for user balances,
 * partners and drivers, limited to what the admin's role allows. The section shown is a child
 * fragment that reads the search box and the state from here and reports its title back.
 */
public class AdminInfoUsersFragment extends Fragment {

    private static final String TAG = AdminInfoUsersFragment.class.getSimpleName();

    /**
     * Section ids are fixed, but their tab position depends on which are allowed, so tabs map to
     * sections through the sections list, not by these numbers.
     */
    private static final int SECTION_BALANCE = 0;
    private static final int SECTION_PARTNER = 1;
    private static final int SECTION_DRIVER = 2;

    /**
     * Null before onCreateView; setTitleReport ignores calls while it is.
     */
    private ViewHolder viewHolder;
    /**
     * Sections in tab order, each one of the SECTION_ values.
     */
    private ArrayList<Integer> sections;
    /**
     * Kept as the spinner's position, so a recreated view starts the spinner at the last chosen
     * state.
     */
    private int stateUser = AdminInfoUsersBalanceFragment.USER_ACTIVE;
    /**
     * An index into sections, not a section id: with only partner and driver allowed, lastTab 1
     * means the driver section.
     */
    private int lastTab;

    public static AdminInfoUsersFragment newInstance() {
        return new AdminInfoUsersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_admin_info_users, container, false);
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        init();

        return rootView;
    }

    private void init() {
        // Rebuilt on each view creation, always in balance, partner, driver order, keeping only
        // the allowed ones.
        sections = new ArrayList<>();
        if (roleAllows(SECTION_BALANCE))
            sections.add(SECTION_BALANCE);
        if (roleAllows(SECTION_PARTNER))
            sections.add(SECTION_PARTNER);
        if (roleAllows(SECTION_DRIVER))
            sections.add(SECTION_DRIVER);

        // Cleared first so that tab i always stands for sections.get(i).
        viewHolder.usersTab.removeAllTabs();
        for (int section : sections) {
            int title = section == SECTION_BALANCE ? R.string.admin_users_tab_balance
                    : section == SECTION_PARTNER ? R.string.admin_users_tab_partner : R.string.admin_users_tab_driver;
            viewHolder.usersTab.addTab(viewHolder.usersTab.newTab().setText(title));
        }
        // With one section the tab row is hidden; with none, the container also stays empty.
        viewHolder.usersTab.setVisibility(sections.size() > 1 ? View.VISIBLE : View.GONE);

        // The state list follows the USER_ values of AdminInfoUsersBalanceFragment: active,
        // blocked, all, having a balance.
        ArrayAdapter<CharSequence> stateAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.admin_users_state, android.R.layout.simple_spinner_item);
        stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        viewHolder.stateSpinner.setAdapter(stateAdapter);
        // Passing false sets the position without animation; the listener is added afterwards.
        viewHolder.stateSpinner.setSelection(stateUser, false);
        viewHolder.stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A call for the state already held, such as one a spinner may make when first
                // laid out, does not reload.
                if (position != stateUser) {
                    stateUser = position;
                    reloadSection();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Utility.changeBackgroundColor(getContext(), viewHolder.usersTab);

        if (sections.size() > 0) {
            // The tab is selected before the listener is added, so the section is put in place
            // once, below.
            if (lastTab >= sections.size())
                lastTab = 0;
            viewHolder.usersTab.getTabAt(lastTab).select();
            viewHolder.usersTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The tab position equals the index in sections.
                    lastTab = tab.getPosition();
                    showSection();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            showSection();
        }
    }

    /**
     * Off an AppViewActivity, or without a role, every section is offered; otherwise the flag of
     * the admin's own level decides.
     */
    private boolean roleAllows(int section) {
        if (!(getActivity() instanceof AppViewActivity))
            return true;

        App app = ((AppViewActivity) getActivity()).getApp();
        AdminRole role = ((AppViewActivity) getActivity()).getAdminRole();
        if (app == null || role == null)
            return true;

        String cs, spv, manager;
        if (section == SECTION_BALANCE) {
            cs = role.admin_role_cs_balance_manage;
            spv = role.admin_role_spv_balance_manage;
            manager = role.admin_role_manager_balance_manage;
        } else if (section == SECTION_PARTNER) {
            cs = role.admin_role_cs_partner;
            spv = role.admin_role_spv_partner;
            manager = role.admin_role_manager_partner;
        } else {
            // Any section other than balance and partner is read as driver.
            cs = role.admin_role_cs_driver;
            spv = role.admin_role_spv_driver;
            manager = role.admin_role_manager_driver;
        }

        // Only the flag for the admin's own level is read. An admin whose admin_status is
        // ADMIN_SPV sees partners only if admin_role_spv_partner equals STATUS_ACTIVE, whatever
        // the CS and manager flags say. A status matching none of the three levels allows nothing.
        return (app.admin_status == Account.ADMIN_CS && AdminRole.STATUS_ACTIVE.equals(cs))
                || (app.admin_status == Account.ADMIN_SPV && AdminRole.STATUS_ACTIVE.equals(spv))
                || (app.admin_status == Account.ADMIN_MANAGER && AdminRole.STATUS_ACTIVE.equals(manager));
    }

    /**
     * Puts the selected section in the container; it is handed this fragment before its view
     * exists, as the sections require.
     */
    private void showSection() {
        // With no allowed section there is nothing to show, and lastTab is never used.
        if (sections.isEmpty())
            return;

        // A new section fragment is made on every call, so its loaded rows are not kept across tab
        // changes.
        int section = sections.get(lastTab);
        Fragment fragment;
        if (section == SECTION_BALANCE) {
            AdminInfoUsersBalanceFragment balanceFragment = new AdminInfoUsersBalanceFragment();
            balanceFragment.setParentFragment(this);
            fragment = balanceFragment;
        } else if (section == SECTION_PARTNER) {
            AdminInfoUsersPartnerFragment partnerFragment = new AdminInfoUsersPartnerFragment();
            partnerFragment.setParentFragment(this);
            fragment = partnerFragment;
        } else {
            AdminInfoUsersDriverFragment driverFragment = new AdminInfoUsersDriverFragment();
            driverFragment.setParentFragment(this);
            fragment = driverFragment;
        }

        // The outgoing section stops listening before the box is cleared for the new one.
        viewHolder.searchUser.setOnQueryTextListener(null);
        // Passing false means clearing the box sends no search.
        viewHolder.searchUser.setQuery("", false);
        // replace removes the section shown before, so only one sits in the container.
        getChildFragmentManager().beginTransaction().replace(R.id.admin_users_container, fragment).commit();
    }

    /**
     * A new state empties the shown section and loads it again from page 1.
     */
    private void reloadSection() {
        // Finds the section currently in the container. Commits run asynchronously, so before the
        // first one runs nothing is found and nothing is reloaded.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.admin_users_container);
        if (fragment instanceof AdminInfoUsersBalanceFragment) {
            ((AdminInfoUsersBalanceFragment) fragment).clearData();
            ((AdminInfoUsersBalanceFragment) fragment).loadAdminBalanceDetail();
        } else if (fragment instanceof AdminInfoUsersPartnerFragment) {
            ((AdminInfoUsersPartnerFragment) fragment).clearData();
            ((AdminInfoUsersPartnerFragment) fragment).loadAdminPartnerDetail();
        } else if (fragment instanceof AdminInfoUsersDriverFragment) {
            ((AdminInfoUsersDriverFragment) fragment).clearData();
            ((AdminInfoUsersDriverFragment) fragment).loadAdminDriverDetail();
        }
    }

    /**
     * Returns the box of the current view; showSection clears its listener and text whenever the
     * section changes.
     */
    public SearchView getSearchUser() {
        return viewHolder.searchUser;
    }

    /**
     * One of the USER_ values of AdminInfoUsersBalanceFragment.
     */
    public int getStateUser() {
        return stateUser;
    }

    public void setTitleReport(String titleReport) {
        // Calls made before the view exists are dropped, not kept for later.
        if (viewHolder != null)
            viewHolder.titleReport.setText(titleReport);
    }

    /**
     * The four views of fragment_admin_info_users, looked up once per view creation.
     */
    public static class ViewHolder {
        public final TabLayout usersTab;
        public final SearchView searchUser;
        public final Spinner stateSpinner;
        public final TextView titleReport;

        public ViewHolder(View v) {
            usersTab = v.findViewById(R.id.admin_users_tab);
            searchUser = v.findViewById(R.id.admin_users_search);
            stateSpinner = v.findViewById(R.id.admin_users_state);
            titleReport = v.findViewById(R.id.admin_users_title);
        }
    }
}
