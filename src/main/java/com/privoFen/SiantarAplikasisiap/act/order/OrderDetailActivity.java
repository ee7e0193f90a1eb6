/*
 * Picks one of two fragments by the driver flag on first creation, and builds a menu whose items
 * depend on the same flag. The review, complaint and driver-find items each start their activity
 * with a copy of all of this intent's extras, so those screens read the same order id. The QR item
 * instead opens a dialog in place.
 */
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
import com.privoFen.SiantarAplikasisiap.widget.dialog.QrCodeDialog;

/**
 * Shows the order in EXTRA_SELECTED_ORDER_ID (expedition, waybill and tracking) with OrderTrackFragment,
 * or, for a driver, DriverOrderFragment. Its menu opens the order's actions with the same extras: a
 * review and a complaint (the buyer's, not when a driver opens it) and finding a driver; the buyer's
 * menu also shows the order's number (EXTRA_SELECTED_ORDER_NO) as a QR code for the seller's scan.
 */
public class OrderDetailActivity extends CustomActivity {
    /**
     * Tag under which the QR dialog is shown in the fragment manager.
     */
    private static final String TAG_QR_CODE = "qr_code";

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
            // A missing flag counts as 0, so an intent without it gets the tracking view.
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
        // Same flag as in onCreate: anything but 1, missing included, counts as a buyer.
        // order_driver_find keeps the visibility set in the menu resource for both roles.
        boolean buyer = getIntent().getIntExtra(Utility.EXTRA_DRIVER_FLAG, 0) != 1;
        menu.findItem(R.id.order_give_review).setVisible(buyer);
        menu.findItem(R.id.order_give_complain).setVisible(buyer);
        // The QR item needs both a buyer and an order number; without EXTRA_SELECTED_ORDER_NO
        // there is nothing to encode.
        menu.findItem(R.id.order_qr_code).setVisible(buyer && getIntent().getStringExtra(Utility.EXTRA_SELECTED_ORDER_NO) != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.order_qr_code) {
            QrCodeDialog dialog = new QrCodeDialog();
            // The dialog gets its layout and the order number before it is shown.
            dialog.init(R.layout.dialog_qr_code, getIntent().getStringExtra(Utility.EXTRA_SELECTED_ORDER_NO));
            dialog.show(getSupportFragmentManager(), TAG_QR_CODE);
            return true;
        }
        // Maps the item id to a target class. Any other item, such as the up arrow, gives null and
        // goes to the superclass.
        Class<?> target = item.getItemId() == R.id.order_give_review ? OrderGiveReviewActivity.class
                : item.getItemId() == R.id.order_give_complain ? OrderGiveComplainActivity.class
                : item.getItemId() == R.id.order_driver_find ? OrderDriverFindActivity.class : null;
        if (target == null) return super.onOptionsItemSelected(item);
        Intent intent = new Intent(this, target);
        // putExtras copies every extra of this intent, so the order id, order number and flags all
        // reach the target.
        intent.putExtras(getIntent());
        startActivity(intent);
        return true;
    }
}
