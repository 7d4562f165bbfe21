/*
 * Turns the untyped adConfiguration map into this object: transform copies the scalar settings
 * into fields and builds a list of device buckets, each holding a map from position name to its
 * sizes. Lookups go in two steps: getDeviceBucket picks the bucket for a screen size, then
 * getPositionSizes reads one position from that bucket. A missing key leaves null, false or 0
 * rather than failing, while a value of the wrong type throws. The nested classes are private, so
 * every DeviceBucket and PositionSizes handed out comes from this class.
 */
package com.alravik.android.ads.impl;

import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.Transformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app config's adConfiguration:
 * {"adUnitPrefix": ..., ..., "deviceBuckets": [{"screenSizes": ["normal"], "adUnitProduct": ...,
 * "deviceType": ..., "positions": {"article_banner_top": {"dfpPosition": ..., "adLayout": "320x50",
 * "sizes": ["320x50", "fluid"], ...}}}]}.
 * A value of the wrong type throws ClassCastException, which the app config turns into an
 * InvalidEntityException.
 */
public class AdConfigurationImpl implements AdConfiguration, Transformer<Map<String, Object>, AdConfigurationImpl> {

    private static final long serialVersionUID = 1L;

    /**
     * The size entry that is a fluid ad rather than "<width>x<height>"; it is parsed to the
     * dimension -3 by -4.
     */
    private static final String FLUID = "fluid";

    private String adUnitPrefix;
    private String adUnitPrefixTablet;
    private boolean openMeasurementEnabled;
    private int amazonTimeoutInMillis;
    private int inlineGalleryAdFrequency;
    private int inlineGalleryFirstAdAfterSlideNumber;
    private int fullscreenGalleryAdFrequency;
    private int fullscreenGalleryFirstAdAfterSlideNumber;
    private int fullscreenGalleryAdRefreshRate;
    private int articleBottomAdCharacterCount;
    private int articleBrandedContentCharacterCount;
    private boolean mediaVoiceEnabled;
    /**
     * Kept in config order, which getDeviceBucket relies on. transform appends to it and never
     * clears it, so each call on the same instance adds its buckets after the ones already here.
     */
    private List<DeviceBucketImpl> deviceBuckets = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public AdConfigurationImpl transform(Map<String, Object> input) {
        adUnitPrefix = (String) input.get("adUnitPrefix");
        adUnitPrefixTablet = (String) input.get("adUnitPrefixTablet");
        openMeasurementEnabled = booleanValue(input.get("openMeasurementEnabled"));
        amazonTimeoutInMillis = intValue(input.get("amazonTimeoutInMillis"));
        inlineGalleryAdFrequency = intValue(input.get("inlineGalleryAdFrequency"));
        inlineGalleryFirstAdAfterSlideNumber = intValue(input.get("inlineGalleryFirstAdAfterSlideNumber"));
        fullscreenGalleryAdFrequency = intValue(input.get("fullscreenGalleryAdFrequency"));
        fullscreenGalleryFirstAdAfterSlideNumber = intValue(input.get("fullscreenGalleryFirstAdAfterSlideNumber"));
        fullscreenGalleryAdRefreshRate = intValue(input.get("fullscreenGalleryAdRefreshRate"));
        articleBottomAdCharacterCount = intValue(input.get("articleBottomAdCharacterCount"));
        articleBrandedContentCharacterCount = intValue(input.get("articleBrandedContentCharacterCount"));
        mediaVoiceEnabled = booleanValue(input.get("mediaVoiceEnabled"));
        // A missing deviceBuckets key leaves the list empty, and getDeviceBucket then returns null
        // for every screen size.
        List<Map<String, Object>> buckets = (List<Map<String, Object>>) input.get("deviceBuckets");
        if (buckets != null) {
            for (Map<String, Object> bucket : buckets) {
                deviceBuckets.add(new DeviceBucketImpl(bucket));
            }
        }
        return this;
    }

    /**
     * A missing key gives 0. Any Number is accepted and narrowed by intValue, so a JSON 2.9
     * becomes 2; a string such as "2" throws ClassCastException.
     */
    private static int intValue(Object value) {
        return value != null ? ((Number) value).intValue() : 0;
    }

    /**
     * A missing key gives false; a non-Boolean value such as the string "true" throws
     * ClassCastException.
     */
    private static boolean booleanValue(Object value) {
        return value != null && (Boolean) value;
    }

    @Override
    public DeviceBucket getDeviceBucket(String screenSize) {
        // The first match wins: with buckets [{normal}, {normal, large}], "normal" gets the first
        // bucket and "large" the second, while "small" matches neither and falls back to the
        // first.
        for (DeviceBucketImpl bucket : deviceBuckets) {
            if (bucket.screenSizes.contains(screenSize)) {
                return bucket;
            }
        }
        return deviceBuckets.isEmpty() ? null : deviceBuckets.get(0);
    }

    @Override
    public DeviceBucket.PositionSizes getPositionSizes(DeviceBucket bucket, String position) {
        // The cast means only buckets returned by getDeviceBucket may be passed; any other
        // DeviceBucket implementation throws ClassCastException. An unknown position name gives
        // null from the map.
        return bucket != null ? ((DeviceBucketImpl) bucket).positions.get(position) : null;
    }

