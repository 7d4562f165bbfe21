// Stand-in for the Chartbeat SDK (not served): no analytics service here, so nothing is tracked.
package com.chartbeat.androidsdk;

import android.content.Context;

public class Tracker {
    public static boolean DEBUG_MODE;

    public static void setupTracker(String accountId, String domain, Context context) {
    }

    public static void setSections(String sections) {
    }

    public static void trackView(Context context, String viewId, String title) {
    }

    public static void userLeftView(String viewId) {
    }

    public static void userInteracted() {
    }
}
