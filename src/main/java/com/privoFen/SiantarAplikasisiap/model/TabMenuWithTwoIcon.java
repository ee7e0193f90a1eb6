/*
 * Immutable tab description with two icon resource ids, so the tab bar can swap the icon when the
 * tab is selected; all four values are set once in the constructor and only read afterwards.
 */
package com.privoFen.SiantarAplikasisiap.model;

import androidx.fragment.app.Fragment;

/**
 * One tab of a pager with a title, an icon for the unselected state, an icon for the selected
 * state and the fragment it shows.
 */
public class TabMenuWithTwoIcon {
    private final int titleId;
    private final int iconId;
    private final int iconActiveId;
    private final Fragment fragment;

    /**
     * Argument order is title, unselected icon, selected icon, fragment; swapping the two ints
     * still compiles but shows the icons the wrong way round.
     */
    public TabMenuWithTwoIcon(int titleId, int iconId, int iconActiveId, Fragment fragment) {
        this.titleId = titleId;
        this.iconId = iconId;
        this.iconActiveId = iconActiveId;
        this.fragment = fragment;
    }

    public int getTitleId() {
        return titleId;
    }

    /**
     * Icon of the tab while it is not selected.
     */
    public int getIconId() {
        return iconId;
    }

    /**
     * Icon of the tab while it is selected.
     */
    public int getIconActiveId() {
        return iconActiveId;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
