/*
 * Static helpers that many screens call; the class keeps no mutable fields. Timestamps are
 * formatted in Eastern time through one private formatter helper and built into article, front,
 * topic and saved-story lines. The paywall checks share one gate, isPaywalledText, which needs an
 * enabled paywall config, metered text content and a reader without access. The block, appended
 * and meter checks then read the paywall type and the meter state from PreferencesManager. Ad
 * parameters for articles, galleries, videos and playlists all start from one builder filled from
 * the content, and differ in page type and extra fields.
 */
package com.alravik.android.news.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.AdUtility;
import com.alravik.android.ads.DeviceInfoUtility;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Rendition;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.content.news.articles.impl.CategorizationImpl;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.Environment;
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.news.ui.activity.ActivityDeepLink;
import com.alravik.android.news.ui.activity.ActivityPromo;
import com.alravik.android.news.ui.activity.FeedbackSurveyActivity;
import com.alravik.android.news.ui.fragment.FragmentAlertDialog;
import com.alravik.news.local.contentaccess.ContentAccessManager;
import com.alravik.news.local.contentaccess.SubscriptionAccessManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The app's shared helpers: timestamps, paywall and branded-content rules, local publications,
 * ad parameters, screen metrics and the intents that several screens start.
 */
public class Utils {

    /**
     * Every formatted date and time is shown in this zone, whatever zone the device uses.
     */
    private static final TimeZone EASTERN = TimeZone.getTimeZone("America/New_York");
    /**
     * Section name that marks branded content; it is compared ignoring case.
     */
    private static final String BRANDED_CONTENT_SECTION = Content.SPONSORED_CONTENT;
    /**
     * Matches an opening, closing or self-closing tag of the listed names, with or without
     * attributes, ignoring case. "<br/>", "</P>" and "<a href=x>" match, while "<div>", "<abbr>"
     * or "<h7>" do not, because the name must be followed by whitespace, "/" or ">".
     */
    private static final Pattern KNOWN_HTML_TAGS =
            Pattern.compile("<\\s*/?\\s*(a|b|i|u|em|strong|br|p|span|sup|sub|ul|ol|li|h[1-6])(\\s[^>]*)?/?>", Pattern.CASE_INSENSITIVE);

    // Timestamps
    // ----------

    private static String format(String pattern, Calendar calendar) {
        // A new formatter is made per call because SimpleDateFormat holds mutable state and is not
        // thread-safe. Locale.US fixes the English month names and the "AM"/"PM" markers that the
        // replace calls below rely on.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(EASTERN);
        return format.format(calendar.getTime())
                .replace("AM", "a.m.").replace("PM", "p.m.");
    }

    /**
     * "6:30 a.m. ET Oct. 5, 2024"; May keeps no period.
     */
    static String formatDateTime(Calendar calendar) {
        String month = format("MMM", calendar);
        // Three formats are joined so the month abbreviation can get its period: "Sep" becomes
        // "Sep.", while "May", already the full name, stays bare. A May time reads "9:05 p.m. ET
        // May 3, " followed by the year.
        return format("h:mm a", calendar) + " ET " + month + ("May".equals(month) ? "" : ".") + format(" d, yyyy", calendar);
    }

    public static String formatDate(Calendar calendar) {
        // Dates come out as "yyyy-MM-dd" and times as 24-hour "HH:mm", both in Eastern time; a
        // null calendar gives null.
        return calendar == null ? null : format("yyyy-MM-dd", calendar);
    }

    public static String formatTime(Calendar calendar) {
        return calendar == null ? null : format("HH:mm", calendar);
    }

    /**
     * "Updated ..." when the article changed after it was published, else "Published ...".
     */
    public static String getArticleTimestampTop(Calendar created, Calendar modified) {
        // A modification time is used when there is no creation time, or when it is strictly
        // later. Equal times count as not updated and read "Published ...". With neither time the
        // result is an empty string.
        if (modified != null && (created == null || modified.after(created))) {
            return "Updated " + formatDateTime(modified);
        }
        return created == null ? "" : "Published " + formatDateTime(created);
    }

