/*
 * Shows a gallery as full-screen pages in a pager fed by a TransitionalItemProvider, where an
 * in-range null item marks an ad page and any other item is an Image slide. setData builds the
 * provider from the gallery's slides and the ad configuration, installs a new adapter, moves to
 * the starting slide and refreshes the caption bar and bookmark icon. The adapter builds zoomable
 * slides or ad pages on demand. It keeps one retriever per live ad page in a position-keyed
 * SparseArray, which onPause, onResume and onDestroy walk. Set the ads flag before setData, and
 * set exclusions and front assignment before any ad page is built.
 */
package com.alravik.android.news.ui.view.natives;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.alravik.android.news.R;
import com.alravik.android.news.entities.SavedContent;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.view.ErrorHandlingView;
import com.alravik.android.news.ui.view.GalleryImageViewTouch;
import com.alravik.android.news.utils.AdFreeAccessUtility;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.utils.MinimogrifierUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The full-screen photo gallery: zoomable slides in a pager, with ad pages between them when ads
 * are on, a caption bar with the count, save and share, and the progress and error states.
 */
public class FullscreenGalleryView extends FrameLayout {

    /**
     * Callbacks for the caption bar's save and share icons and for ad failures; onAdNotRetrieved
     * receives the pager position of the ad page whose request failed.
     */
    public interface GalleryItemListener {
        void onSaveClicked(Content content);
        void onShareClicked();
        void onAdNotRetrieved(int position);
    }

    public interface GalleryPageChangeListener {
        void onPageSelected(int position);
    }

    public interface ZoomStateChangeListener {
        void onZoomStateChanged(boolean zoomed);
    }

    public interface ItemClickListener {
        void onItemClicked();
    }

    public interface RetryListener {
        void onRetryClicked();
    }

    /**
     * The same key is used to check whether gallery ads are configured and to build every ad
     * retriever.
     */
    private static final String AD_POSITION = "transitional_gallery";

    private final LockableViewPager viewPager;
    private View progressBar;
    private ErrorHandlingView errorHandlingView;
    private View captionLayout;
    private TextView captionView;
    private TextView creditView;
    private TextView countView;
    private ImageView bookmarkIcon;

    private GalleryItemListener galleryItemListener;
    private GalleryPageChangeListener galleryPageChangeListener;
    private ZoomStateChangeListener zoomStateChangeListener;
    private ItemClickListener itemClickListener;

    private AssetGallery gallery;
    private TransitionalItemProvider itemProvider;
    private List<String> articleExclusions;
    private String frontAssignment;
    private boolean adsEnabled;
    /**
     * Holds retrievers only for ad pages the pager currently has: createAdPage adds them,
     * destroyItem removes them and onDestroy empties the array.
     */
    private final SparseArray<DfpAdRetriever> adRetrievers = new SparseArray<>();

    public FullscreenGalleryView(Context context) {
        this(context, null);
    }

