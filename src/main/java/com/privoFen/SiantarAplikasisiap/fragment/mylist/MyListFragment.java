package com.privoFen.SiantarAplikasisiap.fragment.mylist;

import androidx.fragment.app.Fragment;

/**
 * Base type for the per-type form pages shown in the pager.
 */
public abstract class MyListFragment extends Fragment {

    /**
     * Selects which image slot the page works on next.
     */
    public abstract void setImageIndex(int index);
}
