/*
 * Decides once per process whether the ad-free subscription feature is available, and builds
 * AdFreeSubscriptionManager instances for it. isEnabled and initializeIfEnabled run initialize
 * lazily and cache the result in static flags; getInstance and doesAdFreedomRing rely on that
 * cache. The retarget methods choose between the normal purchasable SKU and a discounted RETARGET
 * SKU from the app config, using stored purchase flags from PreferencesManager.
 */
package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.news.entities.IabCategory;
import com.alravik.android.news.entities.IabSku;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.news.local.contentaccess.AdFreeSubscriptionManager;
import com.alravik.news.local.contentaccess.SubscriptionAccessManager;

import java.util.Map;

public class AdFreeAccessUtility {

  /**
   * Process-wide guard: once set, initializeIfEnabled no longer calls initialize, whatever its
   * earlier result.
   */
  private static boolean initialized = false;

  private static boolean isEnabled;

  private static boolean inRetargetState;

  /**
   * Returns true only when the app config has ad-free set up and an IAB key is available; only
   * then is the subscription manager initialized, with the config's purchasable SKU.
   */
  public static boolean initialize(final Context context) {
    ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(context);

    if (appConfig.isAdFreeConfigured()) {
      String encoding = SubscriptionAccessManager.getIabEncryptionKey(context);
      if (encoding != null) {
        AdFreeSubscriptionManager.initialize(context, "adfree", encoding, appConfig.getPurchaseableSku(), -1);
        return true;
      }
    }
    return false;
  }

  /**
   * Same checks as initialize(Context), but the manager is initialized with the given SKU.
   */
  public static boolean initialize(final Context context, final String sku) {
    ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(context);

    if (appConfig.isAdFreeConfigured()) {
      String encoding = SubscriptionAccessManager.getIabEncryptionKey(context);
      if (encoding != null) {
        AdFreeSubscriptionManager.initialize(context, "adfree", encoding, sku, -1);
        return true;
      }
    }
    return false;
  }



  public static AdFreeSubscriptionManager getInstance(final Context context) {
    return getInstance(context, true, null);
  }

  public static AdFreeSubscriptionManager getInstance(
      final Context context,
      boolean bindOnCreate,
      SubscriptionAccessManager.SubscriptionEventListener subscriptionListener) {
    // Returns null when ad-free is off, so callers must null-check the result.
    if (!isEnabled(context)) {
      return null;
    }


    // Adjust tokens are passed only when Adjust is enabled; otherwise the manager gets null.
    Map<String,String> adjustTokens = null;
    if (ApplicationConfiguration.getAppConfig(context).isAdjustEnabled(context)) {
      adjustTokens = ApplicationConfiguration.getAppConfig(context).getAdjustTokens();
    }
    return new AdFreeSubscriptionManager(context, bindOnCreate, subscriptionListener, adjustTokens);
  }

  public static AdFreeSubscriptionManager getReTargetInstance(
          final Context context,
          boolean bindOnCreate,
          String sku,
          SubscriptionAccessManager.SubscriptionEventListener subscriptionListener) {
    // Runs regardless of isEnabled and sets initialized, so initializeIfEnabled will not run
    // later; the cached isEnabled flag is left as it was.
    AdFreeAccessUtility.initialize(context, sku);
    initialized = true;
    Map<String,String> adjustTokens = null;
    if (ApplicationConfiguration.getAppConfig(context).isAdjustEnabled(context)) {
      adjustTokens = ApplicationConfiguration.getAppConfig(context).getAdjustTokens();
    }

    return new AdFreeSubscriptionManager(context, bindOnCreate, subscriptionListener, adjustTokens);
  }

  public static boolean doesAdFreedomRing(final Context context) {
    // The testing override makes this true even when ad-free is off or no access is known.
    return (isEnabled(context) && AdFreeSubscriptionManager.hasKnownAccess(context)) ||
        TestingRuntimeVariablesUtility.AdFree.isEnabled();
  }

  public static boolean isEnabled(final Context context) {
    initializeIfEnabled(context);
    return isEnabled;
  }

  public static void initializeIfEnabled(final Context context){
    // initialize utility class if AdFree is enabled in appConfig
    if(!initialized){
      isEnabled = initialize(context);
      initialized = true;
    }
  }

  public static IabSku getRetargetSku(final Context context){
    ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(context);
    // Returns the first SKU in config order with the RETARGET category, or null if none has it.
    for(IabSku iabSku: appConfig.getSkuList()){
      if(iabSku.getCategory() == IabCategory.RETARGET){
        return iabSku;
      }
    }
    return null;
  }

  public static boolean isReTargetSkuAvailable(Context context) {
    return getRetargetSku(context) != null;
  }

  public static String getCurrentSku(Context context){
    ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(context);
    String currentSku = appConfig.getPurchaseableSku();
    // A user who had an ad-free subscription but no longer has access is offered the RETARGET SKU
    // if the config lists one; otherwise the config's purchasable SKU is kept.
    if(PreferencesManager.getAdFreeUserSubscription(context) && !(AdFreeAccessUtility.doesAdFreedomRing(context))){
      //Eligible for RetargetSKU
      IabSku retargetSku = getRetargetSku(context);
      if(retargetSku != null) currentSku = retargetSku.getSku();
    }
    return currentSku;
  }

  /***
   * Indicates if user has previously purchased the ads-free subscription and
   * is now eligible for a discount to the subscription offer.
   * @return true if user is eligible, false otherwise.
   */
  public static boolean isEligibleForRetarget(Context context) {
    // The last condition excludes users who have already bought the retarget offer.
    return PreferencesManager.getAdFreeUserSubscription(context)
            && !(AdFreeAccessUtility.doesAdFreedomRing(context))
            && isReTargetSkuAvailable(context)
            && !PreferencesManager.getReTargetAdFreeUserSubscription(context);
  }


}
