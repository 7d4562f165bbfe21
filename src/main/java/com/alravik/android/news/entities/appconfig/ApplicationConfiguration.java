/*
 * Holds one process-wide application configuration and the ways it gets filled. getAppConfig
 * parses it lazily from local data through ContentRetriever.getUntyped. If that parse fails, it
 * deletes the stored file and retries once, then initializes the content API service from the
 * result. loadAppConfig fetches the config from a URL, and its ListenerWrapper replaces the shared
 * instance and marks the remote load before notifying the caller. These paths and setAppConfig all
 * write the same static field, so whichever runs last wins.
 */
package com.alravik.android.news.entities.appconfig;

import android.content.Context;
import android.util.Log;

import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.AdFreePromptConfig;
import com.alravik.android.news.entities.AppReviewConfig;
import com.alravik.android.news.entities.EnhancedFeedbackConfig;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.ForceUpgradeConfig;
import com.alravik.android.news.entities.FrontAutoRefreshConfig;
import com.alravik.android.news.entities.FrontConfig;
import com.alravik.android.news.entities.IabSku;
import com.alravik.android.news.entities.LoadMoreConfig;
import com.alravik.android.news.entities.PersonalizedModuleConfig;
import com.alravik.android.news.entities.SearchConfig;
import com.alravik.android.news.impl.appconfig.ApplicationConfigurationImpl;
import com.alravik.android.news.utils.notification.UAPayload;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Abstract base whose getters are supplied by a subclass; the loaders below build instances with
 * ApplicationConfigurationImpl.transform.
 */
public abstract class ApplicationConfiguration implements Serializable {

    private static final long serialVersionUID = 4449269169850890703L;    // Do not change.

    /**
     * Shared instance written by getAppConfig, ListenerWrapper.onResponse and setAppConfig;
     * getAppConfig re-reads local data only while this is null.
     */
    private static ApplicationConfiguration appConfig;

    /**
     * Set true after getAppConfig parses local data, on either attempt; nothing here resets it.
     */
    private static boolean rawConfigLoaded;

    /**
     * Set true only when a fetched config parses; a parse failure or network error leaves it
     * unchanged, and nothing here resets it.
     */
    private static boolean remoteConfigLoaded;

    protected static final String PRIVACY_URL_ID = "privacy";
    protected static final String TOS_URL_ID = "tos";
    protected static final String FAQ_URL_ID = "faq";
    protected static final String CA_PRIVACY_URL_ID = "caprivacy";
    protected static final String AD_CHOICES_URL_ID = "ad_choices";

