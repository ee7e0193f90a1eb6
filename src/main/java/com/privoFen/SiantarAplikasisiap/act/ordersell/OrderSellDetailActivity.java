/*
 * Opens a sold order's tracking screen and routes its menu to the seller's follow-up screens.
 * onCreate sets the themed shell layout and toolbar, then adds OrderSellTrackFragment to
 * R.id.container once. onCreateOptionsMenu inflates order_sell_detail. onOptionsItemSelected maps
 * the tapped item to a target activity and forwards this activity's own intent extras to it, so
 * the order id reaches the reject or complain screen unchanged.
 */
package com.privoFen.SiantarAplikasisiap.act.ordersell;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.fragment.ordersell.OrderSellTrackFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

/**
 * Shows the sold order in EXTRA_SELECTED_ORDER_ID with OrderSellTrackFragment. Its menu opens the
 * seller's actions on the order with the same extras: reject it, or complain.
 */
public class OrderSellDetailActivity extends CustomActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefManager mPref = new PrefManager(this);
        // Choose the black or default shell before any view lookup. Both must contain the toolbar,
        // its title view and R.id.container.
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
        if (savedInstanceState == null) {
            OrderSellTrackFragment fragment = new OrderSellTrackFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.order_sell_detail, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The reject item maps to OrderSellRejectActivity and the give-complain item to
        // OrderSellGiveComplainActivity. Any other id, the Up button included, maps to null.
        Class<?> target = item.getItemId() == R.id.order_sell_reject ? OrderSellRejectActivity.class
                : item.getItemId() == R.id.order_sell_give_complain ? OrderSellGiveComplainActivity.class : null;
        // Unmapped items are left to the superclass, and its result is returned unchanged.
        if (target == null) return super.onOptionsItemSelected(item);
        Intent intent = new Intent(this, target);
        // Copies every extra of the intent that opened this screen, EXTRA_SELECTED_ORDER_ID
        // included.
        intent.putExtras(getIntent());
        startActivity(intent);
        return true;
    }
}
