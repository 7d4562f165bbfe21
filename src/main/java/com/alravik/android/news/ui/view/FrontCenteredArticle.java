package com.alravik.android.news.ui.view;

import android.content.Context;

import com.alravik.android.news.R;

/**
 * Front card with a centred headline and no picture column.
 */
public class FrontCenteredArticle extends FrontArticle {

    public FrontCenteredArticle(Context context) {
        super(context, R.layout.front_centered_article);
    }

    public void setData(FrontContentViewModel data, boolean isViewed) {
        setData(data, null, isViewed, "16_9");
    }
}
