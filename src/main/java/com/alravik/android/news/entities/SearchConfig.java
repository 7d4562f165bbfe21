package com.alravik.android.news.entities;

import java.io.Serializable;

/**
 * The app config's searchConfig section.
 */
public interface SearchConfig extends Serializable {

    boolean searchEnabled();

    /**
     * Results asked for per search page.
     */
    int getNumSearchResultsToDisplay();

    /**
     * An ad follows every adInterval results; 0 places no ads.
     */
    int getAdInterval();
}
