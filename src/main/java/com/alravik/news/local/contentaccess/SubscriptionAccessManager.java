package com.alravik.news.local.contentaccess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.Map;

/**
 * Wraps an IabManager and forwards its callbacks to a SubscriptionEventListener. The static
 * configuration must be set before construction because the constructor passes it on.
 */
public abstract class SubscriptionAccessManager implements IabManager.IabManagerListener {

    private static final String LOG_TAG = SubscriptionAccessManager.class.getSimpleName();
    /**
     * 86,400,000 ms is 24 hours.
     */
    protected static final long DEFAULT_VALIDITY_TIME = 86400000L; // number in ms
    private static final String ADJUST_SUBMIT_EVENT = "freeTrialSubmit";

    private int accessQueryFailCounter = 0;
    private boolean disposeOnQueryComplete = false;
    protected boolean accessQueryInProgress = false;

    /**
     * Read by the constructor and by the static helpers. Changing these later does not affect an
     * already built IabManager or IabPurchaseStore.
     */
    static String purchasableSku;
    static String iabEncryptionKey;
    static String prefName;
    static long iabCheckTimeInMillis;

    protected SubscriptionEventListener subscriptionEventListener;
    private IabManager iabManager;
    protected IabPurchaseStore iabPurchaseStore;
    protected Context applicationContext;
    private Map<String, String> adjustTokens = null;

    // Interface for SAM callbacks
    public interface SubscriptionEventListener {
        /**
         * Will be called after the user subscribes.
         */
        void userSubscribed();

        /**
         * Will be called after the user logs in.
         *
         * @param sessionKey The session key of the logged in user
         */
        void userLoggedIn(String sessionKey);

        /**
         * Will be called after an account is created and the user is logged in.
         *
         * @param email The email of the new account
         */
        void accountCreatedAndUserLoggedIn(String email);

        /**
         * Will be called after initialization completes.
         *
         * @param validated A Boolean indicating the result of initialization
         */
        void initComplete(boolean validated);

        /**
         * Will be called on errors.
         *
         * @param e An Exception object if there is one.  This is to help identify what is going on
         */
        void onError(Exception e);

        /**
         * Will be called on initiating the subscription flow.
         */
        void subscriptionFlowRequested();

        // Called when the subscription flow failed and access is granted through fail open
        void userSubscriptionFailedSoFailOpen();

        // Called whenever the user's ability to purchase a subscription changes
        void subscriptionPurchasableStateChanged();

        /**
         * Will be called after an access query completes.
         *
         * @param samAccessStateChanged A Boolean indicating if the access state was updated
         *                              <p>
         *                              Please call "hasAccess()" to see if the user has access now.
         */
        void accessStateUpdated(boolean samAccessStateChanged);
    }

    /**
     * Returns null if any of the four resources is missing in the app's package, because
     * getIdentifier returns 0 for an unknown name.
     */
    public static String getIabEncryptionKey(Context appContext) {
        Resources resources = appContext.getResources();

        // The key is assembled from four string resources looked up by name.

        int keyitem1 = resources.getIdentifier("chunkone", "string", appContext.getPackageName());
        int keyitem2 = resources.getIdentifier("parttwo", "string", appContext.getPackageName());
        int keyitem3 = resources.getIdentifier("sectionthree", "string", appContext.getPackageName());
        int keyitem4 = resources.getIdentifier("episodefour", "string", appContext.getPackageName());

        if (keyitem1 == 0 || keyitem2 == 0 || keyitem3 == 0 || keyitem4 == 0) {
            return null;
        }

        return resources.getString(keyitem1) +
                resources.getString(keyitem2) +
                resources.getString(keyitem3) +
                resources.getString(keyitem4);
    }

    /**
     * Works without an instance, but only after prefName and iabCheckTimeInMillis are set.
     */
    public static boolean hasAccess(Context appContext) {
        return IabPurchaseStore.hasAnyAccess(appContext, prefName, iabCheckTimeInMillis);
    }

    public static boolean hasKnownAccess(Context appContext) {
        return IabPurchaseStore.hasKnownAccess(appContext, prefName, iabCheckTimeInMillis);
    }

    protected SubscriptionAccessManager(Context applicationContext, boolean disposeOnQueryComplete, SubscriptionEventListener subscriptionEventListener, final Map<String, String> adjustTokens) {
        this.adjustTokens = adjustTokens;
        this.subscriptionEventListener = subscriptionEventListener;
        this.disposeOnQueryComplete = disposeOnQueryComplete;
        this.applicationContext = applicationContext.getApplicationContext();

        iabPurchaseStore = new IabPurchaseStore(applicationContext, prefName, iabCheckTimeInMillis);

        iabManager = IabManager.create(applicationContext.getApplicationContext(), iabEncryptionKey, purchasableSku,
                iabPurchaseStore, this, adjustTokens);
    }

