/*
 * Keeps one of three access states in a named SharedPreferences file: a serialized purchase
 * collection, a fail-open flag or a fail-closed flag, each written with a millisecond timestamp,
 * and answers purchase and access questions from them. Each write method puts its own keys and
 * removes the other states' keys in the same editor before apply. Freshness checks compare the
 * stored time plus accessCheckValidityTime with the current clock. Static overloads let callers
 * query by context and preferences name without an instance, and both paths use the same cached
 * preferences.
 */
package com.alravik.news.local.contentaccess;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

class IabPurchaseStore {

	private static final String LOG_TAG = IabPurchaseStore.class.getSimpleName();
	
	private static final String PREF_TAG_BASE_NAME = "com.alravik.news.local.contentaccess.IabManager$StorageManager";

	private static final String PREF_TAG_FAIL_OPEN = PREF_TAG_BASE_NAME + "PREF_TAG_FAIL_OPEN";
	private static final String PREF_TAG_FAIL_OPEN_EPOCH = PREF_TAG_BASE_NAME + "PREF_TAG_FAIL_OPEN_EPOCH";
	private static final String PREF_TAG_IAB_PURCHASE_DATA_COLLECTION_EPOCH = PREF_TAG_BASE_NAME + "PREF_TAG_EPOCH";
	private static final String PREF_TAG_IAB_PURCHASE_DATA_COLLECTION = PREF_TAG_BASE_NAME + "PREF_TAG_IAB_PURCHASE_DATA_COLLECTION";
	private static final String PREF_TAG_FAIL_CLOSED = PREF_TAG_BASE_NAME + "PREF_TAG_FAIL_CLOSED";

	/**
	 * Holds one SharedPreferences per file name for the whole process; getSharedPreferences fills
	 * it on first use, and later calls reuse that instance.
	 */
	private static HashMap<String, SharedPreferences> sharedPreferences = new HashMap<String, SharedPreferences>();
	
	private Context applicationContext;
	private String prefName;
	private long accessCheckValidityTime;

