/*
 * Gives a ViewPager one page per onboarding slide. instantiateItem inflates list_onboard, fills it
 * from the slide at that position, adds it to the container and returns the view itself as the
 * page's key. isViewFromObject matches that key, and destroyItem removes it again. A null slide
 * list gives zero pages.
 */
package com.privoFen.SiantarAplikasisiap.adapter.myapp.Onboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.helper.Utility;
import com.privoFen.SiantarAplikasisiap.model.Onboard;

import java.util.ArrayList;

/**
 * Pages the onboarding slides: each page shows a slide's image, title and description. The
 * fragment puts a circle indicator on the same pager and shows the start button on the last page.
 */
public class MyAppOnboardAdapter extends PagerAdapter {

    private static final String TAG = MyAppOnboardAdapter.class.getSimpleName();

    private final Context context;

    private final ArrayList<Onboard> onboards;

    /**
     * Made once from the context and used for every page.
     */
    private final LayoutInflater inflater;

    public MyAppOnboardAdapter(Context context, ArrayList<Onboard> onboards) {
        this.context = context;
        this.onboards = onboards;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return onboards != null ? onboards.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Not attached at inflate time, because the view is added to the container explicitly
        // below.
        View view = inflater.inflate(R.layout.list_onboard, container, false);

        ImageView imageView = view.findViewById(R.id.onboard_image);
        TextView titleText = view.findViewById(R.id.onboard_title);
        TextView descriptionText = view.findViewById(R.id.onboard_description);

        Onboard onboard = onboards.get(position);

        // The slide image comes as the server gives it; a missing image leaves the view empty.
        Glide.with(context).load(onboard.image).apply(Utility.defaultRequestOptions()).into(imageView);

        titleText.setText(onboard.title);
        descriptionText.setText(onboard.description);

        // The title's color is set through Utility on every page build, after the text is in
        // place.
        Utility.changeTextColor(context, titleText);

        // The page must be in the container before it is returned. PagerAdapter then passes this
        // same view back to isViewFromObject and destroyItem.
        container.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A page that leaves the pager's kept range is removed, and instantiateItem builds it anew
        // if the user swipes back.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page's key is its view, so the comparison is against the view itself.
        return view.equals(object);
    }
}
