/*
 * Built entirely in code as a full-width, wrap-height frame, padded on all sides by the card
 * spacing, with an indeterminate ProgressBar centred in it.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alravik.android.news.R;

/**
 * Last row of a front while more stories are being fetched: a spinner.
 */
public class LoadMoreView extends FrameLayout {

    public LoadMoreView(Context context) {
        super(context);
        // Its own layout params make the row fill the list width even when it is added without
        // any.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int padding = getResources().getDimensionPixelSize(R.dimen.card_spacing);
        setPadding(padding, padding, padding, padding);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
