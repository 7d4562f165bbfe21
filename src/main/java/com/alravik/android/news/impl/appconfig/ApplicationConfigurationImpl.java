/*
 * Holds the app's remote configuration and builds it from a nested String-keyed map in transform,
 * which fills the fields that the many getters then return. transform reads a generalConfig
 * section plus several top-level sections, and hands sub-sections to other transform methods or to
 * ContentRetriever.parseJsonEntityFromMap. Steps depend on each other's results: front module
 * configs must exist before the single-column caught-up flag is derived, and the SKU list and user
 * service URL must be read before the firefly and ad-free flags are computed. A few getters take a
 * Context and also consult ConsentService or AdFreeAccessUtility, so their answer can change at
 * run time. transform also writes ConsentService's static isOneTrustEnabled flag.
 */
package com.alravik.android.news.impl.appconfig;

import android.content.Context;

import com.alravik.android.ads.ConsentService;
import com.alravik.android.ads.impl.AdConfigurationImpl;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.Transformer;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.entities.AdFreePromptConfig;
import com.alravik.android.news.entities.AppReviewConfig;
import com.alravik.android.news.entities.EnhancedFeedbackConfig;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.FrontAutoRefreshConfig;
import com.alravik.android.news.entities.FrontConfig;
import com.alravik.android.news.entities.IabCategory;
import com.alravik.android.news.entities.IabSku;
import com.alravik.android.news.entities.LoadMoreConfig;
import com.alravik.android.news.entities.PersonalizedModuleConfig;
import com.alravik.android.news.entities.appconfig.AlertTag;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.Environment;
import com.alravik.android.news.entities.appconfig.Location;
import com.alravik.android.news.entities.appconfig.SuggestedTopicsConfig;
import com.alravik.android.news.impl.AdFreePromptConfigImpl;
import com.alravik.android.news.impl.AppReviewConfigImpl;
import com.alravik.android.news.impl.EnhancedFeedbackConfigImpl;
import com.alravik.android.news.impl.FireflyConfigImpl;
import com.alravik.android.news.impl.ForceUpgradeConfigImpl;
import com.alravik.android.news.impl.FrontAutoRefreshConfigImpl;
import com.alravik.android.news.impl.FrontModulesConfigsImpl;
import com.alravik.android.news.impl.IabSkuImpl;
import com.alravik.android.news.impl.LoadMoreConfigImpl;
import com.alravik.android.news.impl.PersonalizedModuleConfigImpl;
import com.alravik.android.news.impl.SearchConfigImpl;
import com.alravik.android.news.utils.AdFreeAccessUtility;
import com.alravik.android.news.utils.notification.UAPayload;
import com.alravik.android.utils.GeneralUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields start at the defaults given here. transform overwrites a field only when its key is
 * present (or, for many boolean flags, resets it to false when the key is absent), so the
 * initializer is the value a missing key leaves behind. Getters return the stored references
 * directly, so callers share the same lists and maps that transform fills.
 */
public class ApplicationConfigurationImpl extends ApplicationConfiguration implements Transformer<Map<String, Object>, ApplicationConfigurationImpl>, Serializable {
    /**
     * Fixed serial version, so serialized instances stay readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 8322045556311066815L;

    private String siteCode;
    private String contentApiUrlPattern;
    private String userServiceUrlPattern;
    private String tosUrl;
    private String privacyUrl;
    /**
     * Kept unless generalConfig has a non-null caPrivacyPolicyUrl; getDocumentUrl returns it for
     * the caprivacy type.
     */
    private String caPrivacyUrl = "https://privacy.example/privacy-policy/";
    private String faqUrl;
    private String adChoicesUrl;
    private String publicationName;
    private String twitterHandle;
    private String website;
    private String opinionLabMarketName;
    private String popularContentSolrQuery;
    /**
     * Replaced only when the onetrust section contains a jsUrl key.
     */
    private String onetrustJsUrl = "https://cdn.cookielaw.org/scripttemplates/otSDKStub.js";
    /**
     * Starts empty and is swapped wholesale for the top-level adjust map when that key exists; the
     * two are not merged.
     */
    private Map<String, String> adjustTokens = new HashMap<>();
    /**
     * Both radii stay 0 unless generalConfig has them. The (int) cast on an Object unboxes through
     * Integer, so a Long or Double value throws ClassCastException, which transform rewraps as
     * InvalidEntityException.
     */
    private int localContentRadius;
    private int maxLocalContentRadius;
    private String weatherSearchApiUrlSuffix;
    private String weatherApiUrlSuffix;

    /**
     * Defaults 15 and 5, overwritten when generalConfig contains checkTopicsContentPeriod or
     * followTopicsAdInterval.
     */
    private int checkTopicsContentPeriod = 15;
    private int followTopicsAdInterval = 5;

    /**
     * Null only when frontModulesConfigurations is present but fails to parse; an absent section
     * gives an empty FrontModulesConfigsImpl instead.
     */
    private FrontModulesConfigsImpl frontModulesConfigs;

    /**
     * Stays null when forceUpgradeConfiguration is absent, and is set to null when its transform
     * fails.
     */
    private ForceUpgradeConfigImpl forceUpdateConfig;
    /**
     * Defaults to an empty LoadMoreConfigImpl when generalConfig lacks loadMore, but stays null
     * when generalConfig itself is absent.
     */
    private LoadMoreConfig loadMoreConfig;
    private AdFreePromptConfigImpl adFreePromptConfig;

    private boolean hideAdsEnabled;
    private boolean enhancedUserFeedbackEnabled;
    private boolean eventShareEnabled;
    private boolean localyticsEnabled;
    private boolean scoreboardEnabled;

    private String newsletterBusinessUnitCode;
    private List<String> newsletterListCodes;
    private String newsletterWebLandingPageUrl;

    private String brandedContentColor;

    /**
     * False unless generalConfig has a non-null subscribeMenuButtonEnabled value.
     */
    private boolean subscribeMenuButtonEnabled = false;

    private AppReviewConfigImpl appReviewConfig;

