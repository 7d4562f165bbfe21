package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;

/**
 * One element of an article body: a paragraph of HTML text, or a reference to one of the
 * article's assets by its id.
 */
public interface BodyElement extends Serializable {
    enum BodyElementType {
        TEXT,
        ASSET_REFERENCE
    }

    BodyElementType getType();

    String getValue();
}
