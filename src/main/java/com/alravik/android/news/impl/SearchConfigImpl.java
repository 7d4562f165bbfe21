package com.alravik.android.news.impl;

import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.entities.SearchConfig;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Read by Jackson from the app config's searchConfig; without that section search is off.
 */
public class SearchConfigImpl implements SearchConfig {

    private static final long serialVersionUID = 1L;

    @JsonProperty("enabled")
    private boolean enabled;
    @JsonProperty("numSearchResultsToDisplay")
    private int numSearchResultsToDisplay = 20;
    @JsonProperty("adInterval")
    private int adInterval;

    /**
     * Jackson fills every field; nothing is left to derive.
     */
    public void transform() throws InvalidEntityException {
    }

    @Override
    public boolean searchEnabled() {
        return enabled;
    }

    @Override
    public int getNumSearchResultsToDisplay() {
        return numSearchResultsToDisplay;
    }

    @Override
    public int getAdInterval() {
        return adInterval;
    }
}
