/*
 * Gives the shape of a recommendation response as Jackson reads it into TaboolaRecommendationImpl.
 * A response holds a string id, a session string and lists of recommended assets, returned by two
 * separate accessors. Each asset exposes its metadata as strings, including duration, views and
 * rating, along with a numeric asset id. It also carries thumbnails, each with an integer width
 * and height and a URL.
 */
package com.alravik.android.content.news.articles.entities;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.alravik.android.content.news.articles.impl.TaboolaRecommendationImpl;

import java.util.List;

@JsonDeserialize(as = TaboolaRecommendationImpl.class)
public interface TaboolaRecommendation
{
    List<? extends TaboolaAsset> getAssets();

    List<? extends TaboolaAsset> getAssetsWithId();

    String getId();

    String getSession();

    public static interface TaboolaAsset
    {
        String getAuthor();

        String getBranding();

        String getCreated();

        String getDescription();

        String getDuration();

        String getName();

        String getId();

        String getOrigin();

        String getRating();

        String getType();

        String getUrl();

        String getViews();

        List<? extends TaboolaThumbnail> getThumbnails();

        long getAssetId();
    }

    public static interface TaboolaThumbnail
    {
        int getHeight();

        String getUrl();

        int getWidth();
    }
}
