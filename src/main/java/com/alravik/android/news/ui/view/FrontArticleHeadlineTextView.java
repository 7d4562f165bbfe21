/*
 * Provides a headline text view whose one added behaviour switches the current typeface between
 * italic and normal style.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Headline of a front card. Promoted (sponsored) content is set in italics.
 */
public class FrontArticleHeadlineTextView extends AppCompatTextView {

    public FrontArticleHeadlineTextView(Context context) {
        super(context);
    }

    public FrontArticleHeadlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrontArticleHeadlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPromoContent(boolean isPromoContent) {
        // Built from the current typeface so the font family stays. Passing false gives normal
        // style, which also drops an earlier italic or bold.
        setTypeface(Typeface.create(getTypeface(), isPromoContent ? Typeface.ITALIC : Typeface.NORMAL));
    }
}
