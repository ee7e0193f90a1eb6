/*
 * Builds the partner profile screen: a themed shell, a styled toolbar with Up, and a
 * PartnerDetailFragment placed in R.id.container. No extras are read or passed here, so the
 * partner id stays in this activity's intent.
 */
package com.privoFen.SiantarAplikasisiap.act.partner;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.fragment.partner.PartnerDetailFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

/**
 * Shows the partner named by EXTRA_SELECTED_APP_VIEW_ID (a user or an app view uid) with
 * PartnerDetailFragment.
 */
public class PartnerDetailActivity extends CustomActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefManager mPref = new PrefManager(this);
        // getLayoutColorIcon true picks the black shell. Both shells must hold R.id.toolbar,
        // R.id.toolbar_title and R.id.container.
        if( mPref.getLayoutColorIcon()){
            setContentView(R.layout.activity_default_black);
        }else {
            setContentView(R.layout.activity_default);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // With a null title, only the toolbar_title view carries text.
            setTitle(null);
            Utility.changeBackgroundColor(this,toolbar);
            TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            Utility.changeTextColorFont(this,mTitle);
        }

        // A restored state already holds the fragment.
        if (savedInstanceState == null) {
            // Added once; on recreation the restored fragment is kept instead.
            PartnerDetailFragment fragment = new PartnerDetailFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }
}
