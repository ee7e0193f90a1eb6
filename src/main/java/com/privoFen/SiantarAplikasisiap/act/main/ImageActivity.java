/*
 * Loads one image URL from the intent into the layout's single ImageView with Glide, which ties
 * the load to this activity's lifecycle.
 */
package com.privoFen.SiantarAplikasisiap.act.main;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.privoFen.SiantarAplikasisiap.R;
import com.privoFen.SiantarAplikasisiap.act.CustomActivity;
import com.privoFen.SiantarAplikasisiap.helper.Utility;

/**
 * Shows the image whose address is given in Utility.EXTRA_URL, fitted to the screen.
 */
public class ImageActivity extends CustomActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        String url = getIntent().getStringExtra(Utility.EXTRA_URL);
        // Without the extra, the view stays blank and Glide is never given a null URL.
        if (url != null) {
            Glide.with(this).load(url).into(imageView);
        }
    }
}
