package com.alravik.android.news.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.news.R;
import com.alravik.android.utils.MinimogrifierUtils;

/**
 * Utility class to help out with various Asset tasks<br>
 *
 */
public class UtilAsset {

  /**
   * Number of sp in one em, so getEm(24) returns 1.5.
   */
  private static final float EM_CONVERSION = 16f;

  /**
   * returns the size of the device display in pixels as a Point
   *
   * @param context
   * @return Point of width/height of display
   */
  @SuppressWarnings("deprecation")
  public static Point getDisplaySize(Context context) {
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Point displaySize = new Point();
    display.getSize(displaySize);
    return displaySize;
  }

  /**
   * Pixels per dp for this display, e.g. 2.0 where 1dp is drawn as 2px.
   */
  public static float getDpMultiplier(Context context) {
    return context.getResources().getDisplayMetrics().density;
  }

  /**
   * Pixels to dp, rounded: 300px at density 2.0 gives 150dp.
   */
  public static int getDp(Context context, int px){
    return Math.round((float)px / getDpMultiplier(context));
  }

  public static Point getDp(Context context, Point pointPx){
    return new Point(getDp(context, pointPx.x), getDp(context, pointPx.y));
  }

  /**
   * Dp to pixels, rounded: 150dp at density 2.0 gives 300px.
   */
  public static int getPx(Context context, int dp) {
    return Math.round(dp * getDpMultiplier(context));
  }

  public static Point getPx(Context context, Point pointDp) {
    return new Point(getPx(context, pointDp.x), getPx(context, pointDp.y));
  }

  /**
   * calculate what the width _should be_ given the margins passed in
   *
   * @param context
   * @param containerView
   * @param margins
   * @return
   */
  public static int getWidthPixels(Context context, View containerView, int margins) {
    // This is 0 until the view has been measured, so the result is then negative whenever margins
    // is positive.
    int width = containerView.getMeasuredWidth();
    int maxWidth = Math.round(context.getResources().getDimension(R.dimen.article_tablet_max_content_width));

    //check if our width is greater then the _max_ we allow
    width = width > maxWidth ? maxWidth : width;

    //then subtract our actual margins
    width -= margins * 2;

    // Example: measured 1200, max 800 and margins 16 give 768. The result is negative when margins
    // exceed half the clamped width.
    return width;
  }

  /**
   * calculate what our margin values should be
   *
   * if the width is not greater than the max content width we only return the initial margin passed in
   *
   * @param context
   * @param containerView
   * @param margins
   * @return
   */
  public static int getMarginPixels(Context context, View containerView, int margins) {
    int width = containerView.getMeasuredWidth();
    int maxWidth = Math.round(context.getResources().getDimension(R.dimen.article_tablet_max_content_width));

    //add the extra margins needed
    if (width > maxWidth) {
      // The extra margin is half the overflow. With measured 1200, max 800 and margins 16 the
      // result is 216, so the content stays centred.
      margins += Math.round((width - maxWidth) / 2.0f);
    }

    return margins;
  }

  /**
   * Calculate the target image width in dp
   *
   * @param context
   * @param containerView
   * @param imageMargins
   * @return
   */
  public static int getWidthDp(Context context, View containerView, int imageMargins) {
    int widthPx = getWidthPixels(context, containerView, imageMargins);
    return Math.round((float) widthPx / getDpMultiplier(context));
  }

  /**
   * subtract the given offset from the Y size of the device
   *
   * @param context
   * @param y extra padding we need to take into account
   * @return
   */
  public static int getHeightPixels(Context context, int y) {
    // y is in pixels, and the result is negative if y exceeds the display height.
    return UtilAsset.getDisplaySize(context).y - y;
  }

