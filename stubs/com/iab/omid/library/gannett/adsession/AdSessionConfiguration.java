// Stand-in for the IAB Open Measurement SDK, partner build (not served): a session's owners.
package com.iab.omid.library.gannett.adsession;

public class AdSessionConfiguration {
    private AdSessionConfiguration() {
    }

    public static AdSessionConfiguration createAdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner,
                                                                      boolean isolateVerificationScripts) {
        return new AdSessionConfiguration();
    }
}
