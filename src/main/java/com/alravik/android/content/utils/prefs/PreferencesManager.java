/*
 * Typed accessors for a few ad settings stored through PreferencesSynchKeeper's shared file under
 * keys prefixed "Preferences.". The branded-content flag is stored as the text "On" or "Off"
 * rather than as a boolean. The last-location read is passed on to the same-named class in the
 * news utils package.
 */
package com.alravik.android.content.utils.prefs;

import android.content.Context;

/**
 * The ad settings that the ad code keeps: the ad server instance, A9 test mode and the branded
 * content tile ("On" or "Off").
 */
public class PreferencesManager {

    private static final String AD_SERVER_INSTANCE = "Preferences.AD_SERVER_INSTANCE";
    private static final String A9_DEV_MODE = "Preferences.A9_DEV_MODE";
    private static final String BC_TILE = "Preferences.BC_TILE";
    private static final String ON = "On";
    private static final String OFF = "Off";

    public static String getAdServerInstance(Context context) {
        // Null when nothing was ever stored.
        return PreferencesSynchKeeper.getStringPreference(context, AD_SERVER_INSTANCE);
    }

    public static void setAdServerInstance(Context context, String instance) {
        PreferencesSynchKeeper.setStringPreference(context, AD_SERVER_INSTANCE, instance);
    }

    public static boolean getIsA9devModeOn(Context context) {
        // False when nothing was ever stored.
        return PreferencesSynchKeeper.getBooleanPreference(context, A9_DEV_MODE);
    }

    public static void setIsA9devModeOn(Context context, boolean on) {
        PreferencesSynchKeeper.setBooleanPreference(context, A9_DEV_MODE, on);
    }

    public static boolean getBcTileEnabled(Context context) {
        // Reads true only for exactly "On". "on", "Off", null or any other text all read as false.
        return ON.equals(PreferencesSynchKeeper.getStringPreference(context, BC_TILE));
    }

    /**
     * Stores the text as given, so getBcTileEnabled reports true only if it is "On" exactly.
     */
    public static void setBcTileEnabled(Context context, String onOrOff) {
        PreferencesSynchKeeper.setStringPreference(context, BC_TILE, onOrOff);
    }

    public static void setBcTileEnabled(Context context, boolean enabled) {
        // Maps true to "On" and false to "Off", so this form always reads back the same through
        // getBcTileEnabled.
        setBcTileEnabled(context, enabled ? ON : OFF);
    }

    /**
     * Latitude and longitude of the last known location, or null.
     */
    public static double[] getLastKnownLatLongDecoded(Context context) {
        // Fully qualified because this class shares its simple name with the one it calls.
        return com.alravik.android.news.utils.PreferencesManager.getLastKnownLatLongDecoded(context);
    }
}
