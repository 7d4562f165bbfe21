/*
 * Extends in-app purchase access checks with two account services: SAM, reached through web flows
 * and a local session store, and GUP, queried for user data. A static initialize call stores
 * endpoints, market codes and check intervals in static fields that the constructor and the static
 * helpers read, so it must run first. An access query runs the superclass check, copies the SAM
 * session key into the GUP store, then asks GUP for the user; the answer is saved and reported
 * through gupQueryComplete. The flow-starting methods swap in a caller's listener and hand this
 * object to SamManager, whose callbacks return through the SamEventListener methods at the end.
 */
package com.alravik.news.local.contentaccess;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.webkit.WebView;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.gup.GupContent;
import com.alravik.android.content.gup.entities.GupUser;
import com.alravik.android.content.news.contentaccess.entities.SamUser;
import com.alravik.android.utils.InitializersKt;

import java.io.IOException;
import java.util.Map;

public class ContentAccessManager extends SubscriptionAccessManager implements SamManager.SamEventListener {

    /**
     * Process-wide settings written only by initialize and read when each instance is built.
     */
    private static boolean callSubscriptionTrackingService = false;
    private static long samCheckTimeInMillis;
    private static String marketId;
    private static String publicationCode;
    private static String unitNumber;
    private static String samWebFlowBaseUrl;
    private static String gatewayUrl;
    private static String gupUserBaseUrl;
    private static String iabSubscriptionTrackingServiceUrl;

    /**
     * Per-instance collaborators built in the constructor; the SAM manager and the gateway manager
     * share this one SAM store.
     */
    private SamUserStore samUserStore;
    private SamManager samManager;
    private GatewayManager gatewayManager;



    public ContentAccessManager(final Context context,
                                final boolean enableFailOpen,
                                final SubscriptionEventListener subscriptionEventListener,
                                final Map<String, String> errorContextMap) {
        super(context, enableFailOpen, subscriptionEventListener, errorContextMap);

        // Built from the preference name, interval and URLs set by initialize; before initialize
        // runs these are still null and zero.
        samUserStore = new SamUserStore(context.getApplicationContext(), prefName, samCheckTimeInMillis);
        samManager = new SamManager(samWebFlowBaseUrl, samUserStore);
        gatewayManager = new GatewayManager(
                gatewayUrl, iabSubscriptionTrackingServiceUrl,
                callSubscriptionTrackingService, marketId, samUserStore);
    }


    /**
     * Records every setting in static fields and sets up the user service; must precede building
     * an instance or calling the static checks.
     */
    public static void initialize(final Context context,
                                  final String prefName,
                                  final String iabEncryptionKey,
                                  final String purchasableSubscriptionSKU,
                                  final long samCheckTimeInMillis,
                                  final long iabCheckTimeInMillis,
                                  final String localMarketId,
                                  final String localPublicationCode,
                                  final String localUnitNumber,
                                  final String samWebFlowBaseUrl,
                                  final String gatewayUrl,
                                  final String gupUserBaseUrl,
                                  final boolean callSubscriptionTrackingService,
                                  final String iabSubscriptionTrackingServiceUrl,
                                  final String userServiceApiKey,
                                  final String userServiceApiSecret,
                                  final String userServiceApiClientId
    ) {

        // Both intervals fall back to one day when negative, e.g. -5 becomes 86,400,000 ms, while
        // 0 is kept.
        final long iabCheckTimeMillis =
                iabCheckTimeInMillis < 0 ?
                        DateUtils.DAY_IN_MILLIS :
                        iabCheckTimeInMillis;

        final long samCheckTimeMillis =
                samCheckTimeInMillis < 0 ?
                        DateUtils.DAY_IN_MILLIS :
                        samCheckTimeInMillis;

        SubscriptionAccessManager.prefName = prefName;
        SubscriptionAccessManager.iabEncryptionKey = iabEncryptionKey;
        SubscriptionAccessManager.purchasableSku = purchasableSubscriptionSKU;
        ContentAccessManager.samCheckTimeInMillis = samCheckTimeMillis;
        SubscriptionAccessManager.iabCheckTimeInMillis = iabCheckTimeMillis;
        ContentAccessManager.marketId = localMarketId;
        ContentAccessManager.publicationCode = localPublicationCode;
        ContentAccessManager.unitNumber = localUnitNumber;
        ContentAccessManager.samWebFlowBaseUrl = samWebFlowBaseUrl;
        ContentAccessManager.gatewayUrl = gatewayUrl;
        ContentAccessManager.gupUserBaseUrl = gupUserBaseUrl;
        ContentAccessManager.callSubscriptionTrackingService = callSubscriptionTrackingService;
        ContentAccessManager.iabSubscriptionTrackingServiceUrl = iabSubscriptionTrackingServiceUrl;

        UserServiceManager.initialize(userServiceApiKey,
                userServiceApiSecret,
                userServiceApiClientId);

        // Preference setup for both stores is handed to a background task with the application
        // context rather than run inline.
        final Context appContext = context.getApplicationContext();
        InitializersKt.addBackgroundTask(new Runnable() {
            @Override
            public void run() {
                IabPurchaseStore.initSharedPreferences(appContext, prefName);
                IabPurchaseStore.clearFailClosed(appContext, prefName);
                SamUserStore.initSharedPreferences(appContext, prefName);
            }
        });

    }


