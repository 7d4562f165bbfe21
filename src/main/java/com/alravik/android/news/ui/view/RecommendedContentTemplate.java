/*
 * Places up to six Taboola recommendations into a two-row template of three slots each. The
 * constructor inflates the template without attaching it, so callers add getTemplate() themselves.
 * setCurrentSection must come before setRecommendedArticles, since the section is copied into each
 * view as it is built. Each asset becomes a PromoImpl wrapped in a RecommendedContentView that
 * borrows its placeholder's layout params.
 */
package com.alravik.android.news.ui.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alravik.android.content.news.articles.entities.TaboolaRecommendation;
import com.alravik.android.content.news.articles.impl.PromoImpl;
import com.alravik.android.news.R;

public class RecommendedContentTemplate {

    private LinearLayout template;
    private String currentSection;

    public RecommendedContentTemplate(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        template = (LinearLayout) inflater.inflate(R.layout.recommended_template, container, false);

    }


    public void setCurrentSection(String section) {
        this.currentSection = section;
    }

    public void setRecommendedArticles(TaboolaRecommendation recommended, boolean taboolaImpressionSent) {

        if (recommended == null) return;

        // Indexes 0 to 2 fill the first row and 3 to 5 the second; further assets are ignored. New
        // views are appended after the row's three placeholders, so the placeholders stay at
        // children 0 to 2 until the row is complete.
        for (int i = 0; i < recommended.getAssets().size() && i < 6; i++) {
            TaboolaRecommendation.TaboolaAsset asset = recommended.getAssets().get(i);
            if (asset == null) continue;
            ViewGroup.LayoutParams layoutParams = null;
            LinearLayout current_view = null;
            if (i < 3) {
                current_view = (LinearLayout) template.getChildAt(0);
                layoutParams = current_view.getChildAt(i).getLayoutParams();
            } else {
                current_view = (LinearLayout) template.getChildAt(1);
                layoutParams = current_view.getChildAt(i - 3).getLayoutParams();
            }
            PromoImpl promo = new PromoImpl();
            promo.setUrl(asset.getUrl());
            promo.setShortHeadline(asset.getName());

            if(asset.getAssetId() > 0) {
                promo.setId(asset.getAssetId());
            }
            RecommendedContentView recommendedContentView;
            // Only the first view built while the flag is true gets the recommendation id and
            // session; clearing the local copy leaves the later views without them.
            if(taboolaImpressionSent) {
                 recommendedContentView = new RecommendedContentView(template.getContext(), true, recommended.getId(), null, recommended.getSession());
                 taboolaImpressionSent = false;
            }else{
                recommendedContentView = new RecommendedContentView(template.getContext(), false, null, null, null);
            }
            recommendedContentView.setCurrentSection(currentSection);
            recommendedContentView.setRecommendedArticle(promo, asset);
            recommendedContentView.setLayoutParams(layoutParams);
            current_view.addView(recommendedContentView);
            // Drop the three placeholder children once a row is filled
            if (i == 2 || i == 5){
                // A null asset at index 2 or 5 skips this removal too, and a row with fewer than
                // three assets keeps its placeholders.
                current_view.removeViews(0, 3);
            }
        }
    }

    public LinearLayout getTemplate() {
        return template;
    }
}