    /**
     * The published line and the updated line (empty when never updated); null without a date.
     */
    public static String[] getArticleTimestampBottom(Calendar created, Calendar modified) {
        if (created == null) {
            return null;
        }
        // The second entry is an empty string, not null, so callers can always read both elements.
        String updated = modified != null && modified.after(created) ? "Updated " + formatDateTime(modified) : "";
        return new String[]{"Published " + formatDateTime(created), updated};
    }

    /**
     * How long ago: "Just now", "5 minutes ago", "3 hours ago", then the date ("Oct. 5").
     */
    public static String getFrontTimeStamp(Calendar modified) {
        if (modified == null) {
            return null;
        }
        // Whole minutes, truncated: 59 seconds gives 0 and "Just now", and 90 minutes gives 1
        // hour. A time in the future gives a negative count and also reads "Just now".
        long minutes = (System.currentTimeMillis() - modified.getTimeInMillis()) / 60000L;
        if (minutes < 1) {
            return "Just now";
        }
        if (minutes < 60) {
            return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        }
        if (minutes < 24 * 60) {
            long hours = minutes / 60;
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        }
        // From 24 hours on, the relative form gives way to month and day with no year, using the
        // same May rule as formatDateTime.
        String month = format("MMM", modified);
        return month + ("May".equals(month) ? "" : ".") + format(" d", modified);
    }

    public static String getTopicFrontTimeStamp(Calendar modified) {
        String timestamp = getFrontTimeStamp(modified);
        // Only "Just now" is changed, to lower case after the prefix: "Updated just now". Relative
        // counts and dates are prefixed as they are, for example "Updated 3 hours ago".
        return timestamp == null ? null : "Updated " + ("Just now".equals(timestamp) ? timestamp.substring(0, 1).toLowerCase(Locale.US) + timestamp.substring(1) : timestamp);
    }

    public static String getSavedStoriesTimestamp(Calendar modified) {
        if (modified == null) {
            return null;
        }
        // Like the front date, but with the year and without a time.
        String month = format("MMM", modified);
        return month + ("May".equals(month) ? "" : ".") + format(" d, yyyy", modified);
    }

    /**
     * What TalkBack reads for a timestamp: "a.m."/"p.m." as "AM"/"PM" and "ET" as "Eastern Time".
     */
    public static String getTalkbackTime(String timestamp) {
        if (timestamp == null) {
            return null;
        }
        // " ET" is matched with its leading space, which is how formatDateTime separates the zone
        // from the time.
        return timestamp.replace("a.m.", "AM").replace("p.m.", "PM").replace(" ET", " Eastern Time");
    }

    /**
     * Video lengths arrive as "m:ss"; an hour or more keeps its hours, "0:" minutes stay.
     */
    public static String formatVideoLength(String length) {
        // The value is only trimmed of surrounding whitespace; null becomes an empty string.
        return length == null ? "" : length.trim();
    }

    // Text
    // ----

