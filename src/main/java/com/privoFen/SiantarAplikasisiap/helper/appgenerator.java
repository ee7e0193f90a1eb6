/*
 * Builds the navigation screen for an app's components in one of four layouts, then opens a chosen
 * component as a fragment stacked over it. generateLayout must run first, because it sets the
 * static frame, navigation view and balance view that openComponent, setBalance and the back-stack
 * listener read later. Opening a component hides the navigation and records the index in
 * app.selectedComponent and app.lastPosition. The listener registered in watchBackStack shows the
 * navigation again once Back has removed every component fragment from the frame. Any layout value
 * other than 1, 2 or 3 falls through to the pager.
 */
package com.privoFen.SiantarAplikasisiap.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.StringRequest;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.component.ComponentViewFragment;
import com.privoFen.SiantarAplikasisiap.model.Account;
import com.privoFen.SiantarAplikasisiap.model.App;
import com.privoFen.SiantarAplikasisiap.model.Component;
import com.privoFen.SiantarAplikasisiap.widget.WebViewViewPager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds an app's navigation from its components, by app.layout: swipeable pages (0, each page a
 * component drawn by componentgenerator), a grid of component names (1), a list of them (2) or a
 * grid of cards under the balance (3). Picking a component in a grid or list opens it as a
 * ComponentViewFragment over the navigation, on the back stack, so Back returns to the navigation.
 */
public class appgenerator {
    private static final String TAG = appgenerator.class.getSimpleName();

    /**
     * Matched against app.layout; an unknown value, for example 7, takes the final else branch and
     * builds the pager like 0.
     */
    public static final int LAYOUT_PAGER = 0,
            LAYOUT_GRID = 1,
            LAYOUT_LIST = 2,
            LAYOUT_GRID_CARD = 3;

    /**
     * Used by both the plain GridView and the card grid, so they lay out the same number of
     * columns.
     */
    private static final int GRID_COLUMNS = 3;

    /**
     * The frame the navigation was built in, the navigation view itself and the balance line of
     * the card grid; opened components go into the same frame.
     */
    private static FrameLayout frame;
    private static View navigationView;
    private static TextView balanceView;
    /**
     * Kept so the next build can remove the previous listener before adding its own; without this,
     * every rebuild would add another listener to the fragment manager.
     */
    private static FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Fills layout with the navigation and returns its view (a ViewPager, GridView, ListView or
     * RecyclerView), so the caller can restore the last position and open components by index.
     */
    public static Object generateLayout(final Context context, FrameLayout layout, final App app, final StringRequest strReq, final SwipeRefreshLayout swipeRefreshLayout) {
        // Clears the previous navigation before adding the new one, and balanceView is reset so
        // that setBalance does nothing unless the card layout below creates a new balance line.
        layout.removeAllViews();
        frame = layout;
        balanceView = null;

        // A null component list is treated as empty, so names and the list adapters get zero
        // items.
        final ArrayList<Component> components = app.components != null ? app.components : new ArrayList<Component>();
        ArrayList<String> names = new ArrayList<>();
        // Names keep the order of components, so an adapter position is also the index into
        // app.components that openComponent uses.
        for (Component component : components)
            names.add(component.name);

        View view;
        Object navigation;

        if (app.layout == LAYOUT_GRID || app.layout == LAYOUT_LIST) {
            AbsListView listView;
            if (app.layout == LAYOUT_GRID) {
                GridView gridView = new GridView(context);
                gridView.setNumColumns(GRID_COLUMNS);
                // Each name is bound to the navigation_name TextView inside
                // app_view_navigation_item, the same row layout the card grid inflates.
                gridView.setAdapter(new ArrayAdapter<>(context, R.layout.app_view_navigation_item, R.id.navigation_name, names));
                listView = gridView;
            } else {
                ListView list = new ListView(context);
                list.setAdapter(new ArrayAdapter<>(context, R.layout.app_view_navigation_item, R.id.navigation_name, names));
                listView = list;
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    openComponent(context, app, position, strReq);
                }
            });

