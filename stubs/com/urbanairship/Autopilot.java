// Stand-in for the Airship (Urban Airship) SDK, whose push service can't be had: the app's hook for
// taking off at start. UrbanAirshipProvider builds the class that the application's meta-data
// "com.urbanairship.autopilot" names and takes off with it.
package com.urbanairship;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Autopilot implements UAirship.OnReadyCallback {
    static final String AUTOPILOT_MANIFEST_KEY = "com.urbanairship.autopilot";

    @Override
    public void onAirshipReady(UAirship airship) {
    }

    /** Null takes off with default options. */
    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return null;
    }

    static void automaticTakeOff(Context context) {
        String className;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            className = info.metaData == null ? null : info.metaData.getString(AUTOPILOT_MANIFEST_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            className = null;
        }
        if (className == null) return;
        Autopilot autopilot;
        try {
            autopilot = (Autopilot) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e("Airship", "Unable to build the autopilot " + className, e);
            return;
        }
        UAirship.takeOff(context, autopilot.createAirshipConfigOptions(context), autopilot);
    }
}
