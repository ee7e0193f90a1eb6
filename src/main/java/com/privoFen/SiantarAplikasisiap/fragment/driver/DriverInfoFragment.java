/*
 * Builds the driver's main screen: a pager of dashboard, activities, optional wallet and account
 * tabs under a custom tab strip. The wallet tab is added only when the stored balance flag is 1,
 * so there are three or four tabs. The stored layout icon preference chooses between the black and
 * white icon sets. Selecting a tab moves the pager without animation, stores the position in
 * lastTab and recolors all tabs, with the active one on a darkened shade of the preference color.
 */
package com.privoFen.SiantarAplikasisiap.fragment.driver;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.driver.DriverInfoAdapter;
import com.privoFen.SiantarAplikasisiap.fragment.account.AccountBalanceFragment;
import com.privoFen.SiantarAplikasisiap.fragment.account.AccountProfileFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.DriverInfoTabEnum;
import com.privoFen.SiantarAplikasisiap.widget.tablayout.DriverInfoLayout;

import java.util.ArrayList;

public class DriverInfoFragment extends Fragment {

    private static final String TAG = DriverInfoFragment.class.getSimpleName();

    private ViewHolder viewHolder;

    /**
     * Created in onCreate and created again in init, before loadDriver reads the balance flag and
     * the icon preference.
     */
    private PrefManager prefManager;

    private DriverInfoAdapter driverInfoAdapter;

    private ArrayList<DriverInfoTabEnum> driverInfoTabEnums;

    /**
     * Starts at 0 and is kept on the instance, so a recreated view reselects the last chosen tab.
     * It must index an existing tab, which means 0 to 2 when there is no wallet tab.
     */
    private int lastTab;

    public static DriverInfoFragment newInstance() {
        return new DriverInfoFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefManager = new PrefManager(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_driver_info, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        init();

        return rootView;
    }

    private void init() {
        // An app_type of 1 shows the app name; any other value shows the driver update title.
        if (getResources().getInteger(R.integer.app_type) == 1)
            viewHolder.toolbarTitle.setText(getString(R.string.app_name));
        else
            viewHolder.toolbarTitle.setText(getString(R.string.account_driver_update_toolbar_title));

        prefManager = new PrefManager(getActivity());

        loadDriver();
    }

    private void loadDriver() {
        // Both branches add the same pages in the same order and differ only in icon color, so tab
        // positions do not depend on this preference.
        if (prefManager.getLayoutColorIcon()) {
            driverInfoTabEnums = new ArrayList<>();
            driverInfoTabEnums.add(new DriverInfoTabEnum(R.string.driver_info_tab_information, R.drawable.ic_driver_location_black, DriverInfoDashboardFragment.newInstance()));
            driverInfoTabEnums.add(new DriverInfoTabEnum(R.string.driver_info_tab_activities, R.drawable.ic_driver_activities_black, DriverInfoActivitiesFragment.newInstance()));
            if (prefManager.getBalanceFlag() == 1)
                driverInfoTabEnums.add(new DriverInfoTabEnum(R.string.driver_info_tab_wallet, R.drawable.ic_driver_wallet_black, AccountBalanceFragment.newInstance()));
            driverInfoTabEnums.add(new DriverInfoTabEnum(R.string.driver_info_tab_account, R.drawable.ic_user_black, AccountProfileFragment.newInstance()));

            driverInfoAdapter = new DriverInfoAdapter(getChildFragmentManager(), driverInfoTabEnums);
        } else {
            driverInfoTabEnums = new ArrayList<>();
            driverInfoTabEnums.add(new DriverInfoTabEnum(R.string.driver_info_tab_information, R.drawable.ic_driver_location_white, DriverInfoDashboardFragment.newInstance()));
            driverInfoTabEnums.add(new DriverInfoTabEnum(R.string.driver_info_tab_activities, R.drawable.ic_driver_activities_white, DriverInfoActivitiesFragment.newInstance()));
            if (prefManager.getBalanceFlag() == 1)
                driverInfoTabEnums.add(new DriverInfoTabEnum(R.string.driver_info_tab_wallet, R.drawable.ic_driver_wallet_white, AccountBalanceFragment.newInstance()));
            driverInfoTabEnums.add(new DriverInfoTabEnum(R.string.driver_info_tab_account, R.drawable.ic_user_white, AccountProfileFragment.newInstance()));

            driverInfoAdapter = new DriverInfoAdapter(getChildFragmentManager(), driverInfoTabEnums);
        }

        setDriverInfoTabLayout();

        // If lastTab is already the selected tab no selection event fires, so setTabColor is
        // called explicitly afterwards.
        viewHolder.driverInfoTabLayout.getTabAt(lastTab).select();

        setTabColor();
    }

    private void setDriverInfoTabLayout() {
        viewHolder.driverInfoPager.setAdapter(driverInfoAdapter);

        viewHolder.driverInfoTabLayout.createTabs(driverInfoTabEnums);

        viewHolder.driverInfoPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(viewHolder.driverInfoTabLayout));
        viewHolder.driverInfoTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager moves first because setTabColor, called below, reads the pager's
                // current item to decide which tab is active.
                viewHolder.driverInfoPager.setCurrentItem(tab.getPosition(), false);

                lastTab = tab.getPosition();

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
        int current = viewHolder.driverInfoPager.getCurrentItem();

        int size = driverInfoTabEnums.size();
        for (int i = 0; i < size; i++) {
            // Each tab needs the custom view from createTabs, holding the tab_menu_text,
            // tab_menu_icon and tab_menu_layout ids.
            View view = viewHolder.driverInfoTabLayout.getTabAt(i).getCustomView();

            TextView title = view.findViewById(R.id.tab_menu_text);
            ImageView image = view.findViewById(R.id.tab_menu_icon);
            LinearLayout linearLayout = view.findViewById(R.id.tab_menu_layout);

            if (current == i) {
                Utility.changeTextColorFont(getContext(), title);

                // Only the selected tab's icon is set here, from that tab's own icon id.
                image.setImageResource(driverInfoTabEnums.get(i).getIconId());

                // The selected tab's background is the preference color darkened, while other tabs
                // get the plain preference color.
                linearLayout.setBackgroundColor(Utility.darkenColor(Utility.getColorByPref(getContext())));
            } else {
                Utility.changeBackgroundColor(getContext(), linearLayout);

                Utility.changeTextColorFont(getContext(), title);
            }
        }
    }

    public static class ViewHolder {
        public final TextView toolbarTitle;
        public final ViewPager driverInfoPager;
        public final DriverInfoLayout driverInfoTabLayout;

        public ViewHolder(View view, Activity activity) {
            // toolbar_title is looked up in the activity, not in this fragment's layout.
            toolbarTitle = activity.findViewById(R.id.toolbar_title);
            driverInfoPager = view.findViewById(R.id.driver_info_pager);
            driverInfoTabLayout = view.findViewById(R.id.driver_info_tab);
        }
    }
}
