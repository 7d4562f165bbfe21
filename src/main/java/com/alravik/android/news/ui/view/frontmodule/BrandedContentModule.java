/*
 * Shows one sponsored item in one of two forms: a light-themed article card that opens the story
 * in its own activity, or a Google ad view taken from a supplied layout. The constructor only
 * stores the given view, which may be null, and getView then builds the article card lazily.
 * setBrandedContentView must run before setAdSize, because setAdSize returns early until adView is
 * set. Both ad methods share the width and height fields.
 */
package com.alravik.android.news.ui.view.frontmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.FrontArticle;
import com.alravik.android.news.ui.view.FrontContentViewModel;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.android.news.utils.FrontUtils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class BrandedContentModule extends Front.FrontModule {
    private Content content;

    private View view;
    private Context context;
    private PublisherAdView adView;
    /**
     * Ad width in dp. It stays zero until setAdSize runs, and setBrandedContentView treats zero as
     * not yet measured.
     */
    private int width = 0;
    private int height = 0;

    public BrandedContentModule(Context context, View view, Content content) {
        this.view = view;
        this.content = content;
        this.context = context;
    }

    private void initView(Context context) {
        final FrontArticle frontArticle = new FrontArticle(context);

        final FrontContentViewModel data = FrontContentViewModel.Mapper.map(content,
                null,
                context,
                FrontContentViewModel.Theme.THEME_LIGHT,
                FrontContentViewModel.FrontType.HOME);

        // setData is posted to the main looper, so getView can hand out the card before its data
        // is shown. The viewed lookup also happens only when the post runs.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                boolean isViewed = false;
                if (content != null && RealmDb.identifyViewedContentEnabled) {
                    isViewed = RealmDb.isViewed(content.getId());
                }
                frontArticle.setData(data, null, isViewed);
            }
        });

        view = frontArticle;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the Context passed to initView, not the field, and takes the section from
                // the content's ssts entry.
                Intent frontClickLaunchIntent = ActivityStandaloneNews.getFrontClickLaunchIntent(context,
                        content.getId(), content.getSsts().getSection());
                context.startActivity(frontClickLaunchIntent);
            }
        });
    }

    public void setBrandedContentView(View view) {
        ViewGroup adContainer = view.findViewById(R.id.adViewContainer);
        PublisherAdView adView = (PublisherAdView) adContainer.getChildAt(0);

        this.adView = adView;

        // Falls back to the fixed medium rectangle, which is 300 by 250 dp in Google Mobile Ads.
        // This happens when no size has been measured yet or the ad's current height is 3 dp or
        // less. In that case the ad view itself becomes the module's view. Otherwise the module
        // keeps its earlier view.
        if (width == 0 || height == 0 || adView.getAdSize().getHeight() <= 3) {
            adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            this.view = adView;
        }
    }

    @Override
    public View getView(ViewGroup parent) {
        // In Android a view can have only one parent, so an existing held view is detached from
        // its earlier container before it is handed out again.
        if (view == null) {
            initView(parent.getContext());
        } else if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        return view;
    }

    @Override
    public void update(Context context) {
        // Replaces any ad view set by setBrandedContentView with a fresh article card. The adView
        // field itself is kept.
        initView(context);
    }

    @Override
    public Type getType() {
        return Type.CONTENT;
    }

    public void setAdSize(int w, int h, Context context) {
        if (view == null || adView == null) {
            return;
        }

        // Converts the measured pixel size to dp and subtracts 2. A conversion giving 2 dp or less
        // ends up zero or negative here.
        width = FrontUtils.pxToDp(context, w) - 2;
        height = FrontUtils.pxToDp(context, h) - 2;

        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                // For example, a width that converts to 2 dp becomes 0, and both dimensions then
                // fall back to 300 by 250.
                if (width <= 0 || height <= 0) {
                    width = 300;
                    height = 250;
                }

                adView.setAdSizes(new AdSize(width, height));
            }
        });
    }
}
