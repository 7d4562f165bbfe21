package com.alravik.android.news.ui.activity;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;

/**
 * A day-in-pictures front lists galleries by id only: the list asks for the galleries themselves,
 * which then show.
 */
public class DayInPicturesPresenter extends MediaPresenter {

    @Override
    protected void onFeedLoaded(ContentFeed feed) {
        view.makeGalleryCalls(feed.getContents().toArray(new Content[0]));
    }
}
