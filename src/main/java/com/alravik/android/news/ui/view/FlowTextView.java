/*
 * Supplies a text view for article bodies and a span that restyles heading runs. A HeaderTagSpan
 * loads its font once, when it is built. Each time the text is measured or drawn, the span sets
 * that font on the paint and multiplies the paint's current size by its ratio.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

/**
 * Article text view; its HeaderTagSpan styles the h1-h6 headings of an article body.
 */
public class FlowTextView extends AppCompatTextView {

    public FlowTextView(Context context) {
        super(context);
    }

    public FlowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A heading: the heading font, at the given ratio of the surrounding text size.
     */
    public static class HeaderTagSpan extends MetricAffectingSpan {
        private final Typeface typeface;
        private final float sizeRatio;

        public HeaderTagSpan(Context context, int fontResourceId, float sizeRatio) {
            this.typeface = ResourcesCompat.getFont(context, fontResourceId);
            this.sizeRatio = sizeRatio;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        /**
         * Measuring and drawing go through the same change, so the measured widths match what is
         * painted.
         */
        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }

        private void apply(TextPaint paint) {
            // If the font lookup gave null, the surrounding typeface stays and only the size
            // changes.
            if (typeface != null) {
                paint.setTypeface(typeface);
            }
            // Scales the size already on the paint: 16px body text with ratio 1.5 gives 24px
            // headings.
            paint.setTextSize(paint.getTextSize() * sizeRatio);
        }
    }
}
