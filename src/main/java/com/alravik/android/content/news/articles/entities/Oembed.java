package com.alravik.android.content.news.articles.entities;

/**
 * An embedded piece of a third party page, shown from its HTML.
 */
public interface Oembed extends Asset {
    int getWidth();

    int getHeight();

    String getProvider();

    String getType();

    String getOriginalType();

    String getHtml();
}
