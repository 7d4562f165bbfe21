// Stand-in for Amazon Publisher Services / DTB (not served): loads a bid.
package com.amazon.device.ads;

public interface DTBAdLoader {
    void loadAd(DTBAdCallback callback);
}
