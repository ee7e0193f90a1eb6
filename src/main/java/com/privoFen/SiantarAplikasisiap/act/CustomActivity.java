/*
 * Turns the Up item into onBackPressed, so a subclass's Back handling, such as AppViewActivity's
 * screen switching, is also what Up does.
 */
package com.privoFen.SiantarAplikasisiap.act;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. Subclasses show the toolbar's Up arrow
 * (setDisplayHomeAsUpEnabled) without handling it themselves; here it acts as Back, so it pops
 * the fragment back stack or closes the screen.
 */
public class CustomActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Consumed here, so the superclass never sees home.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
