// Stand-in for the IAB Open Measurement SDK, partner build (not served): who reports events.
package com.iab.omid.library.gannett.adsession;

public enum Owner {
    NATIVE
}
