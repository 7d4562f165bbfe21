package com.alravik.android.news.entities;

import java.io.Serializable;
import java.util.List;

/**
 * How often fronts refresh themselves, in minutes (app config frontsAutoRefreshTimeInMinute).
 */
public interface FrontAutoRefreshConfig extends Serializable {

    boolean getEnabled();

    int getDefaultRefreshTime();

    /**
     * Fronts with a refresh time of their own.
     */
    List<FrontsAutoRefresh> getSections();
}
