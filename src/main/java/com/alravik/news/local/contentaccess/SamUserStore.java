/*
 * Persists a SAM user's session key, serialized user record and access verdict in a named
 * SharedPreferences file, with one SharedPreferences instance per file name cached in a
 * process-wide static map. The verdict is kept as three keys: a real access flag, a fail-open flag
 * and the time of the last save. Each of the two save methods sets its own flag, removes the other
 * flag and stamps the time. Reads combine those flags with the freshness window
 * userHasAccessCacheTime. Static overloads answer the same queries without an instance, given the
 * same preferences name and window.
 */
package com.alravik.news.local.contentaccess;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import com.alravik.android.content.news.contentaccess.entities.SamUser;

import java.util.HashMap;

/**
 * Stores the SAM user's session key, user data and access state in shared preferences.
 */

class SamUserStore {

    /**
     * All keys share the ContentAccessManager class-name prefix, so stores with different
     * preferencesName values use separate files but identical key names.
     */
    private static final String PREF_TAG_HAS_SAM_ACCESS_EPOCH = ContentAccessManager.class.getName() + "hasSamAccessTimeEpoch";
    private static final String PREF_TAG_SESSION_KEY = ContentAccessManager.class.getName() + "sessionKey";
    private static final String PREF_TAG_HAS_SAM_ACCESS = ContentAccessManager.class.getName() + "getSamAccessState";
    private static final String PREF_TAG_HAS_SAM_ACCESS_DUE_TO_FAILURE = ContentAccessManager.class.getName() + "hasSamAccessDueToFailure";
    private static final String PREF_TAG_USER_DATA = ContentAccessManager.class.getName() + "userData";

    private String prefName;
    /**
     * Window in milliseconds, compared against System.currentTimeMillis() and the saved epoch.
     */
    private long userHasAccessCacheTime;
    private Context applicationContext;
    /**
     * Shared by every instance and the static helpers, keyed by preferences file name; it is only
     * touched inside methods synchronized on the class.
     */
    private static HashMap<String, SharedPreferences> sharedPreferences = new HashMap<String,SharedPreferences>();

    public SamUserStore(Context appContext, String preferencesName, long userHasAccessCacheTime) {
        this.applicationContext = appContext.getApplicationContext();
        prefName = preferencesName;
        this.userHasAccessCacheTime = userHasAccessCacheTime;
    }

