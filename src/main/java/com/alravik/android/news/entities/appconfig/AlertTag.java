package com.alravik.android.news.entities.appconfig;

import java.io.Serializable;

/**
 * A push alert category that the user can switch on or off; the switch is stored as a boolean
 * preference under getPrefKey().
 */
public interface AlertTag extends Serializable {

    String getPrefKey();

    /**
     * The tag name that the push service knows.
     */
    String getInternalName();

    String getName();

    String getSummary();

    String getDescription();

    String getAnalyticsName();

    String getOmnitureName();

    boolean isOnByDefault();
}
