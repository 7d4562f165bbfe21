/*
 * Pages an inline photo gallery inside a ViewPager, where the TransitionalItemProvider decides for
 * each position whether it shows an image card or an ad. Image cards get their picture, caption
 * and count text, and clicks go to InlineGalleryListener with the image id. The first time page 0
 * is built, it also attaches a page-change listener that fades the count overlay on the first
 * scroll and reports swipe direction. Ad pages create a DfpAdRetriever kept per position, which
 * destroyItem cancels and the lifecycle callbacks pause, resume or cancel. setPrimaryItem records
 * the current and previous positions that getNextPos and getNextAdPosition use, and calls
 * skipAdPage on the position marked by skipAdAt.
 */
package com.alravik.android.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.AdUtility;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.TransitionalItemProvider;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.ui.FlexGlideImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.view.HideAdDialogView;
import com.alravik.android.news.ui.view.IconButton;
import com.alravik.android.news.ui.view.InlineViewPager;
import com.alravik.android.news.ui.view.natives.AssetCaptionTextView;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.Html;
import com.alravik.android.news.utils.MinimalLifecycleListener;
import com.alravik.android.news.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdapterInlineGallery extends PagerAdapter implements MinimalLifecycleListener {
  private static final String AD_POSITION = "poster_gallery";
  
  private TransitionalItemProvider itemProvider;
  
  /**
   * Set once page 0 has attached the page-change listener, so a rebuilt page 0 does not attach a
   * second one and hides its overlay instead; it also gates the fade.
   */
  private boolean isDisplayed = false;
  
  private boolean isFront = false;
  
  /**
   * Ensures RealmDb records the gallery as viewed only once per adapter.
   */
  private boolean isTracked = false;
  
  private AdUtility.AdInteractionListener adInteractionListener;
  
  private AdConfiguration adConfiguration;
  
  private final int frontPosition;
  
  /**
   * Keeps the overlay fade to a single run.
   */
  private boolean hasFaded = false;
  
  private InlineGalleryListener inlineGalleryListener;
  
  private Context context;
  
  private AssetGallery assetGallery;
  
  private LayoutInflater layoutInflator;
  
  private String originatingSection = "";
  
  private String frontAssignment = "";
  
  private List<String> articleExclusions;
  
  private Content parentArticle;
  
  private SparseArray<View> currentViewPositionsByPosition = new SparseArray<>();
  
  /**
   * Live ad retrievers by page; entries are added for ad pages in instantiateItem and removed in
   * destroyItem, so the lifecycle loops only touch pages still held.
   */
  private SparseArray<DfpAdRetriever> currentAdRetrieversByPosition = new SparseArray<>();
  
  /**
   * Both start at -1, before any page has been made primary; setPrimaryItem shifts currentPosition
   * into lastPosition on every change.
   */
  private int currentPosition = -1;
  
  private int lastPosition = -1;
  
  /**
   * -1 marks no page to skip, as it never equals a real position.
   */
  private int skipAdAt = -1;
  
  /**
   * -1 is PagerAdapter.POSITION_UNCHANGED, so a data set change keeps the existing pages where
   * they are.
   */
  public int getItemPosition(Object object) {
    return -1;
  }
  
  /**
   * Pages are keyed by their own root view, which instantiateItem returns.
   */
  public boolean isViewFromObject(View view, Object object) {
    return (view == object);
  }
  
  public AdapterInlineGallery(Context context, InlineGalleryListener inlineGalleryListener, AssetGallery assetGallery, TransitionalItemProvider itemProvider, String originatingSection, boolean isFront, int frontPosition, Content parentArticle, String frontAssignment) {
    this.context = context;
    this.inlineGalleryListener = inlineGalleryListener;
    this.itemProvider = itemProvider;
    this.assetGallery = assetGallery;
    // Without a parent article, articleExclusions stays null, which the ad branch of
    // instantiateItem allows for.
    if (parentArticle != null)
      this.articleExclusions = parentArticle.getExclusions(); 
    if (originatingSection != null)
      this.originatingSection = originatingSection; 
    this.frontAssignment = frontAssignment;
    this.isFront = isFront;
    this.frontPosition = frontPosition;
    this.parentArticle = parentArticle;
    this.layoutInflator = (LayoutInflater)context.getSystemService("layout_inflater");
    // Ad configuration is read once here and reused for every ad page.
    this.adConfiguration = ApplicationConfiguration.getAppConfig(context).getAdConfiguration();
  }
  
  public int getCount() {
    return this.itemProvider.getCount();
  }
  
  public View instantiateItem(ViewGroup group, final int position) {
    // Inflated without a parent; the view is added to the pager at the end of this method.
    View view = this.layoutInflator.inflate(R.layout.inline_gallery_card_item, null, false);
    if (!this.itemProvider.isAdPosition(position)) {
      final View galleryCountOverlay = view.findViewById(R.id.aux_info_container);
      AssetCaptionTextView captionView = (AssetCaptionTextView)view.findViewById(R.id.imageCaption);
      ((IconButton)galleryCountOverlay).setData(R.drawable.ic_content_gallery, this.context.getString(R.string.view_gallery_label));
      captionView.setExpand(false);
      ((FlexGlideImageView)view.findViewById(R.id.imageView)).setImage((Image)this.itemProvider.getItem(position));
      captionView.setAdapterNotifyingListener(new AssetCaptionTextView.AdapterNotifiyingListener() {
        public void onMoreClicked() {
          // The image id is looked up when the click happens, from the position captured when the
          // page was built.
          long id = ((Image)AdapterInlineGallery.this.itemProvider.getItem(position)).getId();
          AdapterInlineGallery.this.inlineGalleryListener.onInlineGalleryClick(AdapterInlineGallery.this.assetGallery, id);
        }
      });
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)galleryCountOverlay.getLayoutParams();
      if (this.isFront)
        layoutParams.gravity = 83; // bottom | left
      galleryCountOverlay.setLayoutParams(layoutParams);
      // getContentNumber is treated as zero-based; e.g. 2 with 7 contents gives the text "3 of 7 |
      // ".
      captionView.setCount(this.itemProvider.getContentNumber(position) + 1 + " of " + this.itemProvider.getNumContents() + " | ");
      captionView.setRichCaption(Html.fromHtml(((Image)this.itemProvider.getItem(position)).getCaption() + " (Photo: "
          + ((Image)this.itemProvider.getItem(position)).getCredit() + ")", 63));
      // Only the first build of page 0 keeps the count overlay and hooks the pager; every other
      // image page hides it.
      if (position == 0 && !this.isDisplayed) {
        ((InlineViewPager)group).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
          // Starts at 0, so the first selection of a later page counts as a next swipe.
          public int currentPos;
          
          public boolean hasBeenSwiped = false;
          
          public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
            // Fade out the count overlay the first time the gallery is scrolled
            if (AdapterInlineGallery.this.isDisplayed && !AdapterInlineGallery.this.hasFaded && positionOffset > 0.0F) {
              AlphaAnimation animation = new AlphaAnimation(1.0F, 0.0F);
              animation.setDuration(500L);
              animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation endedAnimation) {
                  galleryCountOverlay.setVisibility(View.GONE);
                }
                
                public void onAnimationRepeat(Animation repeatedAnimation) {}
                
                public void onAnimationStart(Animation startedAnimation) {}
              });
              galleryCountOverlay.startAnimation(animation);
              // Set right after the animation starts, not when it ends, so further scroll
              // callbacks do not start it again.
              AdapterInlineGallery.this.hasFaded = true;
            } 
          }
          
          public void onPageSelected(int selectedPos) {
            if (selectedPos > 0)
              this.hasBeenSwiped = true; 
            int previousPos = this.currentPos;
            // Equal positions report nothing; e.g. moving from 2 to 1 tracks previous.
            if (previousPos > selectedPos) {
              AdapterInlineGallery.this.trackSwipe("previous");
            } else if (previousPos < selectedPos) {
              AdapterInlineGallery.this.trackSwipe("next");
            } 
            this.currentPos = selectedPos;
          }
          
          public void onPageScrollStateChanged(int state) {}
        });
        galleryCountOverlay.setTag("gallery_count_overlay");
        this.isDisplayed = true;
      } else {
        galleryCountOverlay.setVisibility(View.GONE);
      } 
      // Clicking anywhere on the card opens the gallery at this image, the same call the caption's
      // more action makes.
      view.setOnClickListener(new View.OnClickListener() {
        public void onClick(View clickedView) {
          AdapterInlineGallery.this.inlineGalleryListener.onInlineGalleryClick(AdapterInlineGallery.this.assetGallery,
              ((Image)AdapterInlineGallery.this.itemProvider.getItem(position)).getId());
        }
      });
    } else {
      ViewGroup adContainer = (ViewGroup)this.layoutInflator.inflate(R.layout.gallery_ad_container, null, false);
      view = adContainer;
      // Each ad page replaces this field; the listener ignores the height and asks the host to
      // skip the ad page.
      this.adInteractionListener = new AdUtility.AdInteractionListener() {
        public void collapseAd(int height) {
          AdapterInlineGallery.this.inlineGalleryListener.skipAdPage();
        }
      };
      AdParams params = Utils.buildAdParamsForGallery(this.context, this.assetGallery, this.frontAssignment, this.parentArticle);
      // The context is cast to Activity, so an adapter built with a non-Activity context fails
      // here once it reaches an ad position.
      DfpAdRetriever retriever = new DfpAdRetriever((Activity)this.context, this.adConfiguration, AD_POSITION,
          this.assetGallery.getCst(), params, null, this.adInteractionListener, "InlineGallery");
      // LinkedHashSet drops duplicates but keeps article exclusions ahead of gallery ones; e.g.
      // article [a, b] and gallery [b, c] give [a, b, c].
      Set<String> exclusionSet = new LinkedHashSet<>();
      List<String> galleryExclusions = this.assetGallery.getExclusions();
      if (this.articleExclusions != null && !this.articleExclusions.isEmpty())
        exclusionSet.addAll(this.articleExclusions); 
      if (galleryExclusions != null && !galleryExclusions.isEmpty())
        exclusionSet.addAll(galleryExclusions); 
      retriever.setCategoryExclusions(new ArrayList<>(exclusionSet));
      // Stored before getAd so destroyItem and the lifecycle callbacks can reach the retriever
      // even when no ad view comes back.
      this.currentAdRetrieversByPosition.put(position, retriever);
      View ad = retriever.getAd();
      // With no ad view the container stays empty and the hide-ad dialog is not configured.
      if (ad != null) {
        adContainer.addView(ad);
        HideAdDialogView.configure(view, "articlePhotoGallery", false);
      } 
    } 
    // The root view carries its position as an Integer tag.
    view.setTag(Integer.valueOf(position));
    group.addView(view);
    this.currentViewPositionsByPosition.put(position, view);
    return view;
  }
  
  public void setPrimaryItem(ViewGroup group, int position, Object object) {
    if (position != this.currentPosition) {
      this.lastPosition = this.currentPosition;
      this.currentPosition = position;
      // Landing on the position passed to skipAdAt asks the host to skip that ad page.
      if (this.currentPosition == this.skipAdAt)
        this.inlineGalleryListener.skipAdPage(); 
    } 
    super.setPrimaryItem(group, position, object);
  }
  
  public void destroyItem(ViewGroup group, int position, Object object) {
    // Any pending ad request is cancelled before the page is removed.
    DfpAdRetriever dfpAdRetriever = this.currentAdRetrieversByPosition.get(position);
    if (dfpAdRetriever != null)
      dfpAdRetriever.cancelAdRequest(); 
    View view = (View)object;
    group.removeView(view);
    this.currentViewPositionsByPosition.remove(position);
    // Image pages release their picture through FlexGlideImageView.clear; ad pages drop their
    // retriever so later lifecycle loops skip it.
    if (isAdPosition(position)) {
      this.currentAdRetrieversByPosition.remove(position);
    } else {
      ((FlexGlideImageView)view.findViewById(R.id.imageView)).clear();
    } 
  }
  
  /**
   * The position doubles as the id.
   */
  public long getItemId(int position) {
    return position;
  }
  
  public Object getItem(int position) {
    return this.itemProvider.getItem(position);
  }
  
  public boolean isAdPosition(int position) {
    return this.itemProvider.isAdPosition(position);
  }
  
  public interface InlineGalleryListener {
    void onInlineGalleryClick(AssetGallery gallery, long itemId);
    
    void skipAdPage();
  }
  
  public int getPositionFromId(long id) {
    return this.itemProvider.getPositionFromId(id);
  }
  
  public void trackGalleryAnalytics(int position, Context context) {
    boolean isAd = this.itemProvider.isAdPosition(position);
    // Ad pages send no gallery analytics; front galleries pass frontPosition, others pass -1 in
    // that place.
    if (!isAd)
      if (this.isFront) {
        AnalyticsUtility.trackInlineGalleryFront(this.assetGallery, this.originatingSection, position, this.frontPosition, context);
      } else {
        AnalyticsUtility.trackInlineGallery(this.assetGallery, this.originatingSection, position, -1, context);
      }  
    // Position 0 never marks the gallery viewed; the first non-zero position does, ad pages
    // included, and only once.
    if (position != 0 && 
      !this.isTracked) {
      RealmDb.trackViewedContent(this.assetGallery.getId());
      this.isTracked = true;
    } 
  }
  
  public void trackLandingPageGalleryAnalytics(int position, Context context) {
    boolean isAd = this.itemProvider.isAdPosition(position);
    if (!isAd)
      AnalyticsUtility.trackLandingPageGallery(this.assetGallery, this.originatingSection, position, context); 
  }
  
  /**
   * onPause, onResume and onDestroy each forward to every retriever still held for a live ad page.
   */
  public void onPause() {
    for (int i = 0; i < this.currentAdRetrieversByPosition.size(); i++)
      this.currentAdRetrieversByPosition.valueAt(i).pause(); 
  }
  
  public void onResume() {
    for (int i = 0; i < this.currentAdRetrieversByPosition.size(); i++)
      this.currentAdRetrieversByPosition.valueAt(i).resume(); 
  }
  
  public void onDestroy() {
    for (int i = 0; i < this.currentAdRetrieversByPosition.size(); i++)
      this.currentAdRetrieversByPosition.valueAt(i).cancelAdRequest(); 
  }
  
  public void trackSwipe(String direction) {
    AnalyticsUtility.trackGallerySwipe(direction, this.context);
  }
  
  /**
   * Guesses the next page from the last move; e.g. current 3 after 2 gives 4, current 3 after 4
   * gives 2, and equal values, including the initial -1 and -1, give current minus 1.
   */
  public int getNextPos() {
    int position = this.currentPosition;
    if (position > this.lastPosition)
      return position + 1; 
    return position - 1;
  }
  
  public int getCurrentPosition() {
    return this.currentPosition;
  }
  
  public int getNextAdPosition() {
    int position = this.currentPosition;
    int next = position;
    // After a forward move, steps up from the current page until an ad position; e.g. current 3,
    // last 2, ad at 5 checks 4 then returns 5, and reaching getCount gives -1.
    if (position > this.lastPosition) {
      do {
        next = position + 1;
        if (next >= getCount())
          return -1; 
        position = next;
      } while (!isAdPosition(next));
      return next;
    } 
    // Otherwise searches downward from current minus 1 but stops above 0, so page 0 is never
    // returned; e.g. current 3, last 4 checks 2 and then 1.
    for (position = this.currentPosition - 1; position > 0; position--) {
      if (isAdPosition(position))
        return position; 
    } 
    return -1;
  }
  
  /**
   * Overwrites any earlier mark; only one position is remembered.
   */
  public void skipAdAt(int position) {
    this.skipAdAt = position;
  }
}
