package com.alravik.android.news.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.viewpager.widget.ViewPager;

import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.AdapterInlineGallery;
import com.alravik.android.news.ui.view.InlineViewPager;

public class UtilGallery {

  /**
   * The count overlay must carry this tag. It is looked up inside the pager on every scroll state
   * change.
   */
  public static final String GALLERY_COUNT_OVERLAY = "gallery_count_overlay";

  /**
   * Builds a native gallery view.
   * 
   * @param context
   * @param container
   * @param articleId
   *          So we can uniquely identify the asset.
   * @param galleryAsset
   * @param adapter
   * @return
   */
  public static UtilNativeViews.NativeView buildNativeGalleryView(Context context, ViewGroup container, long articleId,
      final AssetGallery galleryAsset, final AdapterInlineGallery adapter) {

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    ViewGroup galleryContainer = (ViewGroup) inflater.inflate(R.layout.article_gallery_asset, container, false);
    final InlineViewPager viewPager = (InlineViewPager) galleryContainer.findViewById(R.id.inlineGallery);

    // setup the view pager
    viewPager.setAdapter(adapter);
    // The adapter is attached before setCurrentItem so that the restored position exists in the
    // pager.
    adapter.notifyDataSetChanged();

    int startingPosition = 0;
    // check if we have an id tag
    Long tag = (Long) galleryAsset.getTag();
    // The tag holds the id of the last selected item, so a rebuilt gallery reopens on that page.
    if (tag != null) {
      // set the initial position based on that tag
      startingPosition = adapter.getPositionFromId(tag);
      viewPager.setCurrentItem(startingPosition);
    }

    // Captured so the first-visible hit reports the page the gallery opened on.
    final int finalPosition = startingPosition;

    viewPager.setScreenEventListener(new InlineViewPager.ScreenEventListener() {
      @Override
      public void onFirstTimeVisible() {
        // call the analytics method
        adapter.trackGalleryAnalytics(finalPosition, context);
      }
    });

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      int currentPos = -1;
      boolean hasBeenSwiped = false;

      @Override
      public void onPageSelected(int position) {
        // check if already set, so open isn't counted
        if (position > 0) {
          // This stays true once set. A later return to page 0 is tracked, but an initial
          // selection of page 0 is not.
          this.hasBeenSwiped = true;
        }

        Content content = (Content) adapter.getItem(position);
        if (content != null) {
          // Saved for the position restore done when the view is built.
          galleryAsset.setTag(content.getId());
          // if swiped, track specific hit
          if (this.hasBeenSwiped) {
            adapter.trackGalleryAnalytics(position, context);
          }
        }
        currentPos = position;
      }

      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        // The overlay fades only on a drag. Once it is GONE the visibility check skips it on every
        // later drag.
        View gallery_count_overlay = viewPager.findViewWithTag(GALLERY_COUNT_OVERLAY);
        // check if our overlay is there, and it isn't dismissed yet
        if (gallery_count_overlay != null && gallery_count_overlay.getVisibility() == View.VISIBLE) {
          // check if dragging
          if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // play the anim
            AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
            animation1.setDuration(500);
            // hide the overlay once the fade finishes
            animation1.setAnimationListener(new Animation.AnimationListener() {
              @Override
              public void onAnimationStart(Animation animation) {
              }

              @Override
              public void onAnimationRepeat(Animation animation) {
              }

              @Override
              public void onAnimationEnd(Animation animation) {
                gallery_count_overlay.setVisibility(View.GONE);
              }
            });

            gallery_count_overlay.startAnimation(animation1);
          }
        }
      }
    });

    final int margins = (int) context.getResources().getDimension(R.dimen.article_margin);
    // The height is worked out in dp from the dp width, then converted to pixels.
    int height = getNativeGalleryHeight(context, UtilAsset.getWidthDp(context, container, margins));
    height = UtilAsset.getPx(context, height);

    // The peek equals the centring margin, so on wide screens the neighbouring pages fill the side
    // space.
    viewPager.setPeekingWidth(UtilAsset.getMarginPixels(context, container, margins));
    return new UtilNativeViews.NativeView(articleId + "", galleryContainer, height);
  }

  public static int getNativeGalleryHeight(Context context, int width) {
    Image.Orientation orientation = Image.Orientation.HORIZONTAL;

    // calculate what our height should be for a horizontal asset
    int height = UtilAsset.getHeightFromWidth(width, orientation, 4, 3);

    // Example: width 360 gives 270 at 4:3. If the fixed height is larger, it is returned instead.
    int defaultHeight = context.getResources().getInteger(R.integer.inlineGalleryFixedHeight);

    // return the larger of the fixed height or the height we calculated for the given width
    height = Math.max(height, defaultHeight);

    return height;
  }

  public static void setGalleryPeekWidth(InlineViewPager viewPager) {

    WindowManager wm = (WindowManager) viewPager.getContext().getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);

    int marginValue = (int) viewPager.getResources().getDimension(R.dimen.article_margin);
    int width = metrics.widthPixels;
    int maxWidth = Math.round(viewPager.getResources().getDimension(R.dimen.article_tablet_max_content_width));
    // Same rule as UtilAsset.getMarginPixels, but measured against the display width rather than a
    // container.
    if (width > maxWidth) {
      marginValue += Math.round((width - maxWidth) / 2.0f);
    }

    // Set margins
    viewPager.setPeekingWidth(marginValue);

  }

}
