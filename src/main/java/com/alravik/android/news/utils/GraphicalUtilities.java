/*
 * Reads the display size in pixels and decodes drawable resources at a reduced size. The decode
 * runs twice: first for the image bounds only, then for the pixels at a sample size chosen from
 * those bounds.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Screen size and bitmap decoding helpers.
 */
public class GraphicalUtilities {

    /**
     * The array holds width first and height second, in pixels, taken from the resources' current
     * display metrics.
     */
    public static int[] getScreenWidthAndHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Decodes the resource at the smallest power-of-two sample size that still covers the
     * requested size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
        // calculateInSampleSize can read the full size cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // Example: a 2000x1000 image with a 400x200 request gives halves of 1000x500. Sample 1
        // passes, 2 passes (500x250), and 4 fails (250<400), so the result is 4, decoding 500x250.
        // A zero or negative request keeps 1.
        while (reqWidth > 0 && reqHeight > 0
                && halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
