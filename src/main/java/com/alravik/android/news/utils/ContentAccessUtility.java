/*
 * Gates subscription content access on the presence of an enabler class and on the app config.
 * isEnabled checks once, caching the result in static flags, whether the enabler class can be
 * loaded. If it can, isEnabled runs initialize, which sets up content access from environment
 * URLs, the namespace preference, an encryption key and the Firefly config values. getInstance
 * returns a new ContentAccessManager only while enabled and null otherwise, and hasAccess grants
 * access when disabled. The retarget helpers pick the first retarget SKU from the config and
 * initialize with that SKU instead of the configured purchasable one.
 */
package com.alravik.android.news.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.IabCategory;
import com.alravik.android.news.entities.IabSku;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.Environment;
import com.alravik.news.local.contentaccess.ContentAccessManager;
import com.alravik.news.local.contentaccess.SubscriptionAccessManager;

import java.util.List;

public class ContentAccessUtility {

  /**
   * Looked up by reflection in isEnabled; when it cannot be loaded, content access stays off for
   * as long as the static flags hold.
   */
  private static final String ENABLER_CLASS_NAME_PART = "com.alravik.android.news.ContentAccessControlEnabler";
  /**
   * Cached result of the first isEnabled check.
   */
  private static boolean isEnabled;
  /**
   * Set after the first isEnabled check or by getReTargetInstance; once true, isEnabled returns
   * the stored isEnabled value without looking again.
   */
  private static boolean initialized;

