/*
 * Runs the subscription-access logic of its superclass unchanged and adds a static setup step that
 * fills the superclass's shared settings and prepares the purchase store under the given
 * preference name.
 */
package com.alravik.news.local.contentaccess;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Map;

public class AdFreeSubscriptionManager extends SubscriptionAccessManager {

    public AdFreeSubscriptionManager(final Context context,
                                     final boolean enableFailOpen,
                                     final SubscriptionEventListener subscriptionEventListener,
                                     final Map<String, String> errorContextMap) {
        super(context, enableFailOpen, subscriptionEventListener, errorContextMap);
    }

    public static void initialize(final Context context,
                                  final String prefName,
                                  final String iabEncryptionKey,
                                  final String purchasableSubscriptionSKU,
                                  final long iabCheckTimeInMillis) {

        // A negative interval falls back to one day, e.g. -1 becomes 86,400,000 ms, while zero is
        // kept as is.
        final long iabCheckTimeMillis =
                iabCheckTimeInMillis < 0 ?
                        DateUtils.DAY_IN_MILLIS :
                        iabCheckTimeInMillis;

        SubscriptionAccessManager.prefName = prefName;
        SubscriptionAccessManager.iabEncryptionKey = iabEncryptionKey;
        SubscriptionAccessManager.purchasableSku = purchasableSubscriptionSKU;
        SubscriptionAccessManager.iabCheckTimeInMillis = iabCheckTimeMillis;
        // Purchase storage is prepared under the same preference name first, then its fail-closed
        // state is cleared on every initialization.
        IabPurchaseStore.initSharedPreferences(context, prefName);
        IabPurchaseStore.clearFailClosed(context, prefName);
    }

}
