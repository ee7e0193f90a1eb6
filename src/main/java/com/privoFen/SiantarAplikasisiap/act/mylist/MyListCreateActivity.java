/*
 * Fills a new Item from the intent's extras before the form opens, so the form finds state 0 and a
 * ready item when it reads them.
 */
package com.privoFen.SiantarAplikasisiap.act.mylist;

import android.os.Bundle;

import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

/**
 * Creates a seller's item (state 0) filed under the component, and the sub menu when given, that
 * the caller puts in the EXTRA_SELECTED_COMPONENT_* and EXTRA_SELECTED_LIST_PARENT_* extras.
 * EXTRA_SELECTED_TYPE_SUB_MENU gives the item type when the new item is itself a sub menu.
 */
public class MyListCreateActivity extends MyListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These assignments run on every creation, restored or not, so a recreated form finds the
        // item rebuilt from the intent extras.
        state = 0;
        item = new Item();
        // A new item has no view uid yet: the forms post it empty, and the server creates the item.
        item.view_uid = "";
        item.component_view_uid = getIntent().getStringExtra(Utility.EXTRA_SELECTED_COMPONENT_ID);
        item.component_name = getIntent().getStringExtra(Utility.EXTRA_SELECTED_COMPONENT_NAME);
        // Null when the caller passes no sub menu, and change_parent below depends on that.
        item.parent_view_uid = getIntent().getStringExtra(Utility.EXTRA_SELECTED_LIST_PARENT_ID);
        item.parent_name = getIntent().getStringExtra(Utility.EXTRA_SELECTED_LIST_PARENT_NAME);
        // The forms send the sub menu only when it is marked as changed.
        item.change_parent = item.parent_view_uid != null;
        // A missing extra gives type 0.
        item.type = getIntent().getIntExtra(Utility.EXTRA_SELECTED_TYPE_SUB_MENU, 0);

        // A restored state already holds the fragment.
        if (savedInstanceState == null) {
            openForm();
        }
    }
}
