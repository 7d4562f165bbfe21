/*
 * Holds the featured topics configurations Jackson reads from JSON. The list starts empty, so a
 * config without featuredTopicsConfigs returns an empty list rather than null.
 */
package com.alravik.android.news.impl.appconfig;

import com.alravik.android.news.entities.appconfig.FeaturedTopicsConfig;
import com.alravik.android.news.entities.appconfig.SuggestedTopicsConfig;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Read by Jackson from the app config's suggestedTopicsConfig.
 */
public class SuggestedTopicsConfigImpl implements SuggestedTopicsConfig {

    private static final long serialVersionUID = 1L;

    @JsonProperty("featuredTopicsConfigs")
    private List<FeaturedTopicsConfig> featuredTopicsConfigs = new ArrayList<>();

    @Override
    public List<FeaturedTopicsConfig> getFeaturedTopicsConfigs() {
        // Returns the stored list itself, so a caller that changes it changes this config.
        return featuredTopicsConfigs;
    }
}
