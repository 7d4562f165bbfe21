/*
 * Fills an article screen with a content feed and passes its taps for sharing, text size, the
 * paywall and landing-page media on to the attached ArticleView. Attaching a view through setView
 * starts loading at once. The popular section goes through a most-popular search whose listener
 * holds the view only weakly. Other sections go through the view's NavModuleContentLoader, which
 * either shows content already loaded or loads it and reports to the shared MultiLoader listener.
 * currentContent, set by onPageSelected, decides whether sharing can happen and is passed to the
 * premium-paywall check.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.text.format.DateUtils;

import com.alravik.android.ads.TransitionalItemProvider;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Promo;
import com.alravik.android.content.news.articles.entities.SectionType;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.news.entities.SavedContent;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.view.PaywallView;
import com.alravik.android.news.ui.view.natives.AssetLandingPage;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.ChartbeatSearchUtilsKt;
import com.alravik.android.news.utils.MultiLoader;
import com.alravik.android.news.utils.NavModuleContentLoader;
import com.alravik.android.news.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Presenter for dealing with business logic regarding articles.
 */
public class ArticlePresenter implements AssetLandingPage.AssetLandingPageClickListener, PaywallView.InteractionHandler {

    /**
     * Used by loadArticles and handed out by getContentRetrievalListener. It reads the view field
     * when the callback runs, not when loading started, so after setView(null) late results are
     * dropped.
     */
    private MultiLoader.MultiLoaderListener contentRetrievalListener = new MultiLoader.MultiLoaderListener() {
        @Override
        public void onResponse(MultiLoader mcr) {

            // view could be destroyed and cleared out, but this request
            // still running and we'll get a callback - guard against that...

            if (view == null) {
                return;
            }

            ContentFeed feed;

            // A non-null subsection map means a flat feed is built from those positions; otherwise
            // the main feed is used. loadArticles makes the same choice for content that is
            // already loaded.
            if(view.getSubsectionPositions() != null){
               feed = view.getContentLoader().getFlatFeed(view.getSubsectionPositions());
            } else {
                feed = view.getContentLoader().getMainFeed();
            }

            // A null feed is turned into an error, so the view shows its error state instead of
            // receiving no data.
            if (feed == null) {
                onError(mcr, new Exception("Null main feed"));
            } else {
                view.setData(feed);
            }
        }

        @Override
        public void onError(MultiLoader mcr, Exception e) {
            if (view != null) {
                view.showError(e);
            }
        }
    };

    private Context context;
    public Content currentContent;

    protected ArticleView view;

    public ArticlePresenter(Context context) {
        this.context = context;
    }

    /**
     * Passing null only detaches the view and starts no load. Each non-null call starts a new
     * load, so setting the same view twice loads twice.
     */
    public void setView(ArticleView view) {
        this.view = view;
        if (view != null) {
            if (view.isPopularSection()) {
                loadPopularArticles();
            } else {
                loadArticles();
            }
        }
    }

    /**
     * Asks for most-popular content, preferring fresh data, and passes a duration of five minutes
     * (300000 ms) with the request. The site code is used both as an argument and to build the
     * search parameters. The result goes to a new PopularContentRetrievalListener, not to
     * contentRetrievalListener.
     */
    private void loadPopularArticles() {
        String siteCode = ApplicationConfiguration.getAppConfig(context).getSiteCode();
        ChartbeatSearchUtilsKt.loadMostPopular(
                ApiEnvironmentManager.isProduction(context),
                new PopularContentRetrievalListener(view),
                ContentRetriever.CachePolicy.PREFER_FRESH,
                (5 * DateUtils.MINUTE_IN_MILLIS),
                siteCode,
                ChartbeatSearchUtilsKt.popularFrontSearchParams(siteCode)
        );
    }


    /**
     * Needs a non-null view; setView only calls it after its null check. isSufficient is checked
     * after get() has been called on the same loader.
     */
    private void loadArticles() {
        NavModuleContentLoader navModuleContentLoader = view.getContentLoader();

        navModuleContentLoader.get();
        // When enough content is present, the data is set at once and contentRetrievalListener is
        // never called.
        if (navModuleContentLoader.isSufficient()) {
            // enough content is already loaded, show it directly
            ContentFeed feed;
            if(view.getSubsectionPositions() != null){
                feed = view.getContentLoader().getFlatFeed(view.getSubsectionPositions());
            } else {
                feed = view.getContentLoader().getMainFeed();
            }
            view.setData(feed);
        } else {
            // not enough content yet, load it
            navModuleContentLoader.load(ContentRetriever.CachePolicy.PREFER_FRESH, contentRetrievalListener);
        }
    }

    public MultiLoader.MultiLoaderListener getContentRetrievalListener() {
        return contentRetrievalListener;
    }

