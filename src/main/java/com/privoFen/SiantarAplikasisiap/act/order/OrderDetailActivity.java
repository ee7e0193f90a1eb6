package com.privoFen.SiantarAplikasisiap.act.order;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.fragment.driver.DriverOrderFragment;
import com.privoFen.SiantarAplikasisiap.fragment.order.OrderTrackFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

/**
 * Shows the order in EXTRA_SELECTED_ORDER_ID (expedition, waybill and tracking) with OrderTrackFragment,
 * or, for a driver, DriverOrderFragment.
 */
public class OrderDetailActivity extends CustomActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefManager mPref = new PrefManager(this);
        if( mPref.getLayoutColorIcon()){
            setContentView(R.layout.activity_default_black);
        }else {
            setContentView(R.layout.activity_default);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(null);
            Utility.changeBackgroundColor(this,toolbar);
            TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            Utility.changeTextColorFont(this,mTitle);
        }

        // A restored state already holds the fragment.
        // A driver (EXTRA_DRIVER_FLAG 1) handles the order through its steps.
        if (savedInstanceState == null) {
            Fragment fragment = getIntent().getIntExtra(Utility.EXTRA_DRIVER_FLAG, 0) == 1
                    ? new DriverOrderFragment() : new OrderTrackFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }
}
