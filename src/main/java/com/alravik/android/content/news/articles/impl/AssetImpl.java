/*
 * Abstract Jackson base for assets that adds two flags telling how an asset was reached; only the
 * setters change them, never the JSON.
 */
package com.alravik.android.content.news.articles.impl;

import com.alravik.android.content.news.articles.entities.Asset;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of the content types that can stand inside other content; its "type" picks the class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AssetImpl extends ContentImpl implements Asset {
    private static final long serialVersionUID = 1L;

    /**
     * Being transient and ignored by Jackson, these flags are kept out of both Java serialization
     * and JSON, so a deserialized asset starts with both false.
     */
    @JsonIgnore
    private transient boolean fromPlaylist;
    @JsonIgnore
    private transient boolean fromInThisStoryCarousel;

    @Override
    @JsonIgnore
    public boolean isFromPlaylist() {
        return fromPlaylist;
    }

    public void setFromPlaylist(boolean fromPlaylist) {
        this.fromPlaylist = fromPlaylist;
    }

    @Override
    @JsonIgnore
    public boolean isFromInThisStoryCarousel() {
        return fromInThisStoryCarousel;
    }

    public void setFromInThisStoryCarousel(boolean fromInThisStoryCarousel) {
        this.fromInThisStoryCarousel = fromInThisStoryCarousel;
    }
}
