/*
 * Lets a grid show every row at full height when expanded. setExpanded stores the flag and asks
 * for a new layout. onMeasure then measures against an almost unbounded height and copies the
 * result into the layout params, so the parent reserves room for the whole grid. When not
 * expanded, the grid measures as a plain GridView.
 */
package com.privoFen.SiantarAplikasisiap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A GridView that, once expanded, measures itself tall enough for all its rows, so it can sit
 * inside a ScrollView without scrolling on its own.
 */
public class ExpandableHeightGridView extends GridView {

    /**
     * False by default, so the grid behaves as a plain GridView until setExpanded(true) is called.
     */
    private boolean expanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest size a MeasureSpec can carry, so every row is laid out.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = getMeasuredHeight();
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
