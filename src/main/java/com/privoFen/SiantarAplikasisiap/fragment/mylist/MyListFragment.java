package com.privoFen.SiantarAplikasisiap.fragment.mylist;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Base type for the per-type form pages shown in the pager.
 */
public abstract class MyListFragment extends Fragment {

    /**
     * Every request a page queues. They keep running while the page is stopped, so pending uploads
     * can still clear their slots, and are all cancelled when it is destroyed.
     */
    protected final List<StringRequest> queuedRequests = new ArrayList<>();

    /**
     * Selects which image slot the page works on next.
     */
    public abstract void setImageIndex(int index);

    @Override
    public void onDestroy() {
        // Cancelling stops the callbacks of every queued request from touching the activity after
        // the fragment is destroyed.
        for (StringRequest request : queuedRequests) {
            request.cancel();
        }
        queuedRequests.clear();
        super.onDestroy();
    }
}
