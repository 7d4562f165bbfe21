/*
 * Reads android:maxWidth once from the XML attributes and clamps the width passed to onMeasure to
 * it, keeping the parent's measure mode.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that is never wider than its android:maxWidth (no limit when unset).
 */
public class MaxWidthLinearLayout extends LinearLayout {

    /**
     * 0 means no limit. Only the AttributeSet constructor sets it, so instances built in code have
     * no limit.
     */
    private int maxWidth;

    public MaxWidthLinearLayout(Context context) {
        super(context);
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxWidth});
        maxWidth = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (maxWidth > 0 && width > maxWidth) {
            // Example: maxWidth 600 turns an EXACTLY 900 spec into EXACTLY 600, while an AT_MOST
            // 500 spec is left alone.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
