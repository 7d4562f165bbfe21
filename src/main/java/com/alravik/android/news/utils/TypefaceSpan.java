package com.alravik.android.news.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.core.content.res.ResourcesCompat;

/**
 * Draws the text it covers in one of the app's fonts (a font resource).
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public TypefaceSpan(Context context, int fontRes) {
        Typeface font = null;
        try {
            font = ResourcesCompat.getFont(context, fontRes);
        } catch (RuntimeException e) {
            // an unknown font leaves the text in the paint's own typeface
        }
        this.typeface = font;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
