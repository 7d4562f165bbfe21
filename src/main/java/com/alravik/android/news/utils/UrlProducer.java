/*
 * Builds the URLs and file paths the app loads, all returned as plain strings. Config file names
 * are appended to a base chosen by the dev-CDN preference. Front ids come from nav modules or
 * local publications, chosen by the tablet flag. Feed, scores and newsletter URLs come from the
 * Environment that ApiEnvironmentManager returns, and are null when that environment or the needed
 * base is missing; recommendation URLs fall back to an empty base instead. Every method is static
 * and reads preferences, resources or config on each call, so no result is cached.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.net.Uri;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.BuildConfig;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.Environment;
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.news.local.contentaccess.ContentAccessManager;

import java.io.File;
import java.util.List;

/**
 * Builds the URLs the app requests. Configuration files come from the config CDN (its dev copy
 * when the dev-CDN setting is "On"); feeds come from the API environment that
 * ApiEnvironmentManager picks, as the app config describes it.
 */
public class UrlProducer {

    /**
     * Prefix of app-indexing URLs. dereferenceAppSchemeUrl recognises a URL only when it starts
     * with exactly this string.
     */
    private static final String APP_SCHEME_PREFIX = "android-app://";
    /**
     * File name under the app's private files directory that getSavedArticlesFilePath resolves.
     */
    private static final String SAVED_ARTICLES_FILE = "saved_articles";

    // Configuration files
    // -------------------

    static String getConfigBaseUrl(Context context) {
        // The preference is compared with "On" ignoring case, so "on" or "ON" also selects the dev
        // base, and any other value, null included, selects the normal base. File names are
        // appended without a separator, so each base resource must end with a slash.
        return "On".equalsIgnoreCase(PreferencesManager.getUseDevCdnAppConfig(context))
                ? context.getString(R.string.config_dev_base_url)
                : context.getString(R.string.config_base_url);
    }

    public static String produceDynamicConfigUrl(Context context) {
        return getConfigBaseUrl(context) + "appconfig.json";
    }

    public static String produceNavigationConfigUrl(Context context) {
        return getConfigBaseUrl(context) + "nav_config.json";
    }

    public static String produceLocalPropsConfigUrl(Context context) {
        return getConfigBaseUrl(context) + "local_properties_config.json";
    }

    /**
     * A market has its own targeting file; without one the general file is used.
     */
    public static String produceTargetingConfigUrl(Context context, String marketId) {
        // Null and empty market ids both map to the general file. Otherwise the id is
        // percent-encoded into the name: "12" gives "targeting_config_12.json", and a space in an
        // id becomes "%20".
        return getConfigBaseUrl(context) + (marketId == null || marketId.isEmpty()
                ? "targeting_config.json" : "targeting_config_" + Uri.encode(marketId) + ".json");
    }

    // Fronts
    // ------

    /**
     * The front that a nav module loads, in its tablet form on tablets when it has one.
     */
    public static String getModuleId(Context context, NavModule navModule) {
        // A null module has no front, so callers get null rather than an exception.
        if (navModule == null) {
            return null;
        }
        String phone = navModule.getFeedUrlSuffixPhone();
        String tablet = navModule.getFeedUrlSuffixTablet();
        // The tablet suffix wins only when the isTablet resource is true and the suffix is
        // non-empty.
        if (context.getResources().getBoolean(R.bool.isTablet) && !StringUtilities.isNullOrEmpty(tablet)) {
            return tablet;
        }
        // Phones, and tablets without a tablet suffix, use the phone suffix. When that is null or
        // empty the tablet suffix is returned, and it can itself be empty or null: phone "" and
        // tablet null on a phone gives null.
        return StringUtilities.isNullOrEmpty(phone) ? tablet : phone;
    }

    public static String produceLocalNewsModuleId(Context context, LocalProperty localProperty) {
        if (localProperty == null) {
            return null;
        }
        // Unlike getModuleId there is no fallback from phone to tablet: the tablet front is used
        // only on tablets, and the phone front is returned as it is, even when empty.
        String tablet = localProperty.getHomeFrontTablet();
        if (context.getResources().getBoolean(R.bool.isTablet) && !StringUtilities.isNullOrEmpty(tablet)) {
            return tablet;
        }
        return localProperty.getHomeFrontPhone();
    }

    /**
     * The front of the publication the reader picked first; null when none is picked.
     */
    public static String produceCurrentLocalNewsModuleId(Context context) {
        // Only the first selected publication id is looked up. An empty selection, or a
        // local-properties config that has not loaded, gives null.
        List<Integer> selected = PreferencesManager.getSelectedPublicationsList(context);
        LocalPropertiesConfiguration config = LocalPropertiesConfiguration.getLocalPropsConfig(context);
        return selected.isEmpty() || config == null ? null
                : produceLocalNewsModuleId(context, config.getLocalPropertyById(selected.get(0)));
    }

