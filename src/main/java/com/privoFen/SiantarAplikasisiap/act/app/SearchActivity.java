/*
 * Keeps the search word in the activity rather than in each results page. onCreate reads the
 * starting query and label from the intent, puts the query in the toolbar field, and adds the
 * fragment only on a fresh start. Pressing the keyboard's search action overwrites the shared
 * query, hides the keyboard and tells every live product page nested in the fragment to load
 * again. Each page then reads the new word back through getQuery.
 */
package com.privoFen.SiantarAplikasisiap.act.app;

import android.app.SearchManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.fragment.app.SearchFragment;
import com.privoFen.SiantarAplikasisiap.fragment.app.SearchProductFragment;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

/**
 * Hosts SearchFragment under a search field in the toolbar. The first query and the label come
 * from the intent (SearchManager.QUERY and SearchManager.EXTRA_DATA_KEY, as Utility.CTAOnClick
 * sends them); each search typed in the field replaces the query and reloads the tabs.
 * SearchProductFragment reads both through getQuery and getLabel.
 */
public class SearchActivity extends CustomActivity {
    /**
     * Both start as the intent extras and are null when an extra is absent. Only query changes
     * afterwards; label keeps its intent value for the life of the screen.
     */
    private String query, label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        query = getIntent().getStringExtra(SearchManager.QUERY);
        label = getIntent().getStringExtra(SearchManager.EXTRA_DATA_KEY);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Clears the title text the action bar would otherwise show next to the search field.
            setTitle(null);
            Utility.changeBackgroundColor(this, toolbar);
        }

        final EditText searchText = (EditText) findViewById(R.id.search_text);
        Utility.changeTextColorFont(this, searchText);
        // A null query leaves the field empty, because setText treats null as empty text.
        searchText.setText(query);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for any other editor action lets the default handling run.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
                // Trimmed, so "  shoes " becomes "shoes". An all-blank entry becomes the empty
                // string and is still sent to the pages.
                query = searchText.getText().toString().trim();
                Utility.HideSoftKeyboard(SearchActivity.this);
                // Null while the fragment has not been added yet, in which case only the query is
                // updated.
                SearchFragment fragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                // Every page already made searches again, not only the one on screen, so a tab
                // chosen next shows results for the new word too.
                if (fragment != null) {
                    for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                        // A page the manager still holds but whose view is gone is skipped; only
                        // pages with a view reload now.
                        if (page instanceof SearchProductFragment && page.getView() != null) ((SearchProductFragment) page).loadFirst();
                    }
                }
                // True consumes the search action so the editor does nothing more with it.
                return true;
            }
        });

        // A restored state already holds the fragment.
        if (savedInstanceState == null) {
            SearchFragment fragment = SearchFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * Read by the pages on each load, so it always returns the latest search typed.
     */
    public String getQuery() {
        return query;
    }

    public String getLabel() {
        return label;
    }
}
