package com.alravik.android.news.entities.appconfig;

import java.io.Serializable;
import java.util.List;

/**
 * The app config's suggestedTopicsConfig section: the featured topic lists offered to follow.
 */
public interface SuggestedTopicsConfig extends Serializable {

    List<FeaturedTopicsConfig> getFeaturedTopicsConfigs();
}
