// Stand-in for Amazon Publisher Services / DTB (not served): the ad server can't be reached from here,
// so every bid request fails, as one without a network would.
package com.amazon.device.ads;

public class DTBAdRequest implements DTBAdLoader {
    public void setSizes(DTBAdSize... sizes) {
    }

    @Override
    public void loadAd(DTBAdCallback callback) {
        callback.onFailure(new AdError("No ad server reachable"));
    }
}