    public abstract Map<Environment.EnvironmentType, Environment> getEnvironments();
    public abstract Environment getEnvironment(Environment.EnvironmentType environmentType);
    public abstract String getWebsite();
    public abstract String getSiteCode();
    public abstract int getArticlesBeforeFollowTopicPrompt();
    public abstract String getTwitterHandle();
    public abstract String getAdChoicesUrl();
    public abstract String getTosUrl();
    public abstract String getFaqUrl();
    public abstract String getContentApiUrlPattern();
    public abstract String getUserServiceUrlPattern();
    public abstract String getWeatherApiUrlSuffix();
    public abstract String getWeatherSearchApiUrlSuffix();
    public abstract boolean isScoreboardEnabled();
    public abstract int getLocalContentRadius();
    public abstract int getMaxLocalContentRadius();
    public abstract boolean isFireflyConfigured();
    public abstract AdFreePromptConfig getAdFreePromptConfig();
    public abstract AppReviewConfig getAppReviewConfig();
    public abstract FireflyConfig getFireFlyConfig();
    public abstract AdConfiguration getAdConfiguration();
    public abstract List<IabSku> getSkuList();
    public abstract String getPurchaseableSku();
    public abstract boolean isAdjustEnabled(Context context);
    public abstract Map<String, String> getAdjustTokens();
    public abstract LoadMoreConfig getLoadMoreConfig();
    public abstract boolean isKruxEnabled(Context context);
    public abstract List<? extends Location> getLocations();
    public abstract boolean getRelatedArticlesEnabled();
    public abstract Map<String, String> getTargetingTemplates();
    public abstract boolean isLocalyticsEnabled();
    public abstract boolean isEventShareEnabled();
    public abstract boolean isTaboolaArticleRecommendationsEnabled(Context applicationContext);
    public abstract boolean isTaboolaVideoRecommendationsEnabled(Context applicationContext);
    public abstract Map<String, ? extends AlertTag> getAlertTags();
    public abstract EnhancedFeedbackConfig getEnhancedFeedbackConfig();
    public abstract boolean isBreakingNewsAlertHatEnabled();
    public abstract boolean isForSubscribersHatEnabled();
    public abstract boolean isIdentifyViewedContentEnabled();
    public abstract boolean isSubscribeMenuButtonEnabled();
    public abstract boolean isHideAdsEnabled();
    public abstract boolean isAdFreeConfigured();
    public abstract boolean isInlineGalleryEnabled();
    public abstract String getOpinionLabMarketName();
    public abstract boolean isPopularFrontEnabled();
    public abstract FrontAutoRefreshConfig getFrontAutoRefreshConfig();
    public abstract String getPopularContentSolrQuery();
    public abstract boolean isEnhancedUserFeedbackEnabled();
    public abstract String getOneTrustJsUrl();
    public abstract boolean isOneTrustEnabled();
    public abstract Map<String, FrontConfig> getFrontConfigsByColumnCount(int columnCount);
    public abstract  boolean getHomeScreenShortcutsEnabled();
    public abstract int getNumRecentSectionsToRemember();
    public abstract boolean isFeaturedTopicArticleModuleEnabled();
    public abstract int getFeaturedTopicArticleModuleSize();
    public abstract boolean isFeaturedTopicTabEnabled();
    public abstract List<PersonalizedModuleConfig> getPersonalizedModuleConfigs();
    public abstract String getBrandedContentColor();
    public abstract boolean isBcTileEnabled();
    public abstract ForceUpgradeConfig getForceUpdateConfig();
    public abstract SuggestedTopicsConfig getSuggestedTopicsConfig();
    public abstract String getNewsletterBusinessUnitCode();
    public abstract String getNewsletterWebLandingPageUrl();
    public abstract String getNewsLetterListCode();
    public abstract boolean isFollowTopicsEnabled();
    public abstract boolean isWirelessRegistryEnabled();
    public abstract long getautoNavUserHomeInactivityPeriodInMillis();
    public abstract int getNumFollowTopicResultsToDisplay();
    public abstract String getPublicationName();
    public abstract int getNextVideoRoadblockDuration();
    public abstract String getDocumentUrl(String articleId);
    public abstract List<UAPayload.CustomHats> getCustomNotificationHats();
    public abstract int getFollowTopicsAdInterval();
    public abstract SearchConfig getSearchConfig();
    public abstract int getCheckTopicsContentPeriod();
    public abstract boolean isCaughtUpConfigured(int articlesRead);
    public abstract List<Categorization> getTaboolaSstsBlacklist();

    /**
     * Adapts the untyped map callback of ContentRetriever.loadUntyped to a typed config callback.
     * filename holds the full path built by loadAppConfig, used only to delete a bad download.
     */
    private static class ListenerWrapper implements ContentRetrievalListener<Map<String, Object>> {
        ContentRetrievalListener<ApplicationConfiguration> innerListener;
        String filename;

        public ListenerWrapper(ContentRetrievalListener<ApplicationConfiguration> innerListener, String filename) {
            this.innerListener = innerListener;
            this.filename = filename;
        }

        @Override
        public void onResponse(Map<String, Object> results) {
            try {
                // transform throws InvalidEntityException on a map it cannot turn into a config,
                // which jumps to the catch before shared state is touched, so a bad payload never
                // replaces the current config.
                ApplicationConfigurationImpl config = new ApplicationConfigurationImpl().transform(results);
                // The shared instance and flag are set before the listener runs, so a getAppConfig
                // call made inside the callback already returns the new config.
                appConfig = config;
                remoteConfigLoaded = true;
                // appConfig is static, so make sure not to set it to null just because innerListener is null here.
                if (innerListener != null) {
                    innerListener.onResponse(config);
                }
            } catch (InvalidEntityException e) {
                // Deletes the file at the stored path so the bad payload is not kept; a failed
                // delete is only logged and the error still reaches the listener.
                if (filename != null) {
                    File configFile = new File(filename);
                    if (!configFile.delete()) {
                        Log.d("ApplicationConfig", "Failed to delete local file after parse error");
                    }
                }
                if (innerListener != null) innerListener.onError(e);
            }
        }

