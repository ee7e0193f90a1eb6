/*
 * Shows account settings as pages in a ViewPager, switched by a custom tab layout. The pager
 * adapter is created once in onCreate on the child fragment manager, while the tabs and listeners
 * are wired again on each view creation. The pager and the tabs update each other: swiping selects
 * a tab, and selecting a tab moves the pager, records lastTab and recolours every tab. setTabColor
 * reads the pager's current page, so it must run after the pager has moved.
 */
package com.privoFen.SiantarAplikasisiap.fragment.account;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.cta.AccountSettingAdapter;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.widget.tablayout.AccountSettingTabLayout;

public class AccountSettingFragment extends Fragment {

    private static final String TAG = AccountSettingFragment.class.getSimpleName();
    /**
     * Index of the last selected tab, 0 at first; it lives on the instance, so a recreated view
     * reopens on the same tab, but it is not saved in a Bundle.
     */
    private int lastTab;

    /**
     * Created once per instance with the child fragment manager, so the pages belong to this
     * fragment rather than to the activity.
     */
    private AccountSettingAdapter AccountSettingAdapter;

    private PrefManager prefManager;

    private ViewHolder viewHolder;

    public static AccountSettingFragment newInstance() {
        AccountSettingFragment fragment = new AccountSettingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AccountSettingAdapter = new AccountSettingAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_setting, container, false);
        viewHolder = new ViewHolder(getActivity(), view);
        view.setTag(viewHolder);

        init();

        return view;
    }

    private void init() {

        viewHolder.toolbarText.setText(this.getString(R.string.account_setting_toolbar_title));

        prefManager = new PrefManager(getActivity());

        loadAccount();
    }

    private void loadAccount() {
        // The adapter and tabs must exist before getTabAt(lastTab) can return a tab.
        setAccountTabLayout();

        // If the tab is already selected, TabLayout reports a reselection, not a selection, so the
        // listener does not run and the explicit setTabColor below is still needed.
        viewHolder.AccountSettingTabLayout.getTabAt(lastTab).select();

        setTabColor();
    }

    private void setAccountTabLayout() {
        viewHolder.accountSettingPager.setAdapter(AccountSettingAdapter);
        viewHolder.AccountSettingTabLayout.createTabs();
        // Keeps the tab indicator in step when the user swipes between pages.
        viewHolder.accountSettingPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(viewHolder.AccountSettingTabLayout));

        viewHolder.AccountSettingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps straight to the page without the scroll animation.
                viewHolder.accountSettingPager.setCurrentItem(tab.getPosition(), false);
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

    /**
     * Example: if the pager shows page 1, tab 1 gets the themed text and line colours from
     * Utility, while every other tab gets the inactive text and line colours and a white text
     * background.
     */
    private void setTabColor() {
        int selected = viewHolder.accountSettingPager.getCurrentItem();

        // Assumes one tab per AccountSettingTabEnum value, each with a custom view that contains
        // tab_menu_text and tab_menu_line.
        for (int i = 0; i < Utility.AccountSettingTabEnum.values().length; i++) {
            View tabView = viewHolder.AccountSettingTabLayout.getTabAt(i).getCustomView();
            TextView menuText = tabView.findViewById(R.id.tab_menu_text);
            View menuLine = tabView.findViewById(R.id.tab_menu_line);

            if (selected == i) {
                Utility.changeTextColor(getContext(), menuText);
                Utility.changeBackgroundColor(getContext(), menuLine);
            } else {
                menuText.setTextColor(ContextCompat.getColor(getContext(), R.color.account_setting_tab_menu_text_inactive));
                menuText.setBackgroundColor(Color.WHITE);
                menuLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.account_setting_tab_menu_line_inactive));
            }
        }
    }

    /**
     * The toolbar title is looked up in the activity; the pager and tab layout come from the
     * fragment's layout.
     */
    public static class ViewHolder {
        public final TextView toolbarText;
        public final ViewPager accountSettingPager;
        public final AccountSettingTabLayout AccountSettingTabLayout;

        public ViewHolder(Activity activity, View view) {
            toolbarText = activity.findViewById(R.id.toolbar_title);
            accountSettingPager = view.findViewById(R.id.account_setting_pager);
            AccountSettingTabLayout = view.findViewById(R.id.account_setting_tab);
        }
    }
}
