package com.alravik.android.content.news.articles.entities;

import java.util.List;

/**
 * A list of videos shown one after the other.
 */
public interface VideoPlaylist extends Asset {
    List<? extends Asset> getAssetVideos();

    String getImageUrl();

    String getSection();

    String getSubSection();
}
