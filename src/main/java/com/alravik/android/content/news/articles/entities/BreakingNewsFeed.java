/*
 * Jackson model of the breaking news answer; unknown fields are dropped and the article list is
 * never null, so callers can iterate it without a check.
 */
package com.alravik.android.content.news.articles.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The site's current breaking news: {"assets": [alert, ...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BreakingNewsFeed {
    private List<BreakingNewsArticle> breakingNewsArticles = new ArrayList<>();

    public List<BreakingNewsArticle> getBreakingNewsArticles() {
        return breakingNewsArticles;
    }

    @JsonProperty("assets")
    public void setBreakingNewsArticles(List<BreakingNewsArticle> articles) {
        // A missing or null "assets" gives an empty list, e.g. {"assets": null} yields zero
        // articles.
        this.breakingNewsArticles = articles == null ? new ArrayList<>() : articles;
    }
}