    public static Spannable getTextFromHtml(String html) {
        // Compact mode separates block elements with single newlines. The result is copied into a
        // SpannableString so callers can add or remove spans.
        return new SpannableString(Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_COMPACT));
    }

    public static Spannable getTextFromHtml(String html, Html.TagHandler tagHandler) {
        Spanned spanned = Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_COMPACT, tagHandler);
        // The parsed text is reused when it already supports spans; a copy is made only otherwise.
        return spanned instanceof Spannable ? (Spannable) spanned : new SpannableString(spanned);
    }

    public static boolean containsKnownHtmlTags(String text) {
        // Null is never treated as HTML, and one matching tag anywhere in the text is enough.
        return text != null && KNOWN_HTML_TAGS.matcher(text).find();
    }

    /**
     * A page for a WebView, in the reader's colours.
     */
    public static String wrapContentWithHtmlTag(String content, boolean nightMode) {
        // Dark text on white by day, light grey on near-black by night. The viewport tag sizes the
        // page to the device width, and the zero margin keeps content flush with the WebView
        // edges. Null content gives an empty body.
        String background = nightMode ? "#121212" : "#FFFFFF";
        String color = nightMode ? "#E0E0E0" : "#212121";
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
                + "<body style=\"margin:0;background-color:" + background + ";color:" + color + ";\">"
                + (content == null ? "" : content) + "</body></html>";
    }

    /**
     * "new york city" and "NEW YORK CITY" become "New York City".
     */
    public static String capitalizeFirstLetters(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        // A character is upper-cased at the start or right after whitespace, and every other
        // character is lower-cased. "ROCK-and-roll" becomes "Rock-and-roll", and runs of spaces
        // are kept.
        boolean start = true;
        for (char c : text.toCharArray()) {
            result.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
            start = Character.isWhitespace(c);
        }
        return result.toString();
    }

    /**
     * Keeps letters, digits and spaces.
     */
    public static String removeSpecialCharacters(String text) {
        // Letters of any script and decimal digits survive, but only the plain space among
        // whitespace. "Rock & Roll!" becomes "Rock  Roll" with two spaces, and tabs or newlines
        // are dropped.
        return text == null ? null : text.replaceAll("[^\\p{L}\\p{Nd} ]", "");
    }

    public static URI appendUri(String uri, String appendQuery) throws URISyntaxException {
        // The string must parse as a URI, or URISyntaxException is thrown.
        URI oldUri = new URI(uri);
        // New parameters are joined to an existing query with "&": query "x=1" plus "y=2" gives
        // "x=1&y=2". Scheme, authority, path and fragment are carried over into the rebuilt URI.
        String query = oldUri.getQuery() == null ? appendQuery : oldUri.getQuery() + "&" + appendQuery;
        return new URI(oldUri.getScheme(), oldUri.getAuthority(), oldUri.getPath(), query, oldUri.getFragment());
    }

    public static int bestCount(int configured, int defaultCount) {
        // Only a positive configured count is used; zero, negative or unset values fall back to
        // the default.
        return configured > 0 ? configured : defaultCount;
    }

    // Categories and branded content
    // ------------------------------

    /**
     * "news/politics/elections" as a Categorization (section, subsection, topic, subtopic).
     */
    public static Categorization getCategory(String ssts) {
        if (ssts == null || ssts.isEmpty()) {
            return null;
        }
        // Parts map to the four keys by position, and parts past the fourth are ignored. split
        // drops trailing empty parts, so "news/politics/" yields only section and subsection,
        // while "news//x" gives an empty subsection.
        String[] parts = ssts.split("/");
        String[] keys = {"section", "subsection", "topic", "subtopic"};
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keys.length && i < parts.length; i++) {
            map.put(keys[i], parts[i]);
        }
        // The map is turned into a CategorizationImpl through the content library's JSON mapping,
        // the same path feed data takes.
        return ContentRetriever.parseJsonEntityFromMap(map, CategorizationImpl.class);
    }

    /**
     * The attribution line for content filed under the sponsor-story section, null for any other.
     */
    public static String getBrandedContentAttributionText(Categorization ssts) {
        // Only the section decides: a null categorization, or any other section, returns null
        // whatever the sponsor fields hold.
        if (ssts == null || !BRANDED_CONTENT_SECTION.equalsIgnoreCase(ssts.getSection())) {
            return null;
        }
        // The sponsor name is the taxonomy display name, else the topic. With neither, the line is
        // just "Sponsor Story".
        String sponsor = ssts.getTaxonomyEntityDisplayName();
        if (StringUtilities.isNullOrEmpty(sponsor)) {
            sponsor = ssts.getTopic();
        }
        return StringUtilities.isNullOrEmpty(sponsor) ? "Sponsor Story" : "Sponsor Story | " + sponsor;
    }

    public static boolean isBrandedContent(Content content) {
        if (content == null) {
            return false;
        }
        Content.ContentType type = content.getContentType();
        // Either a sponsored content type or the branded section makes content branded, so content
        // of any other type filed under that section counts too.
        return type == Content.ContentType.SPONSORED_CONTENT || type == Content.ContentType.SPONSORED_CONTENT_BOTTOM
                || getBrandedContentAttributionText(content.getSsts()) != null;
    }

    public static int getBrandedContentColor(Context context) {
        return ContextCompat.getColor(context, R.color.branded_content_color);
    }

    /**
     * Opens a branded-content ad's destination: the asset natively, or its page in the app.
     */
    public static void launchBrandedContent(Context context, boolean useNative, long contentId, String url) {
        Intent intent;
        // Opening natively needs a positive id. An id of 0 or below uses the URL through the promo
        // screen's branded-content intent.
        if (useNative && contentId > 0) {
            intent = new Intent(context, ActivityDeepLink.class);
            // The deep-link activity receives the asset's web URL as built by produceAssetUrl.
            intent.setData(Uri.parse(UrlProducer.produceAssetUrl(context, String.valueOf(contentId))));
        } else {
            intent = ActivityPromo.getBrandedContentLaunchIntent(context, url);
        }
        // A context that is not an Activity, such as the application context, can only start an
        // activity in a new task, hence the flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * True when the content's categories start with one that the app config keeps
     * recommendations off (each given part must match, from the section down).
     */
    public static boolean sstsStartsWith(Content content, Context context) {
        Categorization ssts = content == null ? null : content.getSsts();
        List<Categorization> blacklist = ApplicationConfiguration.getAppConfig(context).getTaboolaSstsBlacklist();
        if (ssts == null || blacklist == null) {
            return false;
        }
        // An entry with section "sports" and nothing else blocks all sports content, while
        // "sports/golf" blocks only that subsection. Entries without a section are skipped, so
        // none can match everything.
        for (Categorization entry : blacklist) {
            if (entry != null && entry.getSection() != null
                    && partMatches(entry.getSection(), ssts.getSection())
                    && partMatches(entry.getSubsection(), ssts.getSubsection())
                    && partMatches(entry.getTopic(), ssts.getTopic())
                    && partMatches(entry.getSubtopic(), ssts.getSubtopic())) {
                return true;
            }
        }
        return false;
    }

    private static boolean partMatches(String required, String actual) {
        // An empty or null required part acts as a wildcard. A required part fails against a
        // missing actual part, since equalsIgnoreCase(null) is false.
        return StringUtilities.isNullOrEmpty(required) || required.equalsIgnoreCase(actual);
    }

    public static boolean isTagUrlConfigured(Environment environment) {
        // A tag URL counts as configured only when the environment exists and its pattern is
        // non-empty.
        return environment != null && !StringUtilities.isNullOrEmpty(environment.getAssetTagUrlPattern());
    }

    // Paywall
    // -------

    public static boolean isContentAccessDisabledOrSubscribed(Context context) {
        return ContentAccessUtility.hasAccess(context);
    }

    public static boolean isArticleMetered(Article article) {
        return article != null && article.isMeteredContent();
    }

    public static boolean isPaywallDisabledByPreviousView(Context context, Content content) {
        // A content id already in the viewed-metered list reopens without a paywall.
        return content != null && PreferencesManager.getViewedMeteredContentIds(context).contains(content.getId());
    }

    /**
     * Whether the metered paywall lets this content through on a free view: the meter still has
     * views left, and the reader hasn't read it before (a repeat view is open anyway and isn't
     * counted again).
     */
    public static boolean isPaywallDisabledByMeter(Context context, Content content) {
        // The meter path needs all of: paywalled text, a METER paywall, a meter not flagged
        // exhausted, at least one view left, and a first view. The checks short-circuit in this
        // order, so the meter preferences are read only for gated content.
        FireflyConfig config = ApplicationConfiguration.getAppConfig(context).getFireFlyConfig();
        return isPaywalledText(context, config, content)
                && config.getPaywallType() == FireflyConfig.PayWallType.METER
                && !PreferencesManager.isPaywallMeterExhausted(context)
                && PreferencesManager.getRemainingMeteredContentViews(context, config) > 0
                && !isPaywallDisabledByPreviousView(context, content);
    }

    private static boolean isPaywalledText(Context context, FireflyConfig config, Content content) {
        // Shared gate for the paywall checks. It is false for a missing or disabled config, null
        // content, any type but TEXT, content not marked metered, or a reader with access.
        return config != null && !config.isFireflyDisabled() && content != null
                && content.getContentType() == Content.ContentType.TEXT && content.isMeteredContent()
                && !isContentAccessDisabledOrSubscribed(context);
    }

    /**
     * Whether the article is cut off by the paywall: on a metered paywall once the meter has run
     * out (an article read before stays open), on an asset paywall always; never when the paywall
     * is forced to the end of the article or the reader has an exemption.
     */
    public static boolean isPaywallBlock(Context context, FireflyConfig config, Content content, boolean forceAppended, boolean exempt) {
        // Forced-appended and exempt cases are checked first, so neither ever gets a block.
        if (forceAppended || exempt || !isPaywalledText(context, config, content)) {
            return false;
        }
        // ASSET blocks every gated article. METER blocks only once exhausted, and only articles
        // not read before. Any other type, FRONT included, blocks no article here; fronts are
        // judged by isFrontBlocked.
        switch (config.getPaywallType()) {
            case ASSET:
                return true;
            case METER:
                return PreferencesManager.isPaywallMeterExhausted(context) && !isPaywallDisabledByPreviousView(context, content);
            default:
                return false;
        }
    }

    /**
     * Whether the paywall follows the article instead of cutting it: when forced there, or on a
     * metered paywall whose meter has run out for an article read before.
     */
    public static boolean isPaywallAppended(Context context, FireflyConfig config, Content content, boolean forceAppended, boolean exempt) {
        if (exempt || !isPaywalledText(context, config, content)) {
            return false;
        }
        // For the same inputs this is never true together with isPaywallBlock. forceAppended makes
        // the block false, and on an exhausted meter a previously read article lands here while an
        // unread one is blocked.
        return forceAppended || (config.getPaywallType() == FireflyConfig.PayWallType.METER
                && PreferencesManager.isPaywallMeterExhausted(context) && isPaywallDisabledByPreviousView(context, content));
    }

    public static boolean usePremiumLabel(Context context, Content content) {
        FireflyConfig config = ApplicationConfiguration.getAppConfig(context).getFireFlyConfig();
        // The premium label needs only the premium paywall enabled and premium content. It does
        // not depend on isFireflyDisabled or on the content type.
        return content != null && config != null && config.isPremiumPaywallEnabled() && content.isPremiumContent();
    }

    public static boolean isPremiumPaywallBlock(Context context, Content content) {
        // The label applies to every reader, the block only to readers without access.
        return usePremiumLabel(context, content) && !isContentAccessDisabledOrSubscribed(context);
    }

    /**
     * A whole front is closed only on a front paywall, to readers without access.
     */
    public static boolean isFrontBlocked(Context context, NavModule navModule) {
        // The module's own content is not inspected: with a FRONT paywall every non-null module is
        // blocked for readers without access.
        FireflyConfig config = ApplicationConfiguration.getAppConfig(context).getFireFlyConfig();
        return navModule != null && config != null && !config.isFireflyDisabled()
                && config.getPaywallType() == FireflyConfig.PayWallType.FRONT
                && !isContentAccessDisabledOrSubscribed(context);
    }

    /**
     * Tells the reader what subscribing means first, then starts the subscription flow.
     */
    public static void startAlertedSubscriptionFlow(final Activity activity, final ContentAccessManager contentAccessManager,
                                                    final SubscriptionAccessManager.SubscriptionEventListener listener, String tag) {
        FireflyConfig config = ApplicationConfiguration.getAppConfig(activity).getFireFlyConfig();
        // Without an alert message in the config, the flow starts at once with no dialog.
        if (config == null || StringUtilities.isNullOrEmpty(config.getPaywallAlertMessage())) {
            contentAccessManager.startSubscribeFlow(activity, listener, false);
            return;
        }
        FragmentAlertDialog.newInstance(null, false, config.getPaywallAlertMessage(),
                true, config.getPaywallAlertButtonOk(), false, null,
                new FragmentAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClicked(Activity activity) {
                        // Starts the flow from the activity the dialog passes in, rather than the
                        // one captured when the dialog was built.
                        contentAccessManager.startSubscribeFlow(activity, listener, false);
                    }

                    // Dismissing does nothing, so the flow is not started.
                    @Override
                    public void onNegativeClicked(Activity activity) {
                    }
                }).show(activity.getFragmentManager(), tag);
    }

    // Local publications
    // ------------------

    public static LocalProperty getLocalPropertById(Context context, int siteId) {
        // Null while the local-properties config has not loaded.
        LocalPropertiesConfiguration config = LocalPropertiesConfiguration.getLocalPropsConfig(context);
        return config == null ? null : config.getLocalPropertyById(siteId);
    }

    /**
     * The first of the publications the reader picked, or null when none is picked.
     */
    public static LocalProperty getCurrentlySelectedLocalProperty(Context context) {
        if (context == null) {
            return null;
        }
        List<Integer> selected = PreferencesManager.getSelectedPublicationsList(context);
        // Only the first selected id is used, as in UrlProducer.produceCurrentLocalNewsModuleId.
        return selected.isEmpty() ? null : getLocalPropertById(context, selected.get(0));
    }

    public static String getCurrentlySelectedLocalSiteCode(Context context) {
        LocalProperty property = getCurrentlySelectedLocalProperty(context);
        return property == null ? null : property.getSiteCode();
    }

    public static String getCurrentlySelectedPublicationName(Context context) {
        LocalProperty property = getCurrentlySelectedLocalProperty(context);
        return property == null ? null : property.getPublicationName();
    }

    public static String getCurrentlySelectedLocalHomeFront(Context context) {
        // Delegates so that the home-front choice, tablet rule included, is made in one place.
        return UrlProducer.produceCurrentLocalNewsModuleId(context);
    }

    public static boolean hasPublicationsListChanged(List<Integer> before, List<Integer> after) {
        // List equality is order-sensitive: [1, 2] then [2, 1] counts as a change. Null then null
        // does not, and null then empty does.
        return before == null ? after != null : !before.equals(after);
    }

    // Ads
    // ---

    private static AdParams.MutableBuilder adParams(Context context, Content content, AdUtility.PageType pageType, String frontAssignment) {
        // Common fields for every ad page. The content must not be null, since its getters are
        // called directly. Night mode is read from preferences on each build.
        return new AdParams.MutableBuilder(context)
                .setPageType(pageType)
                .setContentId(content.getId())
                .setTitle(content.getTitle())
                .setContentUrl(content.getUrl())
                .setCst(content.getCst())
                .setSsts(content.getSsts())
                .setFrontAssignment(frontAssignment)
                .setIsNightMode(PreferencesManager.getNightModeEnabled(context));
    }

    public static AdParams buildAdParamsForArticle(Context context, Article article, int adCount) {
        // Defaults the front assignment to an empty string.
        return buildAdParamsForArticle(context, article, adCount, "");
    }

    public static AdParams buildAdParamsForArticle(Context context, Article article, int adCount, String frontAssignment) {
        return adParams(context, article, AdUtility.PageType.STORY, frontAssignment).setAdCount(adCount).build();
    }

    public static AdParams buildAdParamsForGallery(Context context, AssetGallery gallery) {
        return buildAdParamsForGallery(context, gallery, "", null);
    }

    /**
     * A gallery inside an article is targeted with the article's page.
     */
    public static AdParams buildAdParamsForGallery(Context context, AssetGallery gallery, String frontAssignment, Content parentArticle) {
        AdParams.MutableBuilder builder = adParams(context, gallery, AdUtility.PageType.GALLERY, frontAssignment);
        // This is set after adParams has filled in the gallery's URL, so it overwrites it. With no
        // parent, the gallery URL stays.
        if (parentArticle != null) {
            builder.setContentUrl(parentArticle.getUrl());
        }
        return builder.build();
    }

    public static AdParams buildAdParamsForVideo(Context context, Video video) {
        return buildAdParamsForVideo(context, video, "", null, null);
    }

    public static AdParams buildAdParamsForVideo(Context context, Video video, String frontAssignment, String exclusions, Content parentArticle) {
        // The numeric id is sent as a string, and the exclusions string is passed as the series
        // value.
        AdParams.MutableBuilder builder = adParams(context, video, AdUtility.PageType.VIDEO, frontAssignment)
                .setVideoId(String.valueOf(video.getId()))
                .setVideoTag(video.getTags())
                .setSeries(exclusions);
        if (parentArticle != null) {
            builder.setContentUrl(parentArticle.getUrl());
        }
        return builder.build();
    }

    public static AdParams buildAdParamsForVideoPlaylist(Context context, VideoPlaylist playlist) {
        return buildAdParamsForVideoPlaylist(context, playlist, "", null);
    }

    /**
     * The exclusions come comma-delimited, as the playlist screen keeps them.
     */
    public static AdParams buildAdParamsForVideoPlaylist(Context context, VideoPlaylist playlist, String frontAssignment, String exclusions) {
        // Playlists use the MEDIA page type and carry no ad count or video id.
        return adParams(context, playlist, AdUtility.PageType.MEDIA, frontAssignment)
                .setSeries(exclusions)
                .build();
    }

    // Video
    // -----

    /**
     * The stream to play: an HLS rendition when there is one, else the video rendition with the
     * highest encoding rate.
     */
    public static String extractVideoUrl(Video video) {
        if (video == null || video.getRenditions() == null) {
            return null;
        }
        Rendition best = null;
        // Renditions are read in list order, skipping null, URL-less and audio-only entries. The
        // first whose URL contains ".m3u8" is returned at once. Otherwise the highest encoding
        // rate wins, and on a tie the earlier entry is kept. Rates 800 and 1200 with no HLS give
        // the 1200 URL, and an HLS entry after them would still win.
        for (Rendition rendition : video.getRenditions()) {
            if (rendition == null || rendition.getUrl() == null || rendition.isAudioOnly()) {
                continue;
            }
            if (rendition.getUrl().contains(".m3u8")) {
                return rendition.getUrl();
            }
            if (best == null || rendition.getEncodingRate() > best.getEncodingRate()) {
                best = rendition;
            }
        }
        return best == null ? null : best.getUrl();
    }

    // Device
    // ------

    public static boolean isAmazonBuild() {
        // Compares Build.MANUFACTURER with the literal, ignoring case, so it describes the device
        // rather than the build.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getApplicationVersionName(Context context) {
        return DeviceInfoUtility.getVersion(context);
    }

    /**
     * A random id made once per install and kept.
     */
    public static synchronized String getPersistentGuid(Context context) {
        // Synchronized, so two first callers cannot each create and store a different id. After
        // the first call the stored value is returned.
        String guid = PreferencesManager.getPersonalizationGuid(context);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            PreferencesManager.setPersonalizationGuid(context, guid);
        }
        return guid;
    }

    public static int getDeviceUiMode(Context context) {
        // Keeps only the night bits of uiMode, so the result compares with UI_MODE_NIGHT_YES,
        // UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED.
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static Intent getSystemNotificationsIntent(Context context) {
        // Opens the system notification settings page for this package. NEW_TASK lets it start
        // from a non-activity context.
        return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent getEmailSupportIntent(Context context) {
        FireflyConfig config = ApplicationConfiguration.getAppConfig(context).getFireFlyConfig();
        // Without a configured support address, the mailto URI has an empty recipient.
        String address = config == null || config.getSupportEmail() == null ? "" : config.getSupportEmail();
        // The subject is the app name followed by the version name.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + getApplicationVersionName(context));
    }

    public static Intent getFeedbackIntent(Context context, long assetId) {
        return new Intent(context, FeedbackSurveyActivity.class)
                .putExtra("FEEDBACK_LOCATION", "article")
                .putExtra("FEEDBACK_ASSETID", assetId);
    }

    public static int getScreenWidth(Context context) {
        // Width and height are in pixels from the current display metrics, so they follow the
        // current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenPixelDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    public static int getStatusBarHeight(Context context) {
        // The platform's status_bar_height dimen is looked up by name. getIdentifier returns 0
        // when it does not exist, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The status bar colour resource of a section: sports and weather have their own, every
     * other section uses the news colour.
     */
    public static int getStatusBarColorForSection(Context context, String section) {
        if (section != null) {
            // Upper-casing with Locale.US makes the match case-insensitive without locale effects
            // such as the Turkish dotless i. The method returns a colour resource id, not a
            // resolved colour.
            switch (section.toUpperCase(Locale.US)) {
                case "SPORTS":
                    return R.color.navigation_sports_status_bar_color;
                case "WEATHER":
                    return R.color.navigation_weather_color;
                default:
                    break;
            }
        }
        return R.color.navigation_news_status_bar_color;
    }

    public static int getStatusBarColorForSection(Context context, NavModule section) {
        // A null module or a null name falls through to the news colour.
        return getStatusBarColorForSection(context, section == null ? null : section.getName());
    }
}