    @Override
    public String getAdUnitPrefix() {
        return adUnitPrefix;
    }

    @Override
    public String getAdUnitPrefixTablet() {
        return adUnitPrefixTablet;
    }

    @Override
    public boolean isOpenMeasurementEnabled() {
        return openMeasurementEnabled;
    }

    @Override
    public int getAmazonTimeoutInMillis() {
        return amazonTimeoutInMillis;
    }

    @Override
    public int getInlineGalleryAdFrequency() {
        return inlineGalleryAdFrequency;
    }

    @Override
    public int getInlineGalleryFirstAdAfterSlideNumber() {
        return inlineGalleryFirstAdAfterSlideNumber;
    }

    @Override
    public int getFullscreenGalleryAdFrequency() {
        return fullscreenGalleryAdFrequency;
    }

    @Override
    public int getFullscreenGalleryFirstAdAfterSlideNumber() {
        return fullscreenGalleryFirstAdAfterSlideNumber;
    }

    @Override
    public int getFullscreenGalleryAdRefreshRate() {
        return fullscreenGalleryAdRefreshRate;
    }

    @Override
    public int getArticleBottomAdCharacterCount() {
        return articleBottomAdCharacterCount;
    }

    @Override
    public int getArticleBrandedContentCharacterCount() {
        return articleBrandedContentCharacterCount;
    }

    @Override
    public boolean getIsMediaVoiceEnabled() {
        return mediaVoiceEnabled;
    }

    private static class DeviceBucketImpl implements DeviceBucket {

        private static final long serialVersionUID = 1L;

        private final List<String> screenSizes;
        private final String adUnitProduct;
        private final String deviceType;
        private final Map<String, PositionSizesImpl> positions = new HashMap<>();

        @SuppressWarnings("unchecked")
        DeviceBucketImpl(Map<String, Object> input) {
            List<String> sizes = (List<String>) input.get("screenSizes");
            // Without screenSizes the bucket never matches by size, yet it can still be returned
            // as the first-bucket fallback.
            screenSizes = sizes != null ? sizes : new ArrayList<String>();
            adUnitProduct = (String) input.get("adUnitProduct");
            deviceType = (String) input.get("deviceType");
            Map<String, Object> positionsInput = (Map<String, Object>) input.get("positions");
            if (positionsInput != null) {
                for (Map.Entry<String, Object> position : positionsInput.entrySet()) {
                    // Each position's value must itself be a map; anything else throws
                    // ClassCastException while the bucket is built.
                    positions.put(position.getKey(), new PositionSizesImpl((Map<String, Object>) position.getValue()));
                }
            }
        }

        @Override
        public String getAdUnitProduct() {
            return adUnitProduct;
        }

        @Override
        public String getDeviceType() {
            return deviceType;
        }
    }

    private static class PositionSizesImpl implements DeviceBucket.PositionSizes {

        private static final long serialVersionUID = 1L;

        private final String dfpPosition;
        private final String adLayout;
        private final List<Dimension> sizes = new ArrayList<>();
        private final boolean canFlex;
        private final boolean doNotWaitForOnScreen;
        private final String a9SlotUuid;
        private final String a9Size;

        @SuppressWarnings("unchecked")
        PositionSizesImpl(Map<String, Object> input) {
            dfpPosition = (String) input.get("dfpPosition");
            adLayout = (String) input.get("adLayout");
            List<String> sizeNames = (List<String>) input.get("sizes");
            if (sizeNames != null) {
                // Sizes keep the order of the config list.
                for (String size : sizeNames) {
                    if (FLUID.equals(size)) {
                        sizes.add(new DimensionImpl(-3, -4));
                    } else {
                        // Splitting "320x50" on "x" gives 320 and 50, and parts past the second,
                        // as in "1x1x9", are ignored. A name without "x" throws
                        // ArrayIndexOutOfBoundsException and a non-number such as "x50" throws
                        // NumberFormatException.
                        String[] widthAndHeight = size.split("x");
                        sizes.add(new DimensionImpl(Integer.parseInt(widthAndHeight[0]), Integer.parseInt(widthAndHeight[1])));
                    }
                }
            }
            canFlex = booleanValue(input.get("canFlex"));
            doNotWaitForOnScreen = booleanValue(input.get("doNotWaitForOnScreen"));
            a9SlotUuid = (String) input.get("a9SlotUuid");
            a9Size = (String) input.get("a9Size");
        }

        @Override
        public String getDfpPosition() {
            return dfpPosition;
        }

        @Override
        public String getAdLayout() {
            return adLayout;
        }

        @Override
        public List<Dimension> getSizes() {
            // Hands out this object's own list, not a copy, so a caller's change shows in every
            // later lookup.
            return sizes;
        }

        @Override
        public boolean getCanFlex() {
            return canFlex;
        }

        @Override
        public boolean getDoNotWaitForOnScreen() {
            return doNotWaitForOnScreen;
        }

        @Override
        public String getA9SlotUuid() {
            return a9SlotUuid;
        }

        @Override
        public String getA9Size() {
            return a9Size;
        }
    }

    private static class DimensionImpl implements Dimension {

        private static final long serialVersionUID = 1L;

        private final int width;
        private final int height;

        DimensionImpl(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }
}