        @Override
        public void onError(Exception ex) {
            // Retrieval failures are only forwarded; the current config and both flags stay as
            // they were.
            if (innerListener != null) innerListener.onError(ex);
        }
    }

    /**
     * Replaces the shared instance without touching either flag; a non-null value stops
     * getAppConfig from re-reading local data, while null makes its next call reload.
     */
    public static void setAppConfig(ApplicationConfiguration appConfig) {
        ApplicationConfiguration.appConfig = appConfig;
    }

    public static CancelableRequest loadAppConfig(Context context, String url, ContentRetrievalListener<ApplicationConfiguration> listener) {
        String configFilename = getFileName(context);
        // With a context the cleanup path is the named file inside the app's files directory;
        // without one it is the bare name. The request itself gets the bare name, and the path
        // reaches ListenerWrapper only for cleanup.
        String configPath = context != null ? new File(context.getFilesDir(), configFilename).getPath() : configFilename;
        // Returns the handle so the caller can cancel; the result arrives later through the
        // listener.
        return ContentRetriever.loadUntyped(url, configFilename, new ListenerWrapper(listener, configPath));
    }

    /**
     * Builds the config from local data only when none is set, so later calls reuse it; the result
     * is still null if both parse attempts fail.
     */
    public static ApplicationConfiguration getAppConfig(Context context) {

        String configFilename;
        if (appConfig == null) {
            Log.d("ApplicationConfig", "appConfig is null, reloading");
            configFilename = getFileName(context);
            // Passes both the stored file name and the bundled raw resource to ContentRetriever,
            // which picks the source.
            Map<String, Object> dynamicData = ContentRetriever.getUntyped(context, configFilename, R.raw.dynamic_config);

            try {
                appConfig = new ApplicationConfigurationImpl().transform(dynamicData);
                // config has been loaded, by default, from local file to avoid a delay when opening
                // the app. This will be replaced when the remote config is loaded successfully.
                rawConfigLoaded = true;
            } catch (InvalidEntityException ie) {
                // On a parse error, removes the stored copy if it exists and is readable, then
                // reads and parses once more; a second failure is printed and leaves appConfig
                // null.
                ie.printStackTrace();
                if (configFilename != null) {
                    File configFile = new File(context.getFilesDir(), configFilename);
                    if (configFile.exists() && configFile.canRead()) {
                        if (!configFile.delete()) {
                            Log.d("ContentRetriever", "Failed to delete local file after parse error");
                        }
                    }
                    dynamicData = ContentRetriever.getUntyped(context, configFilename, R.raw.dynamic_config);
                    try {
                        appConfig = new ApplicationConfigurationImpl().transform(dynamicData);
                        rawConfigLoaded = true;
                    } catch (InvalidEntityException retryEx) {
                        retryEx.printStackTrace();
                    }
                }
            }

        }

        // Runs on every call that has a context and a config, not just after a reload, so the
        // content API service is initialized each time with the current URL pattern, the key
        // resource and the site code.
        if (context != null && appConfig != null) {
            ContentApiKt.initContentApiService(
                    context,
                    appConfig.getContentApiUrlPattern(),
                    context.getString(R.string.content_api_key),
                    appConfig.getSiteCode());
        }

        return appConfig;
    }

    /**
     * Delegates to getAppConfig; if that returns null because both local parses failed, this call
     * throws NullPointerException.
     */
    public static AdConfiguration getAdConfig(Context context) {
        return getAppConfig(context).getAdConfiguration();
    }

    // This should be used to determine whether we're running early in the initialization of the app
    // when the local config file has been read in for the sake of having something there to avoid
    // a delay before the user can interact with the app, vs. "later", after the config file has been
    // fetched remotely.
    public static boolean isRemoteConfigLoaded() {
        // Only ListenerWrapper sets this to true, and it never goes back to false here.
        return remoteConfigLoaded;
    }

    /**
     * Ignores the context and returns the same name every time; new File(dir, name) still places
     * it inside dir despite the leading slash.
     */
    public static String getFileName(Context context) {
        return "/appconfig.js";
    }
}
