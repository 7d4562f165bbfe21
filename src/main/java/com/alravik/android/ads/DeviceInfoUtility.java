package com.alravik.android.ads;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alravik.android.news.BuildConfig;

/**
 * What ad requests say about the device: its screen size bucket and the app's version.
 */
public class DeviceInfoUtility {

    /**
     * "small", "normal", "large" or "xlarge", from the resources for this screen.
     */
    public static String getScreenSize(Context context) {
        return context.getString(R.string.deviceScreenSize);
    }

    /**
     * The installed app's version name, or the build's when the package doesn't give one.
     */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null) {
                return name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through to the build's version
        }
        return BuildConfig.VERSION_NAME;
    }
}
