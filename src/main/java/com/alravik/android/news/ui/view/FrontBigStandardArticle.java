/*
 * Extends the gloss card with a combined style setter and a setData that can grey the headline of
 * viewed items.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;
import com.alravik.android.news.usertracking.RealmDb;

/**
 * Big standard card: a gloss card (headline over the picture) whose headline greys out once the
 * story was read.
 */
public class FrontBigStandardArticle extends FrontGlossArticle {

    public FrontBigStandardArticle(Context context) {
        super(context);
    }

    public void setStyle(int style, boolean useTopicHat) {
        setStyle(style);
        setUseTopicHat(useTopicHat);
    }

    /**
     * The parent setData runs first and the grey is applied afterwards, so it overrides the colour
     * the parent set. Greying needs both a viewed item and the global flag. The headline is looked
     * up by id on each call.
     */
    public void setData(FrontContentViewModel data, IconStatusUpdateRegistrationListener listener, boolean isViewed) {
        setData(data, listener);
        if (isViewed && RealmDb.identifyViewedContentEnabled) {
            TextView headline = findViewById(R.id.main_text);
            headline.setTextColor(ContextCompat.getColor(getContext(), R.color.viewed_content_grey));
        }
    }
}
