package com.alravik.android.news.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.content.news.articles.impl.PromoImpl;
import com.alravik.android.content.utils.NavigationUtils;
import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityAugmentedReality;
import com.alravik.android.news.ui.activity.ActivityEnlargedPhoto;
import com.alravik.android.news.ui.activity.ActivityGallery;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.activity.ActivityPromo;
import com.alravik.android.news.ui.activity.ActivityScores;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.android.news.ui.activity.ActivityTopic;
import com.alravik.android.news.ui.activity.ActivityVerticalGallery;
import com.alravik.android.news.ui.activity.ActivityVideo;
import com.alravik.android.news.ui.activity.ActivityVideoPlaylist;
import com.alravik.android.news.ui.activity.ActivityWeather;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is a helper class to provide information about and utility functions for deep links. Specifically, this
 * class helps determine the proper end target to route to from a deep link.
 *
 * Typical usage of this class is to call "canDisplayUrl" first. If it returns true, call "determineIntent" and start
 * the activity with the intent passed to the response listener.
 */
public class DeepLinkUtilities {

    /**
     * Callbacks for determineIntent. A null url reaches onError, and most other urls reach one of
     * the two methods. Content urls under "/in-depth/" start ActivityPromo directly, and neither
     * method is called for them.
     */
    public interface ResponseListener {
        /**
         * This will be called when the {@link Intent} for the respective deep link is determined.
         *
         * @param intent The {@link Intent} that is determined for the given deep link.
         */
        void onIntentDetermined(final Intent intent);

        /**
         * This method is called when an {@link Exception} occurred while attempting to determine the proper
         * {@link Intent} for the deep link.
         *
         * @param e The {@link Exception} that occurred.
         */
        void onError(final Exception e);
    }

    /**
     * Receives the content load started by determineIntent and turns it into an intent. A failed
     * load falls back to an external app for the same url.
     */
    private static class ContentListener implements ContentRetrievalListener<Content> {

        private Context context;

        // The following is the url that needs to be passed on.
        private String url;

        private ResponseListener listener;

        ContentListener(final Context context, final String url,
                        final ResponseListener listener) {
            this.context = context;
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void onResponse(final Content result) {
            determineContentIntent(context, url, result, listener);
        }

        @Override
        public void onError(final Exception e) {
            final Intent intent = getExternalIntent(context, url);

            // A missing network is always reported as an error, even if an external app could open
            // the url. Other failures are reported only when no external app is found.
            if (e instanceof NoNetworkConnectionException || intent == null) {
                listener.onError(e);
            }
            else {
                listener.onIntentDetermined(intent);
            }
        }

    }

    /**
     * Process-wide flag held for callers. Nothing in this class reads it except the getter.
     */
    private static boolean fromDeepLink = false;

    /**
     * Rows are tried in order and the first full-path match wins. Row length picks the handling.
     * Three entries set only the title. Four entries put the first group (or "" when the pattern
     * has none) in the extra named at index 3 and format it into the title, so
     * "/sports/nfl/scores/" gives CURRENT_LEAGUE_NAME "nfl" and title "nfl Scores". Six entries
     * copy the query value named at index 4 into the extra named at index 5. "/settings/(.+)/?"
     * needs at least one character after "settings/", so a bare "/settings" falls through to the
     * alternation row.
     */
    @SuppressWarnings("HardCodedStringLiteral")
    private static String[][] actions = new String[][]{
            // REGEX, Canonical Component Name, "Title", [EXTRA_NAME for the first group]
            {"/sports/(.*)/scores/?", ActivityScores.class.getCanonicalName(), "%s Scores", "CURRENT_LEAGUE_NAME"},
            {"/weather.*", ActivityWeather.class.getCanonicalName(), "Weather"},
            {"/settings/(.+)/?", ActivityNavigation.class.getCanonicalName(), "%s", "SETTINGS_TARGET"},
            {"/saved_articles/?", ActivityNavigation.class.getCanonicalName(), "Saved Articles", "SAVED_ARTICLES_TARGET"},
            {"/front_element/(.*)/?", ActivityNavigation.class.getCanonicalName(), "%s", "FRONT_TARGET"},
            {"/(subscribe|create_account|settings|ad_free_subscribe|ad_free_subscribe_retarget|ad_free_dialog|alerts|mytopics)/?", ActivityNavigation.class.getCanonicalName(), "%s", "FRONT_TARGET"},

            // REGEX, Canonical Component Name, "Title", null, query parameter name, EXTRA_NAME for its value
            {"/topic/.*", ActivityTopic.class.getCanonicalName(), "Topic", null, "guid", "TOPIC_ID"},
            {"/ar_experience/?", ActivityAugmentedReality.class.getCanonicalName(), "Augmented Reality", null, "experienceID", "AR_EXPERIENCE_ID"}
    };
    /**
     * Compiled lazily by either pattern parser. Entry i always belongs to actions[i].
     */
    private static Pattern[] patterns;

