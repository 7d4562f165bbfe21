/*
 * Serializable contract for a brief article summary with an optional description.
 */
package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;

public interface MicroArticle extends Serializable {
    long getId();

    String getHeadline();

    String getDescription();

    String getThumbnailUrl();

    boolean hasDescription();
}
