/*
 * Tells a FragmentPagerAdapter how many form pages there are and which fragment fills each. The
 * count comes from Utility.MyListTabEnum. getItem maps the blog and PPOB positions to their own
 * fragments and every other position to the service form. Positions follow the enum's order, so
 * the tab constants and the enum must change together.
 */
package com.privoFen.SiantarAplikasisiap.adapter.mylist;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.privoFen.SiantarAplikasisiap.fragment.mylist.MyListBlogUpdateFragment;
import com.privoFen.SiantarAplikasisiap.fragment.mylist.MyListPPOBUpdateFragment;
import com.privoFen.SiantarAplikasisiap.fragment.mylist.MyListServiceUpdateFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

/**
 * Pager of the my-list form pages, one page per entry of Utility.MyListTabEnum, in the spinner's
 * order: product, service, blog, place, PPOB. Product, service and place share the service form,
 * which carries price, variants, working hours and origin; blog and PPOB have their own forms.
 * Every page edits the item held by MyListActivity.
 */
public class MyListAdapter extends FragmentPagerAdapter {

    /**
     * These indexes mirror the order of MyListTabEnum. Reordering the enum without them puts the
     * wrong form behind a spinner entry.
     */
    private static final int TAB_PRODUCT = 0,
            TAB_SERVICE = 1,
            TAB_BLOG = 2,
            TAB_PLACE = 3,
            TAB_PPOB = 4;

    private final int PAGE_COUNT;

    /**
     * state is 0 for create and 1 for update. In update mode the header moves the pager to the
     * item's own page and hides the type spinner, so the same page set serves both modes. Only the
     * current page shows its options menu, which FragmentPagerAdapter sets through menu
     * visibility.
     */
    public MyListAdapter(FragmentManager fm, int state) {
        super(fm);
        // Captured once, so the page count always matches the spinner built from the same enum.
        PAGE_COUNT = Utility.MyListTabEnum.values().length;
    }

    @Override
    public Fragment getItem(int position) {
        // A position past TAB_PPOB, which would appear if the enum grew, falls to the default and
        // gets the service form.
        switch (position) {
            case TAB_BLOG:
                return MyListBlogUpdateFragment.newInstance();
            case TAB_PPOB:
                return MyListPPOBUpdateFragment.newInstance();
            case TAB_PRODUCT:
            case TAB_SERVICE:
            case TAB_PLACE:
            default:
                return MyListServiceUpdateFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
