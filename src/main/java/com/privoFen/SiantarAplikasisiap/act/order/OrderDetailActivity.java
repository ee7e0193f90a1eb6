package com.privoFen.SiantarAplikasisiap.act.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
 * or, for a driver, DriverOrderFragment. Its menu opens the order's actions with the same extras: a
 * review and a complaint (the buyer's, not when a driver opens it) and finding a driver.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_detail, menu);
        boolean buyer = getIntent().getIntExtra(Utility.EXTRA_DRIVER_FLAG, 0) != 1;
        menu.findItem(R.id.order_give_review).setVisible(buyer);
        menu.findItem(R.id.order_give_complain).setVisible(buyer);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> target = item.getItemId() == R.id.order_give_review ? OrderGiveReviewActivity.class
                : item.getItemId() == R.id.order_give_complain ? OrderGiveComplainActivity.class
                : item.getItemId() == R.id.order_driver_find ? OrderDriverFindActivity.class : null;
        if (target == null) return super.onOptionsItemSelected(item);
        Intent intent = new Intent(this, target);
        intent.putExtras(getIntent());
        startActivity(intent);
        return true;
    }
}
