/*
 * Carries the single reset flag that Jackson sets from the JSON key of that name; an absent key
 * leaves it false.
 */
package com.alravik.android.news.impl;

import com.alravik.android.news.entities.AppReviewConfig;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Read by Jackson from the app config's appReviewPrompt.
 */
public class AppReviewConfigImpl implements AppReviewConfig {

    private static final long serialVersionUID = 1L;

    @JsonProperty("reset")
    private boolean reset;

    @Override
    public boolean isReset() {
        return reset;
    }
}
