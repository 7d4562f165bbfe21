package com.alravik.android.news.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows a byline and a timestamp on one line, the first part in bold, with a divider between them
 * when both are present.
 */
public class BylineTimestampTextView extends AppCompatTextView {

    private static final String DIVIDER = "  |  ";

    public BylineTimestampTextView(Context context) {
        super(context);
    }

    public BylineTimestampTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BylineTimestampTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStrings(String first, String second) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (first != null && !first.isEmpty()) {
            text.append(first);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (second != null && !second.isEmpty()) {
            if (text.length() > 0) {
                text.append(DIVIDER);
            }
            text.append(second);
        }
        setText(text);
    }
}
