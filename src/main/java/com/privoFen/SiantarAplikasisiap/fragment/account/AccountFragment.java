/*
 * Inflates fragment_account and places a new AccountProfileFragment in account_container through
 * the child fragment manager, so the profile lives and is restored with this tab.
 */
package com.privoFen.SiantarAplikasisiap.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privoFen.SiantarAplikasisiap.R;

/**
 * The account tab: holds the user's account profile screen as a child fragment. The partner,
 * driver and admin info screens hand out this tab from their newInstance factories.
 */
public class AccountFragment extends Fragment {

    private static final String TAG = AccountFragment.class.getSimpleName();

    /**
     * The framework recreates fragments through this constructor, so it must stay public and take
     * no arguments.
     */
    public AccountFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account, container, false);

        // A restored child manager already holds the profile, so it is added only once.
        if (getChildFragmentManager().findFragmentById(R.id.account_container) == null) {
            // commit runs asynchronously, so the profile is not yet in the container when this
            // method returns.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.account_container, AccountProfileFragment.newInstance())
                    .commit();
        }

        return rootView;
    }
}
