/*
 * Gives the item editor screens their shared layout and toolbar. onCreate adds no form, so the
 * screen stays empty until a subclass calls openForm, and getItem returns null until a subclass
 * assigns the item.
 */
package com.privoFen.SiantarAplikasisiap.act.mylist;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.fragment.mylist.MyListFormFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

/**
 * Base of the seller's item editor screens (MyListCreateActivity, MyListUpdateActivity). It holds
 * the state (0 create, 1 update) and the item being edited, which MyListFormFragment and the form
 * pages and pickers it opens read through getState and getItem. A subclass sets both, then calls
 * openForm.
 */
public abstract class MyListActivity extends CustomActivity {
    /**
     * Starts at 0, the create value, as an int field does, until a subclass assigns it.
     */
    protected int state;
    /**
     * Null until a subclass assigns it; the update screen sets it only after its request succeeds.
     */
    protected Item item;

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
    }

    protected void openForm() {
        // commitAllowingStateLoss lets this run from a network callback that may arrive after the
        // state was saved, where commit would throw, but the add may then be lost on restore. Each
        // call adds another form fragment, even if one is already there.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new MyListFormFragment())
                .commitAllowingStateLoss();
    }

    public int getState() {
        return state;
    }

    public Item getItem() {
        return item;
    }
}
