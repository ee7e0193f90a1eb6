/*
 * Pages through an item's images in a ViewPager, with one page per image file name, each loaded by
 * Glide from URL_ITEM_IMAGE plus that name, with corners rounded by 12 pixels. instantiateItem
 * inflates and attaches a page and returns the page view itself as its key. That is why
 * isViewFromObject compares by equality and destroyItem can cast the key back to a View to remove
 * it.
 */
package com.privoFen.SiantarAplikasisiap.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

import java.util.ArrayList;

public class ItemImagesAdapter extends PagerAdapter {

    private final Context context;

    private final ArrayList<String> images;

    private final LayoutInflater inflater;

    public ItemImagesAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.list_item_images, container, false);

        ImageView imageSlider = view.findViewById(R.id.image);
        String image = Utility.URL_ITEM_IMAGE + images.get(position);

        // RoundedCorners takes its radius in pixels, so the rounding does not scale with screen
        // density.
        Glide.with(context).load(image).apply(RequestOptions.bitmapTransform(new RoundedCorners(12))).into(imageSlider);

        container.addView(view, 0);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view, so a page matches only its own
        // view.
        return view.equals(object);
    }
}