  public static boolean initialize(Context context) {

    // If any of the checks below fails, this returns false without calling
    // ContentAccessManager.initialize.
    ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(context);

    // make sure config exists before initializing - fail open if it is not.
    if ((!appConfig.getFireFlyConfig().isFireflyDisabled()) && appConfig.isFireflyConfigured()) {

      final Environment env = ApiEnvironmentManager.getApiEnvironment(context.getApplicationContext());
      String gatewayUrl = env.getFireflyGatewayBaseUrl();
      String webFlowUrl = env.getFireflyWebFlowBaseUrl();

      final String namespace = PreferencesManager.getContentAccessNamespace(context);

      // The namespace preference, when set, replaces the first path segment of the web flow URL
      // before the URL is checked and passed on.
      if (!TextUtils.isEmpty(namespace) && webFlowUrl != null)
      {
        webFlowUrl = patchNamespace(webFlowUrl, namespace);
      }

      String gupUrl = env.getGupUserBaseUrl();

      // Both the gateway URL and the web flow URL are required; the GUP URL may still be null and
      // is passed as is.
      if (gatewayUrl != null && webFlowUrl != null) {

        String encryptionKey = SubscriptionAccessManager.getIabEncryptionKey(context);

        // Without a key there is no initialization and the result is false.
        if (encryptionKey != null) {

          String fireflyMarketId = appConfig.getFireFlyConfig().getFireflyMarketId();
          String fireflyPublicationCode = appConfig.getFireFlyConfig().getFireflyPublicationCode();
          String fireflyUnitNumber = appConfig.getFireFlyConfig().getFireflyUnitNumber();
          String purchasableSku = appConfig.getPurchaseableSku();
          boolean iabPurchaseTrackingApiCallsEnabled = appConfig.getFireFlyConfig().getIabPurchaseTrackingApiCallsEnabled();
          String iabPurchaseTrackingApiUrl = appConfig.getFireFlyConfig().getIabPurchaseTrackingApiUrl();
          String userServiceApiKey = context.getString(R.string.user_service_api_key);
          String userServiceUrlPattern = appConfig.getUserServiceUrlPattern();
          // Uses the config's purchasable SKU; the overload below is identical except that the
          // caller supplies the SKU.
          ContentAccessManager.initialize(context, "ff", encryptionKey, purchasableSku, -1L,
              -1L, fireflyMarketId, fireflyPublicationCode, fireflyUnitNumber, webFlowUrl, gatewayUrl,
              gupUrl, iabPurchaseTrackingApiCallsEnabled, iabPurchaseTrackingApiUrl,
              appConfig.getPublicationName(), userServiceUrlPattern, userServiceApiKey);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Same steps as initialize(Context), but passes iabSkuId to ContentAccessManager in place of the
   * configured purchasable SKU.
   */
  public static boolean initialize(Context context, String iabSkuId) {

    ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(context);

    // make sure config exists before initializing - fail open if it is not.
    if ((!appConfig.getFireFlyConfig().isFireflyDisabled()) && appConfig.isFireflyConfigured()) {

      final Environment env = ApiEnvironmentManager.getApiEnvironment(context.getApplicationContext());
      String gatewayUrl = env.getFireflyGatewayBaseUrl();
      String webFlowUrl = env.getFireflyWebFlowBaseUrl();

      final String namespace = PreferencesManager.getContentAccessNamespace(context);

      if (!TextUtils.isEmpty(namespace) && webFlowUrl != null)
      {
        webFlowUrl = patchNamespace(webFlowUrl, namespace);
      }

      String gupUrl = env.getGupUserBaseUrl();

      if (gatewayUrl != null && webFlowUrl != null) {

        String encryptionKey = SubscriptionAccessManager.getIabEncryptionKey(context);

        if (encryptionKey != null) {

          String fireflyMarketId = appConfig.getFireFlyConfig().getFireflyMarketId();
          String fireflyPublicationCode = appConfig.getFireFlyConfig().getFireflyPublicationCode();
          String fireflyUnitNumber = appConfig.getFireFlyConfig().getFireflyUnitNumber();
          boolean iabPurchaseTrackingApiCallsEnabled = appConfig.getFireFlyConfig().getIabPurchaseTrackingApiCallsEnabled();
          String iabPurchaseTrackingApiUrl = appConfig.getFireFlyConfig().getIabPurchaseTrackingApiUrl();
          String userServiceApiKey = context.getString(R.string.user_service_api_key);
          String userServiceUrlPattern = appConfig.getUserServiceUrlPattern();
          ContentAccessManager.initialize(context, "ff", encryptionKey, iabSkuId, -1L,
              -1L, fireflyMarketId, fireflyPublicationCode, fireflyUnitNumber, webFlowUrl, gatewayUrl,
              gupUrl, iabPurchaseTrackingApiCallsEnabled, iabPurchaseTrackingApiUrl,
              appConfig.getPublicationName(), userServiceUrlPattern, userServiceApiKey);
          return true;
        }
      }
    }
    return false;
  }

  public static String getAlravikId(Context context){
    return ContentAccessManager.getAlravikId(context);
  }

  public static void queryForUpdates(Context context) {

    // Test mode is on for this instance, and the listener only reacts to logins, forwarding the
    // auth token to analytics; every other event is ignored.
    ContentAccessManager contentAccessManager = getInstance(context, true, new SubscriptionAccessManager.SubscriptionEventListener() {
      @Override
      public void initComplete(boolean success) {

      }

      @Override
      public void userLoggedIn(String authToken) {
        AnalyticsUtility.setLocalyticsUserId(authToken);
      }

      @Override
      public void userSubscribed() {

      }

      @Override
      public void subscriptionPurchasableStateChanged() {

      }

      @Override
      public void subscriptionFlowRequested() {

      }

      @Override
      public void accessStateUpdated(boolean hasAccess) {

      }

      @Override
      public void onError(Exception e) {

      }

      @Override
      public void userSubscriptionFailedSoFailOpen() {

      }

      @Override
      public void accountCreatedAndUserLoggedIn(String accountId){

      }
    });
    if (contentAccessManager != null) {
      // Null means content access is disabled, in which case no query is made.
      contentAccessManager.queryForAccess(true);
    }
  }

  public static ContentAccessManager getInstance(Context context) {

    // Default form: test mode off and no listener.
    return getInstance(context, false, null);
  }

  public static ContentAccessManager getInstance(Context context, boolean testMode, SubscriptionAccessManager.SubscriptionEventListener listener) {

    // Each call makes a fresh ContentAccessManager; the first call may also trigger initialize
    // through isEnabled.
    if (isEnabled(context)) {
      return new ContentAccessManager(context, testMode, listener, ApplicationConfiguration.getAppConfig(context).getAdjustTokens());
    } else {

      // Null is used by calling methods to determine if content access is enabled
      return null;
    }
  }

  public static ContentAccessManager getReTargetInstance(Context context, boolean testMode, String iabSkuId, SubscriptionAccessManager.SubscriptionEventListener listener) {

    // Initializes with the retarget SKU; a manager is returned whatever initialize returns.
    initialize(context, iabSkuId);
    // Marks the one-time check as done, so later isEnabled calls return the stored isEnabled value
    // without the enabler lookup.
    initialized = true;
    return new ContentAccessManager(context, testMode, listener, ApplicationConfiguration.getAppConfig(context).getAdjustTokens());
  }

  public static ContentAccessManager getReTargetInstance(Context context, String iabSkuId) {
    return getReTargetInstance(context, false, iabSkuId, null);
  }

  public static boolean hasAccess(Context context) {

    // A testing override, when set, decides access outright.
    if (TestingRuntimeVariablesUtility.ContentAccessUtility.bypassHasAccess()) {

      return TestingRuntimeVariablesUtility.ContentAccessUtility.hasAccess();
    } else {
      // Disabled content access counts as having access, matching the fail-open comment in
      // initialize.
      return (isEnabled(context)) ? ContentAccessManager.hasAccess(context) : true;
    }
  }

  public static boolean isEnabled(Context context) {

    if (!initialized) {

      // Content access is enabled only when the enabler class is present
      Class enablerClass = null;

      try {
        // Any exception, such as the class being absent, leaves enablerClass null and content
        // access disabled.
        enablerClass = Class.forName(ENABLER_CLASS_NAME_PART);
      } catch (Exception ce) {
      }

      if (enablerClass != null) {

        // Even with the class present, enablement still depends on initialize returning true.
        isEnabled = ContentAccessUtility.initialize(context);
      }
      // Set even when initialize returned false, so later calls do not retry the setup.
      initialized = true;
    }

    return isEnabled;
  }

  public static AlertDialog getAlertDialog(Activity localContext) {

    return new AlertDialog.Builder(localContext)
        .setMessage(R.string.error_message_fail_open)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();
          }
        })
        .create();
  }

  public static IabSku getRetargetSku(Context context) {

    List<IabSku> skus = ApplicationConfiguration.getAppConfig(context).getSkuList();
    for (IabSku sku : skus) {
      // The first SKU in config order with the retarget category wins; if none matches, the method
      // returns null.
      if (sku.getCategory() == IabCategory.RETARGET) {
        return sku;
      }
    }
    return null;
  }

  public static boolean isReTargetSkuAvailable(Context context) {
    return (getRetargetSku(context) != null);
  }

  public static boolean isEligibleForRetarget(Context context) {
    // All four conditions must hold: a recorded local subscription, no current access, a retarget
    // SKU in the config and no earlier retarget local subscription. Because of short-circuit
    // evaluation, hasAccess runs only when the first preference is true.
    return (PreferencesManager.getLocalSubscription(context) &&
        !hasAccess(context) &&
        isReTargetSkuAvailable(context) &&
        !PreferencesManager.getReTargetLocalSubscription(context));
  }

  /**
   * patches URL with namespace, replacing the first path segment after the host.
   * @param baseUrl - base url to be patched
   * @param namespace - namespace to patch in
   * @return - patched url
   */
  private static String patchNamespace(String baseUrl, String namespace)
  {
    final int start = baseUrl.indexOf("/", "https://".length()) + 1; 
    // end is the slash after the first path segment, 17 in the example.
    final int end = baseUrl.indexOf("/", start);
    return baseUrl.substring(0, start) + namespace + baseUrl.substring(end);
  }
}
