package com.alravik.news.local.contentaccess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.BillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

/**
 * The app's side of in-app billing for one subscription: asks the store which subscriptions the
 * user owns, keeps the ones whose signature checks out against the app's key in the purchase
 * store, and runs the purchase flow. A purchase that can't be verified (no key, bad signature)
 * never counts. When the store can't be reached, access fails open for the validity time.
 */
public class IabManager {

    public interface IabManagerListener {
        void testConsumeComplete(boolean success);

        void initComplete(boolean success);

        void subscriptionCheckSuccess(boolean success);

        void subscriptionCheckErrorSoFailOpen();

        void subscriptionFlowErrorSoFailOpen();

        void subscriptionFlowCompleted(boolean success);

        void subscriptionPurchasableStateUpdated();
    }

    private static final String LOG_TAG = IabManager.class.getSimpleName();
    static final int PURCHASE_REQUEST_CODE = 10001;
    static final String ITEM_TYPE_SUBSCRIPTION = "subs";

    private final Context appContext;
    private final String encryptionKey;
    private final String sku;
    private final IabPurchaseStore purchaseStore;
    private final IabManagerListener listener;
    private boolean disposed;

    private IabManager(Context appContext, String encryptionKey, String sku, IabPurchaseStore purchaseStore,
                       IabManagerListener listener) {
        this.appContext = appContext;
        this.encryptionKey = encryptionKey;
        this.sku = sku;
        this.purchaseStore = purchaseStore;
        this.listener = listener;
    }

    public static IabManager create(Context context, String encryptionKey, String sku, IabPurchaseStore purchaseStore,
                                    IabManagerListener listener, Map<String, String> adjustTokens) {
        IabManager manager = new IabManager(context.getApplicationContext(), encryptionKey, sku, purchaseStore, listener);
        listener.initComplete(BillingService.getInstance().isAvailable(manager.appContext));
        return manager;
    }

    /**
     * Asks the store for the user's subscriptions and stores the verified ones for this sku.
     */
    public void queryIsSubscribed() {
        if (disposed) {
            return;
        }
        BillingService service = BillingService.getInstance();
        if (!service.isAvailable(appContext)) {
            purchaseStore.safeFailOpen();
            listener.subscriptionCheckErrorSoFailOpen();
            return;
        }
        PurchaseCollection owned = new PurchaseCollection();
        for (String[] item : service.getPurchases(appContext, ITEM_TYPE_SUBSCRIPTION)) {
            Purchase purchase = verifiedPurchase(item[0], item.length > 1 ? item[1] : null);
            if (purchase != null) {
                owned.put(purchase.getSku(), purchase);
            }
        }
        boolean wasPurchasable = purchaseStore.isSubscriptionPurchasable();
        purchaseStore.savePurchaseCollection(owned.isEmpty() ? null : owned);
        if (wasPurchasable != purchaseStore.isSubscriptionPurchasable()) {
            listener.subscriptionPurchasableStateUpdated();
        }
        listener.subscriptionCheckSuccess(true);
    }

    /**
     * Starts buying the subscription; the result comes back through handleActivityResult. With
     * forceRefresh the user's subscriptions are checked first, and one already owned completes
     * the flow at once.
     */
    public void startSubscriptionFlow(Activity activity, boolean forceRefresh) {
        if (forceRefresh) {
            queryIsSubscribed();
            if (purchaseStore.loadPurchaseCollection() != null) {
                listener.subscriptionFlowCompleted(true);
                return;
            }
        }
        int response = BillingService.getInstance().launchPurchaseFlow(activity, sku, ITEM_TYPE_SUBSCRIPTION, PURCHASE_REQUEST_CODE);
        if (response != BillingService.RESULT_OK) {
            listener.subscriptionFlowCompleted(false);
        }
    }

    /**
     * Takes the purchase flow's result; false for a request that isn't the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false;
        }
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_OK && data != null
                && data.getIntExtra(BillingService.EXTRA_RESPONSE_CODE, BillingService.RESULT_OK) == BillingService.RESULT_OK) {
            purchase = verifiedPurchase(data.getStringExtra(BillingService.EXTRA_PURCHASE_DATA),
                    data.getStringExtra(BillingService.EXTRA_SIGNATURE));
        }
        if (purchase == null) {
            listener.subscriptionFlowCompleted(false);
            return true;
        }
        PurchaseCollection owned = purchaseStore.loadPurchaseCollection();
        if (owned == null) {
            owned = new PurchaseCollection();
        }
        owned.put(purchase.getSku(), purchase);
        purchaseStore.savePurchaseCollection(owned);
        listener.subscriptionPurchasableStateUpdated();
        listener.subscriptionFlowCompleted(true);
        return true;
    }

    /**
     * Gives back (consumes) the stored purchases, so that a tester can buy again.
     */
    public void startTestConsumeFlow() {
        PurchaseCollection owned = purchaseStore.loadPurchaseCollection();
        boolean success = true;
        if (owned != null) {
            for (Purchase purchase : owned.values()) {
                success &= BillingService.getInstance().consume(appContext, purchase.getToken()) == BillingService.RESULT_OK;
            }
        }
        if (success) {
            purchaseStore.savePurchaseCollection(null);
        }
        listener.testConsumeComplete(success);
    }

    public void dispose(Context context) {
        disposed = true;
    }

    /**
     * The purchase, when it is a completed purchase of this sku whose signature the app's key
     * verifies; null otherwise.
     */
    Purchase verifiedPurchase(String purchaseData, String signature) {
        if (purchaseData == null || !verify(encryptionKey, purchaseData, signature)) {
            return null;
        }
        try {
            Purchase purchase = new Purchase(purchaseData, signature);
            return sku != null && sku.equals(purchase.getSku()) && purchase.isComplete() ? purchase : null;
        } catch (JSONException e) {
            return null;
        }
    }

    static boolean verify(String base64PublicKey, String data, String base64Signature) {
        if (base64PublicKey == null || base64PublicKey.isEmpty() || base64Signature == null || base64Signature.isEmpty()) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(base64Signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.d(LOG_TAG, "Purchase signature not verified: " + e);
            return false;
        }
    }
}
