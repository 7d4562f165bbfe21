/*
 * Reads the front auto-refresh settings through Jackson, and transform replaces a missing section
 * list so that getSections returns a list afterwards.
 */
package com.alravik.android.news.impl;

import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.entities.FrontAutoRefreshConfig;
import com.alravik.android.news.entities.FrontsAutoRefresh;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Read by Jackson from the app config's frontsAutoRefreshTimeInMinute.
 */
public class FrontAutoRefreshConfigImpl implements FrontAutoRefreshConfig {

    private static final long serialVersionUID = 1L;

    @JsonProperty("enabled")
    private boolean enabled;
    /**
     * Left at 0 when absent, with no range check.
     */
    @JsonProperty("defaultRefreshTime")
    private int defaultRefreshTime;
    @JsonProperty("sections")
    private List<FrontsAutoRefresh> sections;

    /**
     * A config without sections gets an empty list.
     */
    public void transform() throws InvalidEntityException {
        // An absent key and a JSON null both leave sections null at this point, while an empty
        // JSON array is kept as is.
        if (sections == null) {
            sections = new ArrayList<>();
        }
    }

    @Override
    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public int getDefaultRefreshTime() {
        return defaultRefreshTime;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    @Override
    public List<FrontsAutoRefresh> getSections() {
        return sections;
    }
}