  /**
   * calculates the ratio of the portrait or landscape orientation for this image
   *
   * @param aOrientation
   * @param aWidth
   * @param aHeight
   * @return ratio for x * this ratio = y
   */
  public static float getImageRatio(Image.Orientation aOrientation, float aWidth, float aHeight) {
    // Horizontal returns aHeight / aWidth, so 4 by 3 gives 0.75. Vertical returns aWidth /
    // aHeight, so 4 by 3 gives 1.33. A zero divisor gives Infinity or NaN, which Math.round turns
    // into Integer.MAX_VALUE or 0.
    if (aOrientation == Image.Orientation.VERTICAL) {
      return aWidth / aHeight;
    } else {
      return aHeight / aWidth;
    }
  }

  /**
   * calculate the appropriate Y from the X passed in and ratio properties passed in
   *
   * @param pWidth
   * @param aOrientation
   * @param aWidth
   * @param aHeight
   * @return
   */
  public static int getHeightFromWidth(int pWidth, Image.Orientation aOrientation, float aWidth, float aHeight) {
    // Example: width 400 with 4 by 3 gives 300 for horizontal and 533 for vertical.
    return Math.round(pWidth * getImageRatio(aOrientation, aWidth, aHeight));
  }

  /**
   * calculate the point size of the asset and it's proper scaling
   *
   * @param context
   * @param containerView
   * @param aOrientation
   * @param margins
   * @param aWidth
   * @param aHeight
   * @return
   */
  public static Point getAssetDimensions(Context context, View containerView, Image.Orientation aOrientation, int margins, float aWidth, float aHeight) {
    // A null orientation is treated as horizontal, so the height becomes width * aHeight / aWidth.
    if (null == aOrientation) {
      aOrientation = Image.Orientation.HORIZONTAL;
    }
    int w = getWidthPixels(context, containerView, margins);
    int h = getHeightFromWidth(w, aOrientation, aWidth, aHeight);

    return new Point(w, h);
  }

  /**
   * calculate the point size of the image and it's proper scaling
   *
   * @param context
   * @param containerView
   * @param anImage
   * @param margins
   * @param aWidth
   * @param aHeight
   * @return
   */
  public static Point getImageDimensions(Context context, View containerView, Image anImage,
    int margins, float aWidth, float aHeight) {
    // anImage must not be null. Its orientation may be null and is then defaulted to horizontal.
    return getAssetDimensions(context, containerView, anImage.getOrientation(), margins, aWidth, aHeight);
  }

  /**
  * get the asset orientation or default
  *
  * @param anAsset
  * @return
  */
  public static Image.Orientation getAssetOrientation(Asset anAsset) {
    // Non-image assets are always horizontal. An image passes its own orientation through,
    // including null.
    Image.Orientation orientation = Image.Orientation.HORIZONTAL;
    if (anAsset.getContentType() == Content.ContentType.IMAGE) {
      Image i = (Image) anAsset;
      orientation = i.getOrientation();
    }
    return orientation;
  }

  /**
  * calculate the point size of the gallery and it's proper scaling
  *
  * @param context
  * @param containerView
  * @param margins
  * @param aWidth
  * @param aHeight
  * @return
  */
  public static Point getGalleryDimensions(Context context, View containerView, int margins,
    float aWidth, float aHeight) {

    // for now, we only expect horizontal
    Image.Orientation orientation = Image.Orientation.HORIZONTAL;
    // Example: measured 768 (under max), margins 16 and 4 by 3 give an asset of 736 by 552 and a
    // result of 768 by 536. Adding 2 * margins restores the clamped width that getWidthPixels
    // subtracted.
    Point p = getAssetDimensions(context, containerView, orientation, margins, aWidth, aHeight);

    // padding for the peek
    p.x += margins * 2;

    // padding so view pager doesn't cut off in middle of page swipe
    p.y -= margins;

    return p;
  }

  /**
  * calculate the point size of the gallery and it's proper scaling
  *
  * @param context
  * @param containerView
  * @param margins
  * @param aWidth
  * @param aHeight
  * @return
  */
  public static Point getGalleryBackerDimensions(Context context, View containerView, int margins, float aWidth, float aHeight) {
    // for now, we only expect horizontal
    Image.Orientation orientation = Image.Orientation.HORIZONTAL;
    // The same inputs as the gallery example give 736 by 568, which is 2 * margins taller than the
    // gallery.
    Point p = getAssetDimensions(context, containerView, orientation, margins, aWidth, aHeight);

    // pad the height to avoid gaps in the View resize calculation
    p.y += margins;

    return p;
  }

