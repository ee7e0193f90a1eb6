/*
 * Swaps the switch label's font family to sans-serif right after each constructor, keeping
 * whatever style the super constructor applied from the layout attributes.
 */
package com.privoFen.SiantarAplikasisiap.widget.customfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The app's switch: a SwitchCompat whose label keeps the style given in the layout
 * (android:textStyle) in the app's sans-serif face, like the app's other texts.
 */
public class CustomFontSwitch extends SwitchCompat {

    public CustomFontSwitch(Context context) {
        super(context);
        applyFont();
    }

    public CustomFontSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomFontSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * Runs after super, so the typeface built from android:textStyle already exists. With none
     * set, the style falls back to NORMAL; a bold label, for example, stays bold in sans-serif.
     */
    private void applyFont() {
        Typeface current = getTypeface();
        int style = current != null ? current.getStyle() : Typeface.NORMAL;
        setTypeface(Typeface.create("sans-serif", style));
    }
}
