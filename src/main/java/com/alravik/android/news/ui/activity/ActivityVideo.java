/*
 * Plays one video through ImaPlayer, with an optional preroll ad, and once it ends shows an
 * up-next overlay of recommended videos whose countdown starts the next one automatically. Callers
 * must get their intent from one of the static factory methods, because each one writes the static
 * videoType that onCreate later hands to ImaPlayer. onCreate takes one of two paths: a standalone
 * path that plays only the preroll ad and then navigates onward, or a content path that runs
 * processExternalIntent, asks for recommendations and builds the ad tag. The recommendation
 * listener stores its result on the activity. The completion callback then builds the overlay from
 * it. A countdown finish or a click loads the chosen asset, and the asset listener starts a fresh
 * ActivityVideo for it. taboolaSession and taboolaResponseId are static, so they carry over from
 * one chained video to the next.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.AdUtility;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.common.video.ImaPlayer;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.TaboolaRecommendation;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.ContinuousVideoListAdapter;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.Environment;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.UpNextVideoView;
import com.alravik.android.news.ui.view.model.ContinuousVideoViewModel;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.android.news.utils.AdFreeAccessUtility;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.OmnitureCategory;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.TypefaceSpan;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.utils.GeneralUtilities;
import com.google.android.exoplayer2.ui.PlayerView;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

public class ActivityVideo extends AdFreeContentActivity implements ImaPlayer.VideoStartListener {

    /**
     * Intent extra keys for an up-next launch; when ARG_TABOOLA_ID is present,
     * processExternalIntent reads the video from ARG_TABOOLA_ASSET instead of "VIDEO".
     */
    private static final String ARG_TABOOLA_ID = "ARG_TABOOLA_ID";
    private static final String ARG_TABOOLA_ASSET = "ARG_TABOOLA_ASSET";
    private static final String ARG_TABOOLA_VID_TITLE = "ARG_TABOOLA_VID_TITLE";
    /**
     * Milliseconds per second, used both to turn the roadblock duration into milliseconds and as
     * the countdown tick interval, e.g. 5 seconds becomes 5000 ms ticking every 1000 ms.
     */
    private static final int MS_TO_SEC_CONVERTER = 1000;
    private static final String STANDALONE = "standalone";
    private static final String ENDSLATE = "endslate";

    private static String SEEK_POSITION_TAG =
            ActivityVideo.class.getCanonicalName() + "_seekPos";
    /**
     * Static, so every factory call overwrites it for all instances and the last call before
     * launch wins; getExternalIntentForTaboola and playVideoFromTaboolaClick set ENDSLATE, the
     * other factories set STANDALONE or the caller's source type.
     */
    private static String videoType = STANDALONE;
    private static String CONTENT_STARTED = ActivityVideo.class.getCanonicalName() + "_CONTENT_STARTED";
    private static String CONTENT_PAUSED = ActivityVideo.class.getCanonicalName() + "_CONTENT_PAUSED";
    private static String CURRENT_VOLUME = ActivityVideo.class.getCanonicalName() + "CURRENT_VOLUME";
    private static String MUTE_STATE = ActivityVideo.class.getCanonicalName() + "MUTE_STATE";
    private static String LOG_TAG = ActivityVideo.class.getSimpleName();
    /**
     * Created in onCreate on both paths; onPause, onResume, onDestroy and onSaveInstanceState all
     * call into it, so it must exist before any of them run.
     */
    public ImaPlayer imaPlayer;
    private String tagUrl;
    private Video video;
    private AdParams adParams;
    private PlayerView playerView;
    /**
     * Starts empty and is filled in onCreate from the device targeting id or from an asynchronous
     * advertising-id lookup; it is also sent with every recommendation request.
     */
    private String adId = "";

    /**
     * Drives the up-next auto-play; a new timer is assigned on each startCountDown call.
     */
    private CountDownTimer countDownTimer;
    private static String COUNTDOWN_PROGRESS = "COUNTDOWN_PROGRESS";
    /**
     * Whole seconds left on the countdown, written on each tick and saved under
     * COUNTDOWN_PROGRESS.
     */
    private long currentProgress;
    private RecyclerView upNextVideoList;
    private CoordinatorLayout overlayWrapper;
    private UpNextVideoView upNextVideoView;
    /**
     * Read from the app configuration in onCreate before processExternalIntent checks it.
     */
    private boolean isTaboolaEnabled = false;
    private Environment environment;
    private View thumbnailOverlay;
    /**
     * Holds "init" until the first recommendation response replaces it with the server's session;
     * being static, later up-next videos reuse that session in their request, visibility and click
     * URLs.
     */
    private static String taboolaSession;
    /**
     * Id of the latest recommendation response, sent with the click URL when an asset is chosen.
     */
    private static String taboolaResponseId;
    /**
     * Pending recommendation request; requestTaboolaRecommendations cancels it before issuing a
     * new one.
     */
    private CancelableRequest request;
    /**
     * Pending load of a chosen asset, cancelled in onStop so a load that finishes later does not
     * launch a new screen.
     */
    private CancelableRequest individualTaboolAssetRequest;
    /**
     * The head asset taken by createOverLay; both the overlay click and the countdown finish play
     * it, so neither can work before createOverLay has run.
     */
    private TaboolaRecommendation.TaboolaAsset upNextTaboolaAsset;
    private TextView videoTitleToolbar;
    /**
     * Set by the completion callbacks; onResume uses it to decide whether an interrupted countdown
     * must restart.
     */
    public boolean videoComplete = false;
    /**
     * The intent's CST when given, otherwise the video's own, as chosen in processExternalIntent.
     */
    private String cst;
    private boolean areAdsEnabled;
    /**
     * Restored in onCreate from saved state and written back in onSaveInstanceState.
     */
    private boolean isVidMuted;
    /**
     * Last known orientation, compared against each new configuration to detect a rotation.
     */
    private int currentOrientation;
    /**
     * Stored by the recommendation listener only when the mapped view model has a url;
     * createOverLay removes its first asset on each call, so the list shrinks as the overlay is
     * reused.
     */
    private TaboolaRecommendation taboolaRecommendation;

    /**
     * Empty unless the personalize-module factory supplied the extra; used as the front position
     * when the normal one is "-1".
     */
    private String personalizeModuleAssetPosition;
    private String frontPosition;

    /**
     * Preroll-only launch: no video, position -1 and STANDALONE set to true, which sends onCreate
     * down the ad-only path; FLAG_ACTIVITY_NO_HISTORY keeps this screen out of the back stack once
     * it navigates on.
     */
    public static Intent getExternalIntentForPreroll(Context context, String cst, String nextSection, String currentSection, Class target) {
        videoType = STANDALONE;
        Intent intent = getExternalIntent(context, null,
                cst, null, null, null, -1, null, true, nextSection, currentSection, target, null, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    /**
     * Same as the preroll intent but carries a url, which the completion callback opens in
     * ActivityPromo when the target is that class.
     */
    public static Intent getIntentForPrerollPromo(Context context, String cst, String nextSection, String currentSection, Class target, String url) {
        videoType = STANDALONE;
        Intent intent = getExternalIntent(context, null,
                cst, null, null, null, -1, null, true, nextSection, currentSection, target, url, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }

    /**
     * Overload that passes an empty front assignment to the full builder.
     */
    private static Intent getExternalIntent(Context context,
                                            Video video,
                                            String cst,
                                            String section,
                                            OmnitureCategory category,
                                            String sourceCode,
                                            int positionIndex,
                                            String publication,
                                            boolean isPreroll,
                                            String nextSection,
                                            String currentSection,
                                            Class target,
                                            String url,
                                            Content parentArticle) {
        return getExternalIntent(context, video, cst, section, category, sourceCode, positionIndex,
                publication, isPreroll, nextSection, currentSection, target, url, "", parentArticle);
    }

    /**
     * Central builder behind every factory except the endslate one; all other factories funnel
     * their arguments here.
     */
    private static Intent getExternalIntent(Context context,
                                            Video video,
                                            String cst,
                                            String section,
                                            OmnitureCategory category,
                                            String sourceCode,
                                            int positionIndex,
                                            String publication,
                                            boolean isPreroll,
                                            String nextSection,
                                            String currentSection,
                                            Class target,
                                            String url,
                                            String frontAssignment,
                                            Content parentArticle) {

        // Parent-article exclusions go in first, then the video's; the LinkedHashSet keeps that
        // order and drops repeats, so parent {a, b} and video {b, c} reach commaDelimit as a, b,
        // c.
        Set<String> exclusions = new LinkedHashSet<>();
        if (parentArticle != null && parentArticle.getExclusions() != null) {
            exclusions.addAll(parentArticle.getExclusions());
        }
        if (video != null && video.getExclusions() != null) {
            exclusions.addAll(video.getExclusions());
        }
        String exclusionsString = GeneralUtilities.commaDelimit(exclusions.toArray(new String[]{}));

        Intent intent = new Intent(context, ActivityVideo.class);
        intent.putExtra("VIDEO", video);
        intent.putExtra(StringTags.CST, cst);
        intent.putExtra(StringTags.SECTION, section);
        intent.putExtra("CATEGORY", category);
        intent.putExtra(StringTags.PREFIX, sourceCode);
        // Stored as a string, so -1 arrives as "-1"; processExternalIntent turns it back into a
        // number with parsePosition.
        intent.putExtra(StringTags.POSITION_INDEX, String.valueOf(positionIndex));
        intent.putExtra("PUBLICATION", publication);
        intent.putExtra("STANDALONE", isPreroll);
        intent.putExtra("NEXT_SECTION", nextSection);
        intent.putExtra("CURRENT_SECTION", currentSection);
        intent.putExtra("TARGET_CLASS", target);
        intent.putExtra(StringTags.URL, url);
        intent.putExtra("FRONT_ASSIGNMENT", frontAssignment);
        intent.putExtra("EXCLUSIONS", exclusionsString);
        intent.putExtra("PARENT_ARTICLE", parentArticle);
        return intent;
    }

    /**
     * Content launch where the caller chooses videoType, e.g. a related or inline source; no
     * position or section extras beyond those given.
     */
    public static Intent getExternalIntentForContent(Context context,
                                                     Video video,
                                                     String cst,
                                                     String section,
                                                     OmnitureCategory category,
                                                     String videoSourceType,
                                                     Content parentArticle) {
        videoType = videoSourceType;
        return getExternalIntent(context, video, cst, section, category, null, -1, null, false, null, null, null, null, parentArticle);
    }

    public static Intent getExternalIntentForContent(Context context,
                                                     Video video,
                                                     String cst,
                                                     String section,
                                                     OmnitureCategory category,
                                                     String videoSourceType,
                                                     String frontAssignment,
                                                     Content parentArticle) {
        videoType = videoSourceType;
        return getExternalIntent(context, video, cst, section, category, null, -1, null, false, null, null, null, null, frontAssignment, parentArticle);
    }

    /**
     * Deep-link launch keyed by a source prefix, with no section or position.
     */
    public static Intent getExternalIntentForDeepLink(Context context,
                                                      Video video,
                                                      String prefix) {
        videoType = STANDALONE;
        return getExternalIntent(context, video, null, null, null, prefix, -1, null, false, null, null, null, null, null);
    }

    /**
     * Like the deep-link launch but keeps the media index position for tracking.
     */
    public static Intent getExternalIntentForMediaIndex(Context context,
                                                        Video video,
                                                        String prefix,
                                                        int positionIndex) {
        videoType = STANDALONE;
        return getExternalIntent(context, video, null, null, null, prefix, positionIndex, null, false, null, null, null, null, null);
    }

    /**
     * Front launch that keeps section, position, publication and front assignment for tracking and
     * ad parameters.
     */
    public static Intent getExternalIntentForFront(Context context,
                                                   Video video,
                                                   String section,
                                                   int positionIndex,
                                                   String publication,
                                                   String frontAssignment) {
        videoType = STANDALONE;
        return getExternalIntent(context, video, null, section, null, null, positionIndex, publication, false, null, null, null, null, frontAssignment, null);
    }

    /**
     * Front-style launch with no front assignment plus the module asset position, which onCreate
     * falls back to when no other position is known.
     */
    public static Intent getExternalIntentForPersonalizeModule(Context context,
                                                               Video video,
                                                               String section,
                                                               int positionIndex,
                                                               String publication,
                                                               String personalizeModuleAssetPosition) {
        videoType = STANDALONE;
        // Pass the module asset position alongside the other values
        Intent intent = getExternalIntent(context, video, null, section, null, null, positionIndex,
                publication, false, null, null, null, null, null);
        intent.putExtra("PERSONALIZE_MODULE_ASSET_POSITION", personalizeModuleAssetPosition);

        return intent;
    }

    /**
     * Endslate launch for a chosen recommendation; it sets no STANDALONE extra, so onCreate takes
     * the content path. The cast to Video relies on the asset listener having checked instanceof
     * first. CATEGORY separates countdown launches from list picks, and the position string looks
     * like "recommendedvideo|1".
     */
    private static Intent getExternalIntentForTaboola(Context context,
                                                      Content video,
                                                      boolean isCountdown,
                                                      String frontPosition) {
        videoType = ENDSLATE;
        Intent intent = new Intent(context, ActivityVideo.class);
        intent.putExtra(ARG_TABOOLA_ID, video.getId());
        intent.putExtra(ARG_TABOOLA_ASSET, video);
        intent.putExtra(ARG_TABOOLA_VID_TITLE, ((Video) video).getTitle());
        intent.putExtra("CATEGORY", isCountdown ? OmnitureCategory.VIDEOENDCARDCONTINUOUS : OmnitureCategory.VIDEOENDCARDRELATED);
        intent.putExtra(StringTags.POSITION_INDEX, frontPosition);
        return intent;
    }

    /**
     * Returns the text after the last dot, e.g. "clip.mp4" gives "mp4"; with no dot lastIndexOf is
     * -1, so the whole name comes back.
     */
    private String getExtension(String fileName) {
        return (fileName.substring(fileName.lastIndexOf(".") + 1));
    }

    /**
     * Integer.parseInt throws NumberFormatException for both null and non-numeric text, so "3"
     * gives 3 while null or "recommendedvideo|1" gives -1.
     */
    private static int parsePosition(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Order matters here: the layout and overlay views are bound, and environment is set, before
     * processExternalIntent and the recommendation listener read them. The player itself is set up
     * inside the ImaPlayer ready callback rather than directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Requests fullscreen before setContentView so the layout is laid out without the status
        // bar.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        hideSystemUI();
        setContentView(R.layout.activity_video);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        currentOrientation = getResources().getConfiguration().orientation;
        playerView = findViewById(R.id.player_view);

        ApplicationConfiguration applicationConfiguration = ApplicationConfiguration.getAppConfig(getApplicationContext());
        AdConfiguration adConfiguration = applicationConfiguration.getAdConfiguration();

        isTaboolaEnabled = applicationConfiguration.isTaboolaVideoRecommendationsEnabled(getApplicationContext());

        // Uses the cached device targeting id when there is one; otherwise it starts an
        // asynchronous lookup, and getFullAdId below sees whatever adId holds at that moment.
        if (adId.equals("")) {
            if (AdUtility.getDeviceTargetingId() != null) {
                adId = AdUtility.getDeviceTargetingId();
            } else {
                GeneralUtilities.getAdvertisingId(getApplicationContext(), new GeneralUtilities.AdIdRetrievalListener() {
                    @Override
                    public void onAdIdRetrieved(String adId) {
                        if (adId != null) {
                            ActivityVideo.this.adId = adId;
                        }
                    }
                });
            }
        }

        AdUtility.getFullAdId(getApplicationContext(), adConfiguration, adId, cst);

        // Binds the overlay views now so that upNextVideoView exists before any recommendation
        // response reaches it.
        initOverLay();
        environment = ApiEnvironmentManager.getApiEnvironment(getApplicationContext());
        // The display size is handed to ImaPlayer on both paths.
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        // Standalone preroll path: only an ad plays, then the user is sent to the target screen.
        if (getIntent().getBooleanExtra("STANDALONE", false)) {
            String nextSection = (String) getIntent().getSerializableExtra("NEXT_SECTION");
            String currentSection = (String) getIntent().getSerializableExtra("CURRENT_SECTION");
            Class target = (Class) getIntent().getSerializableExtra("TARGET_CLASS");
            String url = (String) getIntent().getSerializableExtra(StringTags.URL);
            // The comma-joined exclusions string is reused here as the ad category value.
            String categoryValue = (String) getIntent().getSerializableExtra("EXCLUSIONS");
            String cst = getIntent().getStringExtra(StringTags.CST);

            adParams = new AdParams.MutableBuilder(getApplicationContext())
                    .setPageType(AdUtility.PageType.VIDEO)
                    .setFrontAssignment((String) getIntent().getSerializableExtra("FRONT_ASSIGNMENT"))
                    .setCst(cst)
                    .setCategoryValue(categoryValue)
                    .build();

            tagUrl = AdUtility.getPrerollAd(getApplicationContext(), adConfiguration,
                    cst,
                    "preroll",
                    adParams);

            ActionBar actionBar = getSupportActionBar();
            // For these two sections the title becomes the app name plus the module's display
            // name, with a bold span over just the app-name part, e.g. an app name of 5 characters
            // gives a span from 0 to 5.
            if (nextSection.equals("crosswords") || nextSection.equals("sudoku")) {
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);

                    String nextSectionName = mainNavStructure.getModuleByName(nextSection).getDisplayName();
                    String appName = getString(R.string.app_name);
                    String mergedTitle = appName + " " + nextSectionName;

                    SpannableString titleText = new SpannableString(mergedTitle);
                    titleText.setSpan(new TypefaceSpan(this.getApplicationContext(), R.font.unify_sans_bold),
                            0,
                            appName.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    actionBar.setTitle(titleText);
                }
            }
            // Built with a null video so only the ad tag plays; once the ad completes, a promo
            // target opens the saved url without sharing, and any other target receives the
            // section and module extras.
            imaPlayer = new ImaPlayer(this, tagUrl, null, videoType, screenSize.x, screenSize.y, () -> {
                imaPlayer.init(this, playerView, null);
                imaPlayer.setVideoStartListener(this);
                imaPlayer.setCompleteCallback(() -> {
                    if (target == ActivityPromo.class) {
                        Intent intent = new Intent(getApplicationContext(), ActivityPromo.class);
                        intent.putExtra("article_url", url);
                        intent.putExtra("hide_share", true);
                        startActivity(intent);
                    } else {
                        executeNavigationIntent(buildStandardIntent(nextSection, currentSection, target));
                    }

                });
            }, "-1");
            // Returning here leaves video, cst and adParams unset from processExternalIntent on
            // this path.
            return;
        }

        // Fills video, cst, adParams and areAdsEnabled, which the checks below depend on.
        processExternalIntent();

        // An empty tag URL means no preroll; that happens with ad-free access or when either the
        // stored flag or the video turns ads off.
        if (AdFreeAccessUtility.doesAdFreedomRing(getApplicationContext()) || !areAdsEnabled || !video.areAdsEnabled()) {
            tagUrl = "";
        } else {
            tagUrl = AdUtility.getPrerollAd(getApplicationContext(), adConfiguration,
                    cst,
                    "preroll",
                    adParams);
        }

        // A saved seek position above zero means playback was under way before recreation, so the
        // preroll is dropped and the content resumes instead.
        int seekPosition = savedInstanceState != null ? savedInstanceState.getInt(SEEK_POSITION_TAG) : 0;
        if (seekPosition > 0)
            tagUrl = "";

        // A load-more position other than -1 wins over the intent's position, e.g. 4 gives "4",
        // while -1 with an extra of "2" gives "2".
        Integer updateFrontPosition = AnalyticsUtility.getLoadMorePosition(video.getId());
        frontPosition = String.valueOf(updateFrontPosition == -1 ? getIntent().getStringExtra(StringTags.POSITION_INDEX) : updateFrontPosition);

        if (frontPosition.equals("-1") && !personalizeModuleAssetPosition.equals(""))
            frontPosition = personalizeModuleAssetPosition;

        // Content player: the ready callback restores the saved position before init. On
        // completion it shows the up-next overlay only when recommendations remain, a base URL
        // exists and R.bool.isUsat is true; otherwise the screen closes.
        imaPlayer = new ImaPlayer(this, tagUrl, video, videoType, screenSize.x, screenSize.y, () -> {
            int currentPosition = savedInstanceState != null ? savedInstanceState.getInt(SEEK_POSITION_TAG) : 0;
            imaPlayer.currentPosition = currentPosition;
            imaPlayer.init(this, playerView, video);
            imaPlayer.setVideoStartListener(this);

            imaPlayer.setCompleteCallback(() -> {

                videoComplete = true;

                if (taboolaRecommendation != null &&
                        !taboolaRecommendation.getAssetsWithId().isEmpty() &&
                        !GeneralUtilities.isNull(environment.getTaboolaBaseUrl()) &&
                        getResources().getBoolean(R.bool.isUsat)) {

                    // A replayed video resets the old overlay and player state before the overlay
                    // is built again from the next asset.
                    if (imaPlayer.isReplay()) {
                        resetOverlay();
                    }
                    createOverLay();
                } else {
                    finish();
                }
            });
        },
        frontPosition);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Endslate launches carry their own title extra; other launches use the video's title.
            if (getIntent().getStringExtra(ARG_TABOOLA_VID_TITLE) != null) {
                actionBar.setTitle(getIntent().getStringExtra(ARG_TABOOLA_VID_TITLE));
            } else {
                actionBar.setTitle(video.getTitle());
            }
        }

        // Applied after construction so the player and countdown pick up the volume, mute flag and
        // remaining seconds from before recreation.
        if (savedInstanceState != null) {
            imaPlayer.currentVolume = savedInstanceState.getInt(CURRENT_VOLUME);
            isVidMuted = savedInstanceState.getBoolean(MUTE_STATE);
            currentProgress = savedInstanceState.getLong(COUNTDOWN_PROGRESS);
        }
    }

    /**
     * Needs environment and isTaboolaEnabled to be set first and reads video from one of two
     * extras, so a launch without either leaves video null for every call below.
     */
    private void processExternalIntent() {
        String url = "";

        if (getIntent().getSerializableExtra(ARG_TABOOLA_ID) != null) {
            video = (Video) getIntent().getSerializableExtra(ARG_TABOOLA_ASSET);
        } else {
            video = (Video) getIntent().getSerializableExtra("VIDEO");
        }

        // The extracted URL is the one sent with the recommendation request.
        url = Utils.extractVideoUrl(video);
        personalizeModuleAssetPosition = "";
        if (getIntent().hasExtra("PERSONALIZE_MODULE_ASSET_POSITION"))
            personalizeModuleAssetPosition = getIntent().getStringExtra("PERSONALIZE_MODULE_ASSET_POSITION");

        // Same priority as in onCreate, but as a number for tracking: the load-more position,
        // otherwise the parsed intent string, which becomes -1 if it is not numeric.
        Integer updateFrontPosition = AnalyticsUtility.getLoadMorePosition(video.getId());
        int position = (updateFrontPosition == -1 ? parsePosition(getIntent().getStringExtra(StringTags.POSITION_INDEX))
                : updateFrontPosition);

        AnalyticsUtility.trackVideo(video,
                (OmnitureCategory) getIntent().getSerializableExtra("CATEGORY"),
                position,
                getIntent().getStringExtra(StringTags.PREFIX),
                getIntent().getStringExtra(StringTags.SECTION),
                getIntent().getStringExtra("PUBLICATION"),
                getApplicationContext(),
                personalizeModuleAssetPosition);

        // Recommendations are fetched only when a base URL is configured, the feature is on and
        // sstsStartsWith reports false for this video.
        if (!GeneralUtilities.isNull(environment.getTaboolaBaseUrl())
                && isTaboolaEnabled
                && !Utils.sstsStartsWith(video, getApplicationContext())) {
            requestTaboolaRecommendations(String.valueOf(video.getId()), url);
        }

        // The front assignment falls back to "" when the extra is absent; the exclusions and
        // parent article come from the launching intent.
        adParams = Utils.buildAdParamsForVideo(this, video,
                getIntent().hasExtra("FRONT_ASSIGNMENT") ? getIntent().getStringExtra("FRONT_ASSIGNMENT") : "",
                getIntent().getStringExtra("EXCLUSIONS"),
                (Content) getIntent().getSerializableExtra("PARENT_ARTICLE"));

        String templateCst = getIntent().getStringExtra(StringTags.CST);
        cst = templateCst != null ? templateCst : video.getCst();
        areAdsEnabled = video.areAdsEnabled();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stops the auto-play timer and any pending asset load so that nothing starts a new video
     * after the screen is left.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (individualTaboolAssetRequest != null) {
            individualTaboolAssetRequest.cancel();
        }
    }

    /**
     * Releases the player before the superclass tears the activity down.
     */
    @Override
    protected void onDestroy() {
        imaPlayer.release();

        super.onDestroy();
    }

    /**
     * Pauses playback and stops both the activity's timer and the view's own countdown, which
     * onResume may restart.
     */
    @Override
    protected void onPause() {
        AnalyticsUtility.chartbeatPause(getApplicationContext());
        super.onPause();
        imaPlayer.setPlayPause(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        upNextVideoView.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A finished video with the overlay showing but its counter hidden means the countdown was
        // interrupted, so both countdowns restart from the full duration.
        if (videoComplete &&
                overlayWrapper.getVisibility() == View.VISIBLE &&
                upNextVideoView.counterAndProgress.getVisibility() == View.GONE) {

            upNextVideoView.resetProgress();
            upNextVideoView.startCountDown();
            startCountDown();
        }

        // Resumes any ad that was paused.
        imaPlayer.resumeAd();

        AnalyticsUtility.trackVideoScreen();
        AnalyticsUtility.chartbeatTrackContentView(getApplicationContext(), video);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(COUNTDOWN_PROGRESS, currentProgress);
        // The player position is narrowed from long to int to fit the bundle key read back in
        // onCreate.
        outState.putInt(SEEK_POSITION_TAG, (int) imaPlayer.getCurrentPosition());
        outState.putInt(CURRENT_VOLUME, imaPlayer.getCurrentVolume());
        outState.putBoolean(MUTE_STATE, isVidMuted);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation closes an open ad-free toast; currentOrientation is updated afterwards so the
        // next change compares against this one.
        if (newConfig.orientation != currentOrientation && adFreeToastView != null && adFreeToastView.getParent() != null) {
            closeAdFreeToast();
        }
        currentOrientation = newConfig.orientation;
    }

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }

    /**
     * Back always closes the screen and reports the press as handled.
     */
    @Override
    protected boolean onBackPressedAndHandled() {
        finish();
        return true;
    }

    @Override
    protected Content getContent() {
        return video;
    }

    @Override
    protected boolean getSmallNormalPortraitOnly() {
        return false;
    }

    public boolean arePrerollsDisabled() {
        return areAdsEnabled;
    }

    public void setArePrerollsDisabled(boolean prerollsDisabled) {
        this.areAdsEnabled = prerollsDisabled;
    }

    /**
     * Both close icons share ToolbarClickListener, which replays the current video. Clicking the
     * overlay plays upNextTaboolaAsset, which is only set once createOverLay has run.
     */
    public void initOverLay() {
        Toolbar initialToolbar = findViewById(R.id.initial_toolbar);
        initialToolbar.setNavigationIcon(R.drawable.ic_close_white);
        initialToolbar.setNavigationOnClickListener(new ToolbarClickListener(this));

        Toolbar afterTextToolbar = findViewById(R.id.info_toolbar);
        afterTextToolbar.setNavigationIcon(R.drawable.ic_close_white);
        afterTextToolbar.setNavigationOnClickListener(new ToolbarClickListener(this));

        videoTitleToolbar = findViewById(R.id.video_title_toolbar);
        thumbnailOverlay = findViewById(R.id.thumbnail_overlay);

        TextView upNextOrRelatedText = findViewById(R.id.up_next_related_text);

        String upNextText = getResources().getString(R.string.up_next_text);
        upNextOrRelatedText.setText(upNextText);

        upNextVideoList = findViewById(R.id.next_up_video_list);

        overlayWrapper = findViewById(R.id.video_overlay_container);
        upNextVideoView = findViewById(R.id.video_overlay);

        upNextVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideoFromTaboolaClick(upNextTaboolaAsset.getAssetId(), true, 0);
            }
        });
    }

    /**
     * Expects at least one asset, which both callers check. It takes the head asset as up next,
     * fires its visibility URL, swaps the player for the overlay and removes the head, so [A, B,
     * C] plays A next and lists B and C.
     */
    public void createOverLay() {

        upNextTaboolaAsset = taboolaRecommendation.getAssetsWithId().get(0);

        NewsContent.invokeTaboolaAction(UrlProducer.produceTaboolaVisibilityUrl(getApplicationContext(), upNextTaboolaAsset.getId(), taboolaSession, true));

        videoTitleToolbar.setText(upNextTaboolaAsset.getName());
        overlayWrapper.setVisibility(View.VISIBLE);
        upNextVideoList.setVisibility(View.VISIBLE);
        upNextVideoView.setVisibility(View.VISIBLE);
        thumbnailOverlay.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.GONE);
        RelativeLayout countdownSeconds = findViewById(R.id.counter_and_progress);
        countdownSeconds.setVisibility(View.VISIBLE);

        taboolaRecommendation.getAssetsWithId().remove(0);

        ContinuousVideoListAdapter continuousVideoListAdapter = new ContinuousVideoListAdapter(taboolaRecommendation, this);
        Context context = getApplicationContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        upNextVideoList.setLayoutManager(linearLayoutManager);
        continuousVideoListAdapter.notifyDataSetChanged();
        upNextVideoList.setAdapter(continuousVideoListAdapter);

        // Starts the view's visual countdown alongside the activity's timer, whose finish plays
        // the up-next asset.
        upNextVideoView.startCountDown();
        startCountDown();
    }

    /**
     * Cancels the view's countdown and resets the player, used before the overlay is rebuilt and
     * on replay.
     */
    public void resetOverlay() {
        upNextVideoView.cancel();
        imaPlayer.reset();
    }

    /**
     * Text size comes from a dimension resource read as a raw float through TypedValue, and the
     * duration from the configured roadblock seconds.
     */
    public void startCountDown() {
        TextView countDown = findViewById(R.id.countdown_text);
        String countDownText = String.valueOf(getResources().getString(R.string.countdown_counter));
        countDown.setText(countDownText);

        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.nextUpVideoToolbarCountdown, typedValue, true);
        float factor = typedValue.getFloat();
        countDown.setTextSize(factor);

        int baseSeconds = ApplicationConfiguration.getAppConfig(getApplicationContext()).getNextVideoRoadblockDuration();

        // Multiplied in int before widening to long; e.g. 10 seconds gives 10000 ms, and a tick
        // with 9000 ms left shows "9".
        long millis = baseSeconds * MS_TO_SEC_CONVERTER;

        countDownTimer = new CountDownTimer(millis, MS_TO_SEC_CONVERTER) {
            @Override
            public void onTick(long millisUntilFinished) {
                currentProgress = (millisUntilFinished / MS_TO_SEC_CONVERTER);
                countDown.setText(currentProgress + "");
            }

            @Override
            public void onFinish() {
                // Time ran out, so the up-next asset plays as if clicked, as the countdown source
                // at list position 0.
                playVideoFromTaboolaClick(upNextTaboolaAsset.getAssetId(), true, 0);
            }
        };

        countDownTimer.start();
    }

    /**
     * Relies on startCountDown having created countDownTimer. It loads the asset fresh, ignoring
     * the cache, and hides the overlay at once. The listener then starts a new ActivityVideo, with
     * position 0 recorded as "recommendedvideo|1".
     */
    public void playVideoFromTaboolaClick(long assetId, boolean isUpNext, int position) {
        videoType = ENDSLATE;
        imaPlayer.setIsReplay(false);
        TaboolaAssetRetrievalListener taboolaAssetRetrievalListener = new TaboolaAssetRetrievalListener(this, isUpNext, position);
        individualTaboolAssetRequest = ContentApiKt.loadContent(
                ApiEnvironmentManager.isProduction(getApplicationContext()),
                assetId,
                ContentRetriever.CachePolicy.STRICT_FRESHNESS,
                taboolaAssetRetrievalListener
        );

        countDownTimer.cancel();
        overlayWrapper.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);
    }

    /**
     * Only one recommendation request is outstanding at a time. The session is sent as "init"
     * until a response supplies the real one, and nothing is sent when GeneralUtilities.isNull
     * flags the id or url.
     */
    public void requestTaboolaRecommendations(String id, String url) {
        if (request != null) {
            request.cancel();
        }

        if (taboolaSession == null) {
            taboolaSession = "init";
        }

        TaboolaRecommendationRetrievalListener taboolaRecommendationRetrievalListener = new TaboolaRecommendationRetrievalListener(this);

        if (!GeneralUtilities.isNull(url) && !GeneralUtilities.isNull(id)) {
            request = NewsContent.loadTaboolaRecommendation(UrlProducer.produceTaboolaVideoRequestUrl(getApplicationContext(), id, url, taboolaSession, true, adId), taboolaRecommendationRetrievalListener);
        }
    }

    /**
     * Called by ImaPlayer when playback starts; may show the ad-free toast over the player and
     * records the video as viewed.
     */
    @Override
    public void onVideoStarted() {
        if (PreferencesManager.shouldDisplayAdFreeToast(this)) {
            showAdFreeToast(playerView.getOverlayFrameLayout(), "video");
        }
        RealmDb.trackViewedContent(video.getId());
    }

    /**
     * Holds the activity weakly so a pending load does not keep a finished screen in memory.
     */
    private static class TaboolaAssetRetrievalListener implements ContentRetrievalListener<Content> {
        private WeakReference<ActivityVideo> ref;
        private String frontPosition = "recommendedvideo|";
        private boolean isUpNext;

        TaboolaAssetRetrievalListener(ActivityVideo caller, boolean isUpNext, int position) {
            ref = new WeakReference<ActivityVideo>(caller);
            this.isUpNext = isUpNext;
            // Positions are zero-based, so index 2 is recorded as "recommendedvideo|3".
            frontPosition = frontPosition + (position + 1);
        }

        @Override
        public void onResponse(Content taboolaVideoContent) {
            ActivityVideo caller = ref.get();

            // Only Video content is launched; the click URL uses the response id and session
            // shared from the last recommendation response.
            if (caller != null && taboolaVideoContent != null && taboolaVideoContent instanceof Video) {
                NewsContent.invokeTaboolaAction(UrlProducer.produceTaboolaClickUrl(caller.getApplicationContext(),
                        taboolaResponseId,
                        String.valueOf(taboolaVideoContent.getId()),
                        taboolaSession,
                        true));
                Intent externalVideoIntent = ActivityVideo.getExternalIntentForTaboola(caller.getApplicationContext(), taboolaVideoContent, isUpNext, frontPosition);
                // With a standard launch, CLEAR_TOP finishes any instance of this activity found
                // in the task and creates a new one; NEW_TASK is needed because the start goes
                // through the application context.
                externalVideoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                externalVideoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                caller.getApplicationContext().startActivity(externalVideoIntent);
            }
        }

        @Override
        public void onError(Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Stores recommendations on the activity for createOverLay and hands the mapped view model to
     * the overlay view.
     */
    private static class TaboolaRecommendationRetrievalListener implements ContentRetrievalListener<TaboolaRecommendation> {
        private WeakReference<ActivityVideo> ref;

        TaboolaRecommendationRetrievalListener(ActivityVideo caller) {
            ref = new WeakReference<ActivityVideo>(caller);
        }

        @Override
        public void onResponse(TaboolaRecommendation taboolaRecommendation) {
            ActivityVideo caller = ref.get();

            // A null response is ignored, as is one that reaches a destroyed or collected
            // activity.
            if (taboolaRecommendation == null) {
                return;
            }

            if (caller != null && !caller.isDestroyed()) {
                // The session changes only while it is still "init", so the first session obtained
                // is kept for all later requests.
                taboolaSession = "init".equalsIgnoreCase(taboolaSession) ? taboolaRecommendation.getSession() : taboolaSession;
                taboolaResponseId = taboolaRecommendation.getId();

                ContinuousVideoViewModel continuousVideoViewModel = ContinuousVideoViewModel.Mapper.map(taboolaRecommendation);
                if (continuousVideoViewModel.url != null) {
                    caller.upNextVideoView.setData(continuousVideoViewModel);
                    caller.taboolaRecommendation = taboolaRecommendation;
                }
            }
        }

        @Override
        public void onError(Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * A null intent is ignored; otherwise SAME_ACTIVITY is set to false before the target starts.
     */
    private void executeNavigationIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.putExtra(StringTags.SAME_ACTIVITY, false);
        startActivity(intent);
    }

    /**
     * nextSection is stored as the section and currentSection as the module.
     */
    private Intent buildStandardIntent(String nextSection, String currentSection, Class targetActivity) {
        Context context = getApplicationContext();
        Intent targetIntent = new Intent(context, targetActivity);
        return addModuleExtras(targetIntent, nextSection, currentSection);
    }

    private Intent addModuleExtras(Intent targetIntent, String section, String module) {
        targetIntent.putExtra(StringTags.SECTION, section);
        targetIntent.putExtra(StringTags.MODULE, module);
        return targetIntent;
    }

    /**
     * Any change in ad-free access closes the toast.
     */
    @Override
    public void adFreeAccessStateChanged() {
        closeAdFreeToast();
    }

    /**
     * Playback pauses while the ad-free dialog is open; closing it does nothing here.
     */
    @Override
    public void onAdFreeDialogOpen() {
        imaPlayer.setPlayPause(false);
    }

    @Override
    public void onAdFreeDialogClosed() {
    }

    /**
     * Returns null, so nothing from this instance is handed to its replacement after recreation.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return null;
    }

    /**
     * The close icons act as replay: the timer stops and the overlay hides. The completion
     * callback is replaced by one that checks ad-free access instead of R.bool.isUsat, so the next
     * ending can show the following asset.
     */
    private class ToolbarClickListener implements View.OnClickListener {
        WeakReference<ActivityVideo> ref;

        public ToolbarClickListener(ActivityVideo activity) {
            ref = new WeakReference(activity);
        }

        public void onClick(View v) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            // The replay flag makes the next completion reset the overlay and player before
            // createOverLay runs again.
            imaPlayer.setIsReplay(true);

            imaPlayer.setCompleteCallback(new ImaPlayer.CompleteCallback() {
                @Override
                public void onComplete() {

                    videoComplete = true;

                    if (taboolaRecommendation != null &&
                            !taboolaRecommendation.getAssetsWithId().isEmpty() &&
                            !GeneralUtilities.isNull(environment.getTaboolaBaseUrl()) &&
                            !AdFreeAccessUtility.doesAdFreedomRing(getApplicationContext())) {

                        if (imaPlayer.isReplay()) {
                            resetOverlay();
                        }
                        createOverLay();
                    } else {
                        finish();
                    }
                }
            });
            // Resets the view countdown and the player, then puts the player back in front of the
            // hidden overlay.
            resetOverlay();
            overlayWrapper.setVisibility(View.GONE);
            playerView.setVisibility(View.VISIBLE);
            upNextVideoView.resetProgress();
        }
    }
}
