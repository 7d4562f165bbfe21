package com.alravik.android.utils;

/**
 * URLs of resized images: the image service scales an image to the width and height given as
 * query parameters.
 */
public class MinimogrifierUtils {
    public static String produceImageResizerUrl(String url, int width, int height) {
        return produceImageResizerUrl(url, width, height, true);
    }

    /**
     * Cropped to width x height, or, without crop, scaled to the width in its own proportions.
     * Null for a null URL.
     */
    public static String produceImageResizerUrl(String url, int width, int height, boolean crop) {
        if (url == null) {
            return null;
        }
        return url + (url.contains("?") ? "&" : "?") + "width=" + width + (crop ? "&height=" + height : "");
    }
}
