/*
 * Measures the list at its full content height on every pass, with no switch to turn this off. It
 * stores that height in the layout params, so the parent lays out all rows and the list itself
 * never has anything left to scroll.
 */
package com.privoFen.SiantarAplikasisiap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView that measures itself tall enough for all its rows, so it does not scroll on its
 * own and can sit inside a ScrollView.
 */
public class NonScrollLV extends ListView {

    public NonScrollLV(Context context) {
        super(context);
    }

    public NonScrollLV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollLV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = View.MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // Stored so that later layout passes by the parent use the full height.
            params.height = getMeasuredHeight();
        }
    }
}
