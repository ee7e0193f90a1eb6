/*
 * Every constructor applies the same fixed, fill, indicator-free setup, and createTabs turns a
 * list of TabMenuWithIcon entries into icon-and-text tabs inflated from custom_tab_menu_icon.
 * After each tab is added, the padding of the view holding the custom view is removed so the
 * layout fills it edge to edge. A null list leaves the strip empty.
 */
package com.privoFen.SiantarAplikasisiap.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.model.TabMenuWithIcon;

import java.util.ArrayList;

/**
 * Tab strip of the partner pager (sales, products, messages, discounts). Each tab is a custom view (tab_menu_layout holding tab_menu_icon and
 * tab_menu_text) filling the whole tab; the hosting fragment marks the active tab by its
 * background and icon, so the built-in indicator is hidden.
 */
public class PartnerInfoLayout extends TabLayout {

    public PartnerInfoLayout(Context context) {
        super(context);
        init();
    }

    public PartnerInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PartnerInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Tabs split the width equally and never scroll; zero indicator height removes the stock
     * underline.
     */
    private void init() {
        setTabMode(MODE_FIXED);
        setTabGravity(GRAVITY_FILL);
        setSelectedTabIndicatorHeight(0);
    }

    /**
     * Builds one tab per entry, in list order, replacing any tabs made before, so tab i matches
     * page i of an adapter built from the same list.
     */
    public void createTabs(ArrayList<TabMenuWithIcon> tabMenus) {
        removeAllTabs();
        // Tabs are removed before this check, so a null list clears the strip instead of leaving
        // stale tabs.
        if (tabMenus == null) return;

        for (TabMenuWithIcon tabMenu : tabMenus) {
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_menu_icon, this, false);
            TextView menuText = tabView.findViewById(R.id.tab_menu_text);
            ImageView menuIcon = tabView.findViewById(R.id.tab_menu_icon);
            menuText.setText(tabMenu.getTitleId());
            // Each tab starts with the icon from getIconId.
            menuIcon.setImageResource(tabMenu.getIconId());

            addTab(newTab().setCustomView(tabView));

            // The tab's own padding would leave a frame around the coloured background.
            ViewParent parent = tabView.getParent();
            if (parent instanceof View) {
                ((View) parent).setPadding(0, 0, 0, 0);
            }
        }
    }
}