	/**
	 * Replaces any cached instance for the name; calling it on the main thread only logs a message
	 * and still loads the file.
	 */
	public static void initSharedPreferences(Context context, String prefName) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Log.d(IabPurchaseStore.class.getSimpleName(), "PROBLEM: Initializing preferences in main thread");
		}
		sharedPreferences.put(prefName, context.getSharedPreferences(prefName, Context.MODE_PRIVATE));
	}
	
	private static SharedPreferences.Editor getSharedPreferencesEditor(Context context, String prefName) {
		return getSharedPreferences(context, prefName).edit();
	}

	private static SharedPreferences getSharedPreferences(Context context, String prefName) {
		if (sharedPreferences.get(prefName) == null) {
			initSharedPreferences(context, prefName);
		}
		return sharedPreferences.get(prefName);
	}
	
	public IabPurchaseStore(Context context, String prefName, long accessCheckValidityTime) {
		this.applicationContext = context.getApplicationContext();
		this.prefName = prefName;
		this.accessCheckValidityTime = accessCheckValidityTime;
	}
	
	/**
	 * Stores the collection with the current time and drops both fail flags and the fail-open
	 * time. A null collection writes a null string, which SharedPreferences treats as removing the
	 * key while the timestamp is still set. loadPurchaseCollection then returns null with a fresh
	 * cache, so isSubscriptionPurchasable returns true and hasAnyAccess returns false.
	 */
	public void savePurchaseCollection(PurchaseCollection purchaseCollection) {
		String purchaseCollectionJson = null;
		if (purchaseCollection != null) {
			purchaseCollectionJson = purchaseCollection.toJson();
		}
		SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferencesEditor(applicationContext, prefName);
		sharedPreferencesEditor.putString(PREF_TAG_IAB_PURCHASE_DATA_COLLECTION, purchaseCollectionJson);
		sharedPreferencesEditor.putLong(PREF_TAG_IAB_PURCHASE_DATA_COLLECTION_EPOCH, System.currentTimeMillis());
		sharedPreferencesEditor.remove(PREF_TAG_FAIL_OPEN);
		sharedPreferencesEditor.remove(PREF_TAG_FAIL_OPEN_EPOCH);
		sharedPreferencesEditor.remove(PREF_TAG_FAIL_CLOSED);
		sharedPreferencesEditor.apply();
	}

	public PurchaseCollection loadPurchaseCollection() {
		return loadPurchaseCollection(applicationContext, prefName);
	}
	
	/**
	 * Returns null both when nothing is stored and when the JSON cannot be parsed, so callers
	 * cannot tell the two apart.
	 */
	public static PurchaseCollection loadPurchaseCollection(Context applicationContext, String prefName) {
		String purchaseCollectionJson = getSharedPreferences(applicationContext, prefName)
				.getString(PREF_TAG_IAB_PURCHASE_DATA_COLLECTION, null);
		if (purchaseCollectionJson == null) {
			return null;
		}
		PurchaseCollection purchaseCollection;
		try {
			purchaseCollection = PurchaseCollection.fromJson(purchaseCollectionJson);
		} catch (JSONException e) {
			return null;
		}
		
		return purchaseCollection;
	}
	
	public boolean isPurchaseCollectionCacheValid() {
		return isPurchaseCollectionCacheValid(applicationContext, prefName, accessCheckValidityTime);
	}
	
	/**
	 * The stamp defaults to 0 when absent, so with no saved collection the check fails for any
	 * realistic validity. Example: stamp 1,000,000 and validity 600,000 ms stay valid until the
	 * clock reaches 1,600,000, and at 1,600,001 this returns false.
	 */
	public static boolean isPurchaseCollectionCacheValid(Context applicationContext, String prefName, long accessCheckValidityTime) {

		long purchaseCollectionLoadSuccessEpoch = getSharedPreferences(applicationContext, prefName)
				.getLong(PREF_TAG_IAB_PURCHASE_DATA_COLLECTION_EPOCH, 0);
		if (purchaseCollectionLoadSuccessEpoch + accessCheckValidityTime >= System.currentTimeMillis()) {
			return true;
		}
		return false;
	}

	public void failOpen() {
		SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferencesEditor(applicationContext, prefName);
		sharedPreferencesEditor.putBoolean(PREF_TAG_FAIL_OPEN, true);
		sharedPreferencesEditor.putLong(PREF_TAG_FAIL_OPEN_EPOCH, System.currentTimeMillis());
		sharedPreferencesEditor.remove(PREF_TAG_IAB_PURCHASE_DATA_COLLECTION);
		sharedPreferencesEditor.remove(PREF_TAG_IAB_PURCHASE_DATA_COLLECTION_EPOCH);
		sharedPreferencesEditor.remove(PREF_TAG_FAIL_CLOSED);
		sharedPreferencesEditor.apply();
	}

	/**
	 * Records fail-open only when there is no fresh collection, because failOpen deletes the
	 * collection and its stamp.
	 */
	public void safeFailOpen() {
		if (isPurchaseCollectionCacheValid() == false) {
			failOpen();
		}
	}
	
	/**
	 * Sets the fail-closed flag and removes the collection and fail-open keys, so hasAnyAccess and
	 * hasKnownAccess return false until a save, failOpen or clearFailClosed removes the flag.
	 */
	public void failClosed() {
		SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferencesEditor(applicationContext, prefName);
		sharedPreferencesEditor.putBoolean(PREF_TAG_FAIL_CLOSED, true);
		sharedPreferencesEditor.putLong(PREF_TAG_FAIL_OPEN_EPOCH, System.currentTimeMillis());
		sharedPreferencesEditor.remove(PREF_TAG_IAB_PURCHASE_DATA_COLLECTION);
		sharedPreferencesEditor.remove(PREF_TAG_IAB_PURCHASE_DATA_COLLECTION_EPOCH);
		sharedPreferencesEditor.remove(PREF_TAG_FAIL_OPEN);
		sharedPreferencesEditor.remove(PREF_TAG_FAIL_OPEN_EPOCH);
		sharedPreferencesEditor.apply();
	}

	public boolean loadIsFailOpen() {
		return loadIsFailOpen(applicationContext, prefName);
	}
	
	public static boolean loadIsFailOpen(Context context, String prefName) {
		return getSharedPreferences(context, prefName).getBoolean(PREF_TAG_FAIL_OPEN, false);
	}

	public boolean isFailOpenCacheValid() {
		return isFailOpenCacheValid(applicationContext, prefName, accessCheckValidityTime);
	}

	public static boolean isFailOpenCacheValid(Context applicationContext, String prefName, long accessCheckValidityTime) {
		long failOpenEpoch = getSharedPreferences(applicationContext, prefName)
				.getLong(PREF_TAG_FAIL_OPEN_EPOCH, 0);
		if (failOpenEpoch + accessCheckValidityTime >= System.currentTimeMillis()) {
			return true;
		}
		return false;
	}

	public boolean loadIsFailClosed() {
		return loadIsFailClosed(applicationContext, prefName);
	}
	
	public static boolean loadIsFailClosed(Context context, String prefName) {
		return getSharedPreferences(context, prefName).getBoolean(PREF_TAG_FAIL_CLOSED, false);
	}

	/**
	 * Removes only the fail-closed flag, so hasAnyAccess falls back to the fail-open and
	 * collection checks.
	 */
	static void clearFailClosed(Context applicationContext, String prefName) {
		SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferencesEditor(applicationContext, prefName);
		sharedPreferencesEditor.remove(PREF_TAG_FAIL_CLOSED);
		sharedPreferencesEditor.apply();
	}

	public boolean isSubscriptionPurchasable() {
		boolean purchasable =
				(this.loadIsFailOpen() && this.isFailOpenCacheValid())
				||
				(this.isPurchaseCollectionCacheValid() && this.loadPurchaseCollection() == null)
				;
		return purchasable;
	}

	/**
	 * Purchasable when a fresh fail-open is stored, or when a fresh save left no readable
	 * collection; a stale or missing collection alone is not enough.
	 */
	public static boolean isSubscriptionPurchasable(Context applicationContext, String prefName, long accessCheckValidityTime) {
		boolean purchasable =
				(loadIsFailOpen(applicationContext, prefName) && isFailOpenCacheValid(applicationContext, prefName, accessCheckValidityTime))
				||
				(isPurchaseCollectionCacheValid(applicationContext, prefName, accessCheckValidityTime) && loadPurchaseCollection(applicationContext, prefName) == null)
				;
		return purchasable;
	}

	public boolean hasAnyAccess() {
		return hasAnyAccess(applicationContext, prefName, accessCheckValidityTime);
	}
	
	/**
	 * Apart from fail-closed, returns false only when the collection stamp is fresh and no
	 * collection can be loaded. Example: an empty preferences file has stamp 0, so the cache
	 * counts as stale and the result is true.
	 */
	public static boolean hasAnyAccess(Context applicationContext, String prefName, long accessCheckValidityTime) {

		// cached fail-closed means we've confirmed that there is no known access
		if (loadIsFailClosed(applicationContext, prefName)) {
			return false;
		}

		boolean hasAccess =
				(loadIsFailOpen(applicationContext, prefName) && isFailOpenCacheValid(applicationContext, prefName, accessCheckValidityTime))
						||
						(isPurchaseCollectionCacheValid(applicationContext, prefName, accessCheckValidityTime) == false
								|| loadPurchaseCollection(applicationContext, prefName) != null)
				;
		
		return hasAccess;
	}

	/**
	 * Needs a fresh, readable collection; a collection with no purchases still counts, since
	 * parsing an empty JSON array gives an empty map rather than null.
	 */
	public static boolean hasKnownAccess(Context applicationContext, String prefName, long accessCheckValidityTime) {
		// cached fail-closed means we've confirmed that there is no known access
		if (loadIsFailClosed(applicationContext, prefName)) {
			return false;
		}
		
		boolean hasAccess = isPurchaseCollectionCacheValid(applicationContext, prefName, accessCheckValidityTime)
						&& loadPurchaseCollection(applicationContext, prefName) != null;
		return hasAccess;
	}

	/**
	 * Keeps the purchase with the greatest purchase time; on a tie the first one met in the map's
	 * iteration order wins. Returns null when nothing is stored, the collection is empty, or every
	 * purchase time is -1 or lower.
	 */
	public Purchase getLatestPurchase() {
		PurchaseCollection purchaseCollection = loadPurchaseCollection();
		if (purchaseCollection == null) {
			return null;
		}
		Purchase latestPurchase = null;
		long latestPurchasedTime = -1;
		for (Map.Entry<String, Purchase> entry : purchaseCollection.entrySet()) {
			Purchase purchase = entry.getValue();
			long purchasedTime = purchase.getPurchaseTime();
			if (purchasedTime > latestPurchasedTime) {
				latestPurchase = purchase;
				latestPurchasedTime = purchasedTime;
			}
		}
		return latestPurchase;
	}

}
