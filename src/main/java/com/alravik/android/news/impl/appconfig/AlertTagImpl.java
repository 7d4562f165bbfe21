/*
 * Copies one alert tag's values from a raw config map into fields and exposes them read-only
 * through AlertTag. Until transform runs, the getters return null and false.
 */
package com.alravik.android.news.impl.appconfig;

import com.alravik.android.content.Transformer;
import com.alravik.android.news.entities.appconfig.AlertTag;

import java.util.Map;

/**
 * One entry of the app config's alertTags.
 */
public class AlertTagImpl implements AlertTag, Transformer<Map<String, Object>, AlertTagImpl> {

    private static final long serialVersionUID = 1L;

    private String prefKey;
    private String internalName;
    private String name;
    private String summary;
    private String description;
    private String analyticsName;
    private String omnitureName;
    private boolean onByDefault;

    /**
     * A value of the wrong type throws ClassCastException, which the app config turns into an
     * InvalidEntityException.
     */
    @Override
    public AlertTagImpl transform(Map<String, Object> input) {
        // An absent key leaves its string null. Every field is overwritten, so a second call with
        // another map replaces all earlier values rather than merging with them.
        prefKey = (String) input.get("prefKey");
        internalName = (String) input.get("internalName");
        name = (String) input.get("name");
        summary = (String) input.get("summary");
        description = (String) input.get("description");
        analyticsName = (String) input.get("analyticsName");
        omnitureName = (String) input.get("omnitureName");
        Boolean onByDefaultValue = (Boolean) input.get("onByDefault");
        // A missing or null onByDefault counts as off. The null check avoids unboxing a null
        // Boolean, which would throw NullPointerException.
        onByDefault = onByDefaultValue != null && onByDefaultValue;
        return this;
    }

    @Override
    public String getPrefKey() {
        return prefKey;
    }

    @Override
    public String getInternalName() {
        return internalName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getAnalyticsName() {
        return analyticsName;
    }

    @Override
    public String getOmnitureName() {
        return omnitureName;
    }

    @Override
    public boolean isOnByDefault() {
        return onByDefault;
    }
}
