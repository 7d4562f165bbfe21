/*
 * A video subclass whose only change is reporting the VR video content type, kept out of Jackson
 * by @JsonIgnore so it is neither written nor read as a property.
 */
package com.alravik.android.content.news.articles.impl;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.VrVideo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VrVideoImpl extends VideoImpl implements VrVideo {
    private static final long serialVersionUID = 1L;

    @Override
    @JsonIgnore
    public Content.ContentType getContentType() {
        return Content.ContentType.VRVIDEO;
    }
}
