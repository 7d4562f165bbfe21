/*
 * Shows one recommended article tile with a headline, a branding line and a thumbnail; a tap opens
 * the promo through ActivityPromo. The constructor inflates the tablet grid layout or the phone
 * layout, chosen by the isTablet resource. When asked, it also registers a ParanoidContainer
 * screen listener whose first-visible callback sends a Taboola visibility URL built from the id
 * and session. setCurrentSection must be called before a tap, because the click handler
 * upper-cases the stored section.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alravik.android.ads.ui.ParanoidContainer;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Promo;
import com.alravik.android.content.news.articles.entities.TaboolaRecommendation;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityPromo;
import com.alravik.android.news.utils.UrlProducer;

public class RecommendedContentView extends ParanoidContainer {
    private TextView headlineTextView;
    private TextView articleBrand;
    private ImageView articleImageView;
    private String brandingFormat;
    private String currentSection;

    public RecommendedContentView(Context context, boolean taboolaImpressionSent, final String id, final String attributionUrl, final String session) {
        super(context);
        init();
        // Only a view created with this flag set reports visibility; all the others skip the
        // listener entirely.
        if(taboolaImpressionSent) {
            init(new ScreenEventListener() {
                @Override
                public void onFirstTimeVisible() {
                    NewsContent.invokeTaboolaAction(UrlProducer.produceTaboolaVisibilityUrl(getContext(), id, session, false));
                }

                @Override
                public void onDetachedFromWindow() {

                }
            }, null, null, 0);
        }
    }

    private void init() {
        brandingFormat = getResources().getString(R.string.branding_format);
        if(getResources().getBoolean(R.bool.isTablet)) {
            inflate(getContext(), R.layout.recommended_article_grid_view, this);
        } else {
            inflate(getContext(), R.layout.recommended_article_view, this);
        }

        headlineTextView = (TextView) findViewById(R.id.recommended_article_headline);
        articleImageView = (ImageView) findViewById(R.id.recommended_article_image);
        articleBrand = (TextView) findViewById(R.id.recommended_sponsor);
    }

    public void setCurrentSection(String section){
        // Null becomes an empty string, so the click handler's toUpperCase always has a string to
        // work on.
        currentSection = section == null ? "" : section;
    }

    public void setRecommendedArticle(final Article article, TaboolaRecommendation.TaboolaAsset asset) {
        if (article == null || asset == null) return;
        // Only the first thumbnail is used, and the list is read before the null check below, so
        // it must hold at least one entry.
        String posterImage = asset.getThumbnails().get(0).getUrl();
        headlineTextView.setText(article.getTitle());
        articleBrand.setText(String.format(brandingFormat, asset.getBranding()));

        // Click event
        setOnClickListener(new OnClickListener() {
            Intent intent;

            @Override
            public void onClick(View view) {
                // The cast requires the article passed to setRecommendedArticle to also be a
                // Promo.
                Promo promo = (Promo) article;
                intent = ActivityPromo.getPromoArticleIntent(view.getContext(), promo, currentSection.toUpperCase(), true);
                view.getContext().startActivity(intent);
            }
        });


        if (posterImage == null) {
            articleImageView.setVisibility(GONE);
        } else {
            try{
                // A thumbnail URL that is present is loaded asynchronously by Glide into the image
                // view, which stays visible.
                Glide.with(getContext())
                        .load(posterImage)
                        .into(articleImageView);
            }catch(IllegalArgumentException e) {
                // Ignore a failed image load rather than crash
            }
        }
    }
}
