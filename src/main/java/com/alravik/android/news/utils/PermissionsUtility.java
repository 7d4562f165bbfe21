/*
 * Checks and requests location access, treating a grant of either coarse or fine location as
 * enough.
 */
package com.alravik.android.news.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Location permission checks and requests.
 */
public class PermissionsUtility {

    public enum PermissionState {
        ALLOWED,
        DENIED,
        BLOCKED
    }

    public static boolean hasLocationPermissions(Context context) {
        // Coarse is checked first; fine counts just as well when coarse alone was refused.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermission(Activity activity, int requestCode) {
        // Both permissions are asked for together, and the answer arrives in the activity's
        // permission result callback under requestCode.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                requestCode);
    }
}
