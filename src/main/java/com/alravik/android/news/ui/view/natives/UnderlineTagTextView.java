/*
 * Draws a filled bar under a text range after the normal text drawing, one bar for each laid-out
 * line the range covers. setTextRange stores the range and redraws. onDraw clamps the range to the
 * current text, reading a negative start as 0 and a negative end as the text length.
 */
package com.alravik.android.news.ui.view.natives;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A tag or link label drawn with an underline in its text colour, under the whole text or under
 * the range given by setTextRange (an empty range draws none).
 */
public class UnderlineTagTextView extends AppCompatTextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rangeStart = -1;
    private int rangeEnd = -1;

    public UnderlineTagTextView(Context context) {
        super(context);
    }

    public UnderlineTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnderlineTagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The bounds are character offsets with the end exclusive; values past the text are clamped
     * when drawing.
     */
    public void setTextRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        // Before the first layout there are no line positions to draw against.
        if (layout == null) {
            return;
        }
        int length = getText().length();
        int start = rangeStart < 0 ? 0 : Math.min(rangeStart, length);
        int end = rangeEnd < 0 ? length : Math.min(rangeEnd, length);
        if (start >= end) {
            return;
        }
        paint.setColor(getCurrentTextColor());
        // The thickness is at least 2 px; for example, a 48 px text size gives 4 px, drawn from 8
        // to 12 px below the baseline.
        float thickness = Math.max(2f, getTextSize() / 12f);
        for (int line = layout.getLineForOffset(start); line <= layout.getLineForOffset(end - 1); line++) {
            float left = layout.getPrimaryHorizontal(Math.max(start, layout.getLineStart(line)));
            // If the range runs past this line, the bar goes to the line's right edge; otherwise
            // it stops at the range's end offset.
            float right = end >= layout.getLineEnd(line) ? layout.getLineRight(line)
                    : layout.getPrimaryHorizontal(end);
            float y = layout.getLineBaseline(line) + thickness * 2 + getTotalPaddingTop();
            // Layout coordinates are relative to the text area, so the total left and top padding
            // is added.
            canvas.drawRect(left + getTotalPaddingLeft(), y, right + getTotalPaddingLeft(), y + thickness, paint);
        }
    }
}
