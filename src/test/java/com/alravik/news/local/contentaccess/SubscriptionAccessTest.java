/*
 * Tests how AdFreeSubscriptionManager decides access from BillingService's answers in four cases:
 * the default instance with no purchases, a PaidBilling returning RSA-signed purchase JSON,
 * tampered or wrong-SKU purchases or no key, and billing reported unavailable. Each test makes a
 * fresh key pair and passes its Base64 public key to AdFreeSubscriptionManager.initialize. It
 * signs purchases with the private key, calls queryForAccess(true) and reads the static
 * SubscriptionAccessManager checks. tearDown reinstalls the instance captured at construction,
 * because setInstance changes static state shared by the whole process.
 */
package com.alravik.news.local.contentaccess;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Subscription access through IabManager and the purchase store: what the billing stand-in
 * answers (nothing bought) and, from test code only, a store that reports a purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionAccessTest {

    private static final String SKU = "adfree_monthly";
    /**
     * 86,400,000 ms (24 × 60 × 60 × 1000), passed as the last argument to initialize; the L suffix
     * makes the product a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** A store that reports the given purchases; test code only. */
    static class PaidBilling extends BillingService {
        /**
         * Each entry is {purchase JSON, Base64 signature} and the list itself is returned, so
         * entries added after the instance is installed still reach later queries.
         */
        final List<String[]> purchases = new ArrayList<>();
        /**
         * Set to false to make isAvailable report billing as unreachable.
         */
        boolean available = true;

        @Override
        public boolean isAvailable(Context context) {
            return available;
        }

        @Override
        public List<String[]> getPurchases(Context context, String itemType) {
            return purchases;
        }
    }

    /**
     * Counts only accessStateUpdated and userSubscribed calls and ignores the other callbacks;
     * JUnit makes a new test instance per method, so both counts start at zero.
     */
    static class Events implements SubscriptionAccessManager.SubscriptionEventListener {
        int accessUpdates;
        int subscribed;

        @Override public void userSubscribed() { subscribed++; }
        @Override public void userLoggedIn(String sessionKey) { }
        @Override public void accountCreatedAndUserLoggedIn(String email) { }
        @Override public void initComplete(boolean validated) { }
        @Override public void onError(Exception e) { }
        @Override public void subscriptionFlowRequested() { }
        @Override public void userSubscriptionFailedSoFailOpen() { }
        @Override public void subscriptionPurchasableStateChanged() { }
        @Override public void accessStateUpdated(boolean samAccessStateChanged) { accessUpdates++; }
    }

    /**
     * Captured before any test calls setInstance, so tearDown can put the default back after a
     * test replaces it.
     */
    private final BillingService standIn = BillingService.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit RSA pair per test, so a signature made in one test never verifies
        // against another test's key.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    @After
    public void tearDown() {
        BillingService.setInstance(standIn);
    }

    private String publicKey() {
        // getEncoded gives the X.509 form of the RSA public key, which is sent as Base64 without
        // line breaks as the key argument to initialize.
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private String[] signedPurchase(String sku) throws Exception {
        // Signs the exact UTF-8 bytes of this JSON with SHA1withRSA, so changing any character
        // afterwards, as the forged case does, breaks verification.
        String data = "{\"orderId\":\"GPA.1\",\"packageName\":\"" + context.getPackageName() + "\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"token-1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return new String[]{data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)};
    }

    private AdFreeSubscriptionManager manager(String key) {
        // initialize sets static configuration before each manager is built, so a later call with
        // a different key, such as null, applies to the managers built after it.
        AdFreeSubscriptionManager.initialize(context, "iab_test", key, SKU, DAY);
        return new AdFreeSubscriptionManager(context, false, events, null);
    }

    @Test
    public void standInStoreLeavesTheReaderUnpaid() {
        AdFreeSubscriptionManager manager = manager(publicKey());
        // Until the store has been asked, the reader is not shut out.
        assertTrue(SubscriptionAccessManager.hasAccess(context));

        // The assertions read the result right after this call, so with this billing the query
        // completes before it returns, with exactly one accessStateUpdated.
        manager.queryForAccess(true);

        assertEquals(1, events.accessUpdates);
        assertFalse(SubscriptionAccessManager.hasAccess(context));
        assertFalse(SubscriptionAccessManager.hasKnownAccess(context));
        assertTrue(SubscriptionAccessManager.isSubscriptionPurchasable(context));

        // The default billing's launchPurchaseFlow returns RESULT_BILLING_UNAVAILABLE, so no
        // subscription is reported and access stays denied.
        manager.startSubscribeFlow(Robolectric.buildActivity(android.app.Activity.class).setup().get(), events, false);
        assertEquals(0, events.subscribed);
        assertFalse(SubscriptionAccessManager.hasAccess(context));
    }

    @Test
    public void verifiedPurchaseGivesAccess() throws Exception {
        PaidBilling billing = new PaidBilling();
        // Correctly signed for SKU; its order id "GPA.1" is expected to become the store's latest
        // purchase.
        billing.purchases.add(signedPurchase(SKU));
        BillingService.setInstance(billing);
        AdFreeSubscriptionManager manager = manager(publicKey());

        manager.queryForAccess(true);

        assertTrue(SubscriptionAccessManager.hasKnownAccess(context));
        assertFalse(SubscriptionAccessManager.isSubscriptionPurchasable(context));
        assertEquals("GPA.1", manager.iabPurchaseStore.getLatestPurchase().getOrderId());
    }

    @Test
    public void purchasesThatDoNotVerifyDoNotCount() throws Exception {
        PaidBilling billing = new PaidBilling();
        String[] forged = signedPurchase(SKU);
        // The signature still covers "GPA.1", so the edited data fails verification, while the
        // second purchase verifies but is for another SKU; access must stay denied in both cases.
        forged[0] = forged[0].replace("GPA.1", "GPA.2");
        billing.purchases.add(forged);
        billing.purchases.add(signedPurchase("other_sku"));
        BillingService.setInstance(billing);

        manager(publicKey()).queryForAccess(true);
        assertFalse(SubscriptionAccessManager.hasAccess(context));

        // Without the app's key nothing verifies, not even a well-signed purchase.
        billing.purchases.add(signedPurchase(SKU));
        // Reinitializes with no public key; access stays denied even with a well-signed SKU
        // purchase now in the list.
        manager(null).queryForAccess(true);
        assertFalse(SubscriptionAccessManager.hasAccess(context));
    }

    @Test
    public void unreachableStoreFailsOpenForTheValidityTime() {
        PaidBilling billing = new PaidBilling();
        billing.available = false;
        BillingService.setInstance(billing);
        AdFreeSubscriptionManager manager = manager(publicKey());

        // With billing unreachable the reader keeps access (the test name ties this to the
        // validity time), yet hasKnownAccess stays false, and one access update is still sent.
        manager.queryForAccess(true);

        assertEquals(1, events.accessUpdates);
        assertTrue(SubscriptionAccessManager.hasAccess(context));
        assertFalse(SubscriptionAccessManager.hasKnownAccess(context));
    }
}