    private boolean taboolaArticleRecommendationsEnabled;
    private boolean relatedArticlesEnabled;
    private boolean taboolaVideoRecommendationsEnabled;
    /**
     * Filled from slash-separated strings in generalConfig. Entries are appended, so a second
     * transform call on the same instance adds a second copy.
     */
    private List<Categorization> taboolaSstsBlacklist = new ArrayList<>();
    private boolean identifyViewedContentEnabled;

    private boolean kruxEnabled;

    /**
     * Raw flag only; isAdjustEnabled combines it with the consent status.
     */
    private boolean adjustEnabled = false;

    /**
     * Default 6, replaced whenever generalConfig contains the key.
     */
    private int numRecentSectionsToRemember = 6;

    private boolean homeScreenShortcutsEnabled;
    private boolean bcTileEnabled;
    private boolean inlineGalleriesEnabled;

    /**
     * The first SKU in iabSkus that is purchaseable and in IabCategory.GENERAL, or null if none
     * is. Both fireflyConfigured and adFreeConfigured need it to be non-null.
     */
    private String purchaseableSku;

    /**
     * Null until an environments section is read; getEnvironment guards against that.
     */
    private Map<Environment.EnvironmentType, Environment> environments;
    /**
     * After transform returns normally this is a non-null list, empty when the locations key is
     * absent.
     */
    private List<? extends Location> locations;

    private AdConfigurationImpl adConfiguration;

    /**
     * Set first from generalConfig's adFreeEnabled, then narrowed at the end of transform once the
     * firefly state is known.
     */
    private boolean adFreeConfigured;

    /**
     * Derived in transform from the SKU, the firefly config and the user service URL; no map key
     * sets it directly.
     */
    private boolean fireflyConfigured;

    private FireflyConfigImpl fireFlyConfig;

    private SearchConfigImpl searchConfig;

    private SuggestedTopicsConfig suggestedTopicsConfig;

    private boolean wirelessRegistryEnabled;

    private boolean breakingNewsAlertHatEnabled = false;

    private boolean forSubscribersHatEnabled = false;

    /**
     * Appended to by transform. Hats whose transform returns null are left out.
     */
    private List<UAPayload.CustomHats> customNotificationHats = new ArrayList<>();

    /**
     * Default 5, replaced when the top-level map contains nextVideoRoadblockDuration.
     */
    private int nextVideoRoadblockDuration = 5;

    /**
     * Stays 0 unless autoNavUserHomeConfiguration has enabled set to true.
     */
    private long autoNavUserHomeInactivityPeriodInMillis;

    private FrontAutoRefreshConfigImpl frontAutoRefreshConfig;

    /**
     * After transform, a LinkedHashMap keyed by each tag's pref key, in input order.
     */
    private Map<String, ? extends AlertTag> alertTags;

    private int numFollowTopicResultsToDisplay = 40;

    /**
     * Null when the personalizedModules key is absent.
     */
    private List<PersonalizedModuleConfig> personalizedModuleConfigs;

    /**
     * Derived in transform from the one-column front configs.
     */
    private boolean isCaughtUpConfiguredSingleColumn;

    /**
     * True when the key is absent; false for any non-Boolean value.
     */
    private boolean popularFrontEnabled = true;

    private boolean followTopicsEnabled;
    /**
     * Appended to by transform, in the order of the iabSkus list.
     */
    private List<IabSku> skuList = new ArrayList<>();

    private boolean featuredTopicTabEnabled;
    private boolean featuredTopicArticleModuleEnabled;
    /**
     * Default 5, replaced when generalConfig contains the key.
     */
    private int featuredTopicArticleModuleSize = 5;

    /**
     * -1 when generalConfig lacks the key; stays at the int default 0 when generalConfig itself is
     * absent.
     */
    private int articlesBeforeFollowTopicPrompt;
    private EnhancedFeedbackConfigImpl enhancedFeedbackConfigs;
    private Map<String, String> targetingTemplates;
    /**
     * Default true. Only onetrust.enabled changes it, and that also updates ConsentService's
     * static flag.
     */
    private boolean onetrustEnabled = true;

    @Override
    public String getContentApiUrlPattern() {
        return contentApiUrlPattern;
    }

    @Override
    public String getSiteCode() {
        return siteCode;
    }

    @Override
    public String getWeatherApiUrlSuffix() {
        return weatherApiUrlSuffix;
    }

    @Override
    public String getWeatherSearchApiUrlSuffix() {
        return weatherSearchApiUrlSuffix;
    }

    @Override
    public String getUserServiceUrlPattern() {
        return userServiceUrlPattern;
    }

    @Override
    public Environment getEnvironment(Environment.EnvironmentType environmentType) {
        // Returns null both when no environments section was read and when the map has no entry
        // for the type.
        return environments != null ? environments.get(environmentType) : null;
    }

    @Override
    public Map<Environment.EnvironmentType, Environment> getEnvironments() {
        return environments;
    }

    @Override
    public String getPurchaseableSku() {
        return purchaseableSku;
    }

    @Override
    public boolean isFireflyConfigured() {
        return fireflyConfigured;
    }

    @Override
    public boolean isAdFreeConfigured() {
        return adFreeConfigured;
    }

    @Override
    public boolean isLocalyticsEnabled() {
        return localyticsEnabled;
    }

    @Override
    public boolean isScoreboardEnabled() {
        return scoreboardEnabled;
    }

    @Override
    public boolean isHideAdsEnabled() {
        return hideAdsEnabled;
    }

    @Override
    public boolean isEnhancedUserFeedbackEnabled() {
        return enhancedUserFeedbackEnabled;
    }

    @Override
    public boolean isIdentifyViewedContentEnabled() {
        return identifyViewedContentEnabled;
    }

    @Override
    public boolean isEventShareEnabled() {
        return eventShareEnabled;
    }

    @Override
    public List<? extends Location> getLocations() {
        return locations;
    }

    @Override
    public boolean isBreakingNewsAlertHatEnabled() {
        return breakingNewsAlertHatEnabled;
    }

