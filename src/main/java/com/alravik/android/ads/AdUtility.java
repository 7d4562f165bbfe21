/*
 * Builds Google ad unit paths and size lists from an AdConfiguration, builds pre-roll video ad tag
 * URLs, registers Amazon ads, and turns app events from served creatives into listener callbacks.
 * Ad unit paths come from getFullAdId, which joins four parts: the ad server instance (cached in a
 * static field, else read from preferences, else a resource default), a prefix that depends on
 * device size, the bucket product with the position, and a cst segment. The advertising ID is
 * requested once, asynchronously, and kept in static fields. AlravikAppEventListener holds weak
 * references, parses JSON payloads with Jackson and forwards the results to AdInteractionListener
 * hooks.
 */
package com.alravik.android.ads;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.Parser;
import com.alravik.android.content.utils.prefs.PreferencesManager;
import com.alravik.android.utils.GeneralUtilities;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AdUtility {
    private static final String LOG_TAG = AdUtility.class.getSimpleName();

    /**
     * Sentinel cst value: when getFullAdId receives it, the trailing cst path segment is left out
     * entirely instead of defaulting to "news".
     */
    private static final String NO_CST = "no_cst";

    /**
     * Null until setAdServerInstance is called or getAdServerInstance first resolves it; after
     * that, preferences are not read again.
     */
    private static String adServerInstance;

    public static class AdDetails {
        private String adUnit;
        private AdSize[] adSizes;

        /**
         * Resolves the bucket for the given screen size, then that position's sizes. If the
         * configuration has no sizes for the position, adUnit and adSizes both stay null and
         * hasAdSizes reports false.
         */
        AdDetails(@NonNull Context context,
                  @NonNull AdConfiguration config,
                  String screenSize,
                  String position,
                  String cst) {
            AdConfiguration.DeviceBucket bucket = config.getDeviceBucket(screenSize);

            AdConfiguration.DeviceBucket.PositionSizes sizes = config.getPositionSizes(bucket, position);

            List<AdSize> adWidths = new ArrayList<>();
            if (sizes != null && sizes.getSizes() != null) {
                for (AdConfiguration.Dimension dimension : sizes.getSizes()) {
                    // A configured width equal to FLUID_WIDTH becomes AdSize.FLUID and its height
                    // is ignored; every other dimension becomes a fixed AdSize.
                    if (dimension.getWidth() == FLUID_WIDTH) {
                        adWidths.add(AdSize.FLUID);
                    } else {
                        adWidths.add(new AdSize(dimension.getWidth(), dimension.getHeight()));
                    }
                }

                // The ad unit is built from the configured DFP position of the matched sizes,
                // which can differ from the position key used to look them up.
                adUnit = getFullAdId(context, config, sizes.getDfpPosition(), cst);
                adSizes = new AdSize[adWidths.size()];
                adSizes = adWidths.toArray(adSizes);
            }
        }

        String getAdUnit() {
            return adUnit;
        }

        AdSize[] getAdSizes() {
            return adSizes;
        }

        /**
         * False both when no sizes were configured (null array) and when the configured list was
         * empty.
         */
        public boolean hasAdSizes() {
            return adSizes != null && adSizes.length > 0;
        }
    }

    /**
     * A concrete class with no-op methods, so subclasses override only the callbacks they need;
     * AlravikAppEventListener invokes them when matching app events arrive.
     */
    public static class AdInteractionListener {
        /**
         * Indicates the Flow Ad was received for the given content info
         *
         * @param contentId the content ID
         */
        public void onFlowAdReceived(long contentId) {
        }

        /**
         * Invoked when the DFP AppEventListener receives a Polar ad event. You can then decide how to handle the click event based on the contentId.
         *
         * @param contentId      the content ID
         * @param useNative      indicates whether this content item should use the Flow Ad layout if there is the content is supported in the app. Otherwise, present the url in a WebView.
         * @param nonNativeUrl   the URL to use if we shouldn't use native handling, or if we don't have an ID for native content handling
         */
        public void onBrandedContentAdClicked(boolean useNative, long contentId, String nonNativeUrl) {
        }

        /**
         * Callback for when a Flow Ad is successfully loaded
         */
        public void onBrandedContentAdLoaded() {
        }

        /**
         * Indicates the Ad Holder at the given position should be collapsed.
         *
         * @param position the position to collapse
         */
        public void collapseAd(int position) {
        }
    }

    public interface AdRequestListener {
        void onAdRetrieved(String position);

        void onAdNotRetrieved(String position);
    }

    public interface ParamountAdRequestListener {
        void onParamountAdRetrieved(int position);

        void onNonParamountAdRetrieved(int position);

        void onAdNotRetrieved(int position);
    }

    public interface GetFlowGalleryTouchListener {
        void onGalleryTouchDown();

        void onGalleryTouchUp();
    }

    public enum PageType {FRONT, STORY, MEDIA, GALLERY, VIDEO, INTERACTIVE, PUZZLE}

    /**
     * Only the [AD_ID_HERE] placeholder is replaced, in getPrerollAd; the other bracketed tokens
     * are left in the URL unchanged.
     */
    private static final String DEFAULT_VIDEO_AD_TAG_URL ="https://pubads.g.doubleclick.net/gampad/ads?sz=1024x576&iu=[AD_ID_HERE]&ciu_szs=&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&m_ast=vast&url=[referrer_url]&correlator=[timestamp]&ad_rule=1";

    /**
     * Width value in the ad configuration that selects a fluid ad size rather than fixed
     * dimensions.
     */
    private static final int FLUID_WIDTH = -3;

    /**
     * Null until the asynchronous advertising ID lookup returns one.
     */
    static String deviceTargetingId;
    /**
     * Starts as true, so tracking is treated as limited until a non-null ID is delivered.
     */
    static boolean adTrackingIsLimited = true;
    /**
     * Set before the lookup starts and never reset, so each process makes at most one request,
     * even if it returns no ID.
     */
    private static boolean deviceTargetingIdRequested = false;

    /**
     * Registers the app with Amazon ads and configures logging, testing and MRAID support.
     */
    public static void initAmazonAds (String appKey, Context context) {
        AdRegistration.getInstance(appKey, context);
        // One stored preference switches both SDK logging and test mode.
        boolean a9devMode = getA9devMode(context);
        AdRegistration.enableLogging(a9devMode);
        AdRegistration.enableTesting(a9devMode);

        // providing the supported MRAID versions.
        AdRegistration.setMRAIDSupportedVersions(new String[] {"1.0", "2.0", "3.0"});
        // specifying the mraid policies.
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
    }

    /**
     * A null ID is recorded as limited ad tracking.
     */
    private static void setDeviceTargetingId (@Nullable String id) {
        deviceTargetingId = id;
        adTrackingIsLimited = id == null;
    }

    /**
     * The flag is set before the callback is registered, so a second call made while the first
     * lookup is pending does not start another one.
     */
    static void initDeviceTargetingId(@NonNull Context context) {
        if (!deviceTargetingIdRequested) {
            deviceTargetingIdRequested = true;
            GeneralUtilities.getAdvertisingId(context, new GeneralUtilities.AdIdRetrievalListener() {
                @Override
                public void onAdIdRetrieved(String id) {
                    AdUtility.setDeviceTargetingId(id);
                }
            });
        }
    }

    public static String getDeviceTargetingId() {
        return deviceTargetingId;
    }

    /**
     * Joins the bucket's product with the position; for example, a product "p" and position "top"
     * give "p-top".
     */
    static String getProductAndUnit(@NonNull Context context, @NonNull AdConfiguration config, @NonNull String position) {
        AdConfiguration.DeviceBucket bucket = getAdBucket(context, config);
        return bucket.getAdUnitProduct() + "-" + position;
    }

    private static String getRelativeAdUnit(@NonNull Context context, @NonNull AdConfiguration config, @NonNull String position) {
        // The tablet prefix is used only when the isTablet resource is true and the configuration
        // defines one; otherwise the general prefix applies.
        String prefix = context.getResources().getBoolean(R.bool.isTablet) && config.getAdUnitPrefixTablet() != null ? config.getAdUnitPrefixTablet() : config.getAdUnitPrefix();

        return prefix + "/" + getProductAndUnit(context, config, position);
    }

    /**
     * Worked example: instance "123", prefix "app", product "p", position "top" and a null or
     * empty cst give "/123/app/p-top/news"; passing NO_CST gives "/123/app/p-top"; passing
     * "sports" gives "/123/app/p-top/sports".
     */
    public static String getFullAdId(@NonNull Context context, @NonNull AdConfiguration config, @NonNull String position, @Nullable String cst) {
        String adServerInstance = getAdServerInstance(context);

        if (cst == null || cst.isEmpty()) {
            cst = "news";
        }

        if (cst.equals(NO_CST)) {
            cst = "";
        } else {
            cst = "/" + cst;
        }

        return "/" + adServerInstance + "/" + getRelativeAdUnit(context, config, position) + cst;
    }

    static AdConfiguration.DeviceBucket getAdBucket(@NonNull Context context, @NonNull AdConfiguration config) {
        return config.getDeviceBucket(DeviceInfoUtility.getScreenSize(context));
    }

    static AdConfiguration.DeviceBucket.PositionSizes getAdPositionSizes(@NonNull Context context, @NonNull AdConfiguration config, @NonNull String adPosition) {
        return config.getPositionSizes(getAdBucket(context, config), adPosition);
    }

    /**
     * Puts the full ad unit path in the default tag and appends the video extras from adParams
     * unchanged; they are attached after the template's final parameter.
     */
    public static String getPrerollAd(@NonNull Context context, @NonNull AdConfiguration config, @Nullable String cst, @NonNull String position, @NonNull AdParams adParams) {
        String videoAdTag = DEFAULT_VIDEO_AD_TAG_URL;
        String pageType = adParams.getVideoAdExtras();

        Log.d("Ads", "Ads: Video Params: " + pageType);

        // The restricted-processing flag "&rdp=1" is added only when IMA consent is exactly
        // DENIED; other statuses leave the extras as they are.
        if (ConsentService.authorizationStatus(context, ConsentService.IMA_ID) == ConsentService.DENIED) {
            pageType = pageType + "&rdp=1";
        }

        return videoAdTag.replace("[AD_ID_HERE]", getFullAdId(context, config, position, cst)) + pageType;
    }

    public static AdDetails getBannerAd (@NonNull Context context,
                                         @NonNull AdConfiguration config,
                                         @Nullable String cst,
                                         @NonNull String position) {
        // Uses the current screen size, so the result can change with device configuration.
        return new AdDetails(context, config, DeviceInfoUtility.getScreenSize(context), position, cst);
    }

    /**
     * True only when at least one size is configured for the position in the current bucket; it
     * performs the same lookup as AdDetails but builds no AdSize objects.
     */
    public static boolean isAdConfigured (@NonNull Context context, @NonNull AdConfiguration config, @NonNull String position) {
        AdConfiguration.DeviceBucket.PositionSizes sizes = config.getPositionSizes(config.getDeviceBucket(DeviceInfoUtility.getScreenSize(context)), position);

        return sizes != null && sizes.getSizes() != null && sizes.getSizes().size() > 0;
    }

    /**
     * Overrides the cached instance for all later ad ID calls, but does not write it to
     * preferences.
     */
    public static void setAdServerInstance (String instance) {
        AdUtility.adServerInstance = instance;
    }

    /**
     * Lookup order is the static cache, then preferences, then the resource default. The default
     * is written back to preferences so that later process starts find it there.
     */
    private static String getAdServerInstance(Context context) {
        if (adServerInstance == null) {
            adServerInstance = PreferencesManager.getAdServerInstance(context);
            if (adServerInstance == null) {
                // set default from R.string
                adServerInstance = context.getString(R.string.default_ad_server_instance);
                PreferencesManager.setAdServerInstance(context, adServerInstance);
            }
        }

        return adServerInstance;
    }

    public static void setA9devMode(Context context, boolean a9DevMode) {
        PreferencesManager.setIsA9devModeOn(context, a9DevMode);
    }

    private static boolean getA9devMode(Context context) {
        return PreferencesManager.getIsA9devModeOn(context);
    }

    public static void setBcTileEnabled(Context context, String enabled) {
        PreferencesManager.setBcTileEnabled(context, enabled);
    }

    public static boolean isBcTileEnabled(Context context) {
        return PreferencesManager.getBcTileEnabled(context);
    }

    /**
     * adDetails must have non-null adSizes, because the loop reads the array directly.
     */
    static void logAdRequest (@NonNull AdDetails adDetails, @NonNull String type, @NonNull String section, String aws) {
        StringBuilder sizes = new StringBuilder();
        for (AdSize size : adDetails.adSizes) {
            // Drops the last three characters of each size's string form before appending it with
            // a ", " separator.
            sizes.append(size.toString().substring(0, size.toString().length() - 3));
            sizes.append(", ");
        }
        // Removes the trailing ", " left after the last size; with no sizes the builder is empty
        // and nothing is trimmed.
        if (sizes.length() > 1) {
            sizes = new StringBuilder(sizes.substring(0, sizes.length() - 2));
        }
        Log.d(LOG_TAG, String.format("AD_REQUEST::%1$s::%2$s::%3$s:: Size = %4$s::AWS::%5$s", type, section, adDetails.adUnit, sizes.toString(), aws));
    }

    /**
     * Returns the Comscore video metadata parameter for the ad length.
     *
     * @param imaAdsLoader The ImaAdsLoader object driving the player.
     */
    public static HashMap<String, String> getComScoreAdHashmap(ImaAdsLoader imaAdsLoader) {
        HashMap<String, String> configValue = new HashMap<>();

        // Uses the ad's total duration in seconds, or 0 when progress is absent or not ready yet.
        float mediaPosition = ((imaAdsLoader.getAdProgress() != null) && (imaAdsLoader.getAdProgress() != VideoProgressUpdate.VIDEO_TIME_NOT_READY)) ? (float) imaAdsLoader.getAdProgress().getDuration() : 0;

        // Converts to milliseconds; for example, a 15.2 second ad gives 15200.
        long mediaPositionRounded = Math.round(mediaPosition * 1000);

        configValue.put("ns_st_cl", mediaPositionRounded + "");

        return configValue;
    }

    static void logExtras (Bundle b, String source, String dfpId) {
    }

    /**
     * Routes app events by name. The listener and retriever are held weakly, so this object does
     * not keep them alive, and events that arrive after they are collected are dropped.
     */
    static class AlravikAppEventListener implements AppEventListener {

        /**
         * Each event case supplies its own parsing, while setupAndProcessJson handles the listener
         * lookup and IOException.
         */
        private interface JsonDataHandler {
            void processJson(@NonNull AdUtility.AdInteractionListener listener, @NonNull String data) throws IOException;
        }

        /**
         * Passed to collapseAd as the position to collapse.
         */
        private int adCount = -1;
        private WeakReference<? extends AdUtility.AdInteractionListener> adInteractionListenerRef;
        private WeakReference<? extends DfpAdRetriever> dfpAdRetrieverRef;

        AlravikAppEventListener(@NonNull WeakReference<? extends AdUtility.AdInteractionListener> adInteractionListener, @NonNull WeakReference<? extends DfpAdRetriever> dfpAdRetriever, int adCount) {
            adInteractionListenerRef = adInteractionListener;
            this.adCount = adCount;
            dfpAdRetrieverRef = dfpAdRetriever;
        }

        @Override
        public void onAppEvent(String name, String data) {
            Log.d(DfpAdRetriever.LOG_TAG, "Ads: app event received: " + name + "; " + data);

            // Event names not listed here are ignored.
            switch(name) {
                case "ad-load":
                    setupAndProcessJson(data, new JsonDataHandler() {
                        @Override
                        public void processJson(@NonNull AdUtility.AdInteractionListener listener, @NonNull String data) throws IOException {
                            AlravikJsonImpl alravikJsonData = getAlravikJsonImpl(data);
                            // Fires only for adType "flow" with a non-negative content ID; a
                            // missing or unparseable ID stays -1 and is skipped.
                            if (alravikJsonData != null && "flow".equals(alravikJsonData.getAdType())) {
                                long contentId = alravikJsonData.getContentId();
                                if (contentId > -1) {
                                    listener.onFlowAdReceived(contentId);
                                }
                            }
                        }
                    });
                    break;
                case "mv-ad-click":
                    setupAndProcessJson(data, new JsonDataHandler() {
                        @Override
                        public void processJson(@NonNull AdUtility.AdInteractionListener listener, @NonNull String data) throws IOException {
                            PolarJsonImpl polarJsonData = getPolarJsonImpl(data);
                            // The click is forwarded only when the payload allows native handling
                            // or carries a URL.
                            if (polarJsonData != null && polarJsonData.getIsValid()) {
                                listener.onBrandedContentAdClicked(polarJsonData.getUseNative(), polarJsonData.getContentId(), polarJsonData.getUrl());
                            }
                        }
                    });
                    break;
                case "ad-collapse":
                    // Collapse the ad view
                    DfpAdRetriever retriever = dfpAdRetrieverRef.get();
                    if (retriever == null) {
                        return;
                    }
                    AdUtility.AdInteractionListener listener = adInteractionListenerRef.get();
                    if (listener == null) {
                        return;
                    }
                    // The retriever is flagged as collapsed before the listener is asked to
                    // collapse the view.
                    retriever.collapsed = true;
                    listener.collapseAd(adCount);
                    break;
                default:
                    break;
            }
        }

        /**
         * If the listener has been collected, the JSON is not parsed at all. Parse failures are
         * printed and swallowed, so the listener is not called.
         */
        private void setupAndProcessJson(@NonNull String data, @NonNull JsonDataHandler handler) {
            AdUtility.AdInteractionListener listener = adInteractionListenerRef.get();
            if (listener == null) {
                return;
            }

            try {
                handler.processJson(listener, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        static AlravikJsonImpl getAlravikJsonImpl(@NonNull String json) throws IOException {
            return Parser.getObjectMapper().readValue(json, AlravikJsonImpl.class);
        }

        static PolarJsonImpl getPolarJsonImpl(@NonNull String json) throws IOException {
            return Parser.getObjectMapper().readValue(json, PolarJsonImpl.class);
        }

        /**
         * Returns -1 for null or non-numeric input; for example, "42" gives 42 and "abc" gives -1
         * (logged).
         */
        private static long getContentId(@Nullable String contentIdString) {
            long result = -1;
            if (contentIdString != null) {
                try {
                    result = Long.parseLong(contentIdString);
                } catch (NumberFormatException e) {
                    Log.d(DfpAdRetriever.LOG_TAG, "Number format exception parsing content ID " + contentIdString);
                }
            }
            return result;
        }

        /**
         * Unknown JSON fields are ignored. contentId arrives as a string and goes through the
         * setter, so invalid values become -1.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        @SuppressWarnings("unused")
        static class AlravikJsonImpl {

            private long contentId = -1;
            private String adType;

            String getAdType() {
                return adType;
            }

            public long getContentId() {
                return contentId;
            }

            @JsonProperty("contentId")
            public void setContentId(String contentId) {
                this.contentId = AdUtility.AlravikAppEventListener.getContentId(contentId);
            }

            @JsonProperty("adType")
            public void setAdType(String adType) {
                this.adType = adType;
            }
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        @SuppressWarnings("unused")
        static class PolarJsonImpl {

            @JsonIgnoreProperties(ignoreUnknown = true)
            private static class CustomFields {
                private long contentId = -1;
                private boolean useNative = false;

                /**
                 * The ID comes from the nested customFields object and is parsed the same way as
                 * the top-level content ID.
                 */
                @JsonProperty("Content_ID")
                public void setContentId(String contentId) {
                    this.contentId = AdUtility.AlravikAppEventListener.getContentId(contentId);
                }

                @JsonProperty("Requires_Web_View_for_Mobile_Native_Apps")
                public void setUseNative(String useNative) {
                    // useNative becomes true when the value is present and is not "yes" in any
                    // letter case. For example, "No" gives true, while "YES" or a missing value
                    // leaves it false.
                    if (useNative != null && !useNative.toLowerCase(Locale.US).equals("yes")) {
                        this.useNative = true;
                    }
                }
            }

            private String url = null;
            private long contentId = -1;

            private boolean useNative = false;

            public String getUrl() {
                return url;
            }

            public long getContentId() {
                return contentId;
            }

            /**
             * Native handling also requires a content ID; with useNative true but contentId -1,
             * this returns false.
             */
            public boolean getUseNative() {
                return contentId > -1 && useNative;
            }

            /**
             * Valid when native handling is possible or a URL was supplied; a payload with neither
             * is not forwarded.
             */
            public boolean getIsValid() {
                return getUseNative() || getUrl() != null;
            }

            @JsonProperty("url")
            public void setUrl(String url) {
                // The URL is passed through GeneralUtilities.sanitizeUrlString before it is
                // stored.
                this.url = GeneralUtilities.sanitizeUrlString(url);
            }

            @JsonProperty("customFields")
            private void setCustomFields(CustomFields customFields) {
                // A null customFields object leaves contentId at -1 and useNative false.
                if (customFields != null) {
                    this.contentId = customFields.contentId;
                    this.useNative = customFields.useNative;
                }
            }
        }
    }
}
