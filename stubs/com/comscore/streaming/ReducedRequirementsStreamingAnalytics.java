// Stand-in for comScore 5.x streaming analytics: no measurement service here, so playback events go nowhere.
package com.comscore.streaming;

import java.util.HashMap;

public class ReducedRequirementsStreamingAnalytics {
    public void playVideoAdvertisement(HashMap<String, String> metadata, int adType) {
    }

    public void playVideoContentPart(HashMap<String, String> metadata, int contentType) {
    }

    public void stop() {
    }
}
