/*
 * Holds one environment's server addresses, URL patterns, numeric site id and a day-to-gallery-tag
 * map, all filled by transform from a loosely typed map such as parsed JSON. transform writes into
 * this same instance and returns it, so a caller makes an instance, calls transform, then reads
 * the getters. Any key missing from the source leaves its getter returning null. determineType
 * separately turns an environment name into an EnvironmentType.
 */
package com.alravik.android.news.impl.appconfig;

import com.alravik.android.content.Transformer;
import com.alravik.android.exceptions.InvalidEntityException;
import com.alravik.android.news.entities.appconfig.Environment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Being both the Environment view and its own Transformer, the object that transform returns is
 * the receiver itself, not a new copy.
 */
public class EnvironmentImpl implements Environment, Transformer<Map<String, Object>,Environment>{

    private static final long serialVersionUID = 2888755974458848698L;

    private String feedUrlPattern;
    private String microFeedUrlPattern;
    private String assetUrlPattern;
    private String feedUrlPrefix;
    /**
     * Filled from the source key "breakingNewsApiUrlPattern", which does not match this field's
     * name.
     */
    private String breakingNewsUrlPattern;
    private String recommendedContentUrlPattern;
    private String popularContentUrlPattern;
    private String caughtUpContentUrlPattern;
    /**
     * Stays 0 until transform runs; transform requires the source key to hold a Number.
     */
    private int siteId;
    private String fireflyWebFlowBaseUrl;
    private String fireflyGatewayBaseUrl;
    private String gupUserBaseUrl;
    private String nativeScoresBaseUrl;
    private String nativeScoresLeaguesBaseUrl;
    private String newsletterSignupUrl;
    private String relatedArticlesUrlPattern;
    private String assetTagUrlPattern;
    private String assetSubsectionUrlPattern;
    private String assetTopicUrlPattern;
    private String assetSubtopicUrlPattern;
    private String taboolaBaseUrl;
    private String searchNewsUrlPattern;
    private String followTopicsUrlPattern;
    private String newsNearYouPattern;
    /**
     * Starts empty, so getDayGalleryTagMap never returns null. transform only adds entries and
     * never clears it, so a second transform on the same instance keeps keys from the first.
     */
    private Map<String, String> dayGalleryTagMap = new HashMap<String, String>();


    @Override
    public String getFeedUrlPattern(){
        return feedUrlPattern;
    }

    @Override
    public String getMicroFeedUrlPattern() {
        return microFeedUrlPattern;
    }

    @Override
    public String getAssetUrlPattern() {
        return assetUrlPattern;
    }

    @Override
    public String getBreakingNewsUrlPattern() {
        return breakingNewsUrlPattern;
    }

    @Override
    public String getRecommendedContentUrlPattern() {
        return recommendedContentUrlPattern;
    }

    @Override
    public String getPopularContentUrlPattern() {
        return popularContentUrlPattern;
    }

    @Override
    public String getCaughtUpContentUrlPattern(){
        return caughtUpContentUrlPattern;
    }

    @Override
    public String getFeedUrlPrefix() {
        return feedUrlPrefix;
    }

    @Override
    public int getSiteId() {
        return siteId;
    }

    @Override
    public String getNativeScoresBaseUrl() {
        return nativeScoresBaseUrl;
    }

    @Override
    public String getNativeScoresLeaguesBaseUrl() {
        return nativeScoresLeaguesBaseUrl;
    }

    @Override
    public String getFireflyWebFlowBaseUrl() {
        return fireflyWebFlowBaseUrl;
    }

    @Override
    public String getFireflyGatewayBaseUrl() {
        return fireflyGatewayBaseUrl;
    }

    @Override
    public String getGupUserBaseUrl() {
        return gupUserBaseUrl;
    }

    @Override
    public String getNewsletterSignupUrl() {
        return newsletterSignupUrl;
    }

    @Override
    public String getRelatedArticlesUrlPattern() {
        return relatedArticlesUrlPattern;
    }

    @Override
    public String getAssetTagUrlPattern() {
        return assetTagUrlPattern;
    }

    @Override
    public String getAssetSubsectionUrlPattern() {
        return assetSubsectionUrlPattern;
    }

    @Override
    public String getAssetTopicUrlPattern() {
        return assetTopicUrlPattern;
    }

    @Override
    public String getAssetSubtopicUrlPattern() {
        return assetSubtopicUrlPattern;
    }

