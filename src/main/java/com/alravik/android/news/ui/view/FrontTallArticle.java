/*
 * Uses the tall card layout and always passes a 3:4 crop to the shared card-filling logic.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;

/**
 * Tall front card: a portrait (3:4) picture above the headline.
 */
public class FrontTallArticle extends FrontArticle {

    public FrontTallArticle(Context context) {
        super(context, R.layout.front_tall_article);
    }

    /**
     * Overrides the three-argument form so every caller gets the portrait crop "3_4".
     */
    @Override
    public void setData(FrontContentViewModel data, IconStatusUpdateRegistrationListener listener, boolean isViewed) {
        setData(data, listener, isViewed, "3_4");
    }
}
