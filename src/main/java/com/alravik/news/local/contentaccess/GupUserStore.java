/*
 * Persists a user's identity and access state as key/value entries in Android SharedPreferences,
 * so that logged-in and anonymous sessions survive restarts. Most values come with save, load and
 * delete methods in two forms. Instance methods use the file name and access-cache time given to
 * the constructor. The static methods that take only a Context use the default "gup" file and a
 * one-day cache time. Opened preference files are kept in a static map shared by all instances.
 * loadUserHasAccess grants access only when a session key, stored user JSON, a true access flag
 * and a fresh access timestamp are all present.
 */
package com.alravik.news.local.contentaccess;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Looper;
import android.util.Log;

import com.alravik.android.content.gup.GupContent;
import com.alravik.android.content.gup.entities.GupUser;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;

public class GupUserStore
{
    /**
     * Lifetime of a saved access flag in milliseconds: 24*60*60*1000 = 86,400,000.
     */
    private static final long DEFAULT_VALIDITY_TIME = 24*60*60*1000; // 1 day

    private static final String GUP_PREF_NAME = "gup";
    
    /**
     * Keys carry the class's simple name as a prefix. Renaming the class or changing a prefix
     * makes values already stored on devices unreadable.
     */
    private static final String PREF_TAG_ANON_ID = GupUserStore.class.getSimpleName() + "anonymousId";
    private static final String PREF_TAG_SESSION_KEY = GupUserStore.class.getSimpleName() + "sessionKey";
    private static final String PREF_TAG_HAS_GUP_ACCESS = GupUserStore.class.getSimpleName() + "getGupAccessState";
    private static final String PREF_TAG_HAS_GUP_ACCESS_EPOCH = GupUserStore.class.getSimpleName() + "hasGupAccessTimeEpoch";
    /**
     * Unlike the other keys, this one is prefixed with ContentAccessManager's fully qualified
     * name, so it must stay in step with that class's name.
     */
    private static final String PREF_TAG_HAS_GUP_ACCESS_DUE_TO_FAILURE = ContentAccessManager.class.getName() + "hasGupAccessDueToFailure";
    private static final String PREF_TAG_USER_DATA = GupUserStore.class.getSimpleName() + "userData";
    private static final String PREF_TAG_USER_GUID = GupUserStore.class.getSimpleName() + "userGuid";
    private static final String PREF_TAG_USER_FIREFLY_ID = GupUserStore.class.getSimpleName() + "userFireflyId";

    private static final String PREF_TAG_OFFLINE_GUID = GupUserStore.class.getSimpleName() + "offlineGuid";

    /**
     * Opened preferences keyed by file name, filled lazily by getSharedPreferences and shared by
     * every instance and static call.
     */
    private static HashMap<String, SharedPreferences> sharedPreferences = new HashMap<>();

    private Context applicationContext;
    private String prefName;
    /**
     * Milliseconds that a stored access flag counts as valid, measured from the timestamp saved
     * alongside it.
     */
    private long userHasAccessCacheTime;
    
    public GupUserStore(Context applicationContext)
    {
        // Keeps the application context rather than the passed one, so the store never holds a
        // shorter-lived context such as an Activity.
        this.applicationContext = applicationContext.getApplicationContext();
        this.prefName = GUP_PREF_NAME;
        this.userHasAccessCacheTime = DEFAULT_VALIDITY_TIME;
    }
    
    public GupUserStore(Context applicationContext, String prefName, long userHasAccessCacheTime)
    {
        this.applicationContext = applicationContext.getApplicationContext();
        this.prefName = prefName;
        this.userHasAccessCacheTime = userHasAccessCacheTime;
    }

