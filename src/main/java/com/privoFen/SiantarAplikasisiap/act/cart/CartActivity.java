/*
 * Hosts the cart flow and holds one Cart in a plain field that the fragments in its container
 * share. CartFragment and the pickers it opens read and replace it through getCart and setCart.
 * The layout follows the dark-icon preference, and the fragment is added only on a fresh start.
 */
package com.privoFen.SiantarAplikasisiap.act.cart;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.fragment.cart.CartFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Cart;

/**
 * Hosts CartFragment. The expedition and payment type pickers it opens in R.id.container work on the
 * same Cart, kept here through getCart and setCart.
 */
public class CartActivity extends CustomActivity {
    /**
     * Null until a fragment calls setCart. It is not saved with the instance state, so after
     * recreation it is null again until set.
     */
    private Cart cart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefManager mPref = new PrefManager(this);
        // True selects the black layout. Either layout must contain R.id.toolbar,
        // R.id.toolbar_title and R.id.container, which are looked up next.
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
            // Looked up inside the toolbar and styled only when an action bar was set.
            TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            Utility.changeTextColorFont(this,mTitle);
        }

        // A restored state already holds the fragment.
        if (savedInstanceState == null) {
            CartFragment fragment = new CartFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }
}
