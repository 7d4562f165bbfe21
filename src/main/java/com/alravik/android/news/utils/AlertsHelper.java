package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.BuildConfig;
import com.alravik.android.news.entities.appconfig.AlertTag;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.urbanairship.UAirship;
import com.urbanairship.channel.TagEditor;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the push channel's tags in step with the reader's alert settings: each alert the reader
 * has on (while the device lets the app notify) is a tag under its internal name, each followed
 * topic with alerts on is a "topic_" tag, and the app's platform and version are tags too.
 */
public class AlertsHelper {

    static final String TOPIC_TAG_PREFIX = "topic_";
    static final String VERSION_TAG_PREFIX = "app_version_";
    static final String PLATFORM_TAG = "android";
    /**
     * A followed topic's status when its alerts are on.
     */
    static final int TOPIC_ALERTS_ON = 2;

    public static boolean determineAlertsEnabled(Context context) {
        return Utils.areNotificationsEnabled(context);
    }

    public static boolean isAlertEnabled(Context context, AlertTag alertTag) {
        return PreferencesSynchKeeper.getBooleanPreference(context, alertTag.getPrefKey(), alertTag.isOnByDefault());
    }

    public static void toggleTagDirect(PushManager pushManager, AlertTag alertTag, boolean enabled, boolean alertsEnabled) {
        TagEditor editor = pushManager.editTags();
        if (enabled && alertsEnabled) {
            editor.addTag(alertTag.getInternalName());
        } else {
            editor.removeTag(alertTag.getInternalName());
        }
        editor.apply();
    }

    /**
     * Stores the reader's choice and updates the channel once Airship is ready.
     */
    public static void toggleTag(final AlertTag alertTag, final boolean enabled, Context context) {
        final Context appContext = context.getApplicationContext();
        PreferencesManager.setAlertPref(appContext, alertTag.getPrefKey(), enabled);
        UAirship.shared(airship -> toggleTagDirect(airship.getPushManager(), alertTag, enabled, determineAlertsEnabled(appContext)));
    }

    public static void toggleFollowTopic(final FollowedTopic topic, final boolean enabled, Context context) {
        if (topic.getId() == null) {
            return;
        }
        UAirship.shared(airship -> {
            TagEditor editor = airship.getPushManager().editTags();
            if (enabled && determineAlertsEnabled(context)) {
                editor.addTag(TOPIC_TAG_PREFIX + topic.getId());
            } else {
                editor.removeTag(TOPIC_TAG_PREFIX + topic.getId());
            }
            editor.apply();
        });
    }

    /**
     * Sets every alert and followed-topic tag from the stored settings.
     */
    public static void synchronizeAlertPrefs(PushManager pushManager, Context context) {
        boolean alertsEnabled = determineAlertsEnabled(context);
        for (AlertTag alertTag : AlertTagsManager.getAllAlertTags(context).values()) {
            toggleTagDirect(pushManager, alertTag, isAlertEnabled(context, alertTag), alertsEnabled);
        }
        TagEditor editor = pushManager.editTags();
        for (FollowedTopic topic : PreferencesManager.getFollowedTopicsList(context)) {
            if (topic.getId() == null) {
                continue;
            }
            if (topic.getFollowedStatus() == TOPIC_ALERTS_ON && alertsEnabled) {
                editor.addTag(TOPIC_TAG_PREFIX + topic.getId());
            } else {
                editor.removeTag(TOPIC_TAG_PREFIX + topic.getId());
            }
        }
        editor.apply();
    }

    /**
     * The platform tag and one version tag, the current one; tags of earlier versions go.
     */
    public static void setSystemTags(UAirship airship) {
        PushManager pushManager = airship.getPushManager();
        TagEditor editor = pushManager.editTags();
        String versionTag = VERSION_TAG_PREFIX + BuildConfig.VERSION_NAME;
        for (String tag : pushManager.getTags()) {
            if (tag.startsWith(VERSION_TAG_PREFIX) && !tag.equals(versionTag)) {
                editor.removeTag(tag);
            }
        }
        editor.addTag(PLATFORM_TAG).addTag(versionTag).apply();
    }

    /**
     * The Omniture names of the alerts that are on, joined by "|"; "none" when none is.
     */
    public static String getAlertsString(Context context) {
        List<String> names = new ArrayList<>();
        if (determineAlertsEnabled(context)) {
            for (AlertTag alertTag : AlertTagsManager.getAllAlertTags(context).values()) {
                if (isAlertEnabled(context, alertTag)) {
                    names.add(alertTag.getOmnitureName());
                }
            }
        }
        return names.isEmpty() ? "none" : String.join("|", names);
    }
}
