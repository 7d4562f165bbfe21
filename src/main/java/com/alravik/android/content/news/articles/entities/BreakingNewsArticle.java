/*
 * Describes a breaking news item: its id, linked URL and asset id, title, description, and
 * creation, modification and expiry times. Jackson builds it as BreakingNewsImpl through the
 * annotation.
 */
package com.alravik.android.content.news.articles.entities;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.alravik.android.content.news.articles.impl.BreakingNewsImpl;

import java.util.Calendar;

/**
 * A Breaking News article
 */

@JsonDeserialize(as = BreakingNewsImpl.class)
public interface BreakingNewsArticle {
    long getId();

    long getAssociatedAssetId();

    String getAssociatedUrl();

    String getTitle();

    String getDescription();

    Calendar getDateCreated();

    Calendar getDateModified();

    Calendar getExpirationDate();

    boolean isBreakingNews();
}