  public static Point getResizedImageDimensions(Context context, View containerView, int margins, Image.Orientation anOrientation, boolean forceTablet) {
    // Width is in dp here, so the returned Point is in dp too.
    int width = getWidthDp(context, containerView, margins);

    int heightRatioWidth = 4;
    int heightRatioHeight = 3;
    // Phone sizing is 4:3, so 360dp horizontal gives 270.
    int height = getHeightFromWidth(width, anOrientation, heightRatioWidth, heightRatioHeight);

    // Tablet or forced sizing uses 16:9 instead. 360dp horizontal gives 203, because Math.round
    // rounds 202.5 up.
    if (forceTablet || context.getResources().getBoolean(R.bool.isTablet)) {
      heightRatioWidth = 16;
      heightRatioHeight = 9;

      if (anOrientation == Image.Orientation.VERTICAL) {
        // getDimension returns pixels, unlike the dp width computed above.
        width = Math.round(context.getResources().getDimension(
            R.dimen.article_tablet_right_column_width));
      }

      // A vertical image gets width * 16 / 9 here, so it comes out taller than wide.
      height = getHeightFromWidth(width, anOrientation, heightRatioWidth, heightRatioHeight);
    }

    return new Point(width, height);
  }

  /**
  * Calculate the width for a floating asset (video or image)
  * <p>
  * If margins && maxWidth calculations indicate the display is wide enough to force the use of
  * the maxWidth, then the maxWidth is set as the available width of the display (minus margins).
  * This math assumes the maxWidth of an embedded image would be set to 50% of the available screen
  * width.
  *
  * @param context
  * @param containerView
  * @return
  */
  public static int getFloatingAssetWidth(Context context, View containerView) {

    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);

    int margins = (int) (context.getResources().getDimension(R.dimen.article_margin) * 2);
    // Example: display 1080, margin 32 on each side and max 900. 1016 is capped to 900, and
    // halving gives 450. Integer division drops the half pixel of an odd width.
    int width = metrics.widthPixels - margins;
    int maxFeatureSize = (int) context.getResources().getDimension(R.dimen.native_tablet_article_max_content_width);
    if (width > maxFeatureSize) {
      width = maxFeatureSize;
    }

    // Calculate the width to be half of the width
    width /= 2;
    return width;
  }

  public static int getMarginForTabletArticle(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);

    int marginValue;
    int width = (int) (metrics.widthPixels - context.getResources().getDimension(R.dimen.article_margin) * 2);
    int maxFeatureSize = (int) context.getResources().getDimension(R.dimen.native_tablet_article_max_content_width);
    int marginSize = (int) context.getResources().getDimension(R.dimen.article_margin);
    if (width > maxFeatureSize) {
      // The test uses the width minus both margins, but the margin centres the max width across
      // the full display: 1080 and 900 give 90.
      marginValue = (int) (metrics.widthPixels - maxFeatureSize) / 2;
    } else {
      marginValue = marginSize;
    }
    return marginValue;
  }

  public static String getImageUrl(String url, Point dimensions) {
    // dimensions must not be null. x and y are passed as width and height.
    return MinimogrifierUtils.produceImageResizerUrl(url, dimensions.x, dimensions.y);
  }

  /**
   * Tablet sizing is never forced here, and the dimensions passed on are in dp.
   */
  public static String getResizedImageUrl(Context context, View containerView, String url, int margins, Image.Orientation anOrientation) {
    Point imageDimensions = getResizedImageDimensions(context, containerView,
      margins, anOrientation, false);
    String resizedImageUrl = MinimogrifierUtils.produceImageResizerUrl(url,
        imageDimensions.x, imageDimensions.y);
    return resizedImageUrl;
  }

  public static float getEm(float fontSizeSp) {
    return fontSizeSp / EM_CONVERSION;
  }
}
