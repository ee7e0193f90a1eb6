/*
 * A PagerAdapter over a Uri array, one page per slot, shared by three forms. The forms differ only
 * in fragment, slot callback and page layout, which subclasses pass to the protected constructor.
 * instantiateItem builds a page from the current array value and wires a tap to report the slot
 * through SlotPicker first and then launch the cropper with the fragment as result receiver. The
 * array is never written here; only the fragment fills slots.
 */
package com.privoFen.SiantarAplikasisiap.adapter.order;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.canhub.cropper.CropImage;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.order.OrderGiveComplainFragment;

/**
 * Pages the complaint image slots of OrderGiveComplainFragment. Each page shows the cropped image
 * picked for its slot, or an add icon while the slot is empty; tapping a page tells the fragment
 * which slot to fill and opens the cropper, whose result the fragment writes into the same array.
 * The review and seller's complaint pagers are this one with their own fragment and page layout.
 */
public class GiveComplainImageAdapter extends PagerAdapter {

    private final Context context;

    /**
     * Shared with the fragment, so a slot the fragment fills shows once the adapter is set again.
     */
    private final Uri[] imagesUri;

    /**
     * Target of the cropper's result.
     */
    private final Fragment fragment;

    /**
     * Called before each crop so the fragment knows which slot the result is for.
     */
    private final SlotPicker slotPicker;

    /**
     * Page layout; it must contain a view with id image.
     */
    private final int layout;

    private final LayoutInflater inflater;

    /** The fragment's side: which slot the next crop result fills. */
    public interface SlotPicker {
        void setImageIndex(int position);
    }

    /**
     * Wraps OrderGiveComplainFragment in a SlotPicker, so the general constructor needs only a
     * plain Fragment for the cropper.
     */
    public GiveComplainImageAdapter(Context context, Uri[] imagesUri, final OrderGiveComplainFragment fragment) {
        this(context, imagesUri, fragment, new SlotPicker() {
            @Override
            public void setImageIndex(int position) {
                fragment.setImageIndex(position);
            }
        }, R.layout.list_give_complain_image);
    }

    /**
     * Protected so the review pager and the seller's complaint pager can supply their own
     * fragment, callback and layout.
     */
    protected GiveComplainImageAdapter(Context context, Uri[] imagesUri, Fragment fragment, SlotPicker slotPicker, int layout) {
        this.context = context;
        this.imagesUri = imagesUri;
        this.fragment = fragment;
        this.slotPicker = slotPicker;
        this.layout = layout;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The page count is fixed by the array's length; filling a slot adds no page.
        return imagesUri.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(layout, container, false);

        ImageView imageView = view.findViewById(R.id.image);

        if (imagesUri[position] != null) {
            // Cropped with a 12-pixel corner radius, as the my-list image pager does.
            Glide.with(context).load(imagesUri[position]).apply(RequestOptions.bitmapTransform(new RoundedCorners(12))).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.plus_black);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot is set before the cropper opens; the fragment keeps it across recreation.
                slotPicker.setImageIndex(position);
                CropImage.activity().start(context, fragment);
            }
        });

        // The returned view is the page's key, matched in isViewFromObject and removed in
        // destroyItem.
        container.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