    @Override
    public boolean isForSubscribersHatEnabled() {
        return forSubscribersHatEnabled;
    }

    @Override
    public List<UAPayload.CustomHats> getCustomNotificationHats() {
        return customNotificationHats;
    }

    @Override
    public Map<String, ? extends AlertTag> getAlertTags() {
        return alertTags;
    }

    @Override
    public long getautoNavUserHomeInactivityPeriodInMillis() {
        return autoNavUserHomeInactivityPeriodInMillis;
    }

    @Override
    public AdConfigurationImpl getAdConfiguration() {
        return adConfiguration;
    }

    @Override
    public String getAdChoicesUrl() {
        return adChoicesUrl;
    }

    @Override
    public String getFaqUrl() {
        return faqUrl;
    }

    @Override
    public String getTosUrl() {
        return tosUrl;
    }

    @Override
    public String getDocumentUrl(String doctype) {
        String url = null;
        if (doctype.equalsIgnoreCase("ad_choices")) {
            url = this.adChoicesUrl;
        } else if (doctype.equalsIgnoreCase("privacy")) {
            url = this.privacyUrl;
        } else if (doctype.equalsIgnoreCase("faq")){
            url = this.faqUrl;
        } else if (doctype.equalsIgnoreCase("tos")) {
            url = this.tosUrl;
        } else if (doctype.equalsIgnoreCase("caprivacy")) {
            url = this.caPrivacyUrl;
        }
        return url;
    }

    @Override
    public String getPublicationName() {
        return publicationName;
    }

    @Override
    public String getTwitterHandle() {
        return twitterHandle;
    }

    @Override
    public String getWebsite() {
        return website;
    }

    @Override
    public Map<String, FrontConfig> getFrontConfigsByColumnCount(int columnCount) {
        // A missing front module config yields a fresh empty map, so callers can iterate without a
        // null check. transform relies on this when it derives the caught-up flag.
        return frontModulesConfigs != null ? frontModulesConfigs.getFrontConfigsByColumnCount(columnCount) : new HashMap<>();
    }

    @Override
    public ForceUpgradeConfigImpl getForceUpdateConfig() {
        return forceUpdateConfig;
    }

    @Override
    public SearchConfigImpl getSearchConfig() {
        return searchConfig;
    }

    @Override
    public LoadMoreConfig getLoadMoreConfig() {
        return loadMoreConfig;
    }

    @Override
    public String getNewsletterBusinessUnitCode() {
        return newsletterBusinessUnitCode;
    }

    @Override
    public String getNewsLetterListCode() {
        // Only the first list code is exposed. For ["a","b"] this returns "a"; for a null or empty
        // list it returns "".
        return newsletterListCodes != null && newsletterListCodes.size() >= 1 ? newsletterListCodes.get(0) : "";
    }

    @Override
    public String getNewsletterWebLandingPageUrl() {
        return newsletterWebLandingPageUrl;
    }

    @Override
    public String getBrandedContentColor() {
        return brandedContentColor;
    }

    @Override
    public AppReviewConfig getAppReviewConfig() {
        return appReviewConfig;
    }

    @Override
    public boolean getRelatedArticlesEnabled() {
        return relatedArticlesEnabled;
    }

    @Override
    public int getNumRecentSectionsToRemember() {
        return numRecentSectionsToRemember;
    }

    @Override
    public boolean getHomeScreenShortcutsEnabled() {
        return homeScreenShortcutsEnabled;
    }

    @Override
    public AdFreePromptConfig getAdFreePromptConfig() {
        return adFreePromptConfig;
    }

    @Override
    public String getPopularContentSolrQuery() {
        return popularContentSolrQuery;
    }

    @Override
    public SuggestedTopicsConfig getSuggestedTopicsConfig() {
        return suggestedTopicsConfig;
    }

    @Override
    public FireflyConfig getFireFlyConfig() {
        return fireFlyConfig;
    }

    @Override
    public boolean isInlineGalleryEnabled() {
        return inlineGalleriesEnabled;
    }

    @Override
    public boolean isKruxEnabled(final Context context) {
        // Needs both the config flag and a consent status other than DENIED, so any status other
        // than DENIED, including one not yet decided, still allows it.
        return kruxEnabled
                && ConsentService.authorizationStatus(context, ConsentService.KRUX_ID) != ConsentService.DENIED;
    }

    @Override
    public List<Categorization> getTaboolaSstsBlacklist() {
        return taboolaSstsBlacklist;
    }

    @Override
    public boolean isTaboolaArticleRecommendationsEnabled(final Context context) {
        // The Context check comes first: when AdFreeAccessUtility.doesAdFreedomRing returns true,
        // the result is false whatever the config flag says.
        if (AdFreeAccessUtility.doesAdFreedomRing(context)) {
            return false;
        } else {
            return taboolaArticleRecommendationsEnabled;
        }
    }

    @Override
    public boolean isBcTileEnabled(){return bcTileEnabled;}

    @Override
    public boolean isTaboolaVideoRecommendationsEnabled(final Context context) {

        return taboolaVideoRecommendationsEnabled;
    }

    @Override
    public boolean isSubscribeMenuButtonEnabled() {
        return subscribeMenuButtonEnabled;
    }

    @Override
    public boolean isAdjustEnabled(final Context context) {
        // Same rule as isKruxEnabled: the config flag must be set and the ADJUST_ID consent status
        // must not be DENIED.
        return adjustEnabled
                && ConsentService.authorizationStatus(context, ConsentService.ADJUST_ID) != ConsentService.DENIED;
    }

    @Override
    public int getNextVideoRoadblockDuration() {
        return nextVideoRoadblockDuration;
    }

    @Override
    public boolean isPopularFrontEnabled() {
        return popularFrontEnabled;
    }

    @Override
    public boolean isFollowTopicsEnabled() {
        return followTopicsEnabled;
    }

    @Override
    public boolean isFeaturedTopicTabEnabled() {
        return featuredTopicTabEnabled;
    }

    @Override
    public boolean isFeaturedTopicArticleModuleEnabled() {
        return featuredTopicArticleModuleEnabled;
    }

