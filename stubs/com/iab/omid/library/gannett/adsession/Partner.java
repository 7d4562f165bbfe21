// Stand-in for the IAB Open Measurement SDK, partner build (not served): the integration partner.
package com.iab.omid.library.gannett.adsession;

public class Partner {
    private Partner() {
    }

    public static Partner createPartner(String name, String version) {
        return new Partner();
    }
}
