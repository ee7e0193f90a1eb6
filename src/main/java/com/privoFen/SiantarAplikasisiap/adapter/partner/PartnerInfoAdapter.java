/*
 * Supplies a view pager with one page per TabMenuWithIcon entry, and each page is the fragment
 * that entry returns. The page count is taken from the list size at construction, so entries added
 * to the list later are not paged.
 */
package com.privoFen.SiantarAplikasisiap.adapter.partner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.privoFen.SiantarAplikasisiap.model.TabMenuWithIcon;

import java.util.ArrayList;

public class PartnerInfoAdapter extends FragmentPagerAdapter {

    private int PAGE_COUNT;
    private ArrayList<TabMenuWithIcon> partnerTabEnum;

    public PartnerInfoAdapter(FragmentManager fm, ArrayList<TabMenuWithIcon> enum_list) {
        super(fm);
        PAGE_COUNT = enum_list.size();
        partnerTabEnum = enum_list;
    }

    @Override
    public Fragment getItem(int position) {
        return partnerTabEnum.get(position).getFragment();

    }
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }


}
