/*
 * Collects ad-targeting values in a mutable builder and fixes them into three forms when build()
 * is called: a string map, an Android Bundle copied from that map, and a URL-encoded query
 * fragment for video ads. The constructor calls AdUtility.initDeviceTargetingId first and only
 * then derives each form, so the static targeting id and tracking flag that both forms read are
 * taken after that call. A nested helper turns the cst path and the ssts categorization into
 * section, subsection and topic values that default to "NA". The builder is kept but not
 * serialized, so a new builder can be seeded from an instance made in the same process.
 */
package com.alravik.android.ads;

import android.content.Context;
import android.os.Bundle;

import com.alravik.android.analytics.OmnitureTracker;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.content.utils.prefs.PreferencesManager;
import com.alravik.android.utils.GeneralUtilities;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdParams implements Serializable {

    /**
     * Default meaning no count was set; the map only gets adcount when the value is above zero, so
     * both this default and an explicit zero leave the key out.
     */
    private static final int NO_AD_COUNT = -1;
    private static final long serialVersionUID = 8779465265806843343L;

    /**
     * Package-private keys, usable by other classes in this package; the private keys below are
     * read only here.
     */
    static final String CONTENT_ID = "contentid";
    static final String PAGE_TYPE = "pageType";
    static final String SERIES = "series";
    static final String TITLE = "title";
    static final String TOPIC = "topic";
    static final String AD_COUNT = "adcount";
    static final String DEVICE_TYPE = "devicetype";
    static final String FONT_SIZE = "fontsize";
    static final String CLIENT_ID = "clientId";
    static final String CACHE_ID = "cacheid";
    static final String IS_NIGHT_MODE = "nightmode";
    static final String LATITUDE = "latitude";
    static final String LONGITUDE = "longitude";
    static final String POSITION = "position";
    static final String VER = "ver";
    static final String ID_FLAG = "idFlag";
    static final String AD_ID = "androidid";
    static final String MV_PLACEMENT_KEY = "MVPlacementKey";

    /**
     * These two keys appear only in the video fragment, never in the map or Bundle.
     */
    private static final String VIDEO_TAG = "videotag";
    private static final String ORIGIN = "origin";

    /**
     * Written to both the map and the video fragment on every build, holding "NA" when AdAnalytics
     * finds no value.
     */
    private static final String CST_SECTION = "cst_section";
    private static final String CST_SUB_SECTION = "cst_subsection";
    private static final String CST_TOPIC = "cst_topic";

    private static final String SSTS_SECTION = "ssts_section";
    private static final String SSTS_SUB_SECTION = "ssts_subsection";
    private static final String SSTS_TOPIC = "ssts_topic";
    private static final String SSTS_SUB_TOPIC = "ssts_subtopic";

    /**
     * ttid carries the video id and goes only into the video fragment; the other keys here go into
     * both outputs.
     */
    private static final String TTID = "ttid";
    private static final String PACKAGE_NAME = "PackageName";
    private static final String FRONT_ASSIGNMENT = "front";
    private static final String CATEGORY_VALUE = "categoryvalue";

    private String contentUrl;
    private Bundle adExtrasAsBundle;
    private Map<String, String> adExtrasAsMap;
    /**
     * Not serialized, so after deserialization it is null; getAdCount and MutableBuilder(AdParams)
     * need an instance created by build() in the running process.
     */
    private transient MutableBuilder builder;
    private String videoAdExtras;

    /**
     * The order matters: the targeting id is initialised first, the map is built from the builder,
     * the Bundle is copied from the map, and the video string is built from the builder on its
     * own.
     */
    private AdParams(MutableBuilder builder) {
        this.builder = builder;
        // Called before either builder runs, because both read the static
        // AdUtility.deviceTargetingId and AdUtility.adTrackingIsLimited.
        AdUtility.initDeviceTargetingId(builder.context);
        this.contentUrl = builder.contentUrl;
        this.adExtrasAsMap = buildAdExtrasAsMap(builder);
        // Derived from the map rather than the builder, so the Bundle always holds exactly the
        // map's keys and values.
        this.adExtrasAsBundle = buildAdExtrasAsBundle(adExtrasAsMap);
        this.videoAdExtras = buildVideoAdExtras(builder);
    }

    private MutableBuilder getBuilder() {
        return builder;
    }

    String getContentUrl() {
        return contentUrl;
    }

    Bundle getAdExtrasAsBundle() {
        return adExtrasAsBundle;
    }

    Map<String, String> getAdExtrasAsMap() {
        return adExtrasAsMap;
    }

    String getVideoAdExtras() {
        return videoAdExtras;
    }

    /**
     * Returns the raw builder value, including the default -1, unlike the map, which omits adcount
     * unless it is positive.
     */
    int getAdCount() {
        return builder.adCount;
    }

    /**
     * Optional values are added only when set (non-null, or above zero for numbers); the
     * analytics, package, client, version and id entries are added on every call, even when their
     * value is null, which HashMap accepts.
     */
    private static Map<String, String> buildAdExtrasAsMap(MutableBuilder builder) {
        Map<String, String> adExtras = new HashMap<>();

        // Zero is the unset default for contentId, so zero and negative ids are left out.
        if (builder.contentId > 0L) {
            adExtras.put(CONTENT_ID, String.valueOf(builder.contentId));
        }
        if (builder.pageType != null) {
            adExtras.put(PAGE_TYPE, builder.pageType.toString().toLowerCase(Locale.US));
        }
        if (builder.series != null) {
            adExtras.put(SERIES, builder.series);
        }
        if (builder.title != null) {
            adExtras.put(TITLE, builder.title);
        }
        if (builder.topic != null) {
            adExtras.put(TOPIC, builder.topic);
        }
        if (builder.adCount > 0) {
            adExtras.put(AD_COUNT, String.valueOf(builder.adCount));
        }
        if (builder.deviceType != null) {
            adExtras.put(DEVICE_TYPE, builder.deviceType);
        }
        // fontSize defaults to 0.0f, so an unset or non-positive size is omitted; 14.5f is written
        // as "14.5".
        if (builder.fontSize > 0.0f) {
            adExtras.put(FONT_SIZE, String.valueOf(builder.fontSize));
        }
        // Night mode is always written, "false" by default; mvPlacementKey is only assigned in
        // setIsNightMode, so without that call the map holds a null value under MVPlacementKey.
        adExtras.put(IS_NIGHT_MODE, String.valueOf(builder.isNightMode));
        adExtras.put(MV_PLACEMENT_KEY, builder.mvPlacementKey);
        if (builder.cacheId != null) {
            adExtras.put(CACHE_ID, builder.cacheId);
        }
        if (builder.position != null) {
            adExtras.put(POSITION, builder.position);
        }
        if (builder.frontAssignment != null) {
            adExtras.put(FRONT_ASSIGNMENT, builder.frontAssignment);
        }
        if (builder.categoryValue != null) {
            adExtras.put(CATEGORY_VALUE, builder.categoryValue);
        }

        // A fresh AdAnalytics is built here and again for the video string; both see the same
        // builder values, so both outputs get the same seven section values.
        AdAnalytics params = new AdAnalytics(builder.cst, builder.ssts);
        adExtras.put(CST_SECTION, params.getCstSection());
        adExtras.put(CST_SUB_SECTION, params.getCstSubSection());
        adExtras.put(CST_TOPIC, params.getCstTopic());
        adExtras.put(SSTS_SECTION, params.getSstsSection());
        adExtras.put(SSTS_SUB_SECTION, params.getSstsSubSection());
        adExtras.put(SSTS_TOPIC, params.getSstsTopic());
        adExtras.put(SSTS_SUB_TOPIC, params.getSstsSubTopic());

        adExtras.put(PACKAGE_NAME, builder.context.getApplicationContext().getPackageName());
        adExtras.put(CLIENT_ID, OmnitureTracker.getClientId());
        adExtras.put(VER, DeviceInfoUtility.getVersion(builder.context));
        // The flag is the inverse of the limit: "true" when ad tracking is not limited.
        adExtras.put(ID_FLAG, String.valueOf(!AdUtility.adTrackingIsLimited ));
        adExtras.put(AD_ID, AdUtility.deviceTargetingId);

        // Read from preferences on each build; index 0 is latitude and index 1 longitude, and both
        // keys are skipped together when no location is stored.
        double[] latLong = PreferencesManager.getLastKnownLatLongDecoded(builder.context);
        if (latLong != null) {
            adExtras.put(LATITUDE, String.valueOf(latLong[0]));
            adExtras.put(LONGITUDE, String.valueOf(latLong[1]));
        }

        return adExtras;
    }

    /**
     * Copies each entry as a string extra; HashMap iteration order does not matter because Bundle
     * lookups are by key.
     */
    private static Bundle buildAdExtrasAsBundle(Map<String, String> adExtrasAsMap) {
        Bundle adExtras = new Bundle();

        for (Map.Entry<String, String> param : adExtrasAsMap.entrySet()) {
            adExtras.putString(param.getKey(), param.getValue());
        }

        return adExtras;
    }

    /**
     * Uses a different key set from the map: series, adcount, devicetype, fontsize, nightmode,
     * MVPlacementKey, cacheid and location are not included, while ttid, videotag and origin are.
     * Values are joined as key=value pairs with "&", and the whole string is then encoded once as
     * the cust_params value.
     */
    private static String buildVideoAdExtras(MutableBuilder builder) {
        StringBuilder adExtras = new StringBuilder();

        // The same positive-id rule as the map; a long compares correctly against the int literal
        // 0.
        if (builder.contentId > 0) {
            addExtra(adExtras, CONTENT_ID, String.valueOf(builder.contentId));
        }
        if (builder.pageType != null) {
            addExtra(adExtras, PAGE_TYPE, builder.pageType.toString().toLowerCase(Locale.US));
        }
        if (builder.title != null) {
            addExtra(adExtras, TITLE, builder.title);
        }
        if (builder.topic != null) {
            addExtra(adExtras, TOPIC, builder.topic);
        }
        // videoId is already a String, so String.valueOf only passes it through.
        if (builder.videoId != null) {
            addExtra(adExtras, TTID, String.valueOf(builder.videoId));
        }
        if (builder.videoTag != null) {
            addExtra(adExtras, VIDEO_TAG, builder.videoTag);
        }
        if (builder.position != null) {
            addExtra(adExtras, POSITION, builder.position);
        }
        if (builder.origin != null) {
            addExtra(adExtras, ORIGIN, builder.origin);
        }
        if (builder.frontAssignment != null) {
            addExtra(adExtras, FRONT_ASSIGNMENT, builder.frontAssignment);
        }
        if (builder.categoryValue != null) {
            addExtra(adExtras, CATEGORY_VALUE, builder.categoryValue);
        }

        AdAnalytics params = new AdAnalytics(builder.cst, builder.ssts);
        // Unlike map.put, addExtra drops null values, so any null from these always-present
        // sources is missing from the fragment instead of stored as null.
        addExtra(adExtras, CST_SECTION, params.getCstSection());
        addExtra(adExtras, CST_SUB_SECTION, params.getCstSubSection());
        addExtra(adExtras, CST_TOPIC, params.getCstTopic());

        addExtra(adExtras, SSTS_SECTION, params.getSstsSection());
        addExtra(adExtras, SSTS_SUB_SECTION, params.getSstsSubSection());
        addExtra(adExtras, SSTS_TOPIC, params.getSstsTopic());
        addExtra(adExtras, SSTS_SUB_TOPIC, params.getSstsSubTopic());

        addExtra(adExtras, PACKAGE_NAME, builder.context.getApplicationContext().getPackageName());
        addExtra(adExtras, CLIENT_ID, OmnitureTracker.getClientId());
        addExtra(adExtras, VER, DeviceInfoUtility.getVersion(builder.context));
        addExtra(adExtras, ID_FLAG, String.valueOf(!AdUtility.adTrackingIsLimited ));
        addExtra(adExtras, AD_ID, AdUtility.deviceTargetingId);

        // Encoding turns the joiners into escapes: "contentid=42&title=News" becomes
        // "contentid%3D42%26title%3DNews", so the whole set travels as one parameter value.
        String adExtrasString = adExtras.toString();
        // UTF-8 is a charset every Java platform must support, so the catch branch is not expected
        // to run; if it did, the unencoded string would be kept.
        try {
            adExtrasString = URLEncoder.encode(adExtrasString, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder result = new StringBuilder();

        // The content URL is encoded separately and becomes its own description_url parameter;
        // null or empty URLs add nothing.
        if (builder.contentUrl != null && !builder.contentUrl.isEmpty()) {
            try {
                String contentUrl = URLEncoder.encode(builder.contentUrl, "UTF-8");
                result.append("&description_url=").append(contentUrl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Each part starts with "&", so the result is either empty or a sequence such as
        // "&description_url=...&cust_params=...".
        if (adExtrasString.length() > 0) {
            result.append("&cust_params=").append(adExtrasString);
        }

        return result.toString();
    }

    /**
     * Puts "&" only between pairs, never before the first one: adding a=1 then b=2 gives
     * "a=1&b=2". A null value adds neither the key nor a separator.
     */
    private static void addExtra(StringBuilder adExtras, String key, String value) {
        if (value != null) {
            if (adExtras.length() != 0) adExtras.append("&");
            adExtras.append(key).append("=").append(value);
        }
    }

    /**
     * Turns a slash-separated cst string and an ssts Categorization into seven lowercase values,
     * each "NA" unless a part is present.
     */
    private static class AdAnalytics {

        private String cst;
        private Categorization ssts;

        private String cstSection;
        private String cstSubSection;
        private String cstTopic;
        private String sstsSection;
        private String sstsSubSection;
        private String sstsTopic;
        private String sstsSubTopic;

        public AdAnalytics(String cst, Categorization ssts) {
            this.cst = cst;
            this.ssts = ssts;
            init();
        }

        public String getCstSection() {
            return cstSection;
        }

        public String getCstSubSection() {
            return cstSubSection;
        }

        public String getCstTopic() {
            return cstTopic;
        }

        public String getSstsSection() {
            return sstsSection;
        }

        public String getSstsSubSection() {
            return sstsSubSection;
        }

        public String getSstsTopic() {
            return sstsTopic;
        }

        public String getSstsSubTopic() {
            return sstsSubTopic;
        }

        /**
         * Every field is set to "NA" first, so any part that is absent, or rejected by
         * GeneralUtilities.isNull, keeps that default.
         */
        private void init() {

            cstSection = "NA";
            cstSubSection = "NA";
            cstTopic = "NA";

            sstsSection = "NA";
            sstsSubSection = "NA";
            sstsTopic = "NA";
            sstsSubTopic = "NA";

            if (!GeneralUtilities.isNull(cst)) {
                // Uses the default locale, unlike the Locale.US call used for the page type.
                cst = cst.toLowerCase();

                // cst is either "section" or "section/subsection[/topic]"
                if (cst.contains("/")) {
                    // String.split drops trailing empty strings: "News/World/Europe" gives news,
                    // world, europe; "news/" gives only news, leaving the rest "NA"; "/" gives an
                    // empty array, so all three stay "NA"; "/world" gives an empty section and
                    // world; a fourth segment is ignored.
                    String[] splits = cst.split("/");
                    if (splits.length >= 1) {
                        cstSection = splits[0];
                    }
                    if (splits.length >= 2) {
                        cstSubSection = splits[1];
                    }
                    if (splits.length >= 3) {
                        cstTopic = splits[2];
                    }
                } else {
                    cstSection = cst;
                }

            }

            // A null Categorization leaves all four ssts values at "NA"; otherwise each part is
            // lowercased on its own or falls back to "NA".
            if (ssts != null) {

                if (!GeneralUtilities.isNull(ssts.getSection())) {
                    sstsSection = ssts.getSection().toLowerCase();
                } else {
                    sstsSection = "NA";
                }

                if (!GeneralUtilities.isNull(ssts.getSubsection())) {
                    sstsSubSection = ssts.getSubsection().toLowerCase();
                } else {
                    sstsSubSection = "NA";
                }

                if (!GeneralUtilities.isNull(ssts.getTopic())) {
                    sstsTopic = ssts.getTopic().toLowerCase();
                } else {
                    sstsTopic = "NA";
                }

                if (!GeneralUtilities.isNull(ssts.getSubtopic())) {
                    sstsSubTopic = ssts.getSubtopic().toLowerCase();
                } else {
                    sstsSubTopic = "NA";
                }
            }

        }
    }

    /**
     * Holds every input for one AdParams; setters return this for chaining, and nothing is checked
     * until build().
     */
    public static class MutableBuilder {

        private Context context;
        private long contentId;
        private AdUtility.PageType pageType;
        private String series;
        private String title;
        private String topic;
        private String videoId;
        private String videoTag;
        private String contentUrl;
        /**
         * Starts at NO_AD_COUNT so an unset count can be told apart from any count the caller
         * sets.
         */
        private int adCount = NO_AD_COUNT;
        private String deviceType;
        private float fontSize;
        private boolean isNightMode;
        private String clientId;
        private String cacheId;
        private String position;
        private String mvPlacementKey;
        private String origin;
        private String cst;
        private Categorization ssts;
        private String frontAssignment;
        private String categoryValue;

        /**
         * Keeps the application context, not the one passed in, so the builder and the AdParams
         * made from it do not hold the caller's context, such as an Activity.
         */
        public MutableBuilder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Copies each field of the source's builder, so setters on the copy do not change the
         * source; the Categorization object is shared by reference.
         */
        public MutableBuilder(AdParams adParams) {
            MutableBuilder adParamsBuilder = adParams.getBuilder();
            this.context = adParamsBuilder.context;
            this.contentId = adParamsBuilder.contentId;
            this.pageType = adParamsBuilder.pageType;
            this.series = adParamsBuilder.series;
            this.title = adParamsBuilder.title;
            this.topic = adParamsBuilder.topic;
            this.videoId = adParamsBuilder.videoId;
            this.videoTag = adParamsBuilder.videoTag;
            this.contentUrl = adParamsBuilder.contentUrl;
            this.adCount = adParamsBuilder.adCount;
            this.deviceType = adParamsBuilder.deviceType;
            this.fontSize = adParamsBuilder.fontSize;
            this.isNightMode = adParamsBuilder.isNightMode;
            this.clientId = adParamsBuilder.clientId;
            this.cacheId = adParamsBuilder.cacheId;
            this.position = adParamsBuilder.position;
            // Copied directly, so the dark or light key is kept even though setIsNightMode is not
            // called.
            this.mvPlacementKey = adParamsBuilder.mvPlacementKey;
            this.origin = adParamsBuilder.origin;
            this.cst = adParamsBuilder.cst;
            this.ssts = adParamsBuilder.ssts;
            this.frontAssignment = adParamsBuilder.frontAssignment;
            this.categoryValue = adParamsBuilder.categoryValue;

        }

        public MutableBuilder setContentId(long contentId) {
            this.contentId = contentId;
            return this;
        }

        public MutableBuilder setPageType(AdUtility.PageType pageType) {
            this.pageType = pageType;
            return this;
        }

        public MutableBuilder setSeries(String series) {
            this.series = series;
            return this;
        }

        public MutableBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MutableBuilder setTopic(String topic) {
            this.topic = topic;
            return this;
        }

        public MutableBuilder setVideoId(String videoId) {
            this.videoId = videoId;
            return this;
        }

        public MutableBuilder setVideoTag(String videoTag) {
            this.videoTag = videoTag;
            return this;
        }

        public MutableBuilder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public MutableBuilder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        MutableBuilder setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public MutableBuilder setFontSize(float fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        /**
         * Also sets the placement key: true gives "dark" and false gives "light"; this is the only
         * place mvPlacementKey is assigned.
         */
        public MutableBuilder setIsNightMode(boolean isNightMode) {
            this.isNightMode = isNightMode;
            this.mvPlacementKey =  isNightMode ? "dark" : "light";
            return this;
        }

        MutableBuilder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        MutableBuilder setCacheId(String cacheId) {
            this.cacheId = cacheId;
            return this;
        }

        MutableBuilder setPosition(String position) {
            this.position = position;
            return this;
        }

        public MutableBuilder setOrigin(String origin) {
            this.origin = origin;
            return this;
        }

        public AdParams.MutableBuilder setCst(String cst){
            this.cst = cst;
            return this;
        }

        public AdParams.MutableBuilder setSsts(Categorization ssts){
            this.ssts = ssts;
            return this;
        }

        public MutableBuilder setFrontAssignment(String frontAssignment){
            this.frontAssignment = frontAssignment;
            return this;
        }

        public MutableBuilder setCategoryValue(String categoryValue){
            this.categoryValue = categoryValue;
            return this;
        }

        /**
         * Each call makes a new AdParams and repeats the targeting-id call, the location read and
         * the client id lookup, so two builds from one builder can differ.
         */
        public AdParams build() {
            return new AdParams(this);
        }

    }
}