    /**
     * Generic http url used to look up the activities that can handle web links.
     */
    private final static String samsungFakeoutUrl = "http://samsung.sucks/";

    public static boolean isFromDeepLink() {
        return fromDeepLink;
    }

    public static void setFromDeepLink(final boolean fromDeepLink) {
        DeepLinkUtilities.fromDeepLink = fromDeepLink;
    }

    /**
     * Determines the appropriate intent for the URL and passes it to the listener. Content URLs may require a web
     * service call before the listener is called.
     *
     * @param context
     *            The context to use when attempting to determine the intent.
     * @param url
     *            The URL to determine the appropriate intent for.
     * @param listener
     *            The response callback listener.
     */
    public static void determineIntent(final Context context, final String url,
                                     final ResponseListener listener) {
        // A null url is reported through the listener rather than thrown.
        if (url == null) {
            listener.onError(new NullPointerException("null url"));
            return;
        }

        // Dereferencing first lets app-scheme links and web links go through the same id and path
        // parsing.
        final String dereferencedUrl = UrlProducer.dereferenceAppSchemeUrl(url);
        final long contentId = parseArticleId(dereferencedUrl);
        if (contentId != 0L) {
            // In-depth content skips the content load and the listener. Android requires
            // FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity context.
            if (dereferencedUrl.contains("/in-depth/")) {
                final PromoImpl templateArticle = new PromoImpl();
                templateArticle.setUrl(dereferencedUrl);
                final Intent intent = ActivityPromo.getPromoArticleIntent(context, templateArticle,
                                                                          "sectionName");

                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            else {
                // Load the content to determine its type.
                ContentApiKt.loadContent(ApiEnvironmentManager.isProduction(context), contentId,
                                         ContentRetriever.CachePolicy.PREFER_FRESH,
                                         new ContentListener(context, dereferencedUrl, listener));
            }
            // Content urls must not also go through non-content routing.
            return;
        }

        determineNonContentIntent(context, dereferencedUrl, listener);
    }

    /**
     * Checks if a url (deep link) can be displayed by the app (or if not, returns false).
     *
     * @param context The context to use for building the intent to route to.
     * @param url The url (app scheme or regular) to check.
     * @return If this deep link can be navigated to.
     */
    public static boolean canDisplayUrl(final Context context, final String url) {
        if (url == null) {
            return false;
        }

        final String dereferencedUrl = UrlProducer.dereferenceAppSchemeUrl(url);

        // getNonContentTarget falls back to ActivityPromo, so this is false only for a null url or
        // an AR pattern match on a device without AR support. A content id counts even if loading
        // it fails later.
        return (parseArticleId(dereferencedUrl) != 0L) || getNonContentTarget(context, dereferencedUrl) != null;
    }

    /**
     * This method determines which intent to pass to the response listener method.
     *
     * @param context The context to use when building the intent.
     * @param dereferencedUrl The url to use when determining which intent to return, already dereferenced from
     *                        app scheme URLs.
     * @param listener The {@link ResponseListener} to notify with the determined intent, or error.
     */
    static void determineNonContentIntent(final Context context, final String dereferencedUrl,
                                          final ResponseListener listener) {
        // Both outcomes are passed to the listener; nothing is returned.
        Intent intent = getNonContentIntent(context, dereferencedUrl);

        if (intent == null) {
            listener.onError(new Exception("Could not determine handler for url"));
        } else {
            listener.onIntentDetermined(intent);
        }
    }

    /**
     * Returns the appropriate intent for the URL.
     *
     * @param context
     *            The context to use when attempting to determine the intent.
     * @param dereferencedUrl
     *            The URL to get intent for, already dereferenced from app scheme URLs.
     * @return The intent for the URL, or null if no intent can be fired.
     */
    static Intent getNonContentIntent(final Context context, final String dereferencedUrl) {
        // The order is nav module, then system settings, then pattern rows, then an external app.
        // A path that names a nav section opens that front even if a pattern row would also match
        // it.
        Intent intent;
        NavModule parsedNavModule = parseNavModule(context, dereferencedUrl);
        String url = dereferencedUrl;

        // Promo modules have no front page; their own url is resolved instead.
        if (parsedNavModule != null && parsedNavModule.getNavigationType() == NavModule.NavType.PROMO) {
            // The promo module's own url replaces the input for the remaining checks.
            url = parsedNavModule.getUrl();
            parsedNavModule = null;
        }

        if (parsedNavModule == null) {
            // This check must come before the pattern rows, or "/settings/(.+)/?" would take
            // "settings/system" urls.
            final Intent parsedSystemIntent = getSystemSettingsIntent(context, url);

            if (parsedSystemIntent != null) {
                // Early return for deep link to system settings page.
                return parsedSystemIntent;
            }

            final Intent parsedTarget = parseTargetPatterns(context, url);

            // With no pattern match the result depends on installed apps and may be null.
            if (parsedTarget == null) {
                intent = getExternalIntent(context, url);
            }
            else if (parsedTarget.getComponent() == null || checkCapabilities(parsedTarget.getComponent()
                                                                                         .getClassName())) {
                // Either there is no component to check, or the component's capabilities are supported.
                intent = parsedTarget;
            }
            else {
                // This case handles if the capabilities check did not pass.
                intent = null;
            }
        }
        else {
            intent = getFrontIntent(context, parsedNavModule);
        }
        return intent;
    }

    /**
     * Returns the Activity target name for the URL, using the hardcoded list of deep link patterns.
     *
     * @param context
     *            The context to use.
     * @param url
     *            The website URL.
     * @return The Activity target name, or null if the matching Activity uses capabilities that are not supported.
     */
    static String getNonContentTarget(final Context context, final String url) {
        // Unlike getNonContentIntent, this looks at neither nav modules nor external apps. Pattern
        // matches return a canonical class name, while the fallback returns a simple name.
        String target = getPatternTargetClass(context, url);

        if (target == null) {
            // Urls without a matching pattern default to the promo activity.
            target = ActivityPromo.class.getSimpleName();
        }
        else if (!checkCapabilities(target)) {
            // This case handles if the capabilities check did not pass.
            target = null;
        }

        return target;
    }

    /**
     * This method returns the nav section with a matching name, within an optional parent name. If no section name
     * is given, this method will return the top headlines of the first section from the xml config. The name match
     * ignores case.
     *
     * @param context The context to help load the navigation xml config.
     * @param navigation The initially loaded navigation xml.
     * @param sectionName Optional section name to match.
     * @param parentSectionName Optional parent name to ensure the returned section has a parent with this name.
     *
     * @return The parsed {@link NavModule} section, or null if none matched.
     */
    private static NavModule determineNavModule(final Context context, final Navigation navigation, final String sectionName, final String parentSectionName) {
        NavModule navSection = null;

        if (sectionName == null) {
            navSection = NavigationUtils.getFirstNavSectionHeadlines(context, R.raw.nav_config, null);
        }
        else {
            navSection = navigation.getModuleByName(sectionName);

            if (navSection != null) {
                if (parentSectionName != null) {
                    NavModule parentSection = navSection.getParent();
                    // Parent names are compared ignoring case. A missing or different parent gives
                    // null, which sends the caller on to url matching.
                    if (parentSection == null || !parentSection.getName().equalsIgnoreCase(parentSectionName)) {
                        navSection = null;
                    }
                }
                else {
                    // If there was a match and no parent name argument is used, check for folder sections. Folders do
                    // not have front pages, and thus should return the top headlines section inside of them in lieu
                    // of an actual front page.
                    if (navSection.getNavigationType() == NavModule.NavType.FOLDER) {
                        // Folders are only swapped for their headlines when no parent name was
                        // given.
                        navSection = navSection.getTopHeadlines();
                    }
                }
            }
        }

        return navSection;
    }

    /**
     * This method will loop through all sections and subsections from a {@link Navigation} object to determine which one's URL matches the given url. This
     * method will return null if no match was found.
     *
     * @param navigation The {@link Navigation} object loaded from the local xml config.
     * @param url The url to match with.
     *
     * @return The matched {@link NavModule}, or null if none were matched.
     */
    private static NavModule determineNavModule(final Navigation navigation, final String url) {

        // Each module is checked before its direct children, and the first url match in iteration
        // order wins. Only one level of children is scanned here.
        final Collection<NavModule> modules = navigation.getAllModules();

        for (NavModule module : modules) {
            // Check module url matches.
            if (urlMatches(module.getUrl(), url)) {
                return module;
            }

            // Check all children modules url match.
            if (module.getChildren() != null) {
                for (NavModule childModule : module.getChildren()) {

                    if (urlMatches(childModule.getUrl(), url)) {
                        return childModule;
                    }

                }
            }
        }

        return null;
    }

    /**
     * This method is for checking if string 1 matches string 2. The main difference between this and Java string
     * equality is that case is ignored and a trailing slash on only one of the strings is ignored.
     *
     * @param str1 The first string.
     * @param str2 The second string.
     *
     * @return If str1 matches str2 (= will return true).
     */
    private static boolean urlMatches(final String str1, final String str2) {
        // Easily prove false in these cases.
        if (str1 == null || str2 == null || str1.length() < 2 || str2.length() < 2) {
            // Strings shorter than two characters never match, so "/" does not match "/".
            return false;
        }

        // A trailing slash can only make the lengths differ by 1 character.
        boolean lengthDifference = Math.abs(str1.length() - str2.length()) == 1;

        if (lengthDifference) {
            String cleanedString1 = str1;
            String cleanedString2 = str2;

            // Remove trailing forward slash if one string has one, but not the other.
            if (str1.charAt(str1.length() - 1) == '/' && str2.charAt(str2.length() - 1) != '/') {
                cleanedString1 = str1.substring(0, str1.length() - 1);
            }
            else if (str1.charAt(str1.length() - 1) != '/' && str2.charAt(str2.length() - 1) == '/') {
                cleanedString2 = str2.substring(0, str2.length() - 1);
            }

            return cleanedString1.equalsIgnoreCase(cleanedString2);
        }
        else {
            // Equal lengths, or lengths two or more apart, need an exact case-insensitive match.
            return str1.equalsIgnoreCase(str2);
        }
    }

    /**
     * Parses a URL and returns an Article ID if this URL is an article.
     * This takes the last numeric path segment longer than 4 characters.
     *
     * @param url if it is an article, returns the article ID
     *
     * @return 0L if not an article
     * @note this does not check that the client has this article in its DB
     */
    static long parseArticleId(final String url) {
        // search the URL segments from the last '/' backwards
        String[] search = url.split("/");
        // Searches from the last segment backwards, and trailing empty segments are dropped by
        // split. "/story/news/2016/08/02/title/88123456/" gives 88123456. "/story/12345/2" skips
        // "2" and gives 12345. Four-digit year segments are never taken.
        for (int i = search.length - 1; i >= 0; i--) {
            try {
                // Want to exclude cases where URLs are organized as "something/id/pageNumber"
                // Ids should be at least 5 digits long
                if (search[i].length() > 4) {
                    // The first segment of five or more characters that parses ends the search. An
                    // all-zero segment such as "00000" therefore returns 0 and hides any earlier
                    // id.
                    return Long.parseLong(search[i]);
                }
            } catch (NumberFormatException exception) {
                // Non-numeric segments, and numbers too large for a long, are skipped and the
                // search continues.
                Log.d(DeepLinkUtilities.class.getSimpleName(), "Bad content ID in URL");
            }
        }
        // if it's malformed, return 0L and let the caller use that as an indicator
        return 0L;
    }

    /**
     * Parses the url for a nav module, if it can parse one.
     *
     * @param context The context to use when loading the navigation xml config.
     * @param url The url to parse.
     *
     * @return The parsed {@link NavModule} as the directed "front section" for this url.
     */
    private static NavModule parseNavModule(final Context context, final String url) {
        // Break the URL into host and path
        URI uri;
        try {
            // A url that cannot be parsed yields no nav module, and routing continues with the
            // pattern rows.
            uri = URI.create(url);
        } catch (IllegalArgumentException ignore) {
            return null;
        }

        String host = uri.getHost();
        String path = uri.getPath();

        // Opaque URIs such as "mailto:x" have no path.
        if (path == null) {
            return null;
        }

        // Trim leading slash
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        // Get the path tokens (top-level section, sub-section, etc).
        String[] tokens = (path.length() == 0) ? new String[0] : path.split("/");

        // Check for compatible website
        String website = ApplicationConfiguration.getAppConfig(context).getWebsite();

        // The host is checked only when both the configured website and the url's host are
        // present, so host-less urls pass.
        if (website != null && host != null && !website.equalsIgnoreCase(host)) {
           return null;
        }

        int length = tokens.length;

        Navigation navigation = NewsContent.getNavigation(context, R.raw.nav_config);
        NavModule parsedNavModule = null;

        // Only paths of up to two segments are looked up by name. For "news/nation" the section is
        // "nation" and the required parent is "news".
        if (length <= 2) {
            String sectionName = (length > 0) ? tokens[length - 1]: null;
            String parentSectionName = (length > 1) ? tokens[length - 2]: null;

            parsedNavModule = determineNavModule(context, navigation, sectionName, parentSectionName);
        }

        if (parsedNavModule == null) {
            // Falls back to comparing the full url with each module's configured url.
            parsedNavModule = determineNavModule(navigation, url);
        }

        if (parsedNavModule != null && parsedNavModule.getNavigationType() == NavModule.NavType.SHORTCUT) {
            // A shortcut is followed once by its target name. The result may be null if no module
            // has that name.
            parsedNavModule = navigation.getModuleByName(parsedNavModule.getAttributes().getShortcutTarget());
        }

        return parsedNavModule;
    }

    /**
     * Parses a URL and builds an intent for the first matching deep link pattern.
     *
     * @param context needed in order to set the target class
     * @param href the URL to identify a component for
     *
     * @return the intent for the matching target, or null if no pattern matched
     */
    private static Intent parseTargetPatterns(final Context context, final String href) {
        Intent intent = null;
        final URI uri;


        try {
            uri = URI.create(href);
        } catch (IllegalArgumentException ignore) {
            return null;
        }

        String path = uri.getPath();
        String query = uri.getQuery();

        // Sanity-check
        if (path == null) {
            return null;
        }


        // The array is filled before it is published, so other callers never see a partly compiled
        // array.
        if (patterns == null) {
            // Compile all of the patterns from our configuration.
            Pattern[] compiledPatterns = new Pattern[actions.length];

            for (int i=0; i < actions.length; i++) {
                compiledPatterns[i] = Pattern.compile(actions[i][0]);
            }

            // Save in the static for future use.
            patterns = compiledPatterns;
        }


        for (int i = 0; i < actions.length; i++) {
            String[] action = actions[i];
            // Only the path is matched, and it must match entirely. Host and query play no part.
            Matcher matcher = patterns[i].matcher(path);
            if (matcher.matches()) {
                intent = new Intent();
                intent.setClassName(context, action[1]);

                // Default title, formatted with the extra when one is set.
                String title = action[2];

                // Check name of extra to use
                if (action.length == 4) {
                    // With no capture group the extra is "", and a title with no "%s" is left
                    // unchanged.
                    String extra = "";

                    if (matcher.groupCount() > 0) {
                        extra = matcher.group(1);
                    }
                    // Trim trailing slash
                    if (extra.endsWith("/")) {
                        // The greedy "(.*)" also captures a trailing slash, so "/front_element/x/"
                        // captures "x/" and is trimmed to "x". Only one slash is removed.
                        extra = extra.substring(0, extra.length() - 1);
                    }
                    // Set the extra value
                    intent.putExtra(action[3], extra);
                    title = String.format(title, extra);
                }
                // Grab a URL param
                else if (action.length == 6 && query != null) {
                    String param = action[4];
                    // Only the first occurrence of the name is examined, and it must be followed
                    // directly by '='. For "guid=abc&x=1", idx is 0, end is 4, start is 5 and the
                    // value is "abc". In "xguid=1&guid=2" the match inside "xguid" wins and gives
                    // "1".
                    int idx = query.indexOf(param);
                    int end = idx + param.length();
                    if (idx != -1 && end < query.length() && query.charAt(end) == '=') {
                        int start = end + 1;
                        end = query.indexOf('&', start);
                        end = (end == -1) ? query.length() : end;
                        String value = query.substring(start, end);
                        intent.putExtra(action[5], query.substring(start, end));
                    }
                }
                // Set title
                intent.putExtra(StringTags.DEEP_LINK_TITLE, title);
                // The first matching row wins, so row order decides overlaps.
                break;
            }
        }

        return intent;
    }

    /**
     * Returns the target class name of the first deep link pattern that matches the path of the URL.
     *
     * @param context
     * @param href must be valid, not-shortened http or https
     * @return the target class name, or null if the URL could not be parsed or no pattern matched
     */
    private static String getPatternTargetClass(final Context context, final String href) {
        // Break the URL into host and path
        URI uri;
        try {
            uri = URI.create(href);
        } catch (IllegalArgumentException ignore) {
            return null;
        }
        String path = uri.getPath();

        // Sanity-check
        if (path == null) {
            return null;
        }

        // Uses the same compile-once array as parseTargetPatterns, so both methods agree on which
        // row matches a path.
        if (patterns == null) {
            Pattern[] patterns = new Pattern[actions.length];
            for (int i = 0; i < actions.length; i++) {
                patterns[i] = Pattern.compile(actions[i][0]);
            }
            DeepLinkUtilities.patterns = patterns;
        }

        for (int i = 0; i < actions.length; i++) {
            String[] action = actions[i];
            Matcher matcher = patterns[i].matcher(path);

            if (matcher.matches()) {
                return action[1];
            }
        }

        return null;
    }

    /**
     * Checks that AR is supported if the class name includes "AugmentedReality".
     *
     * @param className The name of the class to check. If this is null, this method will always return true.
     *
     * @return True if AR is supported; or if the class does not appear to use AR. False if the class uses AR and AR
     * is not supported.
     *
     * @see SupportedFeaturesKt#supports(String)
     */
    private static boolean checkCapabilities(final String className) {
        // Only class names containing "AugmentedReality" are gated. All other targets pass whether
        // or not AR is supported.
        return SupportedFeaturesKt.supports("AR") || className == null || !className.contains("AugmentedReality");
    }

    /**
     * Creates an Intent to navigate the user to the front page of the specified section.
     *
     * @param context the application context
     * @param section the section for which to get a front page.
     *
     * @return an Intent targeting ActivityNavigation
     */
    public static Intent getFrontIntent(final Context context, final NavModule section) {
        Intent navIntent = new Intent(context, ActivityNavigation.class);

        // A child module opens under its parent's section name, while MODULE always carries the
        // module's own name.
        if (section.getParent() != null) {
            navIntent.putExtra(StringTags.SECTION, section.getParent().getName());
        }
        else {
            navIntent.putExtra(StringTags.SECTION, section.getName());
        }

        navIntent.putExtra(StringTags.MODULE, section.getName());
        navIntent.putExtra(StringTags.DEEP_LINK_TITLE, section.getAnalyticsTrackingName());

        navIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return navIntent;
    }

    /**
     * This method returns an intent for the system settings page, or null if the link was not a system settings url.
     *
     * @param context The context to use for constructing the new intent.
     * @param url The url to check for a system settings link.
     *
     * @return The parsed intent, or null if this was not a system link.
     */
    public static Intent getSystemSettingsIntent(final Context context, final String url) {
        // Matches anywhere in the url, including the query string.
        if (url.contains("settings/system")) {
            return Utils.getSystemNotificationsIntent(context);
        }

        return null;
    }

    /**
     * This method builds a view intent for the url and targets it at an external app that can handle it. For http
     * and https urls the handling apps are looked up with a generic http url. Packages containing "sbrowser" are
     * only used if no other external app is found.
     *
     * @return The intent targeted at an external app, or null if no external app can handle the url.
     */
    private static Intent getExternalIntent(final Context context, final String url) {
        Intent externalIntent = new Intent(Intent.ACTION_VIEW);

        Uri uri = Uri.parse(url);

        if (uri != null) {
            externalIntent.setData(uri);

            String scheme = uri.getScheme();
            if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                // http and https are resolved with a generic web url, so the candidates are
                // general browsers rather than apps registered for this url's host.
                externalIntent.setData(Uri.parse(samsungFakeoutUrl));
            }
        }

        // Check if any app can handle the url.
        List<ResolveInfo> externalAppResolves = context.getPackageManager()
                                                   .queryIntentActivities(externalIntent, 0);
        // The returned intent carries the real uri and not the lookup url.
        externalIntent.setData(uri);

        Intent resolvedIntent = null;

        if (externalAppResolves.size() > 0) {
            for (ResolveInfo resolveInfo : externalAppResolves) {

                // This app's own activities are skipped so the link does not route back into the
                // app.
                if (!resolveInfo.activityInfo.packageName.equals(context.getPackageName())) {
                    externalIntent.setClassName(resolveInfo.activityInfo.packageName,
                                                resolveInfo.activityInfo.name);
                    resolvedIntent = externalIntent;

                    // Keep looking for another app if this one is an sbrowser package.
                    if (resolveInfo.activityInfo.packageName.contains("sbrowser")) {
                        // An "sbrowser" match stays as the fallback while the search continues.
                        // Any later non-"sbrowser" app replaces it, because the same intent object
                        // is retargeted. If only "sbrowser" apps are found, the last one wins.
                        continue;
                    }

                    break;
                }
            }
        }

        return resolvedIntent;
    }

