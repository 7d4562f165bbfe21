package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.util.LongSparseArray;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.news.utils.MultiLoader;
import com.alravik.android.news.utils.NavModuleContentLoader;

import java.util.List;

/**
 * Loads a media front (videos, galleries, VR) for its list; pull to refresh and retry load it
 * again from the network.
 */
public class MediaPresenter implements SwipeRefreshLayout.OnRefreshListener {

    public interface MediaListView {
        Context getContext();

        void setData(List<Content> contents, LongSparseArray<String> frontHeadlines);

        void setDayGalleryData(List<AssetGallery> galleries);

        void makeGalleryCalls(Content[] dayGalleryElements);

        void showProgressBar();

        void hideProgressBar();

        void showError(Exception exception);

        void hideError();
    }

    protected MediaListView view;
    private NavModule navModule;
    private boolean loading;

    public void setView(MediaListView view) {
        this.view = view;
    }

    public void loadNavModule(NavModule navModule, boolean refresh) {
        this.navModule = navModule;
        if (view == null || view.getContext() == null) {
            return;
        }
        loading = true;
        view.hideError();
        view.showProgressBar();
        final NavModuleContentLoader loader = new NavModuleContentLoader.Builder(
                view.getContext().getApplicationContext(), navModule).build();
        loader.load(refresh ? ContentRetriever.CachePolicy.REFRESH : ContentRetriever.CachePolicy.PREFER_FRESH,
                new MultiLoader.MultiLoaderListener() {
                    @Override
                    public void onResponse(MultiLoader multiLoader) {
                        loading = false;
                        ContentFeed feed = loader.getMainFeed();
                        if (view == null) {
                            return;
                        }
                        if (feed == null) {
                            onError(multiLoader, new Exception("Null main feed"));
                        } else {
                            onFeedLoaded(feed);
                        }
                    }

                    @Override
                    public void onError(MultiLoader multiLoader, Exception error) {
                        loading = false;
                        if (view != null) {
                            view.hideProgressBar();
                            view.showError(error);
                        }
                    }
                });
    }

    protected void onFeedLoaded(ContentFeed feed) {
        view.setData(feed.getContents(), feed.getContentsFrontHeadlines());
        view.hideProgressBar();
    }

    public boolean isLoading() {
        return loading;
    }

    public void onRetryClicked() {
        loadNavModule(navModule, true);
    }

    @Override
    public void onRefresh() {
        loadNavModule(navModule, true);
    }
}
