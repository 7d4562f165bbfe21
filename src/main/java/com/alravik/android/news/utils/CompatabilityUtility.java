/*
 * Sets an activity's requested orientation by screen size class. Small and normal screens are
 * locked to portrait; every other size, including large, xlarge and an undefined size, rotates
 * with the sensor.
 */
package com.alravik.android.news.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Screen orientation rules: phones (small and normal screens) stay in portrait, larger screens
 * follow the sensor.
 */
public class CompatabilityUtility {

    public static boolean isSmallOrNormalScreen(Activity activity) {
        // Masking keeps only the size bits of screenLayout and drops its other flags, such as long
        // and layout direction.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static void forcePortraitOrientationOnSmallAndNormal(Activity activity) {
        if (isSmallOrNormalScreen(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            allowSensorOrientation(activity);
        }
    }

    public static void allowSensorOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
