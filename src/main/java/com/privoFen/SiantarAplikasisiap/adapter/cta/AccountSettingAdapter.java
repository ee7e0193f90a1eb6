/*
 * Supplies the two setting pages to a ViewPager, creating each page's fragment once and caching it
 * in an array indexed by tab position. The array length, and so the page count, equals the number
 * of AccountSettingTabEnum values. instantiateItem writes back whichever fragment the pager
 * actually attaches, so the cache and the live pages stay the same.
 */
package com.privoFen.SiantarAplikasisiap.adapter.cta;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.privoFen.SiantarAplikasisiap.fragment.account.AccountSettingPasswordFragment;
import com.privoFen.SiantarAplikasisiap.fragment.account.AccountSettingShipmentFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

/**
 * Pages of the account setting screen, in the order of Utility.AccountSettingTabEnum: the shipment
 * address, then the password.
 */
public class AccountSettingAdapter extends FragmentPagerAdapter {

    /**
     * One slot per tab, filled either when getItem creates a fragment or when instantiateItem
     * attaches one.
     */
    private final Fragment[] fragments;

    public AccountSettingAdapter(FragmentManager fm) {
        super(fm);
        fragments = new Fragment[Utility.AccountSettingTabEnum.values().length];
    }

    @Override
    public Fragment getItem(int position) {
        // A fragment is created only on the first request for a position and reused after that.
        if (fragments[position] == null) {
            // The enum value at this position chooses the page: PASSWORD gives the password
            // fragment and every other value gives the shipment fragment.
            if (Utility.AccountSettingTabEnum.values()[position] == Utility.AccountSettingTabEnum.PASSWORD) {
                fragments[position] = AccountSettingPasswordFragment.newInstance();
            } else {
                fragments[position] = AccountSettingShipmentFragment.newInstance();
            }
        }
        return fragments[position];
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // After a restore, FragmentPagerAdapter can reattach a fragment from the FragmentManager
        // without calling getItem. Storing the returned fragment keeps the array pointing at the
        // fragment that is actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