    /**
     * Only one query runs at a time, and calls made while one is running are ignored.
     */
    public void queryForAccess(boolean forceCheckOnServer) {
        if (accessQueryInProgress) {
            return;
        }

        // Allows two failed results. The first failure leaves the count at 1 with the query still
        // running. The second brings it to 0, which ends the query and notifies the listener.
        accessQueryFailCounter = 2;
        accessQueryInProgress = true;

        iabManager.queryIsSubscribed();
    }

    public void dispose(Context appContext) {
        iabManager.dispose(appContext);
    }

    public boolean hasIabAccess() {
        return iabPurchaseStore.hasAnyAccess();
    }

    public boolean isSubscriptionPurchasable() {
        return iabPurchaseStore.isSubscriptionPurchasable();
    }

    public String getCurrentSubscriptionStatus() {
        return isSubscriptionPurchasable() ? "Not Subscribed" : "Subscribed";
    }

    public static boolean isSubscriptionPurchasable(Context appContext) {
        return IabPurchaseStore.isSubscriptionPurchasable(appContext, prefName, iabCheckTimeInMillis);
    }

    public void startSubscribeFlow(Activity parentActivity, SubscriptionEventListener subscriptionEventListener, boolean forceRefresh) {
        // Tracks the token stored under "freeTrialSubmit". No event is tracked without a token
        // map.
        if (null != adjustTokens) {
            Adjust.trackEvent(new AdjustEvent(adjustTokens.get(ADJUST_SUBMIT_EVENT)));
        }
        // Replaces the listener for every later callback, not only for this flow.
        this.subscriptionEventListener = subscriptionEventListener;
        iabManager.startSubscriptionFlow(parentActivity, forceRefresh);
    }

    public void startTestConsumeFlow() {
        iabManager.startTestConsumeFlow();
    }

    public void startTestConsumeFlow(SubscriptionEventListener subscriptionEventListener) {
        this.subscriptionEventListener = subscriptionEventListener;
        iabManager.startTestConsumeFlow();
    }

    public boolean handleSubscribeFlowComplete(int requestCode, int resultCode, Intent data) {
        return iabManager.handleActivityResult(requestCode, resultCode, data);
    }


    /**
     * Both outcomes end by reporting accessStateUpdated(true). On success the in-progress flag is
     * still set while the listener runs, so a queryForAccess call from that callback is ignored.
     * On the final failure the flag is cleared first.
     */
    protected void accessQueryComplete(boolean successfully) {
        if (successfully) {
            if (subscriptionEventListener != null) {
                subscriptionEventListener.accessStateUpdated(true);
            }
            accessQueryInProgress = false;

            // Releases the IabManager once the query has ended.
            if (disposeOnQueryComplete) {
                dispose(applicationContext);
            }
        } else {
            accessQueryFailCounter--;
            if (accessQueryFailCounter <= 0) {
                accessQueryInProgress = false;
                if (subscriptionEventListener != null) {
                    subscriptionEventListener.accessStateUpdated(true);
                }

                if (disposeOnQueryComplete) {
                    dispose(applicationContext);
                }
            }
        }
    }

    @Override
    public void testConsumeComplete(boolean success) {
        // Do nothing
    }

    @Override
    public void initComplete(boolean success) {
        if (subscriptionEventListener != null) {
            subscriptionEventListener.initComplete(success);
        }
    }

    @Override
    public void subscriptionCheckSuccess(boolean success) {
        // Check results that arrive while no query is running are dropped.
        if (accessQueryInProgress) {
            accessQueryComplete(success);
        }
    }

    @Override
    public void subscriptionCheckErrorSoFailOpen() {
        // A check error is treated as success because access was granted by fail open. Unlike
        // subscriptionCheckSuccess, this runs even when no query is in progress.
        accessQueryComplete(true);
    }

    @Override
    public void subscriptionFlowErrorSoFailOpen() {
        if (subscriptionEventListener != null) {
            subscriptionEventListener.userSubscriptionFailedSoFailOpen();
        }
    }

    @Override
    public void subscriptionFlowCompleted(boolean success) {
        // An unsuccessful flow triggers no listener callback here.
        if (success && subscriptionEventListener != null) {
            subscriptionEventListener.userSubscribed();
        }
    }

    @Override
    public void subscriptionPurchasableStateUpdated() {
        if (subscriptionEventListener != null) {
            subscriptionEventListener.subscriptionPurchasableStateChanged();
        }
    }
}
