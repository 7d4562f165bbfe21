package com.alravik.android.news.ui.presenters;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.ui.activity.ActivityGallery;
import com.alravik.android.news.ui.view.natives.FullscreenGalleryView;

/**
 * Drives the full-screen gallery: loading states, the page and zoom rules, showing and hiding the
 * toolbar and caption on a tap, and tracking.
 */
public class ActivityGalleryPresenter implements FullscreenGalleryView.GalleryItemListener,
        FullscreenGalleryView.GalleryPageChangeListener, FullscreenGalleryView.ZoomStateChangeListener,
        FullscreenGalleryView.ItemClickListener, FullscreenGalleryView.RetryListener {

    public interface GalleryView {
        void showUI();
        void hideUI();
        void showProgress();
        void showError();
        void showData();
        void disablePaging();
        void enablePaging();
        void refreshData();
        void updateCaption();
        void updateActionBar();
        boolean isAdPosition(int position);
        int getCurrentPageNumber();
        ActivityGallery.Type getType();
        ActivityGallery.UIState getUIState();
        void skipAd();
        void trackSwipe(String trackingValue);
        void trackSlide(int pageNumber, String galleryTransitionAction);
        void onSaveClicked(Content content);
        void showTitle(boolean visible);
        void onShareClicked();
    }

    private GalleryView view;
    private int lastPosition = -1;

    public void setView(GalleryView view) {
        this.view = view;
    }

    public void onDataLoading() {
        if (view != null) {
            view.showProgress();
        }
    }

    public void onDataResponse() {
        if (view != null) {
            lastPosition = -1;
            view.showData();
        }
    }

    public void onDataError() {
        if (view != null) {
            view.showError();
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (view == null) {
            return;
        }
        boolean isAd = view.isAdPosition(position);
        // Ad pages have no caption or title; showUI brings back only the toolbar on them.
        view.showTitle(!isAd);
        view.updateCaption();
        if (view.getUIState() == ActivityGallery.UIState.VISIBLE) {
            view.showUI();
        }
        if (!isAd) {
            if (lastPosition != -1) {
                view.trackSwipe(position > lastPosition ? "next" : "previous");
            }
            view.trackSlide(position, lastPosition == -1 ? "open" : "swipe");
        }
        lastPosition = position;
        view.updateActionBar();
    }

    @Override
    public void onZoomStateChanged(boolean zoomed) {
        if (view == null) {
            return;
        }
        if (zoomed) {
            view.disablePaging();
            view.hideUI();
        } else {
            view.enablePaging();
        }
    }

    @Override
    public void onItemClicked() {
        if (view == null) {
            return;
        }
        if (view.getUIState() == ActivityGallery.UIState.VISIBLE) {
            view.hideUI();
        } else {
            view.showUI();
        }
    }

    @Override
    public void onRetryClicked() {
        if (view != null) {
            view.refreshData();
        }
    }

    @Override
    public void onSaveClicked(Content content) {
        if (view != null) {
            view.onSaveClicked(content);
        }
    }

    @Override
    public void onShareClicked() {
        if (view != null) {
            view.onShareClicked();
        }
    }

    @Override
    public void onAdNotRetrieved(int position) {
        if (view != null && view.getCurrentPageNumber() == position) {
            view.skipAd();
        }
    }
}
