/*
 * Shows a gallery full screen and loads it in two stages. onCreate reads the launch extras and
 * starts a first request. GalleryRetrievalListener stores the returned gallery in assetGallery and
 * starts a populate request, and GallerySlidesRetrievalListener then passes that gallery to
 * setData. The presenter gets the gallery view's item, page, zoom, click and error events and
 * calls back into the GalleryView methods here to show progress, errors or data and to toggle the
 * toolbar and caption. setData also starts a companion ad in adFrame, which a Handler reloads on a
 * fixed delay; onPause stops the reloads and onResume reschedules them. The static factories build
 * the launch intents whose extras onCreate and setData read back.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.AdUtility;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Categorization;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.SavedContent;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.presenters.ActivityGalleryPresenter;
import com.alravik.android.news.ui.view.natives.FullscreenGalleryView;
import com.alravik.android.news.utils.AdFreeAccessUtility;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.SavedArticlesManager;
import com.alravik.android.news.utils.SharingUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityGallery extends AdFreeContentActivity
        implements ActivityGalleryPresenter.GalleryView {

    /**
     * Ad unit name passed to every companion ad request made by getNewAd.
     */
    private static final String PERSISTANT_AD_ID = "leaderboard_gallery_companion";
    /**
     * List position from the POSITION_INDEX extra, or -1 when the intent has none; only used as an
     * analytics value in trackSlide.
     */
    private int frontPosition;
    /**
     * Image the gallery opens on, or -1 when the intent has no GALLERY_IMAGE_ID; of the factories
     * here, only the inline gallery ones set it.
     */
    private long startingImageId;
    /**
     * Kept as a field so refreshData can repeat the same load that onCreate started.
     */
    private long galleryId = -1;
    private Toolbar toolbar;
    private Type type;
    private boolean isArticleGallery;
    private boolean isMainGallery;
    private String publication;
    private String originatingSection;
    /**
     * Whether the toolbar and caption are showing; saved in onSaveInstanceState so a recreated
     * activity restores the same state.
     */
    private UIState uiState;
    /**
     * Null unless the intent came from getLaunchIntentForPersonalizeModule; passed on to gallery
     * analytics.
     */
    private String personalizeModuleAssetPosition;
    private ActivityGalleryPresenter presenter;
    private FullscreenGalleryView fullscreenGalleryView;
    private FrameLayout adFrame;
    private AdConfiguration adConfig;
    private AdParams adParams;
    /**
     * Both are null until prepareAds gets past its ad checks, so until then postNextAdRefresh does
     * nothing and onPause skips removeCallbacks.
     */
    private Handler adRefreshHandler;
    private Runnable adRefreshRunnable;
    /**
     * Set by the first-stage listener before the populate request is sent, so setData, ads,
     * sharing and analytics all read this same object.
     */
    private AssetGallery assetGallery;
    /**
     * The first-stage load request, cancelled in onDestroy and before refreshData starts a new
     * one.
     */
    private CancelableRequest request;

    /**
     * Chooses the analytics call in trackSlide, whether getContent returns the gallery, and where
     * the share title comes from.
     */
    public enum Type {
        ASSET_GALLERY, NAV_MODULE
    }

    /**
     * Saved into the instance state as a Serializable, which works because enums are serializable.
     */
    public enum UIState {
        VISIBLE, INVISIBLE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        fullscreenGalleryView = (FullscreenGalleryView) findViewById(R.id
                .fullscreen_gallery_view);
        adFrame = (FrameLayout) findViewById(R.id.ad_frame);
        toolbar = findViewById(R.id.toolbar);

        // The presenter is both the listener for every gallery view event and the driver of this
        // activity through the GalleryView interface, so it must be wired before any data arrives.
        presenter = new ActivityGalleryPresenter();
        presenter.setView(this);
        fullscreenGalleryView.setGalleryItemListener(presenter);
        fullscreenGalleryView.setGalleryPageChangeListener(presenter);
        fullscreenGalleryView.setZoomStateChangeListener(presenter);
        fullscreenGalleryView.setItemClickListener(presenter);
        fullscreenGalleryView.setupErrorHandlingView(presenter);

        hideSystemUI();

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));

        // After recreation, bring back the earlier toolbar and caption visibility. A fresh start
        // always begins with them visible.
        if (savedInstanceState != null && savedInstanceState.getSerializable(StringTags
                .GALLERY_DISPLAY_STATE) != null) {
            uiState = (UIState) savedInstanceState.getSerializable(StringTags.GALLERY_DISPLAY_STATE);
            if (uiState == UIState.VISIBLE) {
                showUI();
            } else {
                hideUI();
            }
        } else {
            uiState = UIState.VISIBLE;
            showUI();
        }

        // If the GALLERY_TYPE extra is missing, type stays null, and trackSlide, getContent and
        // onShareClicked then take their non-ASSET_GALLERY branches.
        type = (Type) getIntent().getSerializableExtra("GALLERY_TYPE");
        startingImageId = getIntent().getLongExtra(StringTags.GALLERY_IMAGE_ID, -1);
        isArticleGallery = getIntent().getBooleanExtra("FROM_ARTICLE", false);
        isMainGallery = getIntent().getBooleanExtra(StringTags.MAIN_GALLERY, false);
        frontPosition = getIntent().getIntExtra(StringTags.POSITION_INDEX, -1);
        publication = getIntent().getStringExtra("PUBLICATION");

        originatingSection = getIntent().getStringExtra(StringTags.GALLERY_ORIGINATION_SECTION);
        // Of the factories here, only the saved gallery intent sets an origination section. For
        // every other launch, the current module's tracking name is used, and it is also sent to
        // ads as the front assignment.
        if(originatingSection == null) {
            originatingSection = currentModule.getAnalyticsTrackingName();
        }

        // Keeps null when the extra is absent, so analytics can tell personalize-module launches
        // apart from others.
        if(getIntent().hasExtra("PERSONALIZE_MODULE_ASSET_POSITION")) {
            personalizeModuleAssetPosition = getIntent().getStringExtra("PERSONALIZE_MODULE_ASSET_POSITION");
        }
        else {
            personalizeModuleAssetPosition = null;
        }

        // Tells the presenter the load has started before the request goes out, so progress shows
        // while both stages run.
        presenter.onDataLoading();

        galleryId = getIntent().getLongExtra(StringTags.GALLERY_ID, -1);
        // First stage of the load. Its listener keeps the slides listener and hands it to
        // populateContent, so the gallery reaches setData only after both requests succeed.
        request = ContentApiKt.loadContent(ApiEnvironmentManager.isProduction(this), galleryId ,
                ContentRetriever.CachePolicy.PREFER_FRESH,
                new GalleryRetrievalListener(this, new GallerySlidesRetrievalListener(this)));
    }

    @Override
    protected void onPause() {
        // The gallery view is paused before the superclass call, and pending ad refreshes are
        // dropped so no ad loads while the screen is in the background.
        fullscreenGalleryView.onPause();
        super.onPause();
        if (adRefreshHandler != null) {
            adRefreshHandler.removeCallbacks(adRefreshRunnable);
        }
        AnalyticsUtility.chartbeatPause(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsUtility.trackGalleryScreen();
        fullscreenGalleryView.onResume();
        // Restarts the ad refresh countdown that onPause cancelled; it does nothing if ads were
        // never prepared.
        postNextAdRefresh();
        hideSystemUI();
        // Resumes Chartbeat view tracking only if the gallery has loaded and tracking was paused;
        // before loading finishes, setData handles it instead.
        if (assetGallery != null && assetGallery.areAssetsPopulated() && AnalyticsUtility
                .chartbeatPaused) {
            AnalyticsUtility.chartbeatTrackView(getApplicationContext(), assetGallery.getUrl(),
                    assetGallery.getTitle(), "", Content.ContentType.PHOTOS);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches this activity from the presenter and cancels the pending load so late callbacks
        // cannot reach a destroyed screen; the listeners also hold only weak references.
        presenter.setView(null);
        if (request != null) {
            request.cancel();
        }
        fullscreenGalleryView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(StringTags.GALLERY_DISPLAY_STATE, uiState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The bookmark menu item is always hidden here. Saving goes through onSaveClicked, and the
        // gallery view updates its own bookmark icon.
        MenuItem menuLookup = menu.findItem(R.id.menuButtonBookmark);
        if (menuLookup != null) {
            menuLookup.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called by the slides listener once the gallery is populated. EXCLUSIONS and FRONT_ASSIGNMENT
     * come straight from the intent, so they are null for launches whose factory did not set them.
     */
    public void setData(final AssetGallery gallery) {
        if (AnalyticsUtility.chartbeatPaused) {
            AnalyticsUtility.chartbeatTrackView(getApplicationContext(), gallery.getUrl(), gallery
                    .getTitle(), "", Content.ContentType.PHOTOS);
        }
        prepareAds();
        setToolbarTitle(gallery.getHeadline());
        fullscreenGalleryView.setArticleExclusions(getIntent().getStringArrayListExtra
                ("EXCLUSIONS"));
        fullscreenGalleryView.setFrontAssignment(getIntent().getStringExtra("FRONT_ASSIGNMENT"));
        fullscreenGalleryView.setAdsEnabled(gallery.areAdsEnabled());
        fullscreenGalleryView.setData(gallery, startingImageId);
    }

    /**
     * Shows the ad only when the gallery allows ads and doesAdFreedomRing is false; in every other
     * case adFrame is hidden and no refresh is set up. It reads assetGallery, which the
     * first-stage listener has set before setData runs.
     */
    private void prepareAds() {
        String primaryCategory = null;
        String cst = null;
        Categorization sstsString = null;
        if (assetGallery != null) {
            boolean isNonFree = !AdFreeAccessUtility.doesAdFreedomRing(ActivityGallery.this);
            if (!assetGallery.areAdsEnabled() || !isNonFree) {
                adFrame.setVisibility(View.GONE);
                return;
            }
            if (assetGallery.getPrimaryTag() != null) {
                primaryCategory = assetGallery.getPrimaryTag().getName();
            }
            cst = assetGallery.getCst();
            sstsString = assetGallery.getSsts();
        }
        adConfig = ApplicationConfiguration.getAdConfig(this);
        // Targeting for each companion ad request, built once per setData and reused by every
        // later getNewAd call.
        adParams = new AdParams.MutableBuilder(this)
                .setContentId(assetGallery.getId())
                .setPageType(AdUtility.PageType.GALLERY)
                .setTopic(primaryCategory)
                .setContentUrl(assetGallery.getUrl())
                .setCst(cst)
                .setSsts(sstsString)
                .setFrontAssignment(originatingSection)
                .build();
        // Each run loads a new ad and then posts itself again, so refreshes repeat at the
        // configured interval until onPause removes the callback.
        adRefreshHandler = new Handler();
        adRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                getNewAd();
                postNextAdRefresh();
            }
        };
        // The first ad loads at once; later ads wait for the refresh delay.
        getNewAd();
        postNextAdRefresh();
    }

    private void postNextAdRefresh() {
        if (adConfig == null || adRefreshHandler == null) {
            return;
        }

        // The config rate is multiplied by 1000 to get milliseconds: a rate of 30 gives a delay of
        // 30000 ms. The multiplication is done as a long.
        final long adRefreshRate = adConfig.getFullscreenGalleryAdRefreshRate() * 1000L;
        // Removing any pending run first keeps at most one refresh queued, even when onResume and
        // the runnable both post.
        adRefreshHandler.removeCallbacks(adRefreshRunnable);
        adRefreshHandler.postDelayed(adRefreshRunnable, adRefreshRate);
    }

    /**
     * Builds a new retriever for each request, using the gallery's current exclusions and cst, and
     * swaps the returned view into adFrame. Success and failure callbacks are ignored.
     */
    private void getNewAd() {
        List<String> exclusions = null;
        String cst = null;
        if (assetGallery != null) {
            exclusions = assetGallery.getExclusions();
            cst = assetGallery.getCst();
        }

        AdUtility.AdRequestListener adRequestListener = new AdUtility.AdRequestListener() {
            @Override
            public void onAdRetrieved(String adUnitName) {
            }

            @Override
            public void onAdNotRetrieved(String adUnitName) {
            }
        };
        final DfpAdRetriever adApi = new DfpAdRetriever(this, adConfig, PERSISTANT_AD_ID,
                cst, adParams, adRequestListener, null, "persistant gallery");
        adApi.setCategoryExclusions(exclusions);
        View view = adApi.getAd();
        // Clears the previous ad so the frame only ever holds the latest ad view.
        adFrame.removeAllViews();
        adFrame.addView(view);
    }

    /**
     * The caption is shown only when the current page is not an ad page; the toolbar is shown
     * either way.
     */
    public void showUI() {
        if (!fullscreenGalleryView.isAdPosition(fullscreenGalleryView.getCurrentPageNumber())) {
            fullscreenGalleryView.showCaption();
        }
        toolbar.setVisibility(View.VISIBLE);
        uiState = UIState.VISIBLE;
    }

    public void hideUI() {
        fullscreenGalleryView.hideCaption();
        toolbar.setVisibility(View.GONE);
        uiState = UIState.INVISIBLE;
    }

    public void showProgress() {
        fullscreenGalleryView.showProgressBar();
    }

    public void showError() {
        fullscreenGalleryView.showErrorHandlingView();
    }

    public void showData() {
        fullscreenGalleryView.showViewPager();
    }

    public void disablePaging() {
        fullscreenGalleryView.setPagingEnabled(false);
    }

    public void enablePaging() {
        fullscreenGalleryView.setPagingEnabled(true);
    }

    /**
     * Cancels any first-stage load still running, then repeats the same two-stage load as onCreate
     * for the same galleryId.
     */
    public void refreshData() {
        if (request != null) {
            request.cancel();
        }
        presenter.onDataLoading();
        request = ContentApiKt.loadContent(ApiEnvironmentManager.isProduction(this), galleryId ,
                ContentRetriever.CachePolicy.PREFER_FRESH,
                new GalleryRetrievalListener(this, new GallerySlidesRetrievalListener(this)));
    }

    public void updateCaption() {
        fullscreenGalleryView.updateCaption();
    }

    public void updateActionBar() {
        invalidateOptionsMenu();
    }

    public boolean isAdPosition(int position) {
        return fullscreenGalleryView.isAdPosition(position);
    }

    public int getCurrentPageNumber() {
        return fullscreenGalleryView.getCurrentPageNumber();
    }

    public Type getType() {
        return type;
    }

    public UIState getUIState() {
        return uiState;
    }

    public void skipAd() {
        fullscreenGalleryView.skipAd();
    }

    public void trackSwipe(String trackingValue) {
        AnalyticsUtility.trackGallerySwipe(trackingValue, getApplicationContext());
    }

    /**
     * ASSET_GALLERY launches report full gallery context, including the personalize position.
     * Other types report against the current module's tracking name.
     */
    @Override
    public void trackSlide(int pageNumber, String galleryTransitionAction) {
        if (type == Type.ASSET_GALLERY) {
            AnalyticsUtility.trackGallery(assetGallery, false, isArticleGallery,
                    false, originatingSection, pageNumber, frontPosition, galleryTransitionAction,
                    publication, getApplicationContext(),
                    personalizeModuleAssetPosition);
        } else {
            AnalyticsUtility.trackFrontGallery(assetGallery, currentModule.getAnalyticsTrackingName(), pageNumber,
                    frontPosition, galleryTransitionAction, getApplicationContext());
        }
    }

    @Override
    protected Content getContent() {
        // NAV_MODULE galleries report no content to the superclass, even though assetGallery is
        // loaded for them too.
        if(type == Type.ASSET_GALLERY) {
            return assetGallery;
        }
        else {
            return null;
        }
    }

    /**
     * Launch from a front list, keeping the list position and front assignment for analytics and
     * ad exclusion handling.
     */
    public static Intent getLaunchIntentForFrontAssetGallery(Context context, AssetGallery
            gallery, int arrayPosition, String publication, String frontAssignment) {
        Intent intent = new Intent(context, ActivityGallery.class);
        intent.putExtra("GALLERY_TYPE", Type.ASSET_GALLERY);
        intent.putExtra(StringTags.GALLERY_ID, gallery.getId());
        intent.putExtra("FROM_ARTICLE", false);
        intent.putExtra(StringTags.MAIN_GALLERY, true);
        intent.putExtra(StringTags.POSITION_INDEX, arrayPosition);
        intent.putExtra("PUBLICATION", publication);
        intent.putExtra("FRONT_ASSIGNMENT", frontAssignment);
        return intent;
    }

    public static Intent getLaunchIntentForPersonalizeModule(Context context, AssetGallery
            gallery, int arrayPosition, String publication, String personalizeModuleAssetPosition) {
        Intent intent = new Intent(context, ActivityGallery.class);
        intent.putExtra("GALLERY_TYPE", Type.ASSET_GALLERY);
        intent.putExtra(StringTags.GALLERY_ID, gallery.getId());
        intent.putExtra("FROM_ARTICLE", false);
        intent.putExtra(StringTags.MAIN_GALLERY, true);
        intent.putExtra(StringTags.POSITION_INDEX, arrayPosition);
        intent.putExtra("PUBLICATION", publication);
        intent.putExtra("PERSONALIZE_MODULE_ASSET_POSITION", personalizeModuleAssetPosition);
        return intent;
    }

    /**
     * The only factory that sets an origination section, so analytics for saved galleries use the
     * "saved articles" label instead of the current module.
     */
    public static Intent getLaunchIntentForSavedAssetGallery(Context context, AssetGallery gallery) {
        Intent intent = new Intent(context, ActivityGallery.class);
        intent.putExtra("GALLERY_TYPE", Type.ASSET_GALLERY);
        intent.putExtra(StringTags.GALLERY_ID, gallery.getId());
        intent.putExtra("FROM_ARTICLE", false);
        intent.putExtra(StringTags.MAIN_GALLERY, true);
        intent.putExtra(StringTags.GALLERY_ORIGINATION_SECTION, "saved articles");
        return intent;
    }

    public static Intent getLaunchIntentForInlineGallery(Context context, AssetGallery
            gallery, long imageId, List<String> exclusions) {
        // Delegates with an empty front assignment, so FRONT_ASSIGNMENT is present but empty
        // rather than missing.
        return getLaunchIntentForInlineGallery(context, gallery, imageId, "", exclusions);
    }

    public static Intent getLaunchIntentForInlineGallery(Context context, AssetGallery
            gallery, long imageId, String frontAssignment, List<String> exclusions) {
        Intent intent = new Intent(context, ActivityGallery.class);
        intent.putExtra("GALLERY_TYPE", Type.ASSET_GALLERY);
        intent.putExtra(StringTags.GALLERY_ID, gallery.getId());
        intent.putExtra(StringTags.GALLERY_IMAGE_ID, imageId);
        intent.putExtra("FROM_ARTICLE", true);
        intent.putExtra(StringTags.MAIN_GALLERY, false);
        intent.putExtra("FRONT_ASSIGNMENT", frontAssignment);
        // Copied into an ArrayList because putStringArrayListExtra only takes that type; a null
        // list leaves the extra out, and setData then reads null.
        if (exclusions != null) {
            intent.putStringArrayListExtra("EXCLUSIONS", new ArrayList<String>(exclusions));
        }
        return intent;
    }

    public static Intent getLaunchIntentForDayGallery(Context context, AssetGallery gallery) {
        Intent intent = new Intent(context, ActivityGallery.class);
        intent.putExtra("GALLERY_TYPE", Type.ASSET_GALLERY);
        intent.putExtra(StringTags.GALLERY_ID, gallery.getId());
        intent.putExtra("FROM_ARTICLE", false);
        intent.putExtra(StringTags.MAIN_GALLERY, true);
        return intent;
    }

    public static Intent getLaunchIntentForNavModuleGallery(Context context, NavModule module) {
        Intent intent = new Intent(context, ActivityGallery.class);
        intent.putExtra("GALLERY_TYPE", Type.NAV_MODULE);
        // The module's gallery id is a String parsed to long here; a non-numeric value makes
        // Long.parseLong throw NumberFormatException while the intent is being built.
        intent.putExtra(StringTags.GALLERY_ID, Long.parseLong(module.getGalleryId()));
        intent.putExtra("FROM_ARTICLE", false);
        intent.putExtra(StringTags.MAIN_GALLERY, true);
        return intent;
    }

    /**
     * Toggles the saved state: a saved id is removed and marked as changed. An unsaved one is
     * stored only if there is space for saved articles; with no space, nothing is saved and only
     * the icon refreshes.
     */
    @Override
    public void onSaveClicked(Content content) {
        long id = content.getId();
        if (SavedContent.isFavorite(id)) {
            SavedContent.remove(id);
            SavedContent.setHasNewChanges(true);
            SavedArticlesManager.trackActionUnsaved(this);
        } else {
            if (SavedContent.isSavedArticlesSpaceAvailable(this)) {
                AnalyticsUtility.trackGenericEvent("Saved Article", this);
                SavedContent.put(id, content);
                SavedContent.setHasNewChanges(true);
                SavedArticlesManager.trackActionSaved(this);
            }
        }
        fullscreenGalleryView.updateBookmarkIcon();
    }

    @Override
    public void showTitle(boolean visible) {
        if (visible) {
            showToolbarTitle();
        } else {
            hideToolbartitle();
        }
    }

    @Override
    public void onShareClicked() {
        // Shares the slide on the current page. If there is no slide at that position, for example
        // on an ad page, nothing is started.
        Image slide = fullscreenGalleryView.getSlideAtPosition(fullscreenGalleryView
                .getCurrentPageNumber());
        if (slide != null) {
            // For ASSET_GALLERY, the share title is the gallery's title; for any other type it is
            // the current module's name.
            startActivity(SharingUtility.createGallerySlideShareIntent(slide,
                    getType() == Type.ASSET_GALLERY ? assetGallery.getTitle() :
                            currentModule.getName(), getApplicationContext
                            ()));
        }
    }

    @Override
    protected boolean getSmallNormalPortraitOnly() {
        return false;
    }

    /**
     * Second-stage listener. It holds a weak reference so a pending request does not keep a
     * finished activity alive, and it returns silently once the activity is gone.
     */
    private static class GallerySlidesRetrievalListener implements
            ContentRetrievalListener<Content> {

        private WeakReference<ActivityGallery> ref;

        GallerySlidesRetrievalListener(ActivityGallery gallery) {
            ref = new WeakReference<>(gallery);
        }

        @Override
        public void onResponse(final Content content) {
            ActivityGallery gallery = ref.get();
            if (gallery == null) {
                return;
            }

            gallery.presenter.onDataResponse();
            // Passes the assetGallery stored by the first stage, not the content argument, and
            // tells the presenter that data has arrived before the view receives it.
            gallery.setData(gallery.assetGallery);
        }

        @Override
        public void onError(Exception e) {
            ActivityGallery gallery = ref.get();
            if (gallery == null) {
                return;
            }

            gallery.presenter.onDataError();
        }
    }

    /**
     * First-stage listener. A response that is not an AssetGallery is ignored, so neither
     * presenter callback runs and no second request is made.
     */
    private static class GalleryRetrievalListener implements ContentRetrievalListener<Content> {

        private WeakReference<ActivityGallery> ref;
        private GallerySlidesRetrievalListener listener;

        public GalleryRetrievalListener(ActivityGallery gallery,
                                        GallerySlidesRetrievalListener listener) {
            ref = new WeakReference<>(gallery);
            this.listener = listener;
        }

        @Override
        public void onResponse(final Content content) {
            ActivityGallery gallery = ref.get();
            if (gallery == null) {
                return;
            }

            if (!(content instanceof AssetGallery)) {
                return;
            }

            // The gallery shell is loaded first; its slides are populated in a second request.
            AssetGallery assetGalleryContent = (AssetGallery) content;
            gallery.assetGallery = assetGalleryContent;
            ContentApiKt.populateContent(ApiEnvironmentManager.isProduction(gallery),
                    assetGalleryContent, assetGalleryContent.getSiteCode(),
                    ContentRetriever.CachePolicy.PREFER_FRESH, listener);
        }

        @Override
        public void onError(Exception e) {
            // Errors are forwarded to the slides listener, so a failure in either stage ends in
            // presenter.onDataError.
            if (listener != null) {
                listener.onError(e);
            }
        }
    }


}
