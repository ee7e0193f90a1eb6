/*
 * Holds one lazily created fragment per SearchTabEnum value, in an array whose length also sets
 * the page count. getItem creates a page with the tab's code on first request. instantiateItem
 * overwrites the slot with whatever instance the manager actually shows, so a later getItem
 * returns that page.
 */
package com.privoFen.SiantarAplikasisiap.adapter.app;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.privoFen.SiantarAplikasisiap.fragment.app.SearchProductFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

/**
 * One search result page per Utility.SearchTabEnum value, each asking the server with that tab's
 * code. Pages are kept, so getItem returns the page on screen and the search screen can reload it.
 */
public class SearchAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments;

    public SearchAdapter(FragmentManager fm) {
        super(fm);
        // Slots start null, and a page is built only when its position is first asked for.
        fragments = new Fragment[Utility.SearchTabEnum.values().length];
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            // Position n uses the n-th enum value, so enum order is tab order.
            fragments[position] = SearchProductFragment.newInstance(Utility.SearchTabEnum.values()[position].getCode());
        }
        return fragments[position];
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // After a restore the manager hands back its own instance instead of calling getItem, so
        // that instance is the one remembered.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
