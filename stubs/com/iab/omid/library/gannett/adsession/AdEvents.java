// Stand-in for the IAB Open Measurement SDK, partner build (not served): the events of a session; nothing is reported.
package com.iab.omid.library.gannett.adsession;

public class AdEvents {
    private AdEvents() {
    }

    public static AdEvents createAdEvents(AdSession session) {
        return new AdEvents();
    }

    public void impressionOccurred() {
    }
}
