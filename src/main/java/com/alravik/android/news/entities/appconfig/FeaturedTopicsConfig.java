/*
 * Holds the texts and topic lists of one featured-topics entry. Jackson fills it by field, and its
 * getters expose the values read-only. SuggestedTopic is an interface, so each list is annotated
 * to build its elements as SuggestedTopicImpl. The three lists start empty, so a missing key
 * leaves an empty list. The four strings have no default and are null when absent. The getters
 * return the lists themselves, so changing a returned list changes this config.
 */
package com.alravik.android.news.entities.appconfig;

import com.alravik.android.news.entities.topics.SuggestedTopic;
import com.alravik.android.news.impl.topics.SuggestedTopicImpl;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of topics offered to follow, under a tag that fronts and articles name it by.
 */
public class FeaturedTopicsConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String featuredTopicsTag;
    private String featuredTopicsSeeAllText;
    private String featuredTopicsArticleModuleTitle;
    private String featuredTopicsAddTopicsText;
    /**
     * Without contentAs, Jackson would have no concrete type to build for the interface elements.
     */
    @JsonDeserialize(contentAs = SuggestedTopicImpl.class)
    private List<SuggestedTopic> featuredTopics = new ArrayList<>();
    @JsonDeserialize(contentAs = SuggestedTopicImpl.class)
    private List<SuggestedTopic> featuredTrendingTopics = new ArrayList<>();
    @JsonDeserialize(contentAs = SuggestedTopicImpl.class)
    private List<SuggestedTopic> allFeaturedTopics = new ArrayList<>();

    public String getFeaturedTopicsTag() {
        return featuredTopicsTag;
    }

    public String getFeaturedTopicsSeeAllText() {
        return featuredTopicsSeeAllText;
    }

    public String getFeaturedTopicsArticleModuleTitle() {
        return featuredTopicsArticleModuleTitle;
    }

    public String getFeaturedTopicsAddTopicsText() {
        return featuredTopicsAddTopicsText;
    }

    public List<SuggestedTopic> getFeaturedTopics() {
        return featuredTopics;
    }

    public List<SuggestedTopic> getFeaturedTrendingTopics() {
        return featuredTrendingTopics;
    }

    public List<SuggestedTopic> getAllFeaturedTopics() {
        return allFeaturedTopics;
    }
}
