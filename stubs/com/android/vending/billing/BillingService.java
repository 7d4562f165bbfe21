// Stand-in for the Play store's billing service, which can't be had here: it answers as for a
// user who has bought nothing, and no purchase can be made. A test may install another instance.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;

public class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Extras of the purchase flow's activity result. */
    public static final String EXTRA_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String EXTRA_PURCHASE_DATA = "PURCHASE_DATA";
    public static final String EXTRA_SIGNATURE = "PURCHASE_SIGNATURE";

    private static BillingService instance = new BillingService();

    public static synchronized BillingService getInstance() {
        return instance;
    }

    public static synchronized void setInstance(BillingService service) {
        instance = service;
    }

    public boolean isAvailable(Context context) {
        return true;
    }

    /** The user's purchases of the item type, each as {purchase data JSON, signature}. */
    public List<String[]> getPurchases(Context context, String itemType) {
        return Collections.emptyList();
    }

    /** Starts buying; RESULT_OK means the activity will get the result under requestCode. */
    public int launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode) {
        return RESULT_BILLING_UNAVAILABLE;
    }

    public int consume(Context context, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }
}