    /**
     * Returns false only while no page has been selected. It returns true even when no view is
     * attached, in which case nothing is shared.
     */
    public boolean onShareClicked() {

        // If the user taps on the share button before the content has loaded,
        // we don't have anything to share.
        // So inform the parent that the share failed.
        if (currentContent == null) {
            return false;
        }

        if (view != null) {
            view.share();
        }
        return true;
    }

    /**
     * Writes saved content to disk using only the context, so it works whether or not a view is
     * attached.
     */
    public void onStop() {
        SavedContent.saveToDisk(context);
    }

    public boolean onChangeTextSizeClicked() {
        if (view != null) {
            view.changeTextSize();
        }
        return true;
    }

    /**
     * The menu entry opens the paywall with source "freearticlemenuitem" as an overlay (last
     * argument true). onSubscribeClicked() uses "abandondialog" with no overlay.
     */
    public boolean onSubscribeMenuButtonClicked() {
        if (view != null) {
            view.onStartPaywallSubscribe("freearticlemenuitem", false, Utils.isPremiumPaywallBlock(context, currentContent), true);
        }

        return true;
    }


    public void onSubscribeClicked() {
        if (view != null) {
            view.onStartPaywallSubscribe("abandondialog", false, Utils.isPremiumPaywallBlock(context, currentContent), false );
        }
    }

    /**
     * Stores the content that later share and paywall calls use.
     */
    public void onPageSelected(Content content) {
        currentContent = content;
    }

    /**
     * Implementation methods for {@link AssetLandingPage.AssetLandingPageClickListener} methods
     */

    @Override
    public void onLandingPageVideoClicked(Video video) {
        if (view != null) {
            view.launchVideo(video);
        }
    }

    @Override
    public void onLandingPageImageClicked(Image image) {
        // Not implemented
    }

    @Override
    public void onLandingPageGalleryClicked(AssetGallery gallery, long galleryId) {
        if (view != null) {
            view.launchGallery(gallery, galleryId);
        }
    }

    @Override
    public void onLandingPagePromoClicked(Promo promo) {
        // Not implemented
    }

    @Override
    public void onLandingPageVideoPlaylistClicked(VideoPlaylist videoPlaylist) {
        if (view != null) {
            view.launchVideoPlaylist(videoPlaylist);
        }
    }

    /**
     * Reads the id from content before handing it on, so content must not be null here.
     */
    @Override
    public void onLandingPageAugmentedRealityClicked(Content content) {
        if (view != null) {
            view.launchAugmentedReality(content.getAugmentedRealityId());
        }
    }

    /**
     * Unlike the other handlers, this method and onSignInClicked call the view without a null
     * check, so they must only be called while a view is attached.
     */
    @Override
    public void onSubscribeClicked(String analyticsSource, boolean isInSlideShow) {
        view.onStartPaywallSubscribe(analyticsSource, isInSlideShow, Utils.isPremiumPaywallBlock(context, currentContent), true);
    }

    @Override
    public void onSignInClicked(String analyticsSource) {
        view.onStartPaywallSignIn(analyticsSource);
    }

    public void onFirstSwipe() {
        //Nothing here at the moment
    }

    /**
     * Static, and holds the view through a WeakReference, so a pending popular-content request
     * does not keep the view reachable. It keeps the view given when the request started, not the
     * presenter's current field; if that view has been collected, responses and errors are
     * dropped.
     */
    private static class PopularContentRetrievalListener implements ContentRetrievalListener<ContentFeed> {

        private WeakReference<ArticleView> ref;

        public PopularContentRetrievalListener(ArticleView view) {
            this.ref = new WeakReference<>(view);
        }

        @Override
        public void onResponse(ContentFeed content) {
            ArticleView view = ref.get();
            if (view != null) {
                view.setData(content);
            }
        }

        @Override
        public void onError(Exception e) {
            ArticleView view = ref.get();
            if (view != null) {
                view.showError(e);
            }
        }
    }

    /**
     * Implemented by the hosting screen. The presenter uses getContentLoader and
     * getSubsectionPositions to choose a feed, setData and showError to deliver results, and the
     * launch and paywall methods to act on taps.
     */
    public interface ArticleView {

        boolean isPopularSection();

        NavModuleContentLoader getContentLoader();

        Map<SectionType, Integer>getSubsectionPositions();

        void showError(Exception e);

        void setData(ContentFeed contentFeed);

        void share();

        void changeTextSize();

        TransitionalItemProvider getItemProvider();

        void onStartPaywallSubscribe(String analyticsSource, boolean isInSlideShow, boolean premiumPaywallBlock, boolean isOverlay);

        void onStartPaywallSignIn(String analyticsSource);

        void launchAugmentedReality(String augmentedRealityId);

        void launchGallery(AssetGallery gallery, long galleryId);

        void launchVideo(Video video);

        void launchVideoPlaylist(VideoPlaylist videoPlaylist);

    }
}
