// Stand-in for the IAB Open Measurement SDK, partner build (not served): a measured ad; nothing is reported.
package com.iab.omid.library.gannett.adsession;

import android.view.View;

public class AdSession {
    private AdSession() {
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession();
    }

    public void registerAdView(View adView) {
    }

    public void start() {
    }

    public void finish() {
    }
}