    @Override
    public String getTaboolaBaseUrl() {
        return taboolaBaseUrl;
    }

    @Override
    public String getSearchNewsUrlPattern() {return searchNewsUrlPattern;
    }

    @Override
    public String getFollowTopicsUrlPattern() {return followTopicsUrlPattern;
    }

    @Override
    public String getNewsNearYouPattern() {return newsNearYouPattern;
    }

    /**
     * Returns the field's own map, so changes a caller makes to it change this instance.
     */
    @Override
    public Map<String, String> getDayGalleryTagMap() {
        return dayGalleryTagMap;
    }

    /**
     * Compares case-insensitively: "staging" gives STAGING, "dev" or "DEV" gives DEVELOPMENT, and
     * any other text, such as "prod" or "qa", falls through to PRODUCTION. A null type throws
     * NullPointerException.
     */
    public static EnvironmentType determineType(String type){
        return type.equalsIgnoreCase("staging") ? EnvironmentType.STAGING : type.equalsIgnoreCase("dev") ? EnvironmentType.DEVELOPMENT : EnvironmentType.PRODUCTION;
    }

    @Override
    public EnvironmentImpl transform(Map<String, Object> source) throws InvalidEntityException {
        try {

            feedUrlPattern = (String) source.get("feedUrlPattern");
            microFeedUrlPattern = (String) source.get("microFeedUrlPattern");
            assetUrlPattern = (String) source.get("assetUrlPattern");
            breakingNewsUrlPattern = (String) source.get("breakingNewsApiUrlPattern");
            recommendedContentUrlPattern = (String) source.get("recommendedContentUrlPattern");
            popularContentUrlPattern = (String) source.get("popularContentUrlPattern");
            feedUrlPrefix = (String) source.get("feedUrlPrefix");
            // Casting to Number accepts a JSON integer or a double, so 12.0 becomes 12. A missing
            // key unboxes null and throws NullPointerException, which the catch below does not
            // turn into InvalidEntityException.
            siteId = ((Number) source.get("siteId")).intValue();
            fireflyWebFlowBaseUrl = (String) source.get("fireflyWebFlowBaseUrl");
            fireflyGatewayBaseUrl = (String) source.get("fireflyGatewayBaseUrl");
            gupUserBaseUrl = (String) source.get("gupUserBaseUrl");
            nativeScoresBaseUrl = (String) source.get("nativeScoresBaseUrl");
            nativeScoresLeaguesBaseUrl = (String) source.get("nativeScoresLeaguesBaseUrl");
            newsletterSignupUrl = (String) source.get("newsletterSignupUrl");
            relatedArticlesUrlPattern = (String) source.get("relatedArticlesUrlPattern");
            assetTagUrlPattern = (String) source.get("assetTagUrlPattern");
            assetSubsectionUrlPattern = (String) source.get("assetSubsectionUrlPattern");
            assetTopicUrlPattern = (String) source.get("assetTopicUrlPattern");
            assetSubtopicUrlPattern = (String) source.get("assetSubtopicUrlPattern");
            taboolaBaseUrl = (String) source.get("taboolaBaseUrl");
            searchNewsUrlPattern = (String) source.get("searchNewsUrlPattern");
            followTopicsUrlPattern = (String) source.get("followTopicsUrlPattern");
            newsNearYouPattern = (String) source.get("newsNearYouPattern");
            caughtUpContentUrlPattern = (String)source.get("caughtUpContentUrlPattern");

            // This raw local map hides the field of the same name, which is why the put below uses
            // this. to reach the field.
            Map dayGalleryTagMap = (Map) source.get("dayGalleryTagMap");
            if(dayGalleryTagMap != null){
                Set keys = dayGalleryTagMap.keySet();
                for(Object key : keys){
                    // A non-String key throws ClassCastException here, which is reported as
                    // InvalidEntityException. A non-String value fails the same way at the cast in
                    // the put.
                    String keyString = (String) key;
                    Object tag = dayGalleryTagMap.get(keyString);
                    // Entries whose value is null are skipped, so the field never holds null tags.
                    if(tag != null){
                        this.dayGalleryTagMap.put(keyString, (String) tag);
                    }

                }
            }
            return this;
        }catch (ClassCastException e){
            throw new InvalidEntityException("Element is wrong type",e);
        }

    }
}
