/*
 * Loads several photo galleries by content id and hands them to a listener sorted newest first.
 * GalleryBuilder creates one AssetGalleryRetriever per id and registers them all as required
 * feeds; each retriever loads its content with a prefer-fresh cache policy. As each feed responds,
 * onFeedResponse keeps the result when it is an AssetGallery. MultiAssetGalleryListener then
 * passes the sorted list to the caller's GalleriesLoaderListener from both the response and the
 * error callback.
 */
package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DayInPicturesMultiLoader extends MultiLoader {

    // Nested Classes
    // ----------------

    /**
     * {@link com.alravik.android.content.news.articles.entities.AssetGallery} Retriever.
     * @see AssetGallery
     */
    public static class AssetGalleryRetriever extends FeedRetriever<Content> {

        /**
         * Content id to fetch.
         */
        long id;
        /**
         * Set to the application context; load and get read this field.
         */
        Context appContext;

        public AssetGalleryRetriever(Context appContext, long id) {

            super(appContext);
            this.id = id;
            this.appContext = appContext.getApplicationContext();
        }

        @Override
        public CancelableRequest load() {

            // Selects production or non-production content by the current API environment and
            // passes this retriever as the callback.
            return ContentApiKt.loadContent(
                ApiEnvironmentManager.isProduction(appContext),
                id,
                ContentRetriever.CachePolicy.PREFER_FRESH,
                this);
        }

        @Override
        public void get() {

            Content galleryCursor =
                ContentApiKt.getContent(ApiEnvironmentManager.isProduction(appContext), id);

            // Content that is not a gallery leaves data unchanged.
            if (galleryCursor instanceof AssetGallery) {

                data = galleryCursor;
            }
        }

        @Override
        public boolean isActive() {

            return true;
        }
    }

    private static class MultiAssetGalleryListener implements MultiLoaderListener {

        private GalleriesLoaderListener galleriesLoaderListener;

        public MultiAssetGalleryListener(GalleriesLoaderListener galleriesLoaderListener) {

            this.galleriesLoaderListener = galleriesLoaderListener;
        }

        @Override
        public void onResponse(MultiLoader multiLoader) {

            // The cast holds because this private listener is only created by
            // DayInPicturesMultiLoader.load.
            DayInPicturesMultiLoader galleryLoader = (DayInPicturesMultiLoader) multiLoader;
            galleriesLoaderListener.getGalleries(galleryLoader.getGalleries());
        }

        /**
         * On error, galleriesLoaderListener receives the galleries loaded so far.
         */
        @Override
        public void onError(MultiLoader multiLoader, Exception error) {

            DayInPicturesMultiLoader galleryLoader = (DayInPicturesMultiLoader) multiLoader;
            galleriesLoaderListener.getGalleries(galleryLoader.getGalleries());
        }
    }

    // Fields
    // ------

    private List<AssetGallery> assetGalleries = new ArrayList<>();

    // Constructor
    // -----------

    protected DayInPicturesMultiLoader(Builder builder) {

        super(builder);
    }

    // Instance Methods
    // ----------------

    public List<AssetGallery> getGalleries() {

        // Sorts the internal list in place and returns that same list, not a copy.
        return sortGallery(assetGalleries);
    }

    @Override
    public void onFeedResponse(FeedRetriever responseFeed) {

        // Every feed must be an AssetGalleryRetriever for this cast to hold, as it is when the
        // feeds come from GalleryBuilder.withIds.
        AssetGalleryRetriever assetGalleryRetriever = (AssetGalleryRetriever) responseFeed;
        Content content = assetGalleryRetriever.getData();
        if (content instanceof AssetGallery) {
            AssetGallery gallery = (AssetGallery) content;
            // Galleries accumulate in arrival order; sorting happens only when getGalleries is
            // called.
            assetGalleries.add(gallery);
        }

        // The gallery is stored before the base class processes the response.
        super.onFeedResponse(responseFeed);
    }

    public void load(GalleriesLoaderListener listener) {

        super.load(new MultiAssetGalleryListener(listener));
    }

    public List<AssetGallery> sortGallery(List<AssetGallery> galleries) {

        Collections.sort(galleries, new Comparator<AssetGallery>() {
            public int compare(AssetGallery g1, AssetGallery g2) {

                // The arguments are swapped, so later creation dates come first: a gallery created
                // on day 2 sorts before one created on day 1.
                return g2.getDateCreated().compareTo(g1.getDateCreated());
            }
        });
        return galleries;
    }

    // Interfaces
    // ----------

    public interface GalleriesLoaderListener {

        void getGalleries(List<AssetGallery> galleries);
    }

    public static class GalleryBuilder extends Builder {

        /**
         * Collects one retriever for each id passed to withIds.
         */
        protected Set<FeedRetriever<?>> feeds = new HashSet<>();
        protected Context context;

        public GalleryBuilder(Context context) {

            this.context = context;
        }

        public GalleryBuilder withIds(List<Long> ids) {

            // Each id yields its own retriever built with the given context.
            for (int i = 0; i < ids.size(); i++) {

                AssetGalleryRetriever articleRetriever =
                    new AssetGalleryRetriever(context, ids.get(i));
                feeds.add(articleRetriever);
            }
            // Registers the whole set as required feeds; calling withIds again adds to the same
            // set and registers it again.
            withRequiredFeeds(feeds);
            return this;
        }

        public DayInPicturesMultiLoader build() {

            return new DayInPicturesMultiLoader(this);
        }
    }
}
