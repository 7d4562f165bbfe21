/*
 * Checks a signed-in SAM user's market access through a gateway endpoint and caches the result in
 * the shared SAM store. queryForAccess sends the stored session key, canceling any earlier request
 * it still holds. A nested listener turns the reply or failure into a stored access flag and a
 * QueryForAccessListener callback. Without a session key it reports access at once.
 */
package com.alravik.news.local.contentaccess;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.news.contentaccess.FireflyContent;
import com.alravik.android.content.news.contentaccess.entities.SamUser;

import java.io.IOException;
import java.util.HashMap;

public class GatewayManager {

    private static final String EXTERNAL_SECRET = "YOUR_EXTERNAL_SECRET";

    private static final String PARAM_KEY_SESSION_KEY = "sessionKey";
    private static final String PARAM_KEY_AUTO_LOGIN = "autologin";
    private static final String PARAM_KEY_MERGE = "merge";


    private static final String PARAM_KEY_EXTERNAL_SECRET = "externalSecret";
    private static final String PARAM_KEY_TRANSACTION_ID = "transactionId";
    private static final String PARAM_KEY_TRANSACTION_ORIGIN = "transactionOrigin";
    private static final String PARAM_KEY_MARKET_ID = "marketId";
    private static final String PARAM_KEY_PUBLICATION_CODE = "publicationCode";
    private static final String PARAM_KEY_UNIT_NUMBER = "unitNumber";
    private static final String PARAM_KEY_USER_ID = "userId";
    private static final String PARAM_KEY_USER_EMAIL = "email";
    private static final String PARAM_KEY_USER_FIRST_NAME = "firstName";
    private static final String PARAM_KEY_USER_LASTNAME = "lastName";

    private static final String LOG_TAG = GatewayManager.class.getSimpleName();

    private final static String TRANSACTION_ORIGIN = "GooglePlay";

    private String gatewayUrl;
    private String iabSubscriptionTrackingServiceUrl;
    private boolean subscriptionTrackingEnabled;
    private String marketId;
    private SamUserStore samUserStore;

    /**
     * Handle to the most recent gateway request, kept so a new query can cancel it.
     */
    private CancelableRequest activeRequest;


    public GatewayManager(final String gatewayUrl,
                          final String iabSubscriptionTrackingServiceUrl,
                          final boolean subscriptionTrackingEnabled,
                          final String marketId, final SamUserStore samUserStore) {
        this.gatewayUrl = gatewayUrl;
        this.iabSubscriptionTrackingServiceUrl = iabSubscriptionTrackingServiceUrl;
        this.subscriptionTrackingEnabled = subscriptionTrackingEnabled;
        this.marketId = marketId;
        this.samUserStore = samUserStore;
    }

    public void queryForAccess(final QueryForAccessListener queryForAccessListener) {

        if (samUserStore.loadSessionKey() != null) {
            // The gateway URL carries a [METHOD] token, e.g. base/[METHOD] becomes base/getUser.
            final String userAPIURL = gatewayUrl.replace("[METHOD]", "getUser");

            HashMap<String, String> params = new HashMap<>();
            final String sessionKey = samUserStore.loadSessionKey();
            if (sessionKey != null) {
                params.put(PARAM_KEY_SESSION_KEY, sessionKey);
            }

            if (activeRequest != null) {
                activeRequest.cancel();
            }
            activeRequest = FireflyContent.samUserAction(userAPIURL, params, new SamUserListener(this, queryForAccessListener));
        } else {
            // With no session key, access is reported true and no GUP update is requested.
            if (queryForAccessListener != null) {
                queryForAccessListener.queryComplete(true, false);
            }
        }
    }

    /**
     * Static nested listener holding its manager explicitly so it can reach the manager's SAM
     * store.
     */
    static class SamUserListener implements ContentRetrievalListener<SamUser> {
        GatewayManager manager;
        QueryForAccessListener listener;

        public SamUserListener(final GatewayManager manager, final QueryForAccessListener listener) {
            this.manager = manager;
            this.listener = listener;
        }
        @Override
        public void onResponse(final SamUser samUser) {
            // A nonzero status is routed to onError as a plain Exception, so it takes the
            // fail-open branch.
            if (samUser.getStatus() != 0) {
                onError(new Exception("Response status "+samUser.getStatus()));
            } else {
                // True only when no SAM user was stored before this reply.
                final boolean updateGUP = manager.samUserStore.getSamUser() == null;
                manager.samUserStore.saveSamUser(samUser);
                // Market access from the reply is both saved and passed on, so the cached flag
                // matches the callback.
                final boolean hasAccess = samUser.hasMarketAccess();
                manager.samUserStore.saveUserHasAccess(hasAccess);
                if (listener != null) {
                    listener.queryComplete(hasAccess, updateGUP);
                }
            }
        }

        @Override
        public void onError(final Exception e) {
            if (e instanceof IOException) {
                // Fail closed on IOExceptions and keep the user from viewing content.
                manager.samUserStore.deleteUserHasAccess();
                if (listener != null) {
                    listener.queryComplete(false, false);
                }
            } else {
                // For all other error cases, fail open and give access.
                manager.samUserStore.saveUserHasAccessDueToFailOpen();
                if (listener != null) {
                    listener.queryComplete(true, false);
                }
            }
        }
    }

    /**
     * Receives the access outcome; updateGUP is true only after a successful reply that stored the
     * first SAM user.
     */
    public interface QueryForAccessListener {
        public void queryComplete(final boolean hasAccess, final boolean updateGUP);

    }


}
