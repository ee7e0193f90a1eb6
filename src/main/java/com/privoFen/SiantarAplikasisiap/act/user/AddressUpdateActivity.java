/*
 * Builds the address edit screen on CustomFragmentActivity rather than CustomActivity, the base
 * that the Address sharing described below needs. onCreate sets the shell layout, then the styled
 * toolbar, then MyUserAddressUpdateFragment in R.id.container on first creation only. The layout
 * must be set first so the toolbar and container lookups find their views.
 */
package com.privoFen.SiantarAplikasisiap.act.user;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomFragmentActivity;
import com.privoFen.SiantarAplikasisiap.fragment.myuser.MyUserAddressUpdateFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

/**
 * Hosts MyUserAddressUpdateFragment. The form and the province, city and district pickers it opens in
 * R.id.container share one Address
 * through the getAddress and setAddress of CustomFragmentActivity.
 */
public class AddressUpdateActivity extends CustomFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefManager mPref = new PrefManager(this);
        // getLayoutColorIcon true means the black shell. Either shell must provide the toolbar,
        // its title view and the container.
        if( mPref.getLayoutColorIcon()){
            setContentView(R.layout.activity_default_black);
        }else {
            setContentView(R.layout.activity_default);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Clears the action bar title so it does not show beside toolbar_title.
            setTitle(null);
            Utility.changeBackgroundColor(this,toolbar);
            TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            Utility.changeTextColorFont(this,mTitle);
        }

        // A restored state already holds the fragment.
        if (savedInstanceState == null) {
            MyUserAddressUpdateFragment fragment = new MyUserAddressUpdateFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }
}
