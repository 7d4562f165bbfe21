// Stand-in for Amazon Publisher Services / DTB (not served): a slot size to bid on.
package com.amazon.device.ads;

import org.json.JSONObject;

public class DTBAdSize {
    public DTBAdSize(int width, int height, String slotUuid) {
    }

    public void setPubSettings(JSONObject pubSettings) {
    }
}
