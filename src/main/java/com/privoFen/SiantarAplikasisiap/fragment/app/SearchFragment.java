/*
 * Shows search as tabs in a SearchTabLayout over a ViewPager whose pages come from SearchAdapter.
 * The adapter is created once in onCreate with the child fragment manager, and onCreateView
 * rebuilds the ViewHolder and wires tabs and pager in both directions. lastTab stays in a field,
 * so a recreated view selects the same tab again. setTabColor restyles every tab's custom view
 * after each change, and loadSearchProduct restarts loading on the current page when it is a
 * SearchProductFragment.
 */
package com.privoFen.SiantarAplikasisiap.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.adapter.app.SearchAdapter;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.widget.tablayout.SearchTabLayout;

public class SearchFragment extends Fragment {

    private static final String TAG = SearchFragment.class.getSimpleName();

    private ViewHolder viewHolder;
    /**
     * Index of the last selected tab; it starts at 0 and is updated in onTabSelected.
     */
    private int lastTab;
    private SearchAdapter searchAdapter;

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();

        return fragment;
    }

    public SearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, not onCreateView, so the same adapter is reused when only the view
        // is recreated.
        searchAdapter = new SearchAdapter(getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);

        init();

        return view;
    }

    private void init() {
        setSearchTabLayout();
        // Selecting a tab that is already selected goes to the empty onTabReselected, so
        // setTabColor is called here explicitly to style the first view.
        viewHolder.searchTabLayout.getTabAt(lastTab).select();
        setTabColor();
    }

    private void setSearchTabLayout() {
        viewHolder.searchPager.setAdapter(searchAdapter);
        // Tabs must be created before getTabAt is used in init and setTabColor, otherwise getTabAt
        // returns no tab.
        viewHolder.searchTabLayout.createTabs();
        // Pager swipes update the tab strip, and the listener added next makes tab taps move the
        // pager, which keeps the two in sync.
        viewHolder.searchPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(viewHolder.searchTabLayout));
        viewHolder.searchTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false switches pages without the smooth-scroll animation.
                viewHolder.searchPager.setCurrentItem(tab.getPosition(), false);
                lastTab = tab.getPosition();
                setTabColor();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void loadSearchProduct() {
        // Acts only when the adapter's item at the current position is a SearchProductFragment,
        // and restarts it from page one through loadFirst.
        Fragment fragment = searchAdapter.getItem(viewHolder.searchPager.getCurrentItem());

        if (fragment instanceof SearchProductFragment) {
            ((SearchProductFragment) fragment).loadFirst();
        }
    }

    private void setTabColor() {
        // This local shadows the field and reads the pager's current item, so the colors follow
        // the visible page.
        int lastTab = viewHolder.searchPager.getCurrentItem();
        // One tab is expected per SearchTabEnum value, since getTabAt is called for each index up
        // to that count.
        int tabLength = Utility.SearchTabEnum.values().length;

        for (int i=0; i<tabLength; i++) {
            View parent = viewHolder.searchTabLayout.getTabAt(i).getCustomView();
            TextView textView = (TextView) parent.findViewById(R.id.tab_menu_text);
            View view = (View) parent.findViewById(R.id.tab_menu_line);

            // The active tab gets the theme colors from Utility and a visible underline; every
            // other tab gets the inactive color and its underline removed with GONE.
            if (lastTab == i) {
                Utility.changeTextColor(getContext(), textView);
                Utility.changeBackgroundColor(getContext(), view);
                view.setVisibility(View.VISIBLE);
            } else {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.search_product_tab_inactive));
                view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.search_product_tab_inactive));
                view.setVisibility(View.GONE);
            }
        }
    }

    //ViewHolder Pattern
    public static class ViewHolder {
        /**
         * Both views are looked up once per inflated view and reused by the listeners and
         * setTabColor.
         */
        public final ViewPager searchPager;
        public final SearchTabLayout searchTabLayout;

        public ViewHolder(View view) {
            searchPager = (ViewPager) view.findViewById(R.id.search_pager);
            searchTabLayout = (SearchTabLayout) view.findViewById(R.id.search_tab);
        }
    }
}