    @Override
    public int getFeaturedTopicArticleModuleSize() {
        return featuredTopicArticleModuleSize;
    }

    @Override
    public int getNumFollowTopicResultsToDisplay() {
        return numFollowTopicResultsToDisplay;
    }

    @Override
    public boolean isWirelessRegistryEnabled() {
        return wirelessRegistryEnabled;
    }

    @Override
    public int getFollowTopicsAdInterval() {
        return followTopicsAdInterval;
    }

    @Override
    public int getCheckTopicsContentPeriod() {
        return checkTopicsContentPeriod;
    }

    @Override
    public List<PersonalizedModuleConfig> getPersonalizedModuleConfigs() {
        return personalizedModuleConfigs;
    }

    @Override
    public int getLocalContentRadius() {
        return localContentRadius;
    }

    @Override
    public int getMaxLocalContentRadius() {
        return maxLocalContentRadius;
    }

    @Override
    public int getArticlesBeforeFollowTopicPrompt() {
        return articlesBeforeFollowTopicPrompt;
    }

    @Override
    public FrontAutoRefreshConfig getFrontAutoRefreshConfig() {
        return frontAutoRefreshConfig;
    }

    @Override
    public boolean isCaughtUpConfigured(int columnCount) {
        // Only a column count of 1 can report true; 2 or any other count returns false even if
        // those fronts configure a caught-up module.
        if (columnCount == 1) {
            return isCaughtUpConfiguredSingleColumn;
        } else {
            return false;
        }

    }

    @Override
    public List<IabSku> getSkuList(){
        return skuList;
    }

    @Override
    public String getOpinionLabMarketName() {
        return opinionLabMarketName;
    }

    @Override
    public String getOneTrustJsUrl() {
        return onetrustJsUrl;
    }

    @Override
    public boolean isOneTrustEnabled() {
        return onetrustEnabled;
    }

    @Override
    public Map<String, String> getTargetingTemplates() { return targetingTemplates; }

    @Override
    public Map<String, String> getAdjustTokens() {
        return adjustTokens;
    }

    @Override
    public EnhancedFeedbackConfig getEnhancedFeedbackConfig() { return enhancedFeedbackConfigs; }

