/*
 * Jackson model of a recommendation answer: id, session and the "list" of assets, each with public
 * fields and thumbnails. getAssetsWithId keeps the assets whose URL ends in a numeric id, caching
 * that list until setAssets replaces the assets. getAssetId parses the last path segment and
 * returns 0 for anything else, which is how the filter rejects an asset.
 */
package com.alravik.android.content.news.articles.impl;

import com.alravik.android.content.news.articles.entities.TaboolaRecommendation;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A recommendation answer: {"id", "session", "list": [assets]}, each asset with its thumbnails.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaboolaRecommendationImpl implements TaboolaRecommendation {
    private String id;
    private String session;
    /**
     * Starts empty and stays non-null, since setAssets swaps null for a new list.
     */
    private List<TaboolaAssetImpl> assets = new ArrayList<>();
    private List<TaboolaAssetImpl> assetsWithId;

    @Override
    public List<TaboolaAssetImpl> getAssets() {
        return assets;
    }

    @JsonProperty("list")
    public void setAssets(List<TaboolaAssetImpl> assets) {
        this.assets = assets == null ? new ArrayList<>() : assets;
        // Clears the cached filter so the next getAssetsWithId rebuilds it from the new list.
        assetsWithId = null;
    }

    /**
     * The assets that are the app's own content (a content id in their URL); the list is built
     * once and callers may remove from it.
     */
    @Override
    public List<TaboolaAssetImpl> getAssetsWithId() {
        if (assetsWithId == null) {
            assetsWithId = new ArrayList<>();
            for (TaboolaAssetImpl asset : assets) {
                // getAssetId never returns a negative number, as it parses at most 18 digits, so 0
                // alone marks no id.
                if (asset.getAssetId() > 0) {
                    assetsWithId.add(asset);
                }
            }
        }
        return assetsWithId;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TaboolaAssetImpl implements TaboolaAsset {
        public String author;
        public String branding;
        public String created;
        public String description;
        public String duration;
        public String name;
        public String id;
        public String origin;
        public String rating;
        public String type;
        public String url;
        public String views;
        /**
         * Maps the JSON key "thumbnail" onto this field; the empty default remains when the key is
         * absent.
         */
        @JsonProperty("thumbnail")
        public List<TaboolaThumbnailImpl> thumbnails = new ArrayList<>();

        @Override public String getAuthor() { return author; }
        @Override public String getBranding() { return branding; }
        @Override public String getCreated() { return created; }
        @Override public String getDescription() { return description; }
        @Override public String getDuration() { return duration; }
        @Override public String getName() { return name; }
        @Override public String getId() { return id; }
        @Override public String getOrigin() { return origin; }
        @Override public String getRating() { return rating; }
        @Override public String getType() { return type; }
        @Override public String getUrl() { return url; }
        @Override public String getViews() { return views; }
        @Override public List<TaboolaThumbnailImpl> getThumbnails() { return thumbnails; }

        /**
         * The content id that ends the URL's path (e.g. .../story/news/2024/05/01/title/1234/),
         * 0 when there is none.
         */
        @Override
        public long getAssetId() {
            if (url == null) {
                return 0;
            }
            // Drops query and fragment first: "/story/title/1234/?src=x" becomes
            // "/story/title/1234/", which splits into "", "story", "title", "1234", since
            // String.split discards trailing empty strings.
            String[] segments = url.split("[?#]")[0].split("/");
            // Only the last non-empty segment decides, so an earlier number such as a date part
            // "2024" is never taken.
            for (int i = segments.length - 1; i >= 0; i--) {
                if (!segments[i].isEmpty()) {
                    // Up to 18 digits always fit in a long, so parseLong can't overflow; "1234"
                    // gives 1234, while "title" or a 19-digit run gives 0.
                    return segments[i].matches("\\d{1,18}") ? Long.parseLong(segments[i]) : 0;
                }
            }
            // Reached when splitting leaves no text, e.g. a URL of only slashes.
            return 0;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TaboolaThumbnailImpl implements TaboolaThumbnail {
        public String url;
        public int width;
        public int height;

        @Override public String getUrl() { return url; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
    }
}
