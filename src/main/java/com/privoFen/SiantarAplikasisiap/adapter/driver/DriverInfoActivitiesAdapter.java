/*
 * Gives a ViewPager one page for each TabEnum in the list, with each page's fragment taken from
 * its entry's getFragment().
 */
package com.privoFen.SiantarAplikasisiap.adapter.driver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.privoFen.SiantarAplikasisiap.model.TabEnum;

import java.util.ArrayList;

/**
 * Pager adapter for the driver activities tabs (waiting, history), one page per list entry.
 */
public class DriverInfoActivitiesAdapter extends FragmentPagerAdapter {

    /**
     * Fixed when the adapter is built, so items added to the list later do not add pages.
     */
    private int PAGE_COUNT;
    private ArrayList<TabEnum> tabEnums;

    public DriverInfoActivitiesAdapter(FragmentManager fm, ArrayList<TabEnum> enum_list) {
        super(fm);
        PAGE_COUNT = enum_list.size();
        tabEnums = enum_list;
    }

    @Override
    public Fragment getItem(int position) {
        // Whichever fragment getFragment() returns for this entry becomes the page.
        return tabEnums.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
