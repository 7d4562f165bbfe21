// Stand-in for the Krux (Salesforce DMP) SDK (not served): there is no DMP service here, so page
// views, events and consent requests go nowhere.
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;

public class KruxEventAggregator {
    public static void initialize(Context context, String configId, KruxSegments segments, boolean debug,
                                  KruxConsentCallback callback) {
    }

    public static void trackPageView(String pageId, Bundle pageAttributes, Bundle userAttributes) {
    }

    public static void fireEvent(String eventId, Bundle attributes) {
    }

    public static void consentSetRequest(Bundle consent) {
    }
}
