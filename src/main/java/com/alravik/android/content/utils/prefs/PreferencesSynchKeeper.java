/*
 * Static wrapper over one private SharedPreferences file. Each accessor first calls
 * initSharedPreferences, which opens and caches the file for the current application context, so
 * no separate setup is required. Reads fall back to a default when the key is missing: false, -1
 * or null unless one is passed. Writes use apply(), which writes to disk in the background.
 */
package com.alravik.android.content.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences, one file for every key. Writes are applied at once in memory, so
 * a read right after a write sees the new value.
 */
public class PreferencesSynchKeeper {

    /**
     * The file name. Renaming it leaves values stored under the old name unread.
     */
    private static final String PREFERENCES_NAME = "app_preferences";

    /**
     * What a number read without a default gives when nothing is stored.
     */
    private static final int UNSET = -1;

    /**
     * Cached together with the application context it was opened from, and reopened when that
     * context changes.
     */
    private static SharedPreferences sharedPreferences;
    private static Context application;

    /** Kept per application, so an app created anew (as each test's is) reads its own file. */
    public static synchronized void initSharedPreferences(Context context) {
        // Compares by identity, so a different Application object reopens the file even for the
        // same package.
        if (sharedPreferences == null || application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            sharedPreferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        initSharedPreferences(context);
        return sharedPreferences;
    }

    public static boolean sharedPreferencesContains(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    public static void removeSharedPreference(Context context, String key) {
        // Removing a key that is not stored has no effect.
        getSharedPreferences(context).edit().remove(key).apply();
    }

    public static boolean getBooleanPreference(Context context, String key) {
        return getBooleanPreference(context, key, false);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntPreference(Context context, String key) {
        // A stored -1 and a missing key read the same here. Use sharedPreferencesContains to tell
        // them apart.
        return getIntPreference(context, key, UNSET);
    }

    public static int getIntPreference(Context context, String key, int defaultValue) {
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void setIntPreference(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static long getLongPreference(Context context, String key) {
        // UNSET widens to the long -1, with the same ambiguity as the int read.
        return getLongPreference(context, key, UNSET);
    }

    public static long getLongPreference(Context context, String key, long defaultValue) {
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    public static void setLongPreference(Context context, String key, long value) {
        getSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static String getStringPreference(Context context, String key) {
        // Null when the key is missing.
        return getStringPreference(context, key, null);
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setStringPreference(Context context, String key, String value) {
        // Passing null to putString removes the key, as Android's SharedPreferences defines.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }
}
