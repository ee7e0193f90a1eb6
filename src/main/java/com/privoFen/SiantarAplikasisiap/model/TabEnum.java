/*
 * Immutable pairing of a tab title's string resource id and its fragment, fixed at construction
 * and read back through the two getters.
 */
package com.privoFen.SiantarAplikasisiap.model;

import androidx.fragment.app.Fragment;

/**
 * One text-only tab of a pager: the string resource of its title and the fragment it shows.
 */
public class TabEnum {
    private final int titleId;
    private final Fragment fragment;

    public TabEnum(int titleId, Fragment fragment) {
        this.titleId = titleId;
        this.fragment = fragment;
    }

    public int getTitleId() {
        return titleId;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
