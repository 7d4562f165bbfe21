/*
 * Shows an inline gallery card: once the view is built, setData fills it from a gallery and
 * connects its slides, save and share icons, timestamp and analytics. The gallery's slides go into
 * a TransitionalItemProvider, which places ad pages among them, and from there into an
 * AdapterInlineGallery shown by the InlineViewPager. Clicks on the icons, on slides and on ad
 * skips go back to the SectionNewsListClickListener passed to setData. The first slide is tracked
 * when the pager first becomes visible, and later slides when they are selected after a swipe.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alravik.android.ads.AdUtility;
import com.alravik.android.ads.TransitionalItemProvider;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.AdapterInlineGallery;
import com.alravik.android.news.entities.SavedContent;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.fragment.SectionNewsListFragment;
import com.alravik.android.news.utils.AdFreeAccessUtility;
import com.alravik.android.news.utils.Utils;

import java.util.List;

public class FrontGallery extends FrameLayout {
    /**
     * Assigned on every setData call, even when the gallery is null or has no slides and setData
     * returns early.
     */
    public AssetGallery data = null;
    public TextView title;

    private View view;
    private TextView time;
    private ImageView share;
    private InlineViewPager inlineViewPager;
    private SavedArticleIcon saveIcon;

    private AdapterInlineGallery adapter;

    public FrontGallery(Context context) {
        super(context);
        init();
    }

    public FrontGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrontGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this; the layout is inflated into this frame, so the findViewById
     * lookups find its children.
     */
    private void init() {
        view = inflate(getContext(), R.layout.article_gallery_asset, this);
        inlineViewPager = (InlineViewPager) findViewById(R.id.inlineGallery);
        title = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time2);
        saveIcon = (SavedArticleIcon) findViewById(R.id.icon_1);
        share = (ImageView) findViewById(R.id.icon_2);
    }

    /**
     * With a null gallery or no slides, this returns before any listener or adapter is set, so
     * getAdapter stays null and the bottom section keeps the visibility its layout gives it.
     */
    public void setData(final AssetGallery gallery, final int position,
                        final Context context, final SectionNewsListFragment.SectionNewsListClickListener listener) {
        data = gallery;

        if (gallery == null || gallery.getSlides() == null || gallery.getSlides().isEmpty()) {
            return;
        }

        List slides = gallery.getSlides();
        findViewById(R.id.bottom_section).setVisibility(View.VISIBLE);

        int savedIcon;
        // The icon shows whether SavedContent holds the gallery id: filled blue if saved, gray
        // outline if not.
        if (SavedContent.containsKey(gallery.getId())) {
            savedIcon = R.drawable.ic_fave_on_blue;
        } else {
            savedIcon = R.drawable.ic_fave_off_gray;
        }

        saveIcon.setImageDrawable(context.getDrawable(savedIcon));

        //time ago
        time.setText(Utils.getFrontTimeStamp(gallery.getDateModified()));

        // The listener runs first, and SavedContent is read again afterwards, so the icon shows
        // whatever save state the listener left.
        saveIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSaveClicked(gallery, v);
                int savedIcon;
                if (SavedContent.containsKey(gallery.getId())) {
                    savedIcon = R.drawable.ic_fave_on_blue;
                } else {
                    savedIcon = R.drawable.ic_fave_off_gray;
                }

                saveIcon.setImageDrawable(context.getDrawable(savedIcon));
            }
        });

        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClicked(gallery, v);
            }
        });

        AdConfiguration adConfig = ApplicationConfiguration.getAppConfig(context).getAdConfiguration();

        boolean isTransitionalAd = AdUtility.isAdConfigured(context, adConfig, "transitional_gallery");
        // Ads are shown only if ad-free access is off and the gallery allows ads; when no
        // transitional gallery ad is configured, the frequency passed below is 0.
        boolean areAdsEnabled = !AdFreeAccessUtility.doesAdFreedomRing(context) && gallery.areAdsEnabled();


        // Arguments, in order: the slides, 0, the slide number after which the first ad goes, the
        // ad frequency, and whether ads are on.
        TransitionalItemProvider provider = new TransitionalItemProvider(slides,
                0,
                adConfig.getInlineGalleryFirstAdAfterSlideNumber(),
                isTransitionalAd ? adConfig.getInlineGalleryAdFrequency() : 0,
                areAdsEnabled);

        AdapterInlineGallery.InlineGalleryListener adapterListener = new AdapterInlineGallery.InlineGalleryListener() {
            @Override
            public void onInlineGalleryClick(AssetGallery gallery, long itemIndex) {
                listener.onInineGalleryClicked(gallery, itemIndex);
            }

            // The old position is read before the pager moves, so skipAdAt gets the ad page that
            // was showing when the skip was asked for.
            @Override
            public void skipAdPage() {
                int oldPosition = adapter.getCurrentPosition();
                inlineViewPager.setCurrentItem(adapter.getNextPos());
                adapter.skipAdAt(oldPosition);
            }
        };
        // The adapter receives the gallery's section and the tracking name of the current
        // navigation section.
        adapter = new AdapterInlineGallery(context, adapterListener, gallery, provider, gallery.getSsts().getSection(), true, position, null, ActivityNavigation.getCurrentSection().getAnalyticsTrackingName());
        inlineViewPager.setAdapter(adapter);
        // Covers slide 0, which onPageSelected does not track until the user has swiped.
        inlineViewPager.setScreenEventListener(new InlineViewPager.ScreenEventListener() {
            @Override
            public void onFirstTimeVisible() {
                if (context != null) {
                    adapter.trackGalleryAnalytics(0, context);
                }
            }
        });

        inlineViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean hasBeenSwiped = false;
            int currentPos = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // hasBeenSwiped becomes true once any page above 0 is selected and stays true, so
            // after selecting 1 and then 0, both are tracked; ad positions are never tracked.
            @Override
            public void onPageSelected(int position) {
                if (position > 0) {
                    hasBeenSwiped = true;
                }

                if ((!adapter.isAdPosition(position)) && hasBeenSwiped) {
                    adapter.trackGalleryAnalytics(position, context);
                }

                currentPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //re-set the adapter after a short delay so the pager refreshes
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms later on the main thread; view is this frame itself, because inflate
                // with a root returns that root.
                inlineViewPager.setAdapter(adapter);
                view.requestLayout();
                view.invalidate();
            }
        }, 300);
    }


    /**
     * Null until setData has been called with a gallery that has slides.
     */
    public AdapterInlineGallery getAdapter() {
        return adapter;
    }

}