    public FullscreenGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fullscreen_gallery_view, this);
        viewPager = new LockableViewPager(context);
        viewPager.setId(R.id.gallery_pager);
        // Index 0 puts the pager beneath the inflated progress, error and caption views, so in
        // this FrameLayout they draw over the slides.
        addView(viewPager, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = findViewById(R.id.progress_bar);
        errorHandlingView = findViewById(R.id.failure_view);
        captionLayout = findViewById(R.id.bottom_section);
        captionView = findViewById(R.id.slide_caption_view);
        creditView = findViewById(R.id.slide_credit_view);
        countView = findViewById(R.id.slide_count_view);
        bookmarkIcon = findViewById(R.id.icon_1);
        // Save acts on the whole gallery rather than the current slide, and does nothing before
        // setData.
        bookmarkIcon.setOnClickListener(v -> {
            if (galleryItemListener != null && gallery != null) {
                galleryItemListener.onSaveClicked(gallery);
            }
        });
        findViewById(R.id.icon_2).setOnClickListener(v -> {
            if (galleryItemListener != null) {
                galleryItemListener.onShareClicked();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (galleryPageChangeListener != null) {
                    galleryPageChangeListener.onPageSelected(position);
                }
            }
        });
    }

    public void setGalleryItemListener(GalleryItemListener listener) {
        galleryItemListener = listener;
    }

    public void setGalleryPageChangeListener(GalleryPageChangeListener listener) {
        galleryPageChangeListener = listener;
    }

    public void setZoomStateChangeListener(ZoomStateChangeListener listener) {
        zoomStateChangeListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The retry callback is invoked directly, so callers must pass a non-null listener.
     */
    public void setupErrorHandlingView(final RetryListener retryListener) {
        errorHandlingView.setData(getResources().getString(R.string.connectivity_title),
                getResources().getString(R.string.connectivity_error_message), true,
                v -> retryListener.onRetryClicked());
    }

    public void setArticleExclusions(List<String> articleExclusions) {
        this.articleExclusions = articleExclusions;
    }

    public void setFrontAssignment(String frontAssignment) {
        this.frontAssignment = frontAssignment;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    /**
     * Shows the gallery's slides, starting at the slide with the given id (-1 for the first).
     */
    public void setData(AssetGallery gallery, long startingImageId) {
        this.gallery = gallery;
        AdConfiguration adConfig = ApplicationConfiguration.getAppConfig(getContext()).getAdConfiguration();
        // Ad pages need all three conditions: the caller's flag, doesAdFreedomRing returning
        // false, and AdUtility reporting the gallery ad position as configured.
        boolean showAds = adsEnabled && !AdFreeAccessUtility.doesAdFreedomRing(getContext())
                && AdUtility.isAdConfigured(getContext(), adConfig, AD_POSITION);
        // The configured first-ad slide number and ad frequency go to the provider along with
        // showAds. The provider decides where ad positions fall, and isAdPosition later sees those
        // as null items.
        itemProvider = new TransitionalItemProvider(gallery.getSlides(), 0,
                adConfig.getInlineGalleryFirstAdAfterSlideNumber(), adConfig.getInlineGalleryAdFrequency(), showAds);
        // A fresh adapter on each call makes the pager rebuild its pages from the new provider.
        viewPager.setAdapter(new SlidesAdapter());
        // -1 means the first page, position 0; any other id is mapped to its pager position by the
        // provider.
        int start = startingImageId != -1 ? itemProvider.getPositionFromId(startingImageId) : 0;
        viewPager.setCurrentItem(start, false);
        updateCaption();
        updateBookmarkIcon();
        // The pager reports a move to another page itself, but not staying on the first one.
        if (start == 0 && galleryPageChangeListener != null) {
            galleryPageChangeListener.onPageSelected(0);
        }
    }

    public boolean isAdPosition(int position) {
        // An ad position is one for which the provider holds a null item; positions past the end,
        // and any call before setData, count as not ads.
        return itemProvider != null && position < itemProvider.getCount() && itemProvider.getItem(position) == null;
    }

    public int getCurrentPageNumber() {
        return viewPager.getCurrentItem();
    }

    public Image getSlideAtPosition(int position) {
        // Returns null for ad pages, for positions past the end and before setData; updateCaption
        // treats that as having no slide.
        if (itemProvider == null || isAdPosition(position) || position >= itemProvider.getCount()) {
            return null;
        }
        return (Image) itemProvider.getItem(position);
    }

    public void updateCaption() {
        int position = getCurrentPageNumber();
        Image slide = getSlideAtPosition(position);
        // On an ad page the caption bar is hidden. This method never shows it again, so a caller
        // moving back to a slide must call showCaption.
        if (slide == null) {
            captionLayout.setVisibility(GONE);
            return;
        }
        // The count is one-based: the provider's content number for this position plus one, over
        // its number of contents, so content number 0 of 12 shows as 1 of 12.
        countView.setText(getResources().getString(R.string.gallery_slide_count,
                itemProvider.getContentNumber(position) + 1, itemProvider.getNumContents()));
        // A null caption clears the caption view instead of leaving the previous slide's text.
        captionView.setText(slide.getCaption() != null ? Utils.getTextFromHtml(slide.getCaption()) : "");
        creditView.setText(slide.getCredit());
    }

    public void updateBookmarkIcon() {
        // The saved state is looked up in SavedContent by gallery id on every call, so call this
        // again after a save toggles it; before setData it shows the unsaved icon.
        boolean saved = gallery != null && SavedContent.isFavorite(gallery.getId());
        bookmarkIcon.setImageResource(saved ? R.drawable.ic_fave_on_blue : R.drawable.ic_fave_off_gray);
        bookmarkIcon.setContentDescription(getResources().getString(saved
                ? R.string.menu_action_favorites_remove : R.string.menu_action_favorites_add));
    }

    public void showCaption() {
        captionLayout.setVisibility(VISIBLE);
    }

    public void hideCaption() {
        captionLayout.setVisibility(GONE);
    }

    public void showProgressBar() {
        progressBar.setVisibility(VISIBLE);
        errorHandlingView.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps the pager laid out while the progress bar shows.
        viewPager.setVisibility(INVISIBLE);
    }

    public void showErrorHandlingView() {
        errorHandlingView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        viewPager.setVisibility(INVISIBLE);
        // The error state also hides the caption bar, and showViewPager does not restore it.
        captionLayout.setVisibility(GONE);
    }

    public void showViewPager() {
        viewPager.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        errorHandlingView.setVisibility(GONE);
    }

    public void setPagingEnabled(boolean enabled) {
        viewPager.pagingEnabled = enabled;
    }

    /**
     * Moves past the ad page that is showing.
     */
    public void skipAd() {
        int position = getCurrentPageNumber();
        // Moves only when the current page is an ad and another page follows it, so an ad on the
        // last page stays in place.
        if (isAdPosition(position) && position + 1 < itemProvider.getCount()) {
            viewPager.setCurrentItem(position + 1, true);
        }
    }

    public void onPause() {
        // Forwards pause to each retriever of a live ad page; onResume does the same with resume.
        for (int i = 0; i < adRetrievers.size(); i++) {
            adRetrievers.valueAt(i).pause();
        }
    }

    public void onResume() {
        for (int i = 0; i < adRetrievers.size(); i++) {
            adRetrievers.valueAt(i).resume();
        }
    }

    public void onDestroy() {
        for (int i = 0; i < adRetrievers.size(); i++) {
            adRetrievers.valueAt(i).cancelAdRequest();
        }
        // After clearing, retrievers return only when the pager builds ad pages again.
        adRetrievers.clear();
    }

    private View createSlide(ViewGroup container, Image image) {
        GalleryImageViewTouch slide = new GalleryImageViewTouch(container.getContext());
        int width = getResources().getDisplayMetrics().widthPixels;
        // Prefers the "bestCrop" crop and falls back to "4_3". The resizer is asked for the screen
        // width by three quarters of it, for example 1080 by 810 pixels.
        String crop = image.getCrop("bestCrop") != null ? image.getCrop("bestCrop") : image.getCrop("4_3");
        slide.setImageUrl(MinimogrifierUtils.produceImageResizerUrl(crop, width, width * 3 / 4, false));
        slide.setContentDescription(image.getTitle());
        // Zoom changes and taps go to whichever listeners are set when they happen, not when the
        // slide was built.
        slide.setZoomListener(zoomed -> {
            if (zoomStateChangeListener != null) {
                zoomStateChangeListener.onZoomStateChanged(zoomed);
            }
        });
        slide.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClicked();
            }
        });
        return slide;
    }

    private View createAdPage(ViewGroup container, final int position) {
        // Inflated without a parent; instantiateItem adds it to the pager.
        ViewGroup adContainer = (ViewGroup) inflate(container.getContext(), R.layout.gallery_ad_container, null);
        AdConfiguration adConfig = ApplicationConfiguration.getAppConfig(getContext()).getAdConfiguration();
        AdParams params = Utils.buildAdParamsForGallery(getContext(), gallery, frontAssignment, null);
        AdUtility.AdRequestListener requestListener = new AdUtility.AdRequestListener() {
            @Override
            public void onAdRetrieved(String adUnitName) {
            }

            // A failed request reports the pager position this page was built for; a successful
            // one needs no action here.
            @Override
            public void onAdNotRetrieved(String adUnitName) {
                if (galleryItemListener != null) {
                    galleryItemListener.onAdNotRetrieved(position);
                }
            }
        };
        // The context is cast to Activity, so this view must be created from an Activity. The
        // gallery's getCst value is passed to the retriever unchanged.
        DfpAdRetriever retriever = new DfpAdRetriever((Activity) getContext(), adConfig, AD_POSITION,
                gallery.getCst(), params, requestListener, null, "FullscreenGallery");
        // A LinkedHashSet merges article and gallery exclusions without duplicates, in first-seen
        // order: ["a","b"] and ["b","c"] give ["a","b","c"]. Either list may be null.
        Set<String> exclusions = new LinkedHashSet<>();
        if (articleExclusions != null) {
            exclusions.addAll(articleExclusions);
        }
        if (gallery.getExclusions() != null) {
            exclusions.addAll(gallery.getExclusions());
        }
        retriever.setCategoryExclusions(new ArrayList<>(exclusions));
        adRetrievers.put(position, retriever);
        // If the retriever has no ad view yet, the page stays an empty container.
        View ad = retriever.getAd();
        if (ad != null) {
            adContainer.addView(ad);
        }
        return adContainer;
    }

    private class SlidesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The provider is always set before this adapter exists, because setData builds the
            // provider first.
            return itemProvider.getCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The provider decides each page's type, and an ad page is built with its position so
            // its retriever can be keyed by it.
            View page = isAdPosition(position) ? createAdPage(container, position)
                    : createSlide(container, (Image) itemProvider.getItem(position));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            // Removing a page also cancels and forgets its ad request, so an ad page that has been
            // dropped leaves no retriever behind.
            DfpAdRetriever retriever = adRetrievers.get(position);
            if (retriever != null) {
                retriever.cancelAdRequest();
                adRetrievers.remove(position);
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page view is its own key object, because instantiateItem returns the view it
            // added.
            return view == object;
        }
    }

    /**
     * A pager whose swiping can be switched off, so a zoomed photo can be dragged.
     */
    private static class LockableViewPager extends ViewPager {
        boolean pagingEnabled = true;

        LockableViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // With paging off, both touch methods return false, so the pager neither takes nor
            // handles touches and they reach the slide.
            return pagingEnabled && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return pagingEnabled && super.onTouchEvent(ev);
        }
    }
}
