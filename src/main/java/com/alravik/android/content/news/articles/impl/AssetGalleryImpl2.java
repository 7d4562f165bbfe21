/*
 * A gallery subclass whose only change is reporting the album content type.
 */
package com.alravik.android.content.news.articles.impl;

import com.alravik.android.content.news.articles.entities.Content;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An album: a gallery that reports its own content type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetGalleryImpl2 extends AssetGalleryImpl {
    private static final long serialVersionUID = 1L;

    @Override
    @JsonIgnore
    public Content.ContentType getContentType() {
        return Content.ContentType.ALBUM;
    }
}
