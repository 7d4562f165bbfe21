// Stand-in for Amazon Publisher Services / DTB (not served): there is no ad service here, so the
// registration and its settings go nowhere.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    public static AdRegistration getInstance(String appKey, Context context) {
        return new AdRegistration();
    }

    public static void enableLogging(boolean enabled) {
    }

    public static void enableTesting(boolean enabled) {
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }
}
