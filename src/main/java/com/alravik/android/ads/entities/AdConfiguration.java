package com.alravik.android.ads.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Where ads go and how they are sized (app config adConfiguration). Ad positions are configured
 * per device bucket, a group of screen sizes (R.string.deviceScreenSize).
 */
public interface AdConfiguration extends Serializable {

    /**
     * The bucket of the screen size, or the first bucket when none names it; null only without
     * buckets.
     */
    DeviceBucket getDeviceBucket(String screenSize);

    /**
     * Null when the bucket is null or has no such position.
     */
    DeviceBucket.PositionSizes getPositionSizes(DeviceBucket bucket, String position);

    String getAdUnitPrefix();

    String getAdUnitPrefixTablet();

    boolean isOpenMeasurementEnabled();

    int getAmazonTimeoutInMillis();

    int getInlineGalleryAdFrequency();

    int getInlineGalleryFirstAdAfterSlideNumber();

    int getFullscreenGalleryAdFrequency();

    int getFullscreenGalleryFirstAdAfterSlideNumber();

    /**
     * Seconds.
     */
    int getFullscreenGalleryAdRefreshRate();

    int getArticleBottomAdCharacterCount();

    int getArticleBrandedContentCharacterCount();

    boolean getIsMediaVoiceEnabled();

    interface DeviceBucket extends Serializable {

        String getAdUnitProduct();

        String getDeviceType();

        interface PositionSizes extends Serializable {

            String getDfpPosition();

            /**
             * One of the DfpAdRetriever layouts: "320x50", "300x250", "728x90", "88x31", "1x1",
             * "2x3", "1280x1280", "variable".
             */
            String getAdLayout();

            List<Dimension> getSizes();

            boolean getCanFlex();

            boolean getDoNotWaitForOnScreen();

            String getA9SlotUuid();

            /**
             * "<width>x<height>".
             */
            String getA9Size();
        }
    }

    /**
     * A size an ad may take; a width of -3 (with height -4) is a fluid ad.
     */
    interface Dimension extends Serializable {

        int getWidth();

        int getHeight();
    }
}
