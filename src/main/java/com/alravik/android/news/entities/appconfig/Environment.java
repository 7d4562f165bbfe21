/*
 * Describes one backend environment for a site: its site id and the URL prefixes, patterns and
 * base URLs for feeds, assets, search, scores and partner services, plus a day-gallery tag map.
 * The nested EnvironmentType names the three environments that ApplicationConfiguration keys its
 * environment map by. It also converts between those names and display or typed text.
 */
package com.alravik.android.news.entities.appconfig;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

public interface Environment extends Serializable {

    int getSiteId();

    String getFeedUrlPrefix();

    String getFeedUrlPattern();

    String getPopularContentUrlPattern();

    String getRecommendedContentUrlPattern();

    String getAssetUrlPattern();

    String getAssetTopicUrlPattern();

    String getAssetSubtopicUrlPattern();

    String getAssetSubsectionUrlPattern();

    String getAssetTagUrlPattern();

    String getMicroFeedUrlPattern();

    String getRelatedArticlesUrlPattern();

    String getSearchNewsUrlPattern();

    String getBreakingNewsUrlPattern();

    String getCaughtUpContentUrlPattern();

    Map<String, String> getDayGalleryTagMap();

    String getNewsNearYouPattern();
      
    String getFollowTopicsUrlPattern();

    String getFireflyWebFlowBaseUrl();

    String getFireflyGatewayBaseUrl();

    String getGupUserBaseUrl();

    String getNewsletterSignupUrl();

    String getTaboolaBaseUrl();

    String getNativeScoresBaseUrl();

    String getNativeScoresLeaguesBaseUrl();

    enum EnvironmentType {
        PRODUCTION,
        STAGING,
        DEVELOPMENT;

        /**
         * Capitalizes only the first letter, so PRODUCTION becomes Production; Locale.US keeps the
         * result independent of the device language.
         */
        public String getDisplayName() {
            return name().substring(0, 1).toUpperCase(Locale.US) + name().substring(1).toLowerCase(Locale.US);
        }

        /**
         * Matches ignoring case, so "staging" gives STAGING; unknown text returns null, and a null
         * input throws NullPointerException.
         */
        public static EnvironmentType valueOfCaseInsensitive(String input) {
            for (EnvironmentType type : EnvironmentType.values()) {
                if (input.equalsIgnoreCase(type.name())) return type;
            }
            return null;
        }
    }
}
