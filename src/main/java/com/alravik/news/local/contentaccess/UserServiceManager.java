/*
 * Reports a Google Play subscription purchase to a remote user service for either a SamUser or a
 * GupUser. The static initialize call must run first, because it stores the app name, URL pattern
 * and API key that every request reads. Each update builds a map of POST parameters from the
 * purchase and the user's email. It then hands that map, the formatted service URL and a
 * UserStatusListener to FireflyContent.userServiceAction.
 */
package com.alravik.news.local.contentaccess;

import android.util.Log;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.gup.entities.GupUser;
import com.alravik.android.content.news.contentaccess.FireflyContent;
import com.alravik.android.content.news.contentaccess.entities.SamUser;
import com.alravik.android.content.news.contentaccess.entities.UserServiceStatus;

import java.util.HashMap;

public class UserServiceManager {
    private static final String LOG_TAG = UserServiceManager.class.getSimpleName();

    private static final String PARAM_KEY_USER_EMAIL = "email";
    private static final String PARAM_KEY_PACKAGE = "package";
    private static final String PARAM_KEY_PRODUCT_ID = "productId";
    private static final String PARAM_KEY_PURCHASE_TOKEN = "purchaseToken";
    private static final String PARAM_KEY_MARKET_ID = "marketId";
    private static final String PARAM_KEY_ORDER_ID = "orderId";
    private static final String PARAM_KEY_MODIFIED_BY = "modifiedBy";
    private static final String PARAM_KEY_PUBLICATION_CODE = "publicationCode";
    private static final String PARAM_KEY_UNIT_NUMBER = "unitNumber";
    private static final String SUBSCRIPTION_UPDATE_OPERATION = "MobileSubscriptions/Google";

    /**
     * Static configuration that stays null until initialize runs; it is shared by all calls.
     */
    private static String appName;
    private static String apiKey;
    private static String urlPattern;

    public static void initialize(String userServiceAppName, String userServiceURLPattern, String userServiceAPIKey) {
        appName = userServiceAppName;
        urlPattern = userServiceURLPattern;
        apiKey = userServiceAPIKey;
    }

    /**
     * String.format fills the pattern's first placeholder with the operation and the second with
     * the API key, so the pattern must list them in that order.
     */
    private static String produceUserServiceUrl(String operation) {
        String url = String.format(urlPattern, operation, apiKey);

        // The URL contains the API key, so only the operation is logged
        Log.d(LOG_TAG, "User Service URL requested: " + operation);

        return url;
    }

    /**
     * pfUser and purchase are dereferenced without checks, so neither may be null. A null
     * marketId, publicationCode or unitNumber is stored as a null map value.
     */
    public static void updateSubscription(SamUser pfUser, Purchase purchase, String marketId, String publicationCode, String unitNumber) {
        HashMap<String,String> postParams = new HashMap<>();
        postParams.put(PARAM_KEY_MODIFIED_BY, appName);
        postParams.put(PARAM_KEY_ORDER_ID, purchase.getOrderId());
        postParams.put(PARAM_KEY_MARKET_ID, marketId);
        postParams.put(PARAM_KEY_USER_EMAIL, pfUser.getEmail());
        postParams.put(PARAM_KEY_PACKAGE, purchase.getPackageName());
        postParams.put(PARAM_KEY_PRODUCT_ID, purchase.getSku());
        postParams.put(PARAM_KEY_PURCHASE_TOKEN, purchase.getToken());
        postParams.put(PARAM_KEY_PUBLICATION_CODE, publicationCode);
        postParams.put(PARAM_KEY_UNIT_NUMBER, unitNumber);


        FireflyContent.userServiceAction(produceUserServiceUrl(SUBSCRIPTION_UPDATE_OPERATION),
                postParams, new UserStatusListener(purchase, pfUser.getEmail(), marketId));
    }


    public static void updateSubscription(GupUser gupUser, Purchase purchase, String marketId, String publicationCode,
                                          String unitNumber) {
        // Silently skips the request, with no callback, when the purchase is missing or incomplete
        // or any listed user field is null. First name, last name and Firefly user id are required
        // here even though none of them is sent.
        if (purchase == null || !purchase.isComplete() || gupUser == null ||
                gupUser.getEmail() == null || gupUser.getFirstName() == null ||
                gupUser.getLastName() == null || gupUser.getFireflyUserIdString() == null) {
            return;
        }

        // Sends the same parameter set as the SamUser overload.
        HashMap<String,String> postParams = new HashMap<>();
        postParams.put(PARAM_KEY_MODIFIED_BY, appName);
        postParams.put(PARAM_KEY_ORDER_ID, purchase.getOrderId());
        postParams.put(PARAM_KEY_MARKET_ID, marketId);
        postParams.put(PARAM_KEY_USER_EMAIL, gupUser.getEmail());
        postParams.put(PARAM_KEY_PACKAGE, purchase.getPackageName());
        postParams.put(PARAM_KEY_PRODUCT_ID, purchase.getSku());
        postParams.put(PARAM_KEY_PURCHASE_TOKEN, purchase.getToken());
        postParams.put(PARAM_KEY_PUBLICATION_CODE, publicationCode);
        postParams.put(PARAM_KEY_UNIT_NUMBER, unitNumber);

        FireflyContent.userServiceAction(produceUserServiceUrl(SUBSCRIPTION_UPDATE_OPERATION),
                postParams, new UserStatusListener(purchase, gupUser.getEmail(), marketId));
    }

    /**
     * Callback for the user-service request, built with the purchase, email and market id of that
     * update.
     */
    static class UserStatusListener implements ContentRetrievalListener<UserServiceStatus> {

        Purchase purchase;
        String userEmail;
        String marketId;

        public UserStatusListener(Purchase purchase, String pfUserEmail, String marketId) {

            this.purchase = purchase;
            this.userEmail = pfUserEmail;
            this.marketId = marketId;
        }

        @Override
        public void onResponse(UserServiceStatus response) {
        }

        @Override
        public void onError(Exception e) {
        }
    }
}
