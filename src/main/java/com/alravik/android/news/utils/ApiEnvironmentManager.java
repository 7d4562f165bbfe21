package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.Environment;

/**
 * Picks the API environment (production, staging, development) from its setting, the API
 * environment tag in PreferencesManager; without a valid setting the app runs on production.
 */
public class ApiEnvironmentManager {

    public static Environment.EnvironmentType getApiEnvironmentType(Context context) {
        String tag = PreferencesManager.getApiEnvironmentTag(context);
        Environment.EnvironmentType type = tag == null ? null : Environment.EnvironmentType.valueOfCaseInsensitive(tag.trim());
        return type == null ? Environment.EnvironmentType.PRODUCTION : type;
    }

    public static boolean isProduction(Context context) {
        return getApiEnvironmentType(context) == Environment.EnvironmentType.PRODUCTION;
    }

    /**
     * The app config's entry for the chosen environment, or null while the config has none.
     */
    public static Environment getApiEnvironment(Context context) {
        return ApplicationConfiguration.getAppConfig(context).getEnvironment(getApiEnvironmentType(context));
    }
}