    /**
     * This method retrieves an intent to browse the specified url, using the app's promo activity, which incorporates
     * its own Webview-based browser.
     *
     * @param context The context to use to construct the returned intent.
     * @param url The url to put into the intent and title fields.
     *
     * @return The the app's promo Activity in a Web Browser mode.
     */
    private static Intent getBrowserIntent(final Context context, final String url) {
        // Only used by determineContentIntent for content types without a dedicated screen.
        final Intent promoIntent = new Intent(context, ActivityPromo.class);
        promoIntent.putExtra("article_url", url);
        promoIntent.putExtra(StringTags.DEEP_LINK_TITLE, url);
        return promoIntent;
    }

    /**
     * Maps the loaded content type to an activity. Each cast relies on getContentType matching the
     * concrete class. The title starts as the url and is replaced by the content's title.
     */
    static void determineContentIntent(final Context context, final String url,
                                       final Content content, final ResponseListener listener) {
        Intent intent;
        String title = url;

        switch (content.getContentType()) {
            case TEXT:
                Article article = (Article) content;
                title = article.getTitle();

                intent = new Intent(context, ActivityStandaloneNews.class);
                intent.putExtra(StringTags.ARTICLE_ID, content.getId());
                intent.putExtra("section_name", article.getSection());
                break;

            case PHOTOS:
                AssetGallery photoGallery = (AssetGallery) content;
                title = photoGallery.getTitle();

                if(context.getResources().getBoolean(R.bool.isTablet)) {
                    intent = ActivityGallery.getLaunchIntentForFrontAssetGallery(context.getApplicationContext(),
                                                                                 photoGallery, -1, null, "");
                }
                else {
                    intent = ActivityVerticalGallery.createIntent(context, photoGallery);
                }
                break;

            case VIDEO:
                Video video = (Video) content;
                title = video.getTitle();
                intent = ActivityVideo.getExternalIntentForDeepLink(context, video, "appindexing");
                break;

            case VIDEO_PLAYLIST:
                VideoPlaylist videoPlaylist = (VideoPlaylist) content;
                title = videoPlaylist.getTitle();
                intent = ActivityVideoPlaylist.getExternalIntentForDeepLink(context, videoPlaylist);
                break;

            case IMAGE:
                Image image = (Image) content;
                title = image.getTitle();
                intent = ActivityEnlargedPhoto.getExternalIntent(context, image, "appindexing");
                break;

            default:
                intent = getBrowserIntent(context, url);
                break;
        }

        // Overrides any DEEP_LINK_TITLE set by the intent builders above.
        intent.putExtra(StringTags.DEEP_LINK_TITLE, title);
        listener.onIntentDetermined(intent);
    }

}
