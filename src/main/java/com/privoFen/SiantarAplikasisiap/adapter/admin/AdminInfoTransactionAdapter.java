/*
 * Feeds a ViewPager from a list of TabEnum entries. getCount is the list size taken once at
 * construction. getItem asks the entry at the position for its fragment, which
 * FragmentPagerAdapter does only when it has none stored for that page.
 */
package com.privoFen.SiantarAplikasisiap.adapter.admin;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.privoFen.SiantarAplikasisiap.model.TabEnum;

import java.util.ArrayList;

/**
 * Pager adapter for the admin transaction tabs (sales, balance), one page per list entry.
 */
public class AdminInfoTransactionAdapter extends FragmentPagerAdapter {

    private int PAGE_COUNT;
    private ArrayList<TabEnum> tabEnums;

    public AdminInfoTransactionAdapter(FragmentManager fm, ArrayList<TabEnum> enum_list) {
        super(fm);
        PAGE_COUNT = enum_list.size();
        tabEnums = enum_list;
    }

    @Override
    public Fragment getItem(int position) {
        return tabEnums.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
