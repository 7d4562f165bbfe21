package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;

/**
 * POJO representing a pull quote.
 */
public interface PullQuote extends Serializable
{
    String getAttribution();

    /**
     * The quote text, kept apart from the attribution string.
     */
    String getPullQuote();

    int getSiteId();
}
