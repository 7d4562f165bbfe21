// Stand-in for the IAB Open Measurement SDK, partner build (not served): activation only; no
// verification scripts or measurement service here.
package com.iab.omid.library.gannett;

import android.content.Context;

public class Omid {
    private static final String VERSION = "1.2.13";

    public static String getVersion() {
        return VERSION;
    }

    /** Activates when the API version asked for is this SDK's. */
    public static boolean activateWithOmidApiVersion(String version, Context context) {
        return VERSION.equals(version);
    }
}
