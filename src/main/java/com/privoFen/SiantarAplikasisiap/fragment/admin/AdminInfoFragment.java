/*
 * Builds an admin screen whose tabs depend on the current admin's level and role flags, both taken
 * from the hosting AppViewActivity. loadAdmin reads the App and AdminRole from that activity and
 * adds up to three tabs (message, transaction, users). It picks black or white icons from a
 * preference and hands the tab list to an adapter for the ViewPager. The pager and the tab strip
 * are linked both ways: swiping moves the tab, and selecting a tab moves the pager, stores its
 * index in lastTab and repaints every tab. An empty list shows a no-access view and a single tab
 * hides the strip. loadAdmin relies on the view holder built in onCreateView.
 */
package com.privoFen.SiantarAplikasisiap.fragment.admin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.app.AppViewActivity;
import com.privoFen.SiantarAplikasisiap.adapter.admin.AdminInfoAdapter;
import com.privoFen.SiantarAplikasisiap.fragment.main.MessageHeaderFragment;
import com.privoFen.SiantarAplikasisiap.fragment.myapp.MyAppBalanceReportFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Account;
import com.privoFen.SiantarAplikasisiap.model.AdminRole;
import com.privoFen.SiantarAplikasisiap.model.App;
import com.privoFen.SiantarAplikasisiap.model.TabMenuWithTwoIcon;
import com.privoFen.SiantarAplikasisiap.widget.tablayout.AdminInfoLayout;

import java.util.ArrayList;

public class AdminInfoFragment extends Fragment {

    private ViewHolder viewHolder;
    private AdminInfoAdapter adminInfoAdapter;
    /**
     * Tabs in display order; the adapter, the tab strip and setTabColor all index into this same
     * list by position.
     */
    private ArrayList<TabMenuWithTwoIcon> adminTabEnum;
    private PrefManager prefManager;
    /**
     * Index of the last selected tab, starting at 0; loadAdmin selects it again after rebuilding
     * the tabs.
     */
    private int lastTab;
    /**
     * Cleared by init and set at the end of loadAdmin, whether or not any tabs were built.
     */
    private boolean loaded = false;

    private static final String TAG = AdminInfoFragment.class.getSimpleName();

    public static AdminInfoFragment newInstance() {
        return new AdminInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that loadAdmin can read the icon colour preference.
        prefManager = new PrefManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_admin_info, container, false);
        // The toolbar title belongs to the activity layout, so the holder looks it up through the
        // activity rather than this fragment's view.
        viewHolder = new ViewHolder(view, getActivity());
        view.setTag(viewHolder);

        init();

