/*
 * Hosts a two-page ViewPager whose pages are created by LoginPagerAdapter in the child fragment
 * manager. onCreate publishes the instance in a static field so that the pages can call
 * changeTabRegister or changeTabLogin. Both calls go through changeTab, which ignores them when
 * there is no view or when the index is out of range. onDestroyView drops the view holder and
 * onDestroy clears the static field, in that order.
 */
package com.privoFen.SiantarAplikasisiap.fragment.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privoFen.SiantarAplikasisiap.R;

/**
 * Login type 2: hosts Login2Fragment and Register2Fragment as two pages of one pager, so login and
 * register switch by tab instead of by fragment transaction. The pages reach the host through
 * getInstance(), which holds the instance whose view is currently alive.
 */
public class Login2FragmentAdapter extends Fragment {

    private static final String TAG = Login2FragmentAdapter.class.getSimpleName();

    /**
     * Page order; Login2Fragment and Register2Fragment pass these same indexes.
     */
    private static final int TAB_LOGIN = 0,
            TAB_REGISTER = 1;

    /**
     * Derived from the last index: 1 + 1 gives two pages.
     */
    private static final int PAGE_COUNT = TAB_REGISTER + 1;

    /**
     * A single shared reference, so only one live host is reachable at a time.
     */
    private static Login2FragmentAdapter instance;

    private ViewHolder viewHolder;

    /**
     * Kept public and empty so that the framework can recreate the fragment.
     */
    public Login2FragmentAdapter() {

    }

    /**
     * Null until the fragment has been created, and again after it is destroyed.
     */
    public static Login2FragmentAdapter getInstance() {
        return instance;
    }

    /**
     * Setting the reference here, before any view exists, means pages may reach the host while
     * changeTab still ignores their calls.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_two_adapter, container, false);
        viewHolder = new ViewHolder(rootView);
        rootView.setTag(viewHolder);

        // Child fragment manager, because the pages live inside this fragment.
        viewHolder.loginPager.setAdapter(new LoginPagerAdapter(getChildFragmentManager()));

        return rootView;
    }

    /**
     * Moves the pager to the register page; tab is the page index given by the login page.
     */
    public void changeTabRegister(int tab) {
        // Any in-range index is accepted, so changeTabRegister(0) would still show the login page.
        changeTab(tab);
    }

    /**
     * Moves the pager back to the login page; tab is the page index given by the register page.
     */
    public void changeTabLogin(int tab) {
        changeTab(tab);
    }

    /**
     * With only two pages, for example, changeTab(2) and changeTab(-1) do nothing.
     */
    private void changeTab(int tab) {
        // Ignored while there is no view, or for an index outside the two pages.
        if (viewHolder != null && tab >= 0 && tab < PAGE_COUNT) {
            // The true flag animates the move between pages.
            viewHolder.loginPager.setCurrentItem(tab, true);
        }
    }

    /**
     * Clearing the holder makes later tab changes no-ops until a new view is built.
     */
    @Override
    public void onDestroyView() {
        viewHolder = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Only clears the shared reference when it still points at this instance, so a newer one
        // created before this is destroyed keeps working.
        if (instance == this) {
            instance = null;
        }

        super.onDestroy();
    }

    /**
     * Page 0 is login, page 1 is register.
     */
    private static class LoginPagerAdapter extends FragmentPagerAdapter {

        LoginPagerAdapter(FragmentManager fm) {
            // Only the visible page reaches resumed; the other page is held at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields the register page.
            if (position == TAB_LOGIN) {
                return Login2Fragment.newInstance();
            }

            return Register2Fragment.newInstance();
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    public static class ViewHolder {
        public final ViewPager loginPager;

        public ViewHolder(View view) {
            loginPager = view.findViewById(R.id.login_pager);
        }
    }
}
