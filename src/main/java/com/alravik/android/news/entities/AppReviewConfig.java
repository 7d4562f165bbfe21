package com.alravik.android.news.entities;

import java.io.Serializable;

public interface AppReviewConfig extends Serializable {

    /**
     * Whether an app upgrade asks for a review again.
     */
    boolean isReset();
}
