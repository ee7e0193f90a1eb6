/*
 * Immutable triple for one tab of the driver screen; the getters return the same Fragment instance
 * every time, so the tab and its caller share that one fragment object.
 */
package com.privoFen.SiantarAplikasisiap.model;

import androidx.fragment.app.Fragment;

/**
 * One tab of the driver screen with its title, its icon and the fragment it shows.
 */
public class DriverInfoTabEnum {
    private final int titleId;
    private final int iconId;
    private final Fragment fragment;

    public DriverInfoTabEnum(int titleId, int iconId, Fragment fragment) {
        this.titleId = titleId;
        this.iconId = iconId;
        this.fragment = fragment;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getIconId() {
        return iconId;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