    /**
     * Can be called early from a background thread to warm the cache; any existing entry for the
     * name is replaced. On the main looper it only logs a debug message and still proceeds.
     */
    public static synchronized void initSharedPreferences(Context appContext, String prefName) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.d(SamUserStore.class.getSimpleName() ,"PROBLEM: Initializing preferences in main thread");
        }
        sharedPreferences.put(prefName, appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE));
    }

    private static SharedPreferences.Editor getSharedPreferencesEditor(Context appContext, String prefName) {
        return getSharedPreferences(appContext, prefName).edit();
    }

    /**
     * Lazily fills the map on first lookup; holding the class lock keeps the null check and the
     * insert from interleaving across threads.
     */
    private static synchronized SharedPreferences getSharedPreferences(Context appContext, String prefName) {
        if (sharedPreferences.get(prefName) == null) {
            initSharedPreferences(appContext, prefName);
        }

        return sharedPreferences.get(prefName);
    }

    /**
     * apply() writes to disk asynchronously, but later reads through the same SharedPreferences
     * object already see the new value.
     */
    public void saveUserLoginData(String sessionKey) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(applicationContext, prefName);
        editor.putString(PREF_TAG_SESSION_KEY, sessionKey);
        editor.apply();
    }

    public void deleteUserLoginData() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(applicationContext, prefName);
        editor.remove(PREF_TAG_SESSION_KEY);
        editor.apply();
    }

    public String loadSessionKey() {
        return getSharedPreferences(applicationContext, prefName).getString(PREF_TAG_SESSION_KEY, null);
    }

    public static String loadSessionKey(Context appContext, String prefName) {
        return getSharedPreferences(appContext, prefName).getString(PREF_TAG_SESSION_KEY, null);
    }

    public boolean loggedInDueToFailOpen() {
        return loggedInDueToFailOpen(applicationContext, prefName, userHasAccessCacheTime);
    }

    /**
     * True only while the last verdict is still fresh and was saved through the fail-open path.
     */
    public static boolean loggedInDueToFailOpen(Context appContext, String prefName, long userHasAccessCacheTime) {
        return isUserHasAccessCacheValid(appContext, prefName, userHasAccessCacheTime) &&
                getSharedPreferences(appContext, prefName).getBoolean(PREF_TAG_HAS_SAM_ACCESS_DUE_TO_FAILURE, false);
    }

    public void saveSamUser(SamUser samUser) {
        String userSerialized = SamUserImplSerializing.serialize(samUser);

        // A null serialization leaves any previously stored user record untouched.
        if (userSerialized != null) {
            SharedPreferences.Editor editor = getSharedPreferencesEditor(applicationContext, prefName);
            editor.putString(PREF_TAG_USER_DATA, userSerialized);
            editor.apply();
        }
    }

    public void deleteSamUser() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(applicationContext, prefName);
        editor.remove(PREF_TAG_USER_DATA);
        editor.apply();
    }

    public SamUser getSamUser() {
        String serializedUser = getSharedPreferences(applicationContext, prefName).getString(PREF_TAG_USER_DATA, null);
        if (serializedUser == null) {
            return null;
        }

        SamUser deserializedUser = SamUserImplSerializing.deserialize(serializedUser);
        // An unreadable stored record is removed, so later calls return null straight from the
        // missing key instead of parsing it again.
        if (deserializedUser == null) {
            deleteSamUser();
        }

        return deserializedUser;
    }

    public void saveUserHasAccess(boolean hasAccess) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(applicationContext, prefName);
        editor.putBoolean(PREF_TAG_HAS_SAM_ACCESS, hasAccess);
        // Removing the fail-open flag means a real check result always replaces an earlier
        // fail-open grant.
        editor.remove(PREF_TAG_HAS_SAM_ACCESS_DUE_TO_FAILURE);
        editor.putLong(PREF_TAG_HAS_SAM_ACCESS_EPOCH, System.currentTimeMillis());
        editor.apply();
    }

    public void saveUserHasAccessDueToFailOpen() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(applicationContext, prefName);
        editor.putBoolean(PREF_TAG_HAS_SAM_ACCESS_DUE_TO_FAILURE, true);
        editor.remove(PREF_TAG_HAS_SAM_ACCESS);
        editor.putLong(PREF_TAG_HAS_SAM_ACCESS_EPOCH, System.currentTimeMillis());
        editor.apply();
    }

    public boolean loadUserHasSubscription() {
        return loadUserHasSubscription(applicationContext, prefName, userHasAccessCacheTime);
    }

    /**
     * Needs a fresh verdict and the real access flag; a fail-open grant alone never counts as a
     * subscription.
     */
    public static boolean loadUserHasSubscription(Context appContext, String prefName, long userHasAccessCacheTime) {
        return isUserHasAccessCacheValid(appContext, prefName, userHasAccessCacheTime) &&
                getSharedPreferences(appContext, prefName).getBoolean(PREF_TAG_HAS_SAM_ACCESS, false);
    }

    public boolean loadUserHasAnyAccess() {
        return loadUserHasAnyAccess(applicationContext, prefName, userHasAccessCacheTime);
    }

    /**
     * Requires a session key or a fresh fail-open grant, and then denies only on a fresh, explicit
     * false verdict. Example with a one-day window: session key present, false saved 10 minutes
     * ago gives false; the same state 25 hours later gives true again, because the verdict has
     * expired.
     */
    public static boolean loadUserHasAnyAccess(Context appContext, String prefName, long userHasAccessCacheTime) {
        return (loadSessionKey(appContext, prefName) != null || loggedInDueToFailOpen(appContext, prefName, userHasAccessCacheTime)) &&
            (
                getSharedPreferences(appContext, prefName).getBoolean(PREF_TAG_HAS_SAM_ACCESS, false)
                        || getSharedPreferences(appContext, prefName).getBoolean(PREF_TAG_HAS_SAM_ACCESS_DUE_TO_FAILURE, false)
                        || !getSharedPreferences(appContext, prefName).contains(PREF_TAG_HAS_SAM_ACCESS)
                        || !isUserHasAccessCacheValid(appContext, prefName, userHasAccessCacheTime)
            );
    }

    public boolean isSubscriptionPurchaseable() {
        // Purchasable when access came from fail-open or when no fresh real subscription is
        // recorded.
        return loggedInDueToFailOpen() || !loadUserHasSubscription();
    }

    public static boolean isSubscriptionPurchaseable(Context appContext, String prefName, long userHasAccessCacheTime) {
        return loggedInDueToFailOpen(appContext, prefName, userHasAccessCacheTime) || !loadUserHasSubscription(appContext, prefName, userHasAccessCacheTime);
    }

    // Returns 4 = has access, 2 = access granted due to fail open, 3 = unknown, 1 = no access
    public int loadUserHasAccess() {

        // Flags are checked in priority order, and freshness is ignored here. After a fail-open
        // save the access key is removed, but this check returns 2 before reaching the contains
        // test.
        if (getSharedPreferences(applicationContext, prefName).getBoolean(PREF_TAG_HAS_SAM_ACCESS, false)) {
            return 4;
        }

        if (getSharedPreferences(applicationContext, prefName).getBoolean(PREF_TAG_HAS_SAM_ACCESS_DUE_TO_FAILURE, false)) {
            return 2;
        }

        // Missing means a verdict was never saved, or it was cleared by deleteUserHasAccess.
        if (!getSharedPreferences(applicationContext, prefName).contains(PREF_TAG_HAS_SAM_ACCESS)) {
            return 3;
        }

        return 1;
    }

    public boolean isUserHasAccessCacheValid() {
        return isUserHasAccessCacheValid(applicationContext, prefName, userHasAccessCacheTime);
    }

    public static boolean isUserHasAccessCacheValid(Context appContext, String prefName, long userHasAccessCacheTime) {
        // A missing epoch reads as 0, so the cache is invalid. Example: saved at T with a window
        // of 86,400,000 stays valid through T + 86,400,000 inclusive.
        return getSharedPreferences(appContext, prefName).getLong(PREF_TAG_HAS_SAM_ACCESS_EPOCH, 0) + userHasAccessCacheTime >= System.currentTimeMillis();

    }

    /**
     * Removing all three keys makes loadUserHasAccess return 3 and makes the cache invalid until
     * the next save.
     */
    public void deleteUserHasAccess() {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(applicationContext, prefName);
        editor.remove(PREF_TAG_HAS_SAM_ACCESS);
        editor.remove(PREF_TAG_HAS_SAM_ACCESS_DUE_TO_FAILURE);
        editor.remove(PREF_TAG_HAS_SAM_ACCESS_EPOCH);
        editor.apply();
    }

}