            // Pull-to-refresh only from the top of the list, so scrolling up is not a refresh.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= 0));
                }
            });

            view = listView;
            navigation = listView;
        } else if (app.layout == LAYOUT_GRID_CARD) {
            LinearLayout cardLayout = new LinearLayout(context);
            cardLayout.setOrientation(LinearLayout.VERTICAL);

            balanceView = new TextView(context);
            balanceView.setTextColor(0xFF212121);
            // Converts 8dp to pixels; at a density of 2.0 this gives 16 px of padding on each
            // side.
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            balanceView.setPadding(padding, padding, padding, padding);
            cardLayout.addView(balanceView);
            // A temporary Account is filled from the app's own balance fields, so the first
            // balance line goes through the same formatting as later updates from
            // loadComponentFromGrid.
            Account account = new Account();
            account.balance_total = app.balance_total;
            account.currency = app.currency;
            // Must come after balanceView is assigned above, since setBalance returns early while
            // it is null.
            setBalance(context, account);

            final RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutManager(new GridLayoutManager(context, GRID_COLUMNS));
            recyclerView.setAdapter(new CardAdapter(context, app, names, strReq));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setEnabled(!rv.canScrollVertically(-1));
                }
            });
            // A MATCH_PARENT height inside the vertical LinearLayout lets the grid fill the space
            // left below the balance line.
            cardLayout.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            view = cardLayout;
            // The caller gets the RecyclerView for positions, while the frame holds the wrapping
            // cardLayout.
            navigation = recyclerView;
        } else {
            final WebViewViewPager pager = new WebViewViewPager(context);
            // Gives the pager a unique id within the view hierarchy.
            pager.setId(View.generateViewId());

            // The component names label the pages from a strip at the top.
            PagerTitleStrip titleStrip = new PagerTitleStrip(context);
            titleStrip.setTextColor(0xFF212121);
            ViewPager.LayoutParams stripParams = new ViewPager.LayoutParams();
            stripParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            stripParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            stripParams.gravity = Gravity.TOP;
            // The title strip is added as a child of the pager with gravity TOP, so it stays above
            // the pages instead of being treated as a page.
            pager.addView(titleStrip, stripParams);

            pager.setAdapter(new ComponentPagerAdapter(context, app, strReq));
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Swiping to a page records the same two indexes that openComponent records,
                    // so the caller can restore the last component in either layout.
                    app.selectedComponent = position;
                    app.lastPosition = position;
                }
            });

            view = pager;
            navigation = pager;
        }

        layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // For the card grid this is the wrapping layout, so hiding it on open also hides the
        // balance line.
        navigationView = view;

        watchBackStack(context);

        return navigation;
    }

    /**
     * Opens the component at selectedComponent of a card-grid app over the navigation; the
     * account's balance refreshes the balance line.
     */
    public static void loadComponentFromGrid(Context context, App app, int selectedComponent, PrefManager prefManager, StringRequest strReq, Account account) {
        // Updates the balance line first; if the current layout is not the card grid, balanceView
        // is null and only the open happens.
        setBalance(context, account);
        openComponent(context, app, selectedComponent, strReq);
    }

    private static void setBalance(Context context, Account account) {
        if (balanceView == null || account == null)
            return;

        // The format string receives the currency, or "" when it is null, then the balance
        // formatted with the default locale's grouping, for example 1500000 as "1,500,000" in a US
        // locale.
        balanceView.setText(String.format(Locale.getDefault(), context.getString(R.string.app_view_balance),
                account.currency != null ? account.currency : "",
                NumberFormat.getNumberInstance(Locale.getDefault()).format(account.balance_total)));
    }

    /**
     * Shows one component over the navigation and remembers it as the app's selected and last
     * position.
     */
    private static void openComponent(Context context, App app, int position, StringRequest strReq) {
        // Opening needs the support fragment manager of an AppCompatActivity and the frame set by
        // generateLayout; an out-of-range position, including the -1 a RecyclerView reports while
        // its layout is pending, is ignored.
        if (!(context instanceof AppCompatActivity) || frame == null || app.components == null
                || position < 0 || position >= app.components.size())
            return;

        app.selectedComponent = position;
        app.lastPosition = position;

        // The navigation is hidden rather than removed, so its adapter and scroll position survive
        // until the back-stack listener shows it again.
        if (navigationView != null)
            navigationView.setVisibility(View.GONE);

        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        // add, not replace, puts the fragment in the frame on top of the hidden navigation, and
        // addToBackStack lets Back pop it, which fires the listener from watchBackStack.
        fragmentManager.beginTransaction()
                .add(frame.getId(), ComponentViewFragment.newInstance(app.components.get(position), position, app))
                .addToBackStack(TAG)
                .commit();
    }

    /**
     * Shows the navigation again once no opened component is left in the frame.
     */
    private static void watchBackStack(Context context) {
        if (!(context instanceof AppCompatActivity))
            return;

        final FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        // Removal only affects this context's fragment manager; a listener left on another
        // activity's manager stays registered there.
        if (backStackListener != null)
            fragmentManager.removeOnBackStackChangedListener(backStackListener);

        backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The navigation reappears only when no fragment is left in the frame; after
                // opening two components and pressing Back once, one remains and the navigation
                // stays hidden.
                if (frame != null && navigationView != null && fragmentManager.findFragmentById(frame.getId()) == null)
                    navigationView.setVisibility(View.VISIBLE);
            }
        };
        fragmentManager.addOnBackStackChangedListener(backStackListener);
    }

    /**
     * One page per component, each drawn by componentgenerator.
     */
    private static class ComponentPagerAdapter extends PagerAdapter {
        private final Context context;
        private final App app;
        private final StringRequest strReq;

        ComponentPagerAdapter(Context context, App app, StringRequest strReq) {
            this.context = context;
            this.app = app;
            this.strReq = strReq;
        }

        @Override
        public int getCount() {
            // Reads app.components directly, unlike the name list built in generateLayout.
            return app.components.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return app.components.get(position).name;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh page view is built on every call; pages outside the pager's offscreen range
            // are removed in destroyItem and rebuilt when the user swipes back to them.
            View page = componentgenerator.generateView(context, container, app.components.get(position), position, app, strReq);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object returned by instantiateItem, so comparing
            // identities is enough.
            return view == object;
        }
    }

    /**
     * A card per component name; a tap opens the component.
     */
    private static class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {
        private final Context context;
        private final App app;
        private final ArrayList<String> names;
        private final StringRequest strReq;

        CardAdapter(Context context, App app, ArrayList<String> names, StringRequest strReq) {
            this.context = context;
            this.app = app;
            this.names = names;
            this.strReq = strReq;
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_view_navigation_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final CardHolder holder, int position) {
            holder.nameText.setText(names.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the card is tapped rather than when it was bound,
                    // so a holder reused for another item opens the item it shows now.
                    openComponent(context, app, holder.getAdapterPosition(), strReq);
                }
            });
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        static class CardHolder extends RecyclerView.ViewHolder {
            final TextView nameText;

            CardHolder(View view) {
                super(view);
                nameText = view.findViewById(R.id.navigation_name);
            }
        }
    }
}
