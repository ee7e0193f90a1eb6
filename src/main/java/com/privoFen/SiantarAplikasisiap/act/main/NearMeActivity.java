/*
 * Reads a search query and a label from the launching intent, shows the query as the toolbar title
 * and adds NearMeFragment on a fresh start. The fields are filled before setContentView and before
 * the fragment is added, so getQuery and getLabel already return them when the fragment attaches.
 * They are read again in every onCreate, so a recreated activity has them too. Permission results
 * that reach the activity are forwarded to whatever fragment sits in R.id.container.
 */
package com.privoFen.SiantarAplikasisiap.act.main;

import android.app.SearchManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.fragment.main.NearMeFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

/**
 * Hosts NearMeFragment. The query and the label come from the intent (SearchManager.QUERY and
 * SearchManager.EXTRA_DATA_KEY, as Utility.CTAOnClick sends them) and the fragment reads them
 * through getQuery and getLabel. The fragment asks for the location permission through this
 * activity, so the answer is passed on to it.
 */
public class NearMeActivity extends CustomActivity {
    /**
     * Either value may be null when the intent lacks the extra, and no default is substituted.
     */
    private String query, label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        query = getIntent().getStringExtra(SearchManager.QUERY);
        label = getIntent().getStringExtra(SearchManager.EXTRA_DATA_KEY);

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
            // A null query leaves the title empty. The title is set only when an action bar
            // exists.
            mTitle.setText(query);
        }

        // A restored state already holds the fragment.
        if (savedInstanceState == null) {
            NearMeFragment fragment = new NearMeFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    public String getQuery() {
        return query;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super runs first and then the same code and arrays go to the fragment. Without this
        // forward, a request made through the activity would leave the fragment without its
        // answer.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Finds whichever fragment the container holds, whether restored or new. With none there,
        // the result is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
