/*
 * Tells Jackson which content class to create from the "type" property of each JSON object. An
 * unrecognised or missing type falls back to UnknownContent, and visible=true keeps the type value
 * available to the chosen class.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.alravik.android.content.news.articles.entities.Content;

/**
 * Class for tying annotated json types to content classes.
 */

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type",
        visible = true,
        defaultImpl = UnknownContent.class)
@JsonSubTypes({
    // For example, "type": "gallery" yields AssetGalleryImpl while "album" yields
    // AssetGalleryImpl2.
    @JsonSubTypes.Type(value = ArticleImpl.class, name = "text"),
    @JsonSubTypes.Type(value = ImageImpl.class, name = "image"),
    @JsonSubTypes.Type(value = VideoImpl.class, name = "video"),
    @JsonSubTypes.Type(value = AssetGalleryImpl.class, name = "gallery"),
    @JsonSubTypes.Type(value = VrVideoImpl.class, name = "360video"),
    @JsonSubTypes.Type(value = VideoPlaylistImpl.class, name = "video-playlist"),
    @JsonSubTypes.Type(value = PromoImpl.class, name = "promo"),
    @JsonSubTypes.Type(value = OembedImpl.class, name = "oembed"),
    @JsonSubTypes.Type(value = AssetGalleryImpl2.class, name = "album")
})
public interface ContentAnnotation extends Content {}
