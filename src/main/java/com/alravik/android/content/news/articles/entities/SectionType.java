package com.alravik.android.content.news.articles.entities;

/**
 * The part of a front that an item was opened from.
 */
public enum SectionType {
    LOCAL,
    POPULAR,
    CAUGHTUP,
    EDITORSPICKS,
    SECONDARY_MARKET_CONTENT
}
