/*
 * Hosts the driver's activity tabs in a ViewPager kept in step with a custom tab strip. The
 * waiting tab is included only when the stored driver waiting flag is 1, and the history tab is
 * always added, so the list is never empty. Swiping the pager updates the selected tab. Selecting
 * a tab moves the pager without animation, stores the position in lastTab and recolors every tab.
 * The toolbar title depends on the app_type integer resource.
 */
package com.privoFen.SiantarAplikasisiap.fragment.driver;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.driver.DriverInfoActivitiesAdapter;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.TabEnum;
import com.privoFen.SiantarAplikasisiap.widget.tablayout.DriverInfoActivitiesTabLayout;

import java.util.ArrayList;

public class DriverInfoActivitiesFragment extends Fragment {

    private static final String TAG = DriverInfoActivitiesFragment.class.getSimpleName();

    private ViewHolder viewHolder;

    private DriverInfoActivitiesAdapter adapter;

    private ArrayList<TabEnum> tabEnums;

    /**
     * Position of the last selected tab; it lives on the fragment instance, so it survives view
     * recreation and is restored in init.
     */
    private int lastTab;

    public static DriverInfoActivitiesFragment newInstance() {
        return new DriverInfoActivitiesFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_driver_info_ativities, container, false);
        viewHolder = new ViewHolder(rootView, getActivity());
        rootView.setTag(viewHolder);

        init();

        return rootView;
    }

    private void init() {
        tabEnums = new ArrayList<>();

        PrefManager prefManager = new PrefManager(getContext());
        if (prefManager.getDriverWaitingFlag() == 1)
            tabEnums.add(new TabEnum(R.string.driver_info_tab_waiting, DriverInfoWaitingFragment.newInstance()));

        tabEnums.add(new TabEnum(R.string.driver_info_tab_history, DriverInfoHistoryFragment.newInstance()));

        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        adapter = new DriverInfoActivitiesAdapter(getChildFragmentManager(), tabEnums);

        if (tabEnums != null && tabEnums.size() > 0) {
            setTabLayout();
            setTabColor();

            // lastTab must stay below the tab count, since the waiting flag may have turned off
            // while lastTab was 1.
            if (lastTab >= tabEnums.size())
                lastTab = tabEnums.size() - 1;
            // Selecting a tab that is not already selected fires the listener from setTabLayout,
            // which moves the pager and recolors; the setTabColor call above covers the case where
            // it is already selected.
            viewHolder.tabLayout.getTabAt(lastTab).select();
        }

        if (getResources().getInteger(R.integer.app_type) == 1)
            viewHolder.toolbarText.setText(getString(R.string.app_name));
        else
            viewHolder.toolbarText.setText(prefManager.getTextDriver());
    }

    private void setTabLayout() {
        viewHolder.driverInfoPager.setAdapter(adapter);

        viewHolder.tabLayout.createTabs(tabEnums);

        // Two-way sync: swipes select the matching tab, and a tab selection sets the pager in the
        // listener below.
        viewHolder.driverInfoPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(viewHolder.tabLayout));
        viewHolder.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager moves before setTabColor runs, because setTabColor reads the pager's
                // current item rather than the tab.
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
        int currentTab = viewHolder.driverInfoPager.getCurrentItem();

        int size = tabEnums.size();
        for (int i = 0; i < size; i++) {
            // Every tab needs the custom view built by createTabs, holding tab_menu_text and
            // tab_menu_line, or this dereferences null.
            View view = viewHolder.tabLayout.getTabAt(i).getCustomView();
            TextView textView = view.findViewById(R.id.tab_menu_text);
            View lineView = view.findViewById(R.id.tab_menu_line);

            if (currentTab == i) {
                Utility.changeTextColor(getContext(), textView);
                Utility.changeBackgroundColor(getContext(), lineView);
                lineView.setVisibility(View.VISIBLE);
            } else {
                // Inactive tabs get the fixed inactive color and a white background, while the
                // active tab takes its colors from Utility's preference-based helpers.
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.account_setting_tab_menu_text_inactive));
                textView.setBackgroundColor(Color.WHITE);
                lineView.setVisibility(View.GONE);
            }
        }
    }

    public static class ViewHolder {
        public final TextView toolbarText;
        public final ViewPager driverInfoPager;
        public final DriverInfoActivitiesTabLayout tabLayout;

        public ViewHolder(View view, Activity activity) {
            toolbarText = activity.findViewById(R.id.toolbar_title);
            driverInfoPager = view.findViewById(R.id.driver_info_activities_pager);
            tabLayout = view.findViewById(R.id.driver_info_activities_tab);
        }
    }
}
