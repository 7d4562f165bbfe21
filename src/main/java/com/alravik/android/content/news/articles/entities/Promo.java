package com.alravik.android.content.news.articles.entities;

/**
 * A promo, functionally equivalent to an {@link Article}.
 */
public interface Promo extends Article
{
}
