package com.alravik.android.news.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.alravik.android.ads.DeviceInfoUtility;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.ForceUpgradeConfig;

/**
 * Forced-upgrade rules: the installed version is expired below the configured minimum and in its
 * grace period from the minimum up to (not including) the latest version.
 */
public class ForcedUpdateUtility {

    public static boolean isVersionExpired(Context context, ForceUpgradeConfig config) {
        return config != null && config.getMinimumVersion() != null
                && compareVersions(DeviceInfoUtility.getVersion(context), config.getMinimumVersion()) < 0;
    }

    public static boolean isVersionInGracePeriod(Context context, ForceUpgradeConfig config) {
        return config != null && config.getLatestVersion() != null
                && !isVersionExpired(context, config)
                && compareVersions(DeviceInfoUtility.getVersion(context), config.getLatestVersion()) < 0;
    }

    /**
     * Compares dotted versions part by part as numbers; a missing or non-numeric part counts as 0,
     * so "5.24" equals "5.24.0" and "5.9" is below "5.10".
     */
    public static int compareVersions(String a, String b) {
        String[] left = a == null ? new String[0] : a.trim().split("\\.");
        String[] right = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? versionPart(left[i]) : 0;
            int r = i < right.length ? versionPart(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    private static int versionPart(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, Math.min(end, 9)));
    }

    /**
     * An expired version gets a dialog that only leads to the store; a version in its grace period
     * may also dismiss it.
     */
    public static AlertDialog showNoticeDialog(final Activity activity, final ForceUpgradeConfig config) {
        boolean expired = isVersionExpired(activity.getApplicationContext(), config);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(config.getTitle())
                .setMessage(config.getMessage())
                .setCancelable(!expired)
                .setPositiveButton(R.string.forced_upgrade_update, (dialog, which) -> {
                    if (config.getStoreLink() != null) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, config.getStoreLink()));
                        } catch (ActivityNotFoundException e) {
                            // no store on this device
                        }
                    }
                });
        if (!expired) {
            builder.setNegativeButton(R.string.forced_upgrade_later, null);
        }
        return builder.show();
    }
}
