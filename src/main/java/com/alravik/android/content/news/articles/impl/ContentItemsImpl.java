/*
 * Serializable Jackson holder for a list of contents, with size and emptiness checks that tolerate
 * a null list.
 */
package com.alravik.android.content.news.articles.impl;

import com.alravik.android.content.news.articles.entities.Content;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A named group of a feed's contents, e.g. {"contents": [...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentItemsImpl implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Left null by the no-argument constructor until JSON or setContents fills it.
     */
    private List<Content> contents;

    public ContentItemsImpl() {
    }

    public ContentItemsImpl(List<Content> contents) {
        this.contents = contents;
    }

    public List<Content> getContents() {
        return contents;
    }

    public void setContents(List<Content> contents) {
        this.contents = contents;
    }

    /**
     * A null list counts as zero, so isEmpty is true for null and for an empty list.
     */
    public int size() {
        return contents == null ? 0 : contents.size();
    }

    public boolean isEmpty() {
        return size() == 0;
    }
}
