/*
 * Looks up push-alert tags from the app config, keyed by preference key, with an empty map
 * standing in when the config has none. Lookups go by preference key or by internal name. The
 * breaking-news tag falls back to a built-in singleton with fixed texts when the config does not
 * define it.
 */
package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.news.entities.appconfig.AlertTag;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;

import java.util.HashMap;
import java.util.Map;

public class AlertTagsManager {

  public AlertTagsManager() {
    // Throws on any construction, so the class is used only through its static methods.
    throw new AssertionError();
  }

  public static Map<String, ? extends AlertTag> getAllAlertTags(Context context) {
    Map<String, ? extends AlertTag> appConfigTags = ApplicationConfiguration
        .getAppConfig(context)
        .getAlertTags();

    // A null config map becomes an empty one, so the lookups below never have to null-check the
    // map.
    return (appConfigTags == null) ? new HashMap<String, AlertTag>() : appConfigTags;
  }

  public static AlertTag getAlertTagByPrefKey(String prefKey, Context context) {
    Map<String, ? extends AlertTag> alertTags = getAllAlertTags(context);

    // Returns null when no tag is stored under that key.
    return alertTags.get(prefKey);
  }

  public static boolean isAlertPrefKey(String preferenceKey, Context context) {
    Map<String, ? extends AlertTag> alertTags = getAllAlertTags(context);

    return includesTag(alertTags, preferenceKey);
  }

  public static AlertTag getAlertByTagName(String tagName, Context context) {
    Map<String, ? extends AlertTag> alertTags = getAllAlertTags(context);

    // Linear scan over the values; returns the first tag whose internal name matches, or null.
    for(AlertTag alertTag : alertTags.values()) {
      if(alertTag.getInternalName().equals(tagName)) return alertTag;
    }
    return null;
  }

  public static AlertTag getBreakingNewsAlertTag(Context context) {
    Map<String, ? extends AlertTag> alertTags = getAllAlertTags(context);

    // A config entry under the breaking-news preference key takes precedence over the built-in
    // tag.
    if(includesTag(alertTags, BreakingNewsAlertTag.PREF_KEY)) return alertTags.get(BreakingNewsAlertTag.PREF_KEY);
    return BreakingNewsAlertTag.getInstance();
  }

  private static boolean includesTag(
      Map<String, ? extends AlertTag> alertTags,
      String key) {
    return(!alertTags.isEmpty() && alertTags.containsKey(key));
  }

  /**
   * Fixed breaking-news tag used when the config lacks one; it is on by default.
   */
  public static class BreakingNewsAlertTag implements AlertTag {

    private static final String PREF_KEY = "Preferences.BREAKING_NEWS_PREF";
    private static final String INTERNAL_NAME = "breaking_news";
    private static final String NAME = "BREAKING NEWS";
    private static final String SUMMARY = "Breaking News";
    private static final String DESCRIPTION = "Urgent and important stories";
    private static final String ANALYTICS_NAME = "bknews";
    private static final String OMNITURE_NAME = "bn";

    private static BreakingNewsAlertTag breakingNewsAlertTag;

    public static BreakingNewsAlertTag getInstance() {
      // Created lazily on first request and reused afterwards.
      if(breakingNewsAlertTag == null) breakingNewsAlertTag = new BreakingNewsAlertTag();

      return breakingNewsAlertTag;
    }

    @Override
    public String getAnalyticsName() {
      return ANALYTICS_NAME;
    }

    @Override
    public String getDescription() {
      return DESCRIPTION;
    }

    @Override
    public String getInternalName() {
      return INTERNAL_NAME;
    }

    @Override
    public boolean isOnByDefault() {
      return true;
    }

    @Override
    public String getName() {
      return NAME;
    }

    @Override
    public String getOmnitureName() {
      return OMNITURE_NAME;
    }

    @Override
    public String getPrefKey() {
      return PREF_KEY;
    }

    @Override
    public String getSummary() {
      return SUMMARY;
    }
  }
}
