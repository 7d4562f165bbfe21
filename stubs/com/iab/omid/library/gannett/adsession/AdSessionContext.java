// Stand-in for the IAB Open Measurement SDK, partner build (not served): the ad's web view.
package com.iab.omid.library.gannett.adsession;

import android.webkit.WebView;

public class AdSessionContext {
    private AdSessionContext() {
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String customReferenceData) {
        return new AdSessionContext();
    }
}
