/*
 * Every constructor runs the same fixed, full-width, indicator-free setup, and createTabs fills
 * the strip with one text-only tab per search enum value, each inflated from custom_tab_menu_line.
 */
package com.privoFen.SiantarAplikasisiap.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

/**
 * Tab strip of the search pager. Each tab is a custom view holding tab_menu_text and tab_menu_line; the hosting fragment
 * colours them to show which tab is active, so the built-in indicator is hidden.
 */
public class SearchTabLayout extends TabLayout {

    public SearchTabLayout(Context context) {
        super(context);
        init();
    }

    public SearchTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all constructors so XML and code instances match; fill gravity in fixed mode gives
     * every tab equal width, and a zero-height indicator hides the stock underline.
     */
    private void init() {
        setTabMode(MODE_FIXED);
        setTabGravity(GRAVITY_FILL);
        setSelectedTabIndicatorHeight(0);
    }

    /**
     * Builds one tab per Utility.SearchTabEnum value, in declaration order, replacing any tabs
     * made before.
     */
    public void createTabs() {
        removeAllTabs();
        for (Utility.SearchTabEnum tabEnum : Utility.SearchTabEnum.values()) {
            addMenuTab(tabEnum.getTitleId());
        }
    }

    private void addMenuTab(int titleId) {
        // Parent passed for layout params only; the tab attaches the view.
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_menu_line, this, false);
        TextView menuText = tabView.findViewById(R.id.tab_menu_text);
        menuText.setText(titleId);

        addTab(newTab().setCustomView(tabView));
    }
}