    /**
     * The web address of an asset: the site's address with the asset id.
     */
    public static String produceAssetUrl(Context context, String assetId) {
        String website = ApplicationConfiguration.getAppConfig(context).getWebsite();
        if (website == null) {
            website = "";
        } else if (!website.contains("://")) {
            website = "https://" + website;
        }
        return (website.endsWith("/") ? website : website + "/") + "story/" + assetId + "/";
    }

    /**
     * Absolute path of the saved-articles file in internal storage; the file itself is not created
     * here.
     */
    public static String getSavedArticlesFilePath(Context context) {
        return new File(context.getFilesDir(), SAVED_ARTICLES_FILE).getAbsolutePath();
    }

    // App scheme (app indexing) URLs
    // ------------------------------

    /**
     * "https://host/path" becomes "android-app://package/https/host/path".
     */
    public static String produceAppSchemeUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        String rest = url.substring(url.indexOf("://") + 3);
        return APP_SCHEME_PREFIX + context.getPackageName() + "/" + uri.getScheme() + "/" + rest;
    }

    /**
     * The inverse of produceAppSchemeUrl; any other URL is returned as it is.
     */
    public static String dereferenceAppSchemeUrl(String url) {
        // Null, and any URL without the app-indexing prefix, is passed through unchanged.
        if (url == null || !url.startsWith(APP_SCHEME_PREFIX)) {
            return url;
        }
        // A limit of 3 keeps every remaining slash in the last part. "pkg/https/host/a/b" gives
        // "pkg", "https" and "host/a/b", so the path survives, and the package part is dropped.
        String[] parts = url.substring(APP_SCHEME_PREFIX.length()).split("/", 3);
        if (parts.length < 3) {
            return url;
        }
        return parts[1] + "://" + parts[2];
    }

    // Weather
    // -------

    private static String feedUrl(Context context, String suffix, String value) {
        // Shared by the weather URLs. It returns null when there is no environment or the config
        // has no suffix, and a missing prefix counts as empty.
        Environment environment = ApiEnvironmentManager.getApiEnvironment(context);
        if (environment == null || suffix == null) {
            return null;
        }
        String prefix = environment.getFeedUrlPrefix() == null ? "" : environment.getFeedUrlPrefix();
        String encoded = Uri.encode(value);
        // The value is percent-encoded first, then substituted for "%s" in the suffix or appended
        // to its end. Suffix "search?q=%s" with query "Des Moines" gives prefix +
        // "search?q=Des%20Moines".
        return prefix + (suffix.contains("%s") ? String.format(suffix, encoded) : suffix + encoded);
    }

    public static String produceWeatherSearchUrl(Context context, String query) {
        return feedUrl(context, ApplicationConfiguration.getAppConfig(context).getWeatherSearchApiUrlSuffix(), query);
    }

    public static String produceWeatherSearchUrl(Context context, double latitude, double longitude) {
        // Coordinates become "lat,long" through Java's double-to-string: 40.5 and -74.25 give
        // "40.5,-74.25". feedUrl then percent-encodes the comma to %2C.
        return produceWeatherSearchUrl(context, latitude + "," + longitude);
    }

    public static String produceWeatherUrl(Context context, String locationId) {
        return feedUrl(context, ApplicationConfiguration.getAppConfig(context).getWeatherApiUrlSuffix(), locationId);
    }

    // Scores
    // ------

    /**
     * The signed-in user's favourite teams; null for a user who is not signed in.
     */
    public static String getLeagueFavorites(Context context) {
        Environment environment = ApiEnvironmentManager.getApiEnvironment(context);
        // Null also when the environment has no user base URL. The login check runs last, so only
        // when a URL could be built.
        if (environment == null || environment.getGupUserBaseUrl() == null || !ContentAccessManager.isLoggedIn(context)) {
            return null;
        }
        // The base carries a "[METHOD]" placeholder, and every occurrence is replaced by the
        // favourites path.
        return environment.getGupUserBaseUrl().replace("[METHOD]", "user/favorites/");
    }

    public static String getScoresLeagueUrl(Context context) {
        Environment environment = ApiEnvironmentManager.getApiEnvironment(context);
        return environment == null ? null : environment.getNativeScoresLeaguesBaseUrl();
    }

    public static String getNativeScoresUrl(Context context, String league) {
        Environment environment = ApiEnvironmentManager.getApiEnvironment(context);
        if (environment == null || environment.getNativeScoresBaseUrl() == null) {
            return null;
        }
        // The league is percent-encoded and appended directly, so the base must end where the
        // league belongs.
        return environment.getNativeScoresBaseUrl() + Uri.encode(league);
    }

    /**
     * Builds without stage feeds (BuildConfig.ALLOW_STAGE_FEEDS) read staging scores from
     * production: the staging base of the URL is swapped for the production one.
     */
    public static String getNativeProdUrl(Context context, String url) {
        // The URL is returned unchanged for null, for builds that allow stage feeds, and whenever
        // the current API environment is not staging.
        if (url == null || BuildConfig.ALLOW_STAGE_FEEDS
                || ApiEnvironmentManager.getApiEnvironmentType(context) != Environment.EnvironmentType.STAGING) {
            return url;
        }
        ApplicationConfiguration config = ApplicationConfiguration.getAppConfig(context);
        Environment staging = config.getEnvironment(Environment.EnvironmentType.STAGING);
        Environment production = config.getEnvironment(Environment.EnvironmentType.PRODUCTION);
        // It also stays unchanged when either environment or its scores base is missing, or when
        // the URL does not start with the staging base.
        if (staging == null || production == null || staging.getNativeScoresBaseUrl() == null
                || production.getNativeScoresBaseUrl() == null || !url.startsWith(staging.getNativeScoresBaseUrl())) {
            return url;
        }
        // Only the leading base is swapped: staging base S and URL S + "league/week/3" give
        // production base P + "league/week/3".
        return production.getNativeScoresBaseUrl() + url.substring(staging.getNativeScoresBaseUrl().length());
    }

    /**
     * The live scores socket: "live" under the scores feed, over ws (or wss).
     */
    public static String getScoreboardSocketUrl(Context context) {
        Environment environment = ApiEnvironmentManager.getApiEnvironment(context);
        if (environment == null || environment.getNativeScoresBaseUrl() == null) {
            return null;
        }
        return environment.getNativeScoresBaseUrl().replaceFirst("^http", "ws") + "live";
    }

    // Newsletter
    // ----------

    public static String produceNewsletterSignupUrl(Context context) {
        Environment environment = ApiEnvironmentManager.getApiEnvironment(context);
        return environment == null ? null : environment.getNewsletterSignupUrl();
    }

    // Recommendations (Taboola)
    // -------------------------

    private static Uri.Builder taboolaUrl(Context context, String method) {
        // A missing environment or base leaves an empty base, so the result is a relative URL
        // holding only the method name. Every request carries the app type and the package name.
        Environment environment = ApiEnvironmentManager.getApiEnvironment(context);
        String base = environment == null || environment.getTaboolaBaseUrl() == null ? "" : environment.getTaboolaBaseUrl();
        return Uri.parse(base + method).buildUpon()
                .appendQueryParameter("app.type", "mobile")
                .appendQueryParameter("app.name", context.getPackageName());
    }

    /**
     * Placement value sent with each recommendation call: "app" for native placements, "article"
     * otherwise.
     */
    private static String placement(boolean nativePlacement) {
        return nativePlacement ? "app" : "article";
    }

    public static String produceTaboolaArticleRequestUrl(Context context, String articleId, String articleUrl, String session,
                                                         boolean nativePlacement, String section, String subsection,
                                                         String pageType, String contentType) {
        // Parameters are appended in this order and encoded by Uri.Builder. Source type "text"
        // marks an article request, unlike the "video" request below.
        return taboolaUrl(context, "recommendations.get")
                .appendQueryParameter("source.type", "text")
                .appendQueryParameter("source.id", articleId)
                .appendQueryParameter("source.url", articleUrl)
                .appendQueryParameter("user.session", session)
                .appendQueryParameter("placement", placement(nativePlacement))
                .appendQueryParameter("section", section)
                .appendQueryParameter("subsection", subsection)
                .appendQueryParameter("page.type", pageType)
                .appendQueryParameter("content.type", contentType)
                .build().toString();
    }

    public static String produceTaboolaVideoRequestUrl(Context context, String videoId, String videoUrl, String session,
                                                       boolean nativePlacement, String adId) {
        // Same base and session fields as the article request, but with the video id and URL as
        // source, and the ad id as user id. It has no section or page fields.
        return taboolaUrl(context, "recommendations.get")
                .appendQueryParameter("source.type", "video")
                .appendQueryParameter("source.id", videoId)
                .appendQueryParameter("source.url", videoUrl)
                .appendQueryParameter("user.session", session)
                .appendQueryParameter("placement", placement(nativePlacement))
                .appendQueryParameter("user.id", adId)
                .build().toString();
    }

    public static String produceTaboolaVisibilityUrl(Context context, String itemId, String session, boolean nativePlacement) {
        // Reports a seen item. The session goes under response.session rather than the
        // user.session key that the request URLs use.
        return taboolaUrl(context, "recommendations.notify-visible")
                .appendQueryParameter("item.id", itemId)
                .appendQueryParameter("response.session", session)
                .appendQueryParameter("placement", placement(nativePlacement))
                .build().toString();
    }

    public static String produceTaboolaClickUrl(Context context, String responseId, String itemId, String session,
                                                boolean nativePlacement) {
        // Click reports add the response id to the fields a visibility report sends.
        return taboolaUrl(context, "recommendations.notify-click")
                .appendQueryParameter("response.id", responseId)
                .appendQueryParameter("item.id", itemId)
                .appendQueryParameter("response.session", session)
                .appendQueryParameter("placement", placement(nativePlacement))
                .build().toString();
    }
}
