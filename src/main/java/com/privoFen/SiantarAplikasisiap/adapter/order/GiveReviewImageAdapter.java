/*
 * Supplies OrderGiveReviewFragment both as crop receiver and, through a SlotPicker, as slot
 * callback, with list_give_review_image as page layout. All paging behaviour is inherited.
 */
package com.privoFen.SiantarAplikasisiap.adapter.order;

import android.content.Context;
import android.net.Uri;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.order.OrderGiveReviewFragment;

/**
 * Pages the review image slots of OrderGiveReviewFragment, as GiveComplainImageAdapter does for a
 * complaint: an add icon while a slot is empty, and a tap tells the fragment the slot and opens the
 * cropper.
 */
public class GiveReviewImageAdapter extends GiveComplainImageAdapter {

    public GiveReviewImageAdapter(Context context, Uri[] imagesUri, final OrderGiveReviewFragment fragment) {
        // The fragment parameter is final so the anonymous SlotPicker can call it.
        super(context, imagesUri, fragment, new SlotPicker() {
            @Override
            public void setImageIndex(int position) {
                fragment.setImageIndex(position);
            }
        }, R.layout.list_give_review_image);
    }
}