    /**
     * Grants access if either the superclass purchase check or the stored SAM access flag says so;
     * the SAM read uses the static preference name and interval.
     */
    public static boolean hasAccess(final Context context) {
        return SubscriptionAccessManager.hasAccess(context) ||
                SamUserStore.loadUserHasAnyAccess(context, prefName, samCheckTimeInMillis);
    }

    public static String getAlravikId(final Context context) {
        return GupUserStore.loadGuid(context);
    }

    @Override
    public void queryForAccess(final boolean shouldUpdateUserProfile) {
        // The superclass query runs first; any SAM session key is then mirrored into the GUP store
        // before the GUP query, which checks that store for a session key.
        super.queryForAccess(shouldUpdateUserProfile);
        if (samUserStore.loadSessionKey() != null) {
            GupUserStore.saveUserLoginData(applicationContext, samUserStore.loadSessionKey());
        }
        queryGupForAccess(shouldUpdateUserProfile);
    }

    /**
     * Outcomes: no GUP session key completes with access true; no user-data URL completes with
     * false; otherwise the network reply decides. updateSam is true only on a successful reply
     * when no GUP user data was stored before it.
     */
    private void queryGupForAccess(final boolean shouldUpdateUserProfile) {
        if (GupUserStore.loadSessionKey(applicationContext) == null) {
            gupQueryComplete(true, shouldUpdateUserProfile, false);
        } else {
            final String gupUserUrl = GupUserManager.getGupUserDataUrl(applicationContext, gupUserBaseUrl);
            if (gupUserUrl == null) {
                gupQueryComplete(false, shouldUpdateUserProfile, false);
            } else {
                GupContent.requestUserData(gupUserUrl, new ContentRetrievalListener<GupUser>() {
                    @Override
                    public void onResponse(GupUser user) {
                        Log.d(ContentAccessManager.class.getSimpleName(), "guid=" + user.getGuid() + ", anon id=" + user.getAnonymousId());
                        // This calls the listener's own onError below, not the outer class's, with
                        // a plain Exception, so the case takes the fail-open branch.
                        if (!user.isAuthenticated() || user.getGuid() == null) {
                            // Bad response, so act like we had an error
                            onError(new Exception("Not GUP authenticated"));
                        } else {
                            final String localGuid = GupUserStore.loadUserData(applicationContext);
                            // True only when no GUP user was stored before this reply, which makes
                            // gupQueryComplete push the latest purchase to the user service.
                            final boolean updateSam = localGuid == null;
                            GupUserStore.saveUserData(applicationContext, user);
                            // Any credential type counts as access; a null one means none.
                            final boolean userHasAccess = user.getCredentialType() != null;
                            samUserStore.saveUserHasAccess(userHasAccess);
                            gupQueryComplete(userHasAccess, shouldUpdateUserProfile, updateSam);
                        }
                    }

                    @Override
                    public void onError(final Exception e) {
                        if (e instanceof IOException) {
                            // Fail closed on IOExceptions and keep the user from viewing content.
                            samUserStore.deleteUserHasAccess();
                            gupQueryComplete(false, shouldUpdateUserProfile, false);
                        } else {
                            // For all other error cases, fail open and give access.
                            samUserStore.saveUserHasAccessDueToFailOpen();
                            gupQueryComplete(true, shouldUpdateUserProfile, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Order: profile callback first when asked, then the subscription update, then the superclass
     * access completion, which fires only while an access query is in progress.
     */
    private void gupQueryComplete(boolean hasAccess, boolean shouldUpdateUserProfile, boolean updateSam) {
        final String fireflyId = GupUserStore.loadFireflyId(applicationContext);
        if (shouldUpdateUserProfile) {
            userQueryComplete(fireflyId);
        }
        if (updateSam) {
            updateSamWithSubscription();
        }
        if (accessQueryInProgress) {
            accessQueryComplete(hasAccess);
        }
    }

    @Override
    public void dispose(final Context context) {
        super.dispose(context);
        // The superclass cleanup runs before any open SAM flows are ended.
        samManager.endFlows();
    }

    @Override
    public boolean isSubscriptionPurchasable() {
        // Purchasable only when SAM allows it and the superclass purchase check also agrees.
        return samUserStore.isSubscriptionPurchaseable() && super.isSubscriptionPurchasable();
    }

    public String getCurrentUserLicenseType(){
        SamUser currentSamUser = samUserStore.getSamUser();
        // With no stored SAM user this reports the literal unauthenticated instead of a license
        // type.
        return currentSamUser == null?
                "unauthenticated" :
                currentSamUser.getLicenseType();
    }

    public String getCurrentUserID(){
        SamUser currentSamUser = samUserStore.getSamUser();
        // Empty string when no SAM user is stored.
        return currentSamUser == null?
                "" :
                currentSamUser.getUserId();
    }

    /**
     * Static form of the check above, reading SAM data through the preference name and interval
     * set by initialize.
     */
    public static boolean isSubscriptionPurchasable(final Context context){
        return
                SamUserStore.isSubscriptionPurchaseable(context, prefName, samCheckTimeInMillis) &&
                SubscriptionAccessManager.isSubscriptionPurchasable(context);
    }

    public void startStandAloneAccessRequiredFlow(final WebView webView,
                                                  final SubscriptionEventListener subscriptionEventListener) {
        // Each flow method replaces the current event listener before starting, so later callbacks
        // routed through this object reach only the newest caller.
        this.subscriptionEventListener = subscriptionEventListener;
        samManager.startStandAloneAccessRequiredFlow(webView, this);
    }

    public void startLoginFlow(final WebView webView,
                               final SubscriptionEventListener subscriptionEventListener) {
        this.subscriptionEventListener = subscriptionEventListener;
        samManager.startLoginFlow(webView, this);
    }

    public void startActiviteDigitalAccessFlow(final WebView webView,
                                               final SubscriptionEventListener subscriptionEventListener) {
        this.subscriptionEventListener = subscriptionEventListener;
        samManager.startActiviteDigitalAccessFlow(webView, this);
    }

    public void startAccountCreationFlow(final WebView webView,
                                         final SubscriptionAccessManager.SubscriptionEventListener subscriptionEventListener) {
        this.subscriptionEventListener = subscriptionEventListener;
        // The latest purchase's order id, or null when there is none, goes with the account
        // creation flow.
        final Purchase purchase = iabPurchaseStore.getLatestPurchase();
        final String orderId = purchase != null ? purchase.getOrderId() : null;
        samManager.startAccountCreationFlow(webView, this, orderId);
    }

    public void startPasswordResetFlow(final WebView webView,
                                       final SubscriptionAccessManager.SubscriptionEventListener subscriptionEventListener) {
        this.subscriptionEventListener = subscriptionEventListener;
        samManager.startPasswordResetFlow(webView, this);
    }

    public void recoverFromNetworkRelatedError(final SubscriptionEventListener subscriptionEventListener) {
        this.subscriptionEventListener = subscriptionEventListener;
        samManager.recoverFromNetworkRelatedError();
    }

    public void logout() {
        // Ends the SAM session, then deletes the GUP login data that queryForAccess copied there.
        samManager.logout();
        GupUserStore.deleteUserLoginData(applicationContext);
    }

    public boolean handleBack() {
        return samManager.handleBack();
    }

    public boolean isLoggedIn() {
        return samManager.isLoggedIn();
    }

    public static boolean isLoggedIn(Context context) {
        // Reads the stored SAM session key directly, so it needs only initialize, not an instance.
        return SamUserStore.loadSessionKey(context.getApplicationContext(), prefName) != null;
    }

    private void userQueryComplete(String fireflyId) {
        if (subscriptionEventListener != null) {
            subscriptionEventListener.userLoggedIn(fireflyId);
        }
    }

    private void updateSamWithSubscription() {
        // Sends the stored GUP user data and the latest purchase, with the market, publication and
        // unit codes from initialize, to the user service.
        final Purchase purchase = iabPurchaseStore.getLatestPurchase();
        UserServiceManager.updateSubscription(GupUserStore.getUserData(applicationContext),
                purchase, marketId, ContentAccessManager.publicationCode, ContentAccessManager.unitNumber);

    }


    /* Listener Callbacks */
    @Override
    public void userLoggedIn() {
        // A SAM login triggers a full access query that also fires the listener's userLoggedIn
        // with the firefly id.
        queryForAccess(true);
    }

    @Override
    public void accountCreatedAndUserLoggedIn(String uuid) {
        // Starts an access query without the profile callback, then reports the new account's id
        // to the listener.
        queryForAccess(false);
        if (subscriptionEventListener != null) {
            subscriptionEventListener.accountCreatedAndUserLoggedIn(uuid);
        }
    }

    @Override
    public void iabSubscriptionFlowRequested() {
        if (subscriptionEventListener != null) {
            subscriptionEventListener.subscriptionFlowRequested();
        }
    }

    @Override
    public void onError(final Exception e) {
        // Errors from SAM flows pass straight to the current listener, if one is set.
        if (subscriptionEventListener != null) {
            subscriptionEventListener.onError(e);
        }
    }

}
