/*
 * Builds one ViewPager page per image slot of an Item, choosing for each the local crop, the
 * server image or an add icon. On a tap it hands the slot index to MyListFragment and then starts
 * the cropper with that fragment as the receiver. The adapter keeps no copy of the images: it
 * reads item.imagesUri and item.images each time a page is built, so a slot the fragment fills
 * shows only when that page is built again. Each page's view is both the page and its key object.
 */
package com.privoFen.SiantarAplikasisiap.adapter.mylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.canhub.cropper.CropImage;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.fragment.mylist.MyListFragment;
import com.privoFen.SiantarAplikasisiap.helper.PrefManager;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Item;

/**
 * Pages the image slots of a my-list form. A slot shows, in order of preference, the image just
 * picked and cropped (item.imagesUri), the image already saved on the server (item.images), or an
 * add icon. Tapping a slot tells the form page which slot to fill and opens the cropper; the page
 * writes the crop result into item.imagesUri and uploads it when the form is saved.
 */
public class MyListImageAdapter extends PagerAdapter {

    private static final String TAG = MyListImageAdapter.class.getSimpleName();

    private final Context context;

    /**
     * Read on every page build; imagesUri sets the page count and must not be null.
     */
    private final Item item;

    private final MyListFragment fragment;

    /**
     * Consulted when a slot is tapped, not when the page is built, so logging in while the pager
     * is open takes effect on the next tap.
     */
    private final PrefManager prefManager;

    private final LayoutInflater inflater;

    /**
     * strReq is the form's pending request; the adapter sends none of its own, since uploads are
     * made by the form page after it saves.
     */
    public MyListImageAdapter(Context context, Item item, MyListFragment fragment, StringRequest strReq, PrefManager prefManager) {
        this.context = context;
        this.item = item;
        this.fragment = fragment;
        this.prefManager = prefManager;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One page per upload slot; the forms upload the same number of slots.
        return item.imagesUri.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.list_my_list_image, container, false);

        ImageView imageView = view.findViewById(R.id.image);

        // A picked local image wins even when the server already has one for this slot.
        if (item.imagesUri[position] != null) {
            Glide.with(context).load(item.imagesUri[position]).apply(RequestOptions.bitmapTransform(new RoundedCorners(12))).into(imageView);
        } else if (item.images != null && position < item.images.length
                && item.images[position] != null && item.images[position].length() > 0) {
            // Server names are relative and are appended to URL_ITEM_IMAGE. An empty name, or a
            // slot beyond the server array, falls through to the add icon: with three slots and
            // two server images, slot 2 shows the icon.
            String image = Utility.URL_ITEM_IMAGE + item.images[position];
            Glide.with(context).load(image).apply(RequestOptions.bitmapTransform(new RoundedCorners(12))).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.plus_black);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A picked image can only be uploaded by a logged-in user, so the cropper is not
                // opened otherwise.
                if (prefManager.isLoggedIn()) {
                    // The index is set before the cropper starts, since the crop result reaches
                    // the fragment without any slot number.
                    fragment.setImageIndex(position);
                    // Passing the fragment makes the cropper's result come back to that fragment
                    // rather than to the activity.
                    CropImage.activity().start(context, fragment);
                } else {
                    Toast.makeText(context, R.string.not_login_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        container.addView(view, 0);

        // The returned view is the page's key: isViewFromObject matches it and destroyItem removes
        // it.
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
