/*
 * Feeds a ViewPager from a list of TabMenuWithTwoIcon entries. The page count is fixed from the
 * list size at construction, while getItem reads the list at each call. FragmentPagerAdapter calls
 * getItem only when the manager holds no fragment for that position yet.
 */
package com.privoFen.SiantarAplikasisiap.adapter.admin;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.privoFen.SiantarAplikasisiap.model.TabMenuWithTwoIcon;

import java.util.ArrayList;

/**
 * Pager adapter for the admin screen; each tab's fragment comes from its entry in the given list.
 */
public class AdminInfoAdapter extends FragmentPagerAdapter {

    private int PAGE_COUNT;
    private ArrayList<TabMenuWithTwoIcon> adminTabEnum;

    public AdminInfoAdapter(FragmentManager fm, ArrayList<TabMenuWithTwoIcon> enum_list) {
        super(fm);
        // Fixed here, so later additions to the list never raise the page count.
        PAGE_COUNT = enum_list.size();
        adminTabEnum = enum_list;
    }

    @Override
    public Fragment getItem(int position) {
        // The same instance is returned on every call, so the caller can reach the page shown.
        return adminTabEnum.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
