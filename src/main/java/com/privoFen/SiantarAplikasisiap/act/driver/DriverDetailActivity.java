/*
 * Sets up a toolbar screen and places a DriverDetailFragment, created without arguments, in
 * R.id.container. The stored colour-icon preference picks the black or the default layout, and
 * Utility colours the toolbar and its title.
 */
package com.privoFen.SiantarAplikasisiap.act.driver;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.fragment.driver.DriverDetailFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

/**
 * Hosts DriverDetailFragment for the driver whose view uid is in EXTRA_SELECTED_APP_VIEW_ID.
 */
public class DriverDetailActivity extends CustomActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefManager mPref = new PrefManager(this);
        // A true value selects the black layout. Both layouts must hold R.id.toolbar,
        // R.id.toolbar_title and R.id.container, which are looked up below.
        if (mPref.getLayoutColorIcon()) {
            setContentView(R.layout.activity_default_black);
        } else {
            setContentView(R.layout.activity_default);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(null);
            Utility.changeBackgroundColor(this, toolbar);
            TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            Utility.changeTextColorFont(this, mTitle);
        }

        // Only a fresh start adds the fragment. After recreation the fragment manager restores it,
        // and adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DriverDetailFragment())
                    .commit();
        }
    }
}
