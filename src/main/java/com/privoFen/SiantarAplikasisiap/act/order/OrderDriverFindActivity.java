/*
 * Builds the themed layout and toolbar and adds OrderDriverFindFragment on first creation. The
 * driver search, the extras it reads and closing the screen all belong to that fragment, as this
 * class only hosts it.
 */
package com.privoFen.SiantarAplikasisiap.act.order;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.fragment.order.OrderDriverFindFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

/**
 * Hosts OrderDriverFindFragment, which asks a driver for the order in EXTRA_SELECTED_ORDER_ID
 * (EXTRA_DRIVER_FLAG and EXTRA_PARTNER_FLAG say who asks) and closes once one is assigned.
 */
public class OrderDriverFindActivity extends CustomActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefManager mPref = new PrefManager(this);
        // The preference picks the dark or the default layout, and each must contain the toolbar,
        // toolbar_title and container ids.
        if( mPref.getLayoutColorIcon()){
            setContentView(R.layout.activity_default_black);
        }else {
            setContentView(R.layout.activity_default);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Styling runs only when an action bar was set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // A null title leaves the toolbar_title view as the only title, coloured and styled by
            // Utility.
            setTitle(null);
            Utility.changeBackgroundColor(this,toolbar);
            TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            Utility.changeTextColorFont(this,mTitle);
        }

        // A restored state already holds the fragment.
        if (savedInstanceState == null) {
            OrderDriverFindFragment fragment = new OrderDriverFindFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }
}