    @Override
    @SuppressWarnings("unchecked")
    public ApplicationConfigurationImpl transform(Map<String, Object> map) throws InvalidEntityException {
        // Most casts in this method sit inside this try, so a value of the wrong type becomes
        // InvalidEntityException("Element is wrong type") rather than a raw ClassCastException.
        try {
            Map<String, Object> autoNavUserHomeConfiguration = (Map<String, Object>) map .get("autoNavUserHomeConfiguration");
            if (autoNavUserHomeConfiguration != null) {
                Boolean enabled = (Boolean) autoNavUserHomeConfiguration.get("enabled");
                if (enabled != null && enabled) {
                    // Read through Number, so an Integer or a Long in the map both work. For
                    // example, 300000 becomes 300000L.
                    autoNavUserHomeInactivityPeriodInMillis = ((Number) autoNavUserHomeConfiguration.get("inactivityPeriodInMillis")).longValue();

                }
            }

            // Stored as given, with no copy or validation; null when targeted_config is absent.
            targetingTemplates = (Map<String, String>) map.get("targeted_config");
            Map<String, Object> generalConfig = (Map<String, Object>) map.get("generalConfig");
            // When generalConfig is absent, nothing in this block runs: siteCode stays null
            // without an exception, and loadMoreConfig, adFreePromptConfig and the SKU state are
            // not set.
            if (generalConfig != null) {
                contentApiUrlPattern = (String) generalConfig.get("contentApiUrlPattern");
                if (contentApiUrlPattern == null) {
                    // Falls back to a built-in default pattern when generalConfig has no
                    // contentApiUrlPattern.
                    contentApiUrlPattern = "https://%1$scontent-api.example/assets?";
                }
                siteCode = (String) generalConfig.get("siteCode");
                // siteCode is the one generalConfig value that must be present; without it
                // transform aborts with InvalidEntityException.
                if (siteCode == null) {
                    throw new InvalidEntityException("SiteCode must not be null");
                }
                weatherApiUrlSuffix = (String) generalConfig.get("weatherApiUrlSuffix");
                weatherSearchApiUrlSuffix = (String) generalConfig.get("weatherSearchApiUrlSuffix");
                userServiceUrlPattern = (String) generalConfig.get("userServiceUrlPattern");
                tosUrl = (String) generalConfig.get("tosUrl");
                privacyUrl = (String) generalConfig.get("privacyPolicyUrl");
                // The null check keeps the declared default URL when the key is missing or null.
                if (generalConfig.get("caPrivacyPolicyUrl") != null) {
                    caPrivacyUrl = (String) generalConfig.get("caPrivacyPolicyUrl");
                }
                faqUrl = (String) generalConfig.get("faqUrl");
                adChoicesUrl = (String) generalConfig.get("adChoicesUrl");
                publicationName = (String) generalConfig.get("publicationName");
                twitterHandle = (String) generalConfig.get("twitterHandle");
                website = (String) generalConfig.get("website");
                opinionLabMarketName = (String) generalConfig.get("opinionLabMarketName");
                popularContentSolrQuery = (String) generalConfig.get("popularContentSolrQuery");
                if (generalConfig.get("localContentRadius") != null){
                    localContentRadius = (int) generalConfig.get("localContentRadius");
                }
                if (generalConfig.get("maxLocalContentRadius") != null){
                    maxLocalContentRadius = (int) generalConfig.get("maxLocalContentRadius");
                }
                if (generalConfig.get("subscribeMenuButtonEnabled") != null) {
                    // Written only when the key is non-null, so a missing key keeps the declared
                    // default of false.
                    subscribeMenuButtonEnabled = (Boolean) generalConfig.get("subscribeMenuButtonEnabled");
                }

                // Each SKU map goes through IabSkuImpl.transform. A failure there propagates and
                // stops the whole transform.
                List<Map<String, Object>> iabSkuList = (List<Map<String, Object>>) generalConfig.get("iabSkus");
                if (iabSkuList != null) {
                    for (Map<String, Object> iabSkuMap : iabSkuList) {
                        skuList.add(new IabSkuImpl().transform(iabSkuMap));
                    }
                    // Takes the first match in list order. With SKUs [X: purchaseable, other
                    // category; Y: purchaseable, GENERAL; Z: purchaseable, GENERAL],
                    // purchaseableSku becomes Y's SKU.
                    for (IabSku sku : skuList) {
                        if (sku.getPurchaseable() && sku.getCategory() == IabCategory.GENERAL) {
                            purchaseableSku = sku.getSku();
                            break;
                        }
                    }
                }

                // Without a loadMore section, an empty LoadMoreConfigImpl is used, so
                // getLoadMoreConfig is non-null whenever generalConfig was present.
                Object loadMoreObject = generalConfig.get("loadMore");
                if (loadMoreObject != null) {
                    Map<String, Object> loadMoreConfigData = (Map<String, Object>) loadMoreObject;
                    loadMoreConfig = new LoadMoreConfigImpl().transform(loadMoreConfigData);
                } else {
                    loadMoreConfig = new LoadMoreConfigImpl();
                }

                // Same pattern: parse when present, otherwise use an empty default instance.
                Map<String, Object> adFreePromptData = (Map<String, Object>) generalConfig.get("adFreePrompt");
                if(adFreePromptData != null) {
                    adFreePromptConfig = ContentRetriever.parseJsonEntityFromMap(adFreePromptData, AdFreePromptConfigImpl.class);
                } else {
                    adFreePromptConfig = new AdFreePromptConfigImpl();
                }

                // Missing values become "" through nullToEmpty, so these two getters do not return
                // null once generalConfig was read.
                newsletterBusinessUnitCode = GeneralUtilities.nullToEmpty((String) generalConfig.get("newsletterBusinessUnitCode"));
                // Stored as given; getNewsLetterListCode reads only its first element.
                newsletterListCodes = (List<String>)generalConfig.get("newsletterListCodes");
                newsletterWebLandingPageUrl = GeneralUtilities.nullToEmpty((String) generalConfig.get("newsletterWebLandingPageUrl"));

                brandedContentColor = (String)generalConfig.get("brandedContentColor");

                Boolean relatedArticlesEnabledValue = (Boolean) generalConfig.get("relatedArticlesEnabled");
                // Absent or false both give false.
                relatedArticlesEnabled = (relatedArticlesEnabledValue != null && relatedArticlesEnabledValue);

                // containsKey rather than a null check, so a key present with a null value would
                // fail on unboxing.
                if (generalConfig.containsKey("numRecentSectionsToRemember")) {
                    numRecentSectionsToRemember = (int) generalConfig.get("numRecentSectionsToRemember");
                }

                Boolean homeScreenShortcutsEnabledValue = (Boolean) generalConfig.get("homeScreenShortcutsEnabled");
                homeScreenShortcutsEnabled = homeScreenShortcutsEnabledValue != null && homeScreenShortcutsEnabledValue;

                // Like the other Boolean flags below, this is true only for a present Boolean
                // true, and is reset to false otherwise.
                Boolean bcShortcutEnabledValue = (Boolean) generalConfig.get("bcTileEnabled");
                if(bcShortcutEnabledValue != null && bcShortcutEnabledValue){
                    bcTileEnabled = true;
                }else{
                    bcTileEnabled = false;}

                Boolean inlineGalleriesEnabledValue = (Boolean) generalConfig.get("inlineGalleriesEnabled");
                if(inlineGalleriesEnabledValue != null && inlineGalleriesEnabledValue){
                    inlineGalleriesEnabled = true;
                }else{
                    inlineGalleriesEnabled = false;
                }

                Boolean taboolaArticleRecommendationsEnabledValue
                        = (Boolean) generalConfig.get("taboolaArticleRecommendationsEnabled");
                if (taboolaArticleRecommendationsEnabledValue != null
                        && taboolaArticleRecommendationsEnabledValue) {
                    taboolaArticleRecommendationsEnabled = true;
                } else {
                    taboolaArticleRecommendationsEnabled = false;
                }

                Boolean taboolaVideoRecommendationsEnabledValue
                        = (Boolean) generalConfig.get("taboolaVideoRecommendationsEnabled");
                if (taboolaVideoRecommendationsEnabledValue != null
                        && taboolaVideoRecommendationsEnabledValue) {
                    taboolaVideoRecommendationsEnabled = true;
                } else {
                    taboolaVideoRecommendationsEnabled = false;
                }

                // Each entry is a path of up to four levels: section/subsection/topic/subtopic.
                List<String> sstsStrings = (List<String>) generalConfig.get("taboolaSstsBlacklist");
                if (sstsStrings != null) {
                    for (String sstsString : sstsStrings) {
                        // String.split drops trailing empty parts, so "News/" gives one segment
                        // and is treated like "News".
                        String[] segments = sstsString.split("/");
                        String section = null;
                        String subsection = null;
                        String topic = null;
                        String subtopic = null;

                        // Levels are lowercased. For example, "News/Politics" gives section "news"
                        // and subsection "politics", with topic and subtopic null. A path with
                        // five or more segments matches no case, so all four levels stay null.
                        switch (segments.length) {
                            case 1:
                                section = segments[0].toLowerCase();
                                break;
                            case 2:
                                section = segments[0].toLowerCase();
                                subsection = segments[1].toLowerCase();
                                break;
                            case 3:
                                section = segments[0].toLowerCase();
                                subsection = segments[1].toLowerCase();
                                topic = segments[2].toLowerCase();
                                break;
                            case 4:
                                section = segments[0].toLowerCase();
                                subsection = segments[1].toLowerCase();
                                topic = segments[2].toLowerCase();
                                subtopic = segments[3].toLowerCase();
                                break;
                        }

                        // Copied into final locals so the anonymous Categorization below can
                        // capture them.
                        final String finalSection = section;
                        final String finalSubsection = subsection;
                        final String finalTopic = topic;
                        final String finalSubtopic = subtopic;

                        // A fixed Categorization that returns the parsed levels and has no display
                        // name.
                        Categorization categorization = new Categorization() {
                            @Override
                            public String getSection() {
                                return finalSection;
                            }

                            @Override
                            public String getSubsection() {
                                return finalSubsection;
                            }

                            @Override
                            public String getTopic() {
                                return finalTopic;
                            }

                            @Override
                            public String getSubtopic() {
                                return finalSubtopic;
                            }

                            @Override
                            public String getTaxonomyEntityDisplayName() {
                                return null;
                            }
                        };
                        taboolaSstsBlacklist.add(categorization);
                    }
                }

                Boolean kruxEnabledValue = (Boolean) generalConfig.get("kruxEnabled");
                if (kruxEnabledValue != null && kruxEnabledValue) {
                    kruxEnabled = true;
                } else {
                    kruxEnabled = false;
                }

                // Written only when present, so the declared default of false otherwise stands.
                if (generalConfig.get("adjustEnabled") != null) {
                    adjustEnabled = (Boolean) generalConfig.get("adjustEnabled");
                }

                Boolean identifyViewedContentValue = (Boolean) generalConfig.get("identifyViewedContent");
                if (identifyViewedContentValue != null && identifyViewedContentValue) {
                    identifyViewedContentEnabled = true;
                } else {
                    identifyViewedContentEnabled = false;
                }

                Object object = generalConfig.get("wirelessRegistryEnabled");
                // A direct (boolean) cast, so a non-Boolean value throws ClassCastException, which
                // is rewrapped as InvalidEntityException. The flags below use instanceof instead
                // and treat such values as false.
                wirelessRegistryEnabled = object != null ? (boolean) object : false;

                object =generalConfig.get("adFreeEnabled");
                // Provisional; the end of transform also requires a purchaseable SKU and firefly
                // not being configured.
                adFreeConfigured = object != null && object instanceof Boolean && (boolean) object;

                object = generalConfig.get("popularFrontEnabled");
                // Absent means true, while a present value must be Boolean true. For example, a
                // missing key gives true, but "yes" gives false.
                popularFrontEnabled = (object == null) || (object instanceof Boolean && (boolean)object);

                object = generalConfig.get("followTopicsEnabled");
                followTopicsEnabled = object != null && object instanceof Boolean && (boolean)object;

                object = generalConfig.get("featuredTopicTabEnabled");
                featuredTopicTabEnabled = object != null && object instanceof Boolean && (boolean) object;

                object = generalConfig.get("featuredTopicArticleModuleEnabled");
                featuredTopicArticleModuleEnabled = object != null && object instanceof Boolean && (boolean) object;

                if (generalConfig.containsKey("featuredTopicArticleModuleSize")) {
                    featuredTopicArticleModuleSize = (int) generalConfig.get("featuredTopicArticleModuleSize");
                }

                if (generalConfig.containsKey("numFollowTopicResultsToDisplay")) {
                    numFollowTopicResultsToDisplay = (int) generalConfig.get("numFollowTopicResultsToDisplay");
                }
                if (generalConfig.containsKey("followTopicsAdInterval")) {
                    followTopicsAdInterval = (int)generalConfig.get("followTopicsAdInterval");
                }

                if (generalConfig.containsKey("checkTopicsContentPeriod")) {
                    checkTopicsContentPeriod = (int) generalConfig.get("checkTopicsContentPeriod");
                }

                // An absent key gives -1, unlike the other counts here, which keep their declared
                // defaults.
                if (generalConfig.containsKey("articlesBeforeFollowTopicPrompt")) {
                    articlesBeforeFollowTopicPrompt = (int) generalConfig.get("articlesBeforeFollowTopicPrompt");
                } else {
                    articlesBeforeFollowTopicPrompt = -1;
                }

            }

            // The adjust value replaces adjustTokens even if it is null, since only key presence
            // is checked.
            if (map.containsKey("adjust")) {
                adjustTokens = (Map<String, String>)map.get("adjust");
            }

            if (map.containsKey("onetrust")) {
                Map<String, Object> oneTrustConfig = (Map<String, Object>)map.get("onetrust");
                if (oneTrustConfig.containsKey("enabled")) {
                    onetrustEnabled = (Boolean)oneTrustConfig.get("enabled");
                    // Writes a static field shared across the app, so parsing any configuration
                    // changes ConsentService's global state.
                    ConsentService.isOneTrustEnabled = onetrustEnabled;
                }

                if (oneTrustConfig.containsKey("jsUrl")) {
                    onetrustJsUrl = (String)oneTrustConfig.get("jsUrl");
                }
            }

            List<String> whitelistedDomainList = (List<String>) map.get("whiteListedExternalUrlArticleDomains");
            if (whitelistedDomainList != null) {
                // Builds an alternation such as "(a|b)" from the list entries: "(a|b|" first, then
                // the trailing bar is removed and a closing parenthesis appended.
                StringBuilder whitelistedDomainsRegexBuilder = new StringBuilder("(");
                for (Object str : whitelistedDomainList) {
                    whitelistedDomainsRegexBuilder.append(str).append("|");
                }
                //remove the last | from the builder
                int len = whitelistedDomainsRegexBuilder.length();
                whitelistedDomainsRegexBuilder.delete(len - 1, len);
                whitelistedDomainsRegexBuilder.append(")");
            }

            Map<String, Object> adConfig = (Map<String, Object>) map
                    .get("adConfiguration");
            if(adConfig != null) {
                // Only replaced when adConfiguration is present; otherwise getAdConfiguration
                // returns whatever the field held, which is null for a new instance.
                adConfiguration = new AdConfigurationImpl().transform(adConfig);
            }

            Map<String, Object> environmentsConfig = (Map<String, Object>) map.get("environments");
            if (environmentsConfig != null) {
                // A fresh map on every call, so earlier environments do not survive a second
                // transform.
                environments = new HashMap<>();
                for (String envName : environmentsConfig.keySet()) {
                    Map<String, Object> envConfig = (Map<String, Object>) environmentsConfig.get(envName);

                    EnvironmentImpl env= new EnvironmentImpl().transform(envConfig);
                    // Keys are mapped to EnvironmentType by name. If two names map to the same
                    // type, the one visited later replaces the earlier one.
                    environments.put(EnvironmentImpl.determineType(envName), env);

                }
            }

            List<Map<String, Object>> locationsConfig = (List<Map<String, Object>>) map.get("locations");

            // Built as a new list even when the section is absent, which keeps getLocations
            // non-null.
            List<Location> location = new ArrayList<>();

            if (locationsConfig != null) {
                for (Map<String, Object> locationConfig : locationsConfig) {
                    location.add(new LocationImpl().transform(locationConfig));
                }
            }
            locations = location;

            // These casts unbox directly, so a key present with a null value fails with a
            // NullPointerException, which is not wrapped.
            if (map.containsKey("breakingNewsAlertHatEnabled")) {
                breakingNewsAlertHatEnabled = (boolean) map.get("breakingNewsAlertHatEnabled");
            }
            if (map.containsKey("forSubscribersHatEnabled")) {
                forSubscribersHatEnabled = (boolean) map.get("forSubscribersHatEnabled");
            }
            if (map.containsKey("nextVideoRoadblockDuration")) {
                nextVideoRoadblockDuration = (int) map.get("nextVideoRoadblockDuration");
            }
            if(map.containsKey("customNotificationHats")) {
                List<Object> customHats = (List<Object>)map.get("customNotificationHats");
                if(customHats != null) {
                    for(Object customHat : customHats) {
                        Map<String, Object> customHatMap = (Map<String, Object>)customHat;
                        UAPayload.CustomHats transformedHat = UAPayload.CustomHats.transform(customHatMap);
                        // A null result means the hat map was not usable, and it is skipped rather
                        // than failing the transform.
                        if(transformedHat != null) {
                            customNotificationHats.add(transformedHat);
                        }
                    }
                }
            }
            List<Map<String, Object>> alertTags = (List<Map<String, Object>>) map.get("alertTags");
            // A LinkedHashMap keeps tags in input order. If two tags share a pref key, the later
            // one replaces the earlier value but keeps the first one's position.
            Map<String, AlertTagImpl> newTags = new LinkedHashMap<>();
            if(alertTags != null) {
                for(Map<String, Object> tag : alertTags) {
                    AlertTagImpl alertTag = new AlertTagImpl().transform(tag);
                    newTags.put(alertTag.getPrefKey(), alertTag);
                }
            }

            // Replaced on every call, even with an empty map, unlike the lists that transform
            // appends to.
            this.alertTags = newTags;

            /* START LOCALYTICS */
            Map<String, Object> localyticsConfig = (Map<String, Object>) map.get("localytics");
            if (localyticsConfig != null) {
                // When the localytics section is absent, localyticsEnabled keeps its previous
                // value rather than being reset, unlike the sections that follow.
                Object object = localyticsConfig.get("localyticsEnabled");
                localyticsEnabled = object != null && object instanceof Boolean && (boolean)object;
            }
            /* END LOCALYTICS */

            /* START SCOREBOARD */
            Map<String, Object> scoreboardConfig = (Map<String, Object>) map.get("scoreboard");
            if (scoreboardConfig != null) {
                Object object = scoreboardConfig.get("scoreboardEnabled");
                scoreboardEnabled = object != null && object instanceof Boolean && (boolean)object;
            } else {
                scoreboardEnabled = false;
            }

            Map<String, Object> enhancedFeedbackMapConfig = (Map<String, Object>) map.get("enhancedFeedback");
            // Three outcomes: an absent section gives an empty default, a valid section is parsed
            // and then transformed, and an InvalidEntityException from that step leaves the field
            // null.
            if (enhancedFeedbackMapConfig != null) {
                try {
                    enhancedFeedbackConfigs = ContentRetriever.parseJsonEntityFromMap(enhancedFeedbackMapConfig, EnhancedFeedbackConfigImpl.class);
                    enhancedFeedbackConfigs.transform();
                } catch (InvalidEntityException ex) {
                    enhancedFeedbackConfigs = null;
                }
            } else {
                enhancedFeedbackConfigs = new EnhancedFeedbackConfigImpl();
            }

            /* START ENHANCED USER FEEDBACK*/
            Map<String, Object> enhancedUserFeedbackConfig = (Map<String, Object>) map.get("enhancedUserFeedback");
            if (enhancedUserFeedbackConfig != null) {
                Object object = enhancedUserFeedbackConfig.get("enabled");
                enhancedUserFeedbackEnabled = object != null && object instanceof Boolean && (boolean)object;
            } else {
                enhancedUserFeedbackEnabled = false;
            }
            /* END ENHANCED USER FEEDBACK*/

            /* START EVENT SHARE*/
            Map<String, Object> eventShareConfig = (Map<String, Object>) map.get("eventShareEnabled");
            if (eventShareConfig != null) {
                Object object = eventShareConfig.get("enabled");
                eventShareEnabled = object != null && object instanceof Boolean && (boolean)object;
            } else {
                eventShareEnabled = false;
            }
            /* END EVENT SHARE*/

            /* START HIDE ADS*/
            Map<String, Object> hideAdsConfig = (Map<String, Object>) map.get("hideAds");
            if (hideAdsConfig != null) {
                Object object = hideAdsConfig.get("enabled");
                hideAdsEnabled = object != null && object instanceof Boolean && (boolean)object;
            } else {
                hideAdsEnabled = false;
            }
            /* END HIDE ADS*/

            /* START FRONT MODULE CONFIGURATION */
            Map<String, Object> frontModulesConfigsMapping = (Map<String, Object>) map.get("frontModulesConfigurations");
            // Same three-way handling as enhancedFeedback; a null result here still lets
            // getFrontConfigsByColumnCount return an empty map.
            if (frontModulesConfigsMapping != null) {
                try {
                    frontModulesConfigs = ContentRetriever.parseJsonEntityFromMap(frontModulesConfigsMapping, FrontModulesConfigsImpl.class);
                    frontModulesConfigs.transform();
                } catch (InvalidEntityException ex) {
                    frontModulesConfigs = null;
                }
            } else {
                frontModulesConfigs = new FrontModulesConfigsImpl();
            }

            boolean singleColumnCaughtUpEnabled = false;
            // Must run after frontModulesConfigs is set. The flag is true as soon as any
            // one-column front config reports caught-up; with no configs the loop does not run and
            // it stays false.
            for (FrontConfig oneColumnFrontConfig : getFrontConfigsByColumnCount(1).values()) {
                if (oneColumnFrontConfig.getIsCaughtUpConfigured()) {
                    singleColumnCaughtUpEnabled = true;
                    break;
                }
            }
            this.isCaughtUpConfiguredSingleColumn = singleColumnCaughtUpEnabled;
            /* END FRONT MODULE CONFIGURATION */

            /* START SEARCH CONFIGURATION */
            Map<String, Object> searchConfigMapping = (Map<String, Object>) map.get("searchConfig");
            if (searchConfigMapping != null) {
                try {
                    searchConfig = ContentRetriever.parseJsonEntityFromMap(searchConfigMapping, SearchConfigImpl.class);
                    searchConfig.transform();
                } catch (InvalidEntityException ex) {
                    searchConfig = null;
                }
            } else {
                searchConfig = new SearchConfigImpl();
            }
            /* END SEARCH CONFIGURATION */

            Map<String, Object> suggestedTopicsConfigMapping = (Map<String, Object>) map.get("suggestedTopicsConfig");
            if (suggestedTopicsConfigMapping != null) {
                // Parsed without a transform step and left unchanged when the key is absent.
                suggestedTopicsConfig = ContentRetriever.parseJsonEntityFromMap(suggestedTopicsConfigMapping, SuggestedTopicsConfigImpl.class);
            }

            /* START FORCE UPDATE CONFIGURATION */
            Map<String, Object> updateConfig = (Map<String, Object>) map.get("forceUpgradeConfiguration");
            if (updateConfig != null) {
                // Parsing sits outside the inner try, so only a failure in the transform step
                // nulls the field; a parse failure propagates.
                forceUpdateConfig = ContentRetriever.parseJsonEntityFromMap(updateConfig, ForceUpgradeConfigImpl.class);

                try {
                    forceUpdateConfig.transform();
                } catch (InvalidEntityException e) {
                    forceUpdateConfig = null;
                }
            }

            Map<String, Object> appReviewConfig = (Map<String, Object>) map.get("appReviewPrompt");
            if (appReviewConfig != null) {
                // An absent section gives an empty default instance, so getAppReviewConfig is
                // non-null after transform.
                this.appReviewConfig = ContentRetriever.parseJsonEntityFromMap(appReviewConfig, AppReviewConfigImpl.class);
            } else {
                this.appReviewConfig = new AppReviewConfigImpl();
            }

            Map<String, Object> frontAutoRefreshConfig = (Map<String, Object>) map.get("frontsAutoRefreshTimeInMinute");
            if (frontAutoRefreshConfig != null) {
                this.frontAutoRefreshConfig = ContentRetriever.parseJsonEntityFromMap(frontAutoRefreshConfig, FrontAutoRefreshConfigImpl.class);
                // Unlike the similar blocks above, a failure in this transform is not caught here
                // and ends the whole transform. An absent section leaves the field unchanged.
                this.frontAutoRefreshConfig.transform();
            }

            /* END FORCE UPDATE CONFIGURATION */
        } catch (ClassCastException e) {
            throw new InvalidEntityException("Element is wrong type", e);
        }

        // This cast and those below sit outside the try above, so a wrong type here surfaces as
        // ClassCastException rather than InvalidEntityException.
        Map<String, Object> fireFlyMapping = (Map<String, Object>) map.get("firefly");
        if (fireFlyMapping != null) {
            fireFlyConfig = ContentRetriever.parseJsonEntityFromMap(fireFlyMapping, FireflyConfigImpl.class);
        } else {
            fireFlyConfig = new FireflyConfigImpl();
        }
        // Must follow the generalConfig and firefly steps, since it needs purchaseableSku,
        // userServiceUrlPattern and all four firefly values. If any one of them is null, firefly
        // counts as not configured.
        fireflyConfigured = purchaseableSku != null
                && getFireFlyConfig() != null
                && getFireFlyConfig().getFireflyMarketId() != null
                && getFireFlyConfig().getFireflyPublicationCode() != null
                && getFireFlyConfig().getFireflyUnitNumber() != null
                && getFireFlyConfig().getIabPurchaseTrackingApiUrl() != null
                && userServiceUrlPattern != null;
        /*
         * Ad-free needs the ad-free flag and a purchasable SKU, and only applies when
         * Firefly is not fully configured.
         * */
        boolean skuIdForApp = !fireflyConfigured && purchaseableSku != null;
        // Worked cases: with adFreeEnabled true, a GENERAL purchaseable SKU and firefly fully
        // configured, the result is false. With the same flag and SKU but one firefly value
        // missing, it is true. With no purchaseable SKU, it is always false.
        adFreeConfigured = this.adFreeConfigured && skuIdForApp;

        List<Map<String, Object>> personalizedModuleConfigsConfig = (List<Map<String, Object>>) map.get("personalizedModules");
        // Each module config is built in order by PersonalizedModuleConfigImpl.transform. When the
        // key is absent, the field is left unchanged.
        if (personalizedModuleConfigsConfig != null) {
            List<PersonalizedModuleConfig> moduleConfigs = new ArrayList<>();
            for (Map<String, Object> personalizedModuleConfig : personalizedModuleConfigsConfig) {
                PersonalizedModuleConfigImpl config = new PersonalizedModuleConfigImpl().transform(personalizedModuleConfig);
                moduleConfigs.add(config);
            }
            personalizedModuleConfigs = moduleConfigs;
        }
        // Returns this same instance, filled in place, not a new object.
        return this;
    }
}