        return view;
    }

    private void init() {
        // Every new view starts unloaded; loadAdmin marks it loaded once tabs have been
        // considered.
        loaded = false;
        viewHolder.toolbarTitle.setText(getString(R.string.app_name));
    }

    public void loadAdmin() {
        // Only an AppViewActivity host supplies the app and role; any other host skips straight to
        // setting loaded.
        if (getActivity() instanceof AppViewActivity) {
            App app = ((AppViewActivity) getActivity()).getApp();
            AdminRole adminRole = ((AppViewActivity) getActivity()).getAdminRole();

            // With no role, the pager and visibility of views are left as they were.
            if (adminRole != null) {
                // Both branches apply the same three rules in the same order; only the icon set
                // differs, black when the preference is true and white otherwise.
                if (prefManager.getLayoutColorIcon()) {
                    // A fresh list on each call keeps repeated loads from adding duplicate tabs.
                    adminTabEnum = new ArrayList<>();

                    // admin_status selects which chat flag counts. For example, an ADMIN_SPV admin
                    // gets the tab only if admin_role_spv_chat is active, and the CS and manager
                    // flags are ignored. A status matching none of the three constants adds no
                    // tab.
                    if ((app.admin_status == Account.ADMIN_CS && adminRole.admin_role_cs_chat.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_SPV && adminRole.admin_role_spv_chat.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_MANAGER && adminRole.admin_role_manager_chat.equals(AdminRole.STATUS_ACTIVE))) {
                        adminTabEnum.add(new TabMenuWithTwoIcon(R.string.admin_info_tab_message, R.drawable.ic_admin_chat_inactive_black, R.drawable.ic_admin_chat_active_black, MessageHeaderFragment.newInstanceAdmin()));
                    }

                    // The transaction tab appears when either the balance flag or the sales flag
                    // for the admin's own level is active.
                    if ((app.admin_status == Account.ADMIN_CS && adminRole.admin_role_cs_balance.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_CS && adminRole.admin_role_cs_sales.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_SPV && adminRole.admin_role_spv_balance.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_SPV && adminRole.admin_role_spv_sales.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_MANAGER && adminRole.admin_role_manager_balance.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_MANAGER && adminRole.admin_role_manager_sales.equals(AdminRole.STATUS_ACTIVE))) {
                        adminTabEnum.add(new TabMenuWithTwoIcon(R.string.admin_info_tab_transaction, R.drawable.ic_admin_sales_inactive_black, R.drawable.ic_admin_sales_active_black, AdminInfoTransactionFragment.newInstance()));
                    }

                    // The users tab appears when any one of the driver, partner or balance_manage
                    // flags for the admin's level is active.
                    if ((app.admin_status == Account.ADMIN_CS && adminRole.admin_role_cs_driver.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_CS && adminRole.admin_role_cs_partner.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_CS && adminRole.admin_role_cs_balance_manage.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_SPV && adminRole.admin_role_spv_driver.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_SPV && adminRole.admin_role_spv_partner.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_SPV && adminRole.admin_role_spv_balance_manage.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_MANAGER && adminRole.admin_role_manager_driver.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_MANAGER && adminRole.admin_role_manager_partner.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_MANAGER && adminRole.admin_role_manager_balance_manage.equals(AdminRole.STATUS_ACTIVE))) {
                        adminTabEnum.add(new TabMenuWithTwoIcon(R.string.admin_info_tab_users, R.drawable.ic_admin_user_inactive_black, R.drawable.ic_admin_user_active_black, AdminInfoUsersFragment.newInstance()));
                    }

                    // The child fragment manager is used because the pages are fragments nested
                    // inside this one.
                    adminInfoAdapter = new AdminInfoAdapter(getChildFragmentManager(), adminTabEnum);
                } else {
                    adminTabEnum = new ArrayList<>();

                    if ((app.admin_status == Account.ADMIN_CS && adminRole.admin_role_cs_chat.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_SPV && adminRole.admin_role_spv_chat.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_MANAGER && adminRole.admin_role_manager_chat.equals(AdminRole.STATUS_ACTIVE))) {
                        adminTabEnum.add(new TabMenuWithTwoIcon(R.string.admin_info_tab_message, R.drawable.ic_admin_chat_inactive_white, R.drawable.ic_admin_chat_active_white, MessageHeaderFragment.newInstanceAdmin()));
                    }

                    if ((app.admin_status == Account.ADMIN_CS && adminRole.admin_role_cs_balance.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_CS && adminRole.admin_role_cs_sales.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_SPV && adminRole.admin_role_spv_balance.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_SPV && adminRole.admin_role_spv_sales.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_MANAGER && adminRole.admin_role_manager_balance.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_MANAGER && adminRole.admin_role_manager_sales.equals(AdminRole.STATUS_ACTIVE))) {
                        adminTabEnum.add(new TabMenuWithTwoIcon(R.string.admin_info_tab_transaction, R.drawable.ic_admin_sales_inactive_white, R.drawable.ic_admin_sales_active_white, AdminInfoTransactionFragment.newInstance()));
                    }

                    if ((app.admin_status == Account.ADMIN_CS && adminRole.admin_role_cs_driver.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_CS && adminRole.admin_role_cs_partner.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_CS && adminRole.admin_role_cs_balance_manage.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_SPV && adminRole.admin_role_spv_driver.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_SPV && adminRole.admin_role_spv_partner.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_SPV && adminRole.admin_role_spv_balance_manage.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_MANAGER && adminRole.admin_role_manager_driver.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_MANAGER && adminRole.admin_role_manager_partner.equals(AdminRole.STATUS_ACTIVE)) || (app.admin_status == Account.ADMIN_MANAGER && adminRole.admin_role_manager_balance_manage.equals(AdminRole.STATUS_ACTIVE))) {
                        adminTabEnum.add(new TabMenuWithTwoIcon(R.string.admin_info_tab_users, R.drawable.ic_admin_user_inactive_white, R.drawable.ic_admin_user_active_white, AdminInfoUsersFragment.newInstance()));
                    }

                    adminInfoAdapter = new AdminInfoAdapter(getChildFragmentManager(), adminTabEnum);
                }

                // Example: a manager with only the sales flag active gets one tab. The pager is
                // set up, the no-access view is hidden, and the strip is then hidden below because
                // the size is 1.
                if (adminTabEnum != null && adminTabEnum.size() > 0) {
                    setAdminInfoTabLayout();
                    // Restores the previous selection; on the first load lastTab is 0, the first
                    // tab.
                    viewHolder.adminInfoTabLayout.getTabAt(lastTab).select();
                    // setTabColor reads the pager's current item, so it runs after select has had
                    // a chance to move the pager.
                    setTabColor();

                    viewHolder.adminInfoNoAccess.setVisibility(View.GONE);
                } else {
                    viewHolder.adminInfoNoAccess.setVisibility(View.VISIBLE);
                }

                // With zero or one tab the strip has nothing to switch between, so it is hidden;
                // with zero tabs the no-access text is what remains visible.
                if (adminTabEnum.size() <= 1) {
                    viewHolder.adminInfoTabLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.adminInfoTabLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // Reached on every path, including a non-AppViewActivity host or a null role.
        loaded = true;
    }

    /**
     * Attaches the adapter, builds the tab views from adminTabEnum and wires the pager and tab
     * strip to each other.
     */
    private void setAdminInfoTabLayout() {
        viewHolder.adminInfoPager.setAdapter(adminInfoAdapter);
        // One tab is created per list entry in list order, so tab positions match adapter
        // positions.
        viewHolder.adminInfoTabLayout.createTabs(adminTabEnum);
        // Keeps the tab indicator in step when the user swipes the pager.
        viewHolder.adminInfoPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(viewHolder.adminInfoTabLayout));

        viewHolder.adminInfoTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false switches pages without the smooth-scroll animation.
                viewHolder.adminInfoPager.setCurrentItem(tab.getPosition(), false);
                lastTab = tab.getPosition();

                // Pages of this type reload their report each time their tab is selected.
                if (adminInfoAdapter.getItem(lastTab) instanceof MyAppBalanceReportFragment) {
                    ((MyAppBalanceReportFragment) adminInfoAdapter.getItem(lastTab)).viewAppBalanceReport();
                }

                // Repaints all tabs so the newly selected one shows its active icon and darker
                // background.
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
     * Assumes one tab per entry in adminTabEnum, each with a custom view containing the text, icon
     * and layout ids looked up below.
     */
    private void setTabColor() {
        int currentPage = viewHolder.adminInfoPager.getCurrentItem();
        int i = 0;
        int count = adminTabEnum.size();

        for (; i < count; i++) {
            View v = viewHolder.adminInfoTabLayout.getTabAt(i).getCustomView();
            TextView tabText = v.findViewById(R.id.tab_menu_text);
            ImageView tabIcon = v.findViewById(R.id.tab_menu_icon);
            LinearLayout tabLayout = v.findViewById(R.id.tab_menu_layout);

            // Text colour comes from preferences and is applied to every tab, whether or not it is
            // selected.
            Utility.changeTextColorFont(getContext(), tabText);

            // The tab matching the pager's current page gets the active icon and a darker shade of
            // the preference colour; the others get the base background and the inactive icon.
            if (currentPage == i) {
                tabIcon.setImageResource(adminTabEnum.get(i).getIconActiveId());
                tabLayout.setBackgroundColor(Utility.darkenColor(Utility.getColorByPref(getContext())));
            } else {
                Utility.changeBackgroundColor(getContext(), tabLayout);
                tabIcon.setImageResource(adminTabEnum.get(i).getIconId());
            }
        }
    }

    /**
     * Caches the views this fragment updates, looked up once when the view is created.
     */
    public static class ViewHolder {
        public final TextView toolbarTitle;
        public final ViewPager adminInfoPager;
        public final AdminInfoLayout adminInfoTabLayout;
        public final TextView adminInfoNoAccess;

        public ViewHolder(View v, Activity activity) {
            toolbarTitle = activity.findViewById(R.id.toolbar_title);
            adminInfoPager = v.findViewById(R.id.admin_info_pager);
            adminInfoTabLayout = v.findViewById(R.id.admin_info_tab);
            adminInfoNoAccess = v.findViewById(R.id.admin_info_no_access);
        }
    }
}
