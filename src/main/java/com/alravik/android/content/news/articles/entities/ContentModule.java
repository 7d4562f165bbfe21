package com.alravik.android.content.news.articles.entities;

/**
 * Content whose layout is led by one of its assets.
 */
public interface ContentModule {
    Asset getLayoutPriorityAsset();
}
