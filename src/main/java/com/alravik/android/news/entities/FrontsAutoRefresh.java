package com.alravik.android.news.entities;

import java.io.Serializable;

/**
 * The refresh time of one front, by module name.
 */
public class FrontsAutoRefresh implements Serializable {

    private static final long serialVersionUID = 1L;

    private String section;
    private int refreshTime;

    public String getSection() {
        return section;
    }

    public int getRefreshTime() {
        return refreshTime;
    }
}
