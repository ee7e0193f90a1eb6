/*
 * Gives a ViewPager one page for each DriverInfoTabEnum in the list, with each page's fragment
 * taken from that entry's getFragment().
 */
package com.privoFen.SiantarAplikasisiap.adapter.driver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.privoFen.SiantarAplikasisiap.model.DriverInfoTabEnum;

import java.util.ArrayList;

/**
 * Pager adapter for the driver screen; each tab's fragment comes from its entry in the given list.
 */
public class DriverInfoAdapter extends FragmentPagerAdapter {

    /**
     * Set once from the list size; later changes to the list do not change the page count.
     */
    private int PAGE_COUNT;
    private ArrayList<DriverInfoTabEnum> driverInfoTabEnums;

    public DriverInfoAdapter(FragmentManager fm, ArrayList<DriverInfoTabEnum> enum_list) {
        super(fm);
        PAGE_COUNT = enum_list.size();
        driverInfoTabEnums = enum_list;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when a page has no existing fragment.
        return driverInfoTabEnums.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
