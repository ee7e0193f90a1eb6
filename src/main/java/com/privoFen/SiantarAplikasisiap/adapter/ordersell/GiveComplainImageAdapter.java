/*
 * Reuses the buyer's complaint pager, page layout included, and changes only the fragment:
 * OrderSellGiveComplainFragment receives both the slot index and the crop result.
 */
package com.privoFen.SiantarAplikasisiap.adapter.ordersell;

import android.content.Context;
import android.net.Uri;

import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.ordersell.OrderSellGiveComplainFragment;

/**
 * Pages the image slots of a seller's complaint in OrderSellGiveComplainFragment, as the buyer's
 * complaint pager does: an add icon while a slot is empty, and a tap tells the fragment the slot
 * and opens the cropper.
 */
public class GiveComplainImageAdapter extends com.privoFen.SiantarAplikasisiap.adapter.order.GiveComplainImageAdapter {

    /**
     * The parent is named in full because this class has the same simple name.
     */
    public GiveComplainImageAdapter(Context context, Uri[] imagesUri, final OrderSellGiveComplainFragment fragment) {
        super(context, imagesUri, fragment, new SlotPicker() {
            @Override
            public void setImageIndex(int position) {
                fragment.setImageIndex(position);
            }
        }, R.layout.list_give_complain_image);
    }
}