    /**
     * Always opens the named file and replaces any cached entry. A call on the main looper is only
     * logged; it still proceeds.
     */
    public static void initSharedPreferences(Context context, String prefName)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            Log.d(GupUserStore.class.getSimpleName(), "PROBLEM: Initializing preferences in main thread");
        }
        sharedPreferences.put(prefName, context.getSharedPreferences(prefName, Context.MODE_PRIVATE));
    }

    private static Editor getSharedPreferencesEditor(Context context, String prefName)
    {
        return getSharedPreferences(context, prefName).edit();
    }

    /**
     * Opens each file name once; later calls return the cached object whatever Context is passed.
     */
    private static SharedPreferences getSharedPreferences(Context context, String prefName)
    {
        if(sharedPreferences.get(prefName) == null)
            initSharedPreferences(context, prefName);
        return sharedPreferences.get(prefName);
    }

    /**
     * Stores the session key, then marks access as true with the current time in a separate edit.
     * This restarts the access cache from now.
     */
    public void saveUserLoginData(String sessionKey)
    {
        Editor edit = getSharedPreferencesEditor(applicationContext, prefName);
        edit.putString(PREF_TAG_SESSION_KEY, sessionKey);
        edit.apply();
        
        saveUserHasAccess(true);
    }


    public static void saveUserLoginData(Context applicationContext, String sessionKey)
    {
        // Opens the default file straight from the Context instead of through the static map.
        Editor edit = applicationContext.getSharedPreferences(GUP_PREF_NAME, Context.MODE_PRIVATE).edit();
        edit.putString(PREF_TAG_SESSION_KEY, sessionKey);
        edit.apply();

        saveUserHasAccess(applicationContext, true);
    }
    
    public void saveUserAnonymousId(String anonymousId)
    {
        Editor edit = getSharedPreferencesEditor(applicationContext, prefName);
        edit.putString(PREF_TAG_ANON_ID, anonymousId);
        edit.apply();
    }

    public static void saveAnonymousId(Context applicationContext, String anonymousId)
    {
        Editor edit = getSharedPreferencesEditor(applicationContext, GUP_PREF_NAME);
        edit.putString(PREF_TAG_ANON_ID, anonymousId);
        edit.apply();
    }
    
    /**
     * Clears the anonymous ID and session key and records access as false with the current time.
     * deleteUserData then removes the JSON, GUID, anonymous ID and Firefly ID. Each step applies
     * its own editor.
     */
    public void deleteUserLoginData()
    {
        Editor edit = getSharedPreferencesEditor(applicationContext, prefName);
        edit.remove(PREF_TAG_ANON_ID);
        edit.remove(PREF_TAG_SESSION_KEY);
        saveUserHasAccess(false);
        edit.apply();

        deleteUserData();
    }

    public static void deleteUserLoginData(Context applicationContext)
    {
        // This editor leaves the anonymous ID in place, but deleteUserData(Context) below removes
        // it. The net result is the same set of keys cleared in the default file.
        Editor edit = getSharedPreferencesEditor(applicationContext, GUP_PREF_NAME);
        edit.remove(PREF_TAG_SESSION_KEY);
        saveUserHasAccess(applicationContext, false);
        edit.apply();

        deleteUserData(applicationContext);
    }

    public String loadAnonymousId()
    {
        return loadAnonymousId(applicationContext, prefName);
    }

    /**
     * Returns null when no anonymous ID has been stored in the named file.
     */
    public static String loadAnonymousId(Context applicationContext, String prefName)
    {
        SharedPreferences pref = getSharedPreferences(applicationContext, prefName);
        String anonymousId = pref.getString(PREF_TAG_ANON_ID, null);
        return anonymousId;
    }

    public static String loadAnonymousId(Context applicationContext)
    {
        SharedPreferences pref = getSharedPreferences(applicationContext, GUP_PREF_NAME);
        String anonymousId = pref.getString(PREF_TAG_ANON_ID, null);
        return anonymousId;
    }

    public String loadSessionKey()
    {
        return loadSessionKey(applicationContext, prefName);
    }

    /**
     * Returns null when no session key is stored. loadUserHasAccess treats null as "not logged
     * in".
     */
    public static String loadSessionKey(Context applicationContext, String prefName)
    {
        SharedPreferences pref = getSharedPreferences(applicationContext, prefName);
        String sessionKey = pref.getString(PREF_TAG_SESSION_KEY, null);
        return sessionKey;
    }

    public static String loadSessionKey(Context applicationContext)
    {
        SharedPreferences pref = getSharedPreferences(applicationContext, GUP_PREF_NAME);
        String sessionKey = pref.getString(PREF_TAG_SESSION_KEY, null);
        return sessionKey;
    }

    public void saveUserHasAccess(boolean hasAccess)
    {
        Editor edit = getSharedPreferencesEditor(applicationContext, prefName);
        edit.putBoolean(PREF_TAG_HAS_GUP_ACCESS, hasAccess);
        // The timestamp is written with every flag change, so saving false also counts as fresh
        // for isUserHasAccessCacheValid.
        edit.putLong(PREF_TAG_HAS_GUP_ACCESS_EPOCH, System.currentTimeMillis());
        edit.apply();
    }

    public static void saveUserHasAccess(Context applicationContext, boolean hasAccess)
    {
        Editor edit = getSharedPreferencesEditor(applicationContext, GUP_PREF_NAME);
        edit.putBoolean(PREF_TAG_HAS_GUP_ACCESS, hasAccess);
        edit.putLong(PREF_TAG_HAS_GUP_ACCESS_EPOCH, System.currentTimeMillis());
        edit.apply();
    }

    public boolean loadUserHasAccess()
    {
        return loadUserHasAccess(applicationContext, prefName, userHasAccessCacheTime);
    }

    public static boolean loadUserHasAccess(Context applicationContext)
    {
        return loadUserHasAccess(applicationContext, GUP_PREF_NAME, DEFAULT_VALIDITY_TIME);
    }

    /**
     * All four checks must hold: a session key, stored user JSON, a flag of true (an absent flag
     * reads as false), and an unexpired timestamp. Example: with access saved at time T and the
     * default one-day time, T plus 23 hours gives true and T plus 25 hours gives false.
     */
    public static boolean loadUserHasAccess(Context applicationContext, String prefName, long userHasAccessCacheTime)
    {
        boolean hasLogin = loadSessionKey(applicationContext, prefName) != null && loadUserData(applicationContext, prefName) != null;
        SharedPreferences pref = getSharedPreferences(applicationContext, prefName);
        boolean hasAccess = pref.getBoolean(PREF_TAG_HAS_GUP_ACCESS, false);
        boolean isAccessCacheValid = isUserHasAccessCacheValid(applicationContext, prefName, userHasAccessCacheTime);
        return hasLogin && hasAccess && isAccessCacheValid;
    }

    public void saveUserHasAccessDueToFailOpen()
    {
        // Sets a separate failure flag, removes the normal access flag and refreshes the
        // timestamp. After this, loadUserHasAccess returns false because the removed flag reads as
        // false, even though the cache counts as fresh.
        Editor editor = getSharedPreferences(applicationContext, prefName).edit();
        editor.putBoolean(PREF_TAG_HAS_GUP_ACCESS_DUE_TO_FAILURE, true);
        editor.remove(PREF_TAG_HAS_GUP_ACCESS);
        editor.putLong(PREF_TAG_HAS_GUP_ACCESS_EPOCH, System.currentTimeMillis());
        editor.apply();
    }

    public static void saveUserHasAccessDueToFailOpen(Context applicationContext)
    {
        Editor editor = getSharedPreferences(applicationContext, GUP_PREF_NAME).edit();
        editor.putBoolean(PREF_TAG_HAS_GUP_ACCESS_DUE_TO_FAILURE, true);
        editor.remove(PREF_TAG_HAS_GUP_ACCESS);
        editor.putLong(PREF_TAG_HAS_GUP_ACCESS_EPOCH, System.currentTimeMillis());
        editor.apply();
    }
    
    public boolean isUserHasAccessCacheValid()
    {
        return isUserHasAccessCacheValid(applicationContext, prefName, userHasAccessCacheTime);
    }
    
    public static boolean isUserHasAccessCacheValid(Context applicationContext)
    {
        return isUserHasAccessCacheValid(applicationContext, GUP_PREF_NAME, DEFAULT_VALIDITY_TIME);
    }
    
    /**
     * Valid while the stored epoch plus the cache time is at least the current time. Example: an
     * epoch of 1,000,000 with 86,400,000 stays valid up to a clock of 87,400,000 inclusive. A
     * missing epoch reads as 0, so with a realistic clock it is invalid. A cache time near
     * Long.MAX_VALUE makes the sum wrap negative, which also gives false.
     */
    public static boolean isUserHasAccessCacheValid(Context applicationContext, String prefName, long userHasAccessCacheTime)
    {
        SharedPreferences pref = getSharedPreferences(applicationContext, prefName);
        long hasAccessTimeEpoch = pref.getLong(PREF_TAG_HAS_GUP_ACCESS_EPOCH, 0l);
        long currentTime = System.currentTimeMillis();
        return hasAccessTimeEpoch + userHasAccessCacheTime >= currentTime;
    }
    
    /**
     * Removing the epoch as well makes the cache check fail, not just the flag.
     */
    public void deleteUserHasAccess()
    {
        Editor edit = getSharedPreferencesEditor(applicationContext, prefName);
        edit.remove(PREF_TAG_HAS_GUP_ACCESS);
        edit.remove(PREF_TAG_HAS_GUP_ACCESS_EPOCH);
        edit.apply();
    }

    public static void deleteUserHasAccess(Context applicationContext)
    {
        Editor edit = getSharedPreferencesEditor(applicationContext, GUP_PREF_NAME);
        edit.remove(PREF_TAG_HAS_GUP_ACCESS);
        edit.remove(PREF_TAG_HAS_GUP_ACCESS_EPOCH);
        edit.apply();
    }

    /**
     * Stores only the raw JSON. The static overload also writes the GUID, anonymous ID and Firefly
     * ID taken from the user object.
     */
    public void saveUserData(String jsonData)
    {
        Editor edit = getSharedPreferencesEditor(applicationContext, prefName);
        edit.putString(PREF_TAG_USER_DATA, jsonData);
        edit.apply();
    }

    /**
     * The user must be non-null. All four values land in one editor, so they are applied together.
     */
    public static void saveUserData(Context applicationContext, GupUser user)
    {
        Editor edit = getSharedPreferencesEditor(applicationContext, GUP_PREF_NAME);
        edit.putString(PREF_TAG_USER_DATA, user.getRawJson());
        edit.putString(PREF_TAG_USER_GUID, user.getGuid());
        edit.putString(PREF_TAG_ANON_ID, user.getAnonymousId());
        edit.putString(PREF_TAG_USER_FIREFLY_ID, user.getFireflyUserIdString());
        edit.apply();
    }

    public String loadUserData()
    {
        return loadUserData(applicationContext, prefName);
    }

    public static String loadUserData(Context applicationContext, String prefName)
    {
        SharedPreferences pref = getSharedPreferences(applicationContext, prefName);
        String jsonData = pref.getString(PREF_TAG_USER_DATA, null);
        return jsonData;
    }

    public static String loadUserData(Context applicationContext)
    {
        SharedPreferences pref = getSharedPreferences(applicationContext, GUP_PREF_NAME);
        String jsonData = pref.getString(PREF_TAG_USER_DATA, null);
        return jsonData;
    }

    /**
     * Encodes the stored JSON as UTF-8 bytes and hands them to GupContent for parsing. It returns
     * null when nothing is stored. Every Java platform must support UTF-8, so the empty catch is
     * not expected to run; if it did, the method would fall through to null.
     */
    public GupUser getUserData()
    {
        String jsonData = loadUserData();
        if(jsonData != null)
            try
            {
                return GupContent.deserializeGupUser(new ByteArrayInputStream(jsonData.getBytes("UTF-8")));
            }
            catch(UnsupportedEncodingException e)
            {
            }
        return null;
    }

    /**
     * Same as the instance form, but reads the default "gup" file.
     */
    public static GupUser getUserData(Context applicationContext)
    {
        String jsonData = loadUserData(applicationContext);
        if(jsonData != null)
            try
            {
                return GupContent.deserializeGupUser(new ByteArrayInputStream(jsonData.getBytes("UTF-8")));
            }
            catch(UnsupportedEncodingException e)
            {
            }
        return null;
    }
    /**
     * Removes only the keys derived from the user profile. The session key, the access flag and
     * the offline GUID stay.
     */
    public void deleteUserData()
    {
        Editor edit = getSharedPreferencesEditor(applicationContext, prefName);
        edit.remove(PREF_TAG_USER_DATA);
        edit.remove(PREF_TAG_USER_GUID);
        edit.remove(PREF_TAG_ANON_ID);
        edit.remove(PREF_TAG_USER_FIREFLY_ID);
        edit.apply();
    }

    /**
     * The offline GUID lives under its own key, and neither deleteUserData nor deleteUserLoginData
     * touches it.
     */
    public void saveOfflineGuid(String offlineGuid)
    {
        Editor edit = getSharedPreferencesEditor(applicationContext, prefName);
        edit.putString(PREF_TAG_OFFLINE_GUID, offlineGuid);
        edit.apply();
    }


    public static void deleteUserData(Context applicationContext)
    {
        Editor edit = getSharedPreferencesEditor(applicationContext, GUP_PREF_NAME);
        edit.remove(PREF_TAG_USER_DATA);
        edit.remove(PREF_TAG_USER_GUID);
        edit.remove(PREF_TAG_ANON_ID);
        edit.remove(PREF_TAG_USER_FIREFLY_ID);
        edit.apply();
    }

    /**
     * Picks the user GUID first, then the anonymous ID, then a new random UUID. A new UUID is
     * saved as the anonymous ID, so later calls return the same value until login data is deleted.
     * Example: after deleteUserLoginData(Context) both are gone, and the next call creates a fresh
     * UUID.
     */
    public static String loadGuid(Context applicationContext)
    {
        String guid = loadUserGuid(applicationContext);
        if(guid == null)
        {
            guid = loadAnonymousId(applicationContext);
        }
        if(guid == null)
        {
            guid = UUID.randomUUID().toString();
            saveAnonymousId(applicationContext, guid);
        }
        return guid;
    }

    public void saveUserGuid(String guid)
    {
        Editor editor = getSharedPreferencesEditor(applicationContext, prefName);
        editor.putString(PREF_TAG_USER_GUID, guid);
        editor.apply();
    }

    public static void saveUserGuid(Context applicationContext, String guid)
    {
        Editor editor = getSharedPreferencesEditor(applicationContext, GUP_PREF_NAME);
        editor.putString(PREF_TAG_USER_GUID, guid);
        editor.apply();
    }

    public String loadUserGuid()
    {
        return loadUserGuid(applicationContext, prefName);
    }

    /**
     * Returns null when no GUID is stored. loadGuid relies on that to fall back to the anonymous
     * ID.
     */
    public static String loadUserGuid(Context applicationContext, String prefName)
    {
        SharedPreferences pref = getSharedPreferences(applicationContext, prefName);
        String guid = pref.getString(PREF_TAG_USER_GUID, null);
        return guid;
    }
    /**
     * Takes an explicit file name; there is no default-file overload for reading the offline GUID.
     */
    public static String loadOfflineGuid(Context applicationContext, String prefName)
    {
        SharedPreferences pref = getSharedPreferences(applicationContext, prefName);
        String guid = pref.getString(PREF_TAG_OFFLINE_GUID, null);
        return guid;
    }

    public void deleteOfflineGuid()
    {
        Editor edit = getSharedPreferencesEditor(applicationContext, prefName);
        edit.remove(PREF_TAG_OFFLINE_GUID);
        edit.apply();
    }

    /**
     * Same lookup as the two-argument form, fixed to the default file.
     */
    public static String loadUserGuid(Context applicationContext)
    {
        SharedPreferences pref = getSharedPreferences(applicationContext, GUP_PREF_NAME);
        String guid = pref.getString(PREF_TAG_USER_GUID, null);
        return guid;
    }

    public void deleteUserGuid()
    {
        Editor editor = getSharedPreferencesEditor(applicationContext, prefName);
        editor.remove(PREF_TAG_USER_GUID);
        editor.apply();
    }

    public static void deleteUserGuid(Context applicationContext)
    {
        Editor editor = getSharedPreferencesEditor(applicationContext, GUP_PREF_NAME);
        editor.remove(PREF_TAG_USER_GUID);
        editor.apply();
    }

    /**
     * The Firefly ID is also written by saveUserData(Context, GupUser) and removed by both
     * deleteUserData forms.
     */
    public static void saveFireflyId(Context applicationContext, String fireflyId)
    {
        Editor edit = getSharedPreferencesEditor(applicationContext, GUP_PREF_NAME);
        edit.putString(PREF_TAG_USER_FIREFLY_ID, fireflyId);
        edit.apply();
    } 

    /**
     * Returns null when no Firefly ID is stored in the default file.
     */
    public static String loadFireflyId(Context applicationContext)
    {
        SharedPreferences pref = getSharedPreferences(applicationContext, GUP_PREF_NAME);
        String fireflyId = pref.getString(PREF_TAG_USER_FIREFLY_ID, null);
        return fireflyId;
    }

    /**
     * Removes only the Firefly ID; other identity keys stay in the file.
     */
    public static void deleteFireflyId(Context applicationContext)
    {
        Editor edit = getSharedPreferencesEditor(applicationContext, GUP_PREF_NAME);
        edit.remove(PREF_TAG_USER_FIREFLY_ID);
        edit.apply();
    }

}
