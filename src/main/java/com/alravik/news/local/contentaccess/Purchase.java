/*
 * Parses a store purchase's JSON once, in the constructor, into final fields. It keeps the raw
 * JSON and the signature so that toJson and fromJson can round-trip the pair, and so the signature
 * can be checked again against the exact text. IabManager uses getSku, isComplete and getToken to
 * decide whether a purchase counts.
 */
package com.alravik.news.local.contentaccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the store reports it: the purchase data (JSON) and the store's signature
 * of it, kept together so they can be stored and checked again.
 */
public class Purchase {

    /**
     * Also the default when the data has no purchaseState, so JSON without that field counts as
     * purchased.
     */
    static final int STATE_PURCHASED = 0;

    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String token;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject data = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        this.orderId = data.optString("orderId", null);
        this.packageName = data.optString("packageName", null);
        // productId is the one required field: getString throws JSONException when it is missing,
        // and IabManager.verifiedPurchase then treats the data as no purchase.
        this.sku = data.getString("productId");
        this.purchaseTime = data.optLong("purchaseTime");
        this.purchaseState = data.optInt("purchaseState", STATE_PURCHASED);
        this.token = data.optString("purchaseToken", null);
    }

    public static Purchase fromJson(String json) throws JSONException {
        JSONObject stored = new JSONObject(json);
        // Rebuilds the purchase by parsing originalJson again, so the stored form needs only these
        // two keys; a missing signature becomes null.
        return new Purchase(stored.getString("originalJson"), stored.optString("signature", null));
    }

    public String toJson() throws JSONException {
        return new JSONObject().put("originalJson", originalJson).put("signature", signature).toString();
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getToken() {
        return token;
    }

    /**
     * Paid for, with the token that the user service needs.
     */
    public boolean isComplete() {
        return purchaseState == STATE_PURCHASED && token != null && !token.isEmpty();
    }
}
