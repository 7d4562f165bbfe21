/*
 * Shows a video playlist: it plays one video at a time, lists the playlist in a fragment and shows
 * the current video's title, length and description in a panel that can expand. The static
 * builders put the playlist, analytics context and merged ad exclusions into an Intent. onCreate
 * reads these from the intent or from saved state, then either fills in a playlist that has no
 * videos, loads it by id, or goes straight to continueWithAssets. Once a playlist is present,
 * setCurrentVideo picks a video, animates the info panel and calls displayCurrentVideo, which
 * builds a new ImaPlayer. The player's completion callback calls setCurrentVideo again with the
 * next id, so playback moves through the list and wraps back to the first video.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.AdUtility;
import com.alravik.android.common.video.ImaPlayer;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.exceptions.NoNetworkConnectionException;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.animations.ExpandCollapseAnimation;
import com.alravik.android.news.ui.fragment.FragmentVideoPlaylist;
import com.alravik.android.news.ui.videoPlaylistStates.VideoPlaylistLayoutContext;
import com.alravik.android.news.ui.view.InlineErrorView;
import com.alravik.android.news.utils.AdFreeAccessUtility;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.OmnitureCategory;
import com.alravik.android.news.utils.SharingUtility;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.news.utils.VideoPlaylistTracker;
import com.alravik.android.utils.GeneralUtilities;
import com.google.android.exoplayer2.ui.PlayerView;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ActivityVideoPlaylist extends ContentActivity implements VideoPlaylistTracker {
    private static String LOG_TAG = ActivityVideoPlaylist.class.getSimpleName();
    /**
     * Ad position name passed to AdUtility both when building the preroll URL and when requesting
     * the full ad id.
     */
    private static String AD_POSITION = "preroll";
    private static String CONTENT_PAUSED = ActivityVideo.class.getCanonicalName() + "_CONTENT_PAUSED";

    /**
     * Read only from the launching intent in onCreate and handed to each new ImaPlayer; it is
     * PLAYLIST when the intent has no VIDEO_TYPE.
     */
    private String videoType;

    private static final String PLAYLIST = "playlist";

    private FragmentVideoPlaylist fragmentVideoPlaylist;
    public VideoPlaylistLayoutContext videoPlaylistStateManager;

    /**
     * Id of the video to select once the playlist is ready: -1 on first launch, or the id saved in
     * onSaveInstanceState. VideoPlaylistRetriever reads it directly.
     */
    public long savedVideoId;
    private long videoPlaylistId;

    /**
     * Playback position handed to the next player. It is taken from the player on pause and save,
     * and reset to 0 when a video completes or resetCurrentPosition runs. A value above 0 also
     * makes displayCurrentVideo skip the preroll.
     */
    private long savedVideoPosition;
    private int playlistScrollPosition;
    /**
     * Only saved and restored here; true on first launch.
     */
    private boolean isFirstVideo;

    // Declaring views
    private TextView playlistName;

    private View articleFeedLoadScreen;
    private View progressBar;
    private View videoDetails;
    private PlayerView playerView;

    private View videoInfo;
    private TextView videoTitle;
    private TextView videoLength;
    private TextView videoDescription;
    private View descriptionScrollView;
    private View arrowIcon;
    private View descriptionGradient;
    private InlineErrorView viewGroupInlineError;
    private AlphaAnimation progressFadeOut;

    public Video currentVideo;
    private VideoPlaylist currentPlaylist;

    public ImaPlayer videoPlayer;
    /**
     * Comma-joined exclusion list built by getExternalIntent, kept across recreation and passed to
     * Utils.buildAdParamsForVideoPlaylist.
     */
    private String exclusions;

    /**
     * Flipped only when an expand or collapse animation ends, so it always describes the panel's
     * settled state.
     */
    boolean isExpanded = false;
    private Animation inAnimationVideoInfo;
    private Animation inAnimationArrow;
    private Animation outAnimationVideoInfo;
    public AdParams adParams;
    /**
     * Position on the launching front, or -1 when the launch did not come from a front; passed to
     * ImaPlayer as a string.
     */
    private int frontPosition;
    /**
     * The pending load-by-id request. onStop cancels it, and onStart issues it again if it was
     * cancelled before a playlist arrived.
     */
    public CancelableRequest request;

    /*
    Static methods for external launch
     */

    private static Intent getExternalIntent(Context context, VideoPlaylist videoPlaylist, String sectionName, OmnitureCategory omnitureCategory, int frontPosition, String publicationName, List<String> exclusions) {
        // Same as the longer overload with an empty front assignment.
        return getExternalIntent(context, videoPlaylist, sectionName, omnitureCategory, frontPosition, publicationName, "", exclusions);
    }

    /**
     * Builds the launch intent. Caller exclusions come first and the playlist's own exclusions are
     * added after them; the LinkedHashSet drops duplicates and keeps first-seen order. For
     * example, extra [a, b] with playlist [b, c] gives the order a, b, c before they are joined by
     * GeneralUtilities.commaDelimit. When both lists are null, an empty array is joined.
     * FLAG_ACTIVITY_NEW_TASK allows the intent to be started from a Context that is not an
     * Activity.
     */
    private static Intent getExternalIntent(Context context, VideoPlaylist videoPlaylist, String sectionName, OmnitureCategory omnitureCategory, int frontPosition, String publicationName, String frontAssignment, List<String> extraExclusions) {
        Set<String> chosenExclusionsSet = new LinkedHashSet<>();
        if (extraExclusions != null) {
            chosenExclusionsSet.addAll(extraExclusions);
        }

        if (videoPlaylist.getExclusions() != null) {
            chosenExclusionsSet.addAll(videoPlaylist.getExclusions());
        }

        String chosenExclusions = GeneralUtilities.commaDelimit(chosenExclusionsSet.toArray(new String[0]));

        Intent intent = new Intent(context, ActivityVideoPlaylist.class);

        intent.putExtra("VIDEO_PLAYLIST", videoPlaylist);
        intent.putExtra(StringTags.SECTION, sectionName);
        intent.putExtra("CATEGORY", omnitureCategory);
        intent.putExtra(StringTags.POSITION_INDEX, frontPosition);
        intent.putExtra("PUBLICATION", publicationName);
        intent.putExtra(StringTags.VIDEO_PLAYLIST_ID, videoPlaylist.getId());
        intent.putExtra("FRONT_ASSIGNMENT", frontAssignment);
        intent.putExtra("EXCLUSIONS", chosenExclusions);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent getExternalIntentForContent(Context context, VideoPlaylist videoPlaylist, String sectionName, String videoType, List<String> exclusions) {
        return getExternalIntentForContent(context,videoPlaylist,sectionName,videoType,"", exclusions);
    }

    public static Intent getExternalIntentForContent(Context context, VideoPlaylist videoPlaylist, String sectionName, String videoType, String frontAssignment, List<String> exclusions) {
        // videoType is put in the intent, so each instance reads its own type in onCreate.
        // Launches without it use PLAYLIST.
        // A front position of -1 means the launch did not come from a front. onCreate uses the
        // same -1 default when reading POSITION_INDEX.
        Intent intent = getExternalIntent(context,videoPlaylist,sectionName, OmnitureCategory.PLAYLISTVIDEOEMBEDDED,-1,null, frontAssignment, exclusions);
        intent.putExtra("VIDEO_TYPE", videoType);
        return intent;
    }

    /**
     * Launch from a front: the category is PLAYLISTVIDEO and the caller's front position is kept.
     * Only the playlist's own exclusions apply.
     */
    public static Intent getExternalIntentForFront(Context context, VideoPlaylist videoPlaylist, String sectionName,int frontPosition, String publicationName, String frontAssignment) {
        return getExternalIntent(context,videoPlaylist,sectionName,OmnitureCategory.PLAYLISTVIDEO,frontPosition,publicationName, frontAssignment, null);
    }

    /**
     * Deep-link launch with no section, publication, front assignment or extra exclusions. The
     * front position is -1.
     */
    public static Intent getExternalIntentForDeepLink(Context context, VideoPlaylist videoPlaylist) {
        return getExternalIntent(context,videoPlaylist,null, OmnitureCategory.PLAYLISTVIDEO, -1, null, "", null);

    }

    /**
     * Carries only the playlist id. onCreate then finds no VIDEO_PLAYLIST extra, so
     * continueWithAssets loads the playlist by id. Exclusions are null and the front position
     * falls back to -1.
     */
    public static Intent getIntent(Context context, long playlistId) {
        Intent intent = new Intent(context, ActivityVideoPlaylist.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(StringTags.VIDEO_PLAYLIST_ID, playlistId);
        return intent;
    }

    /**
     * Builds the toolbar, animations and views, restores state, and starts one of three paths. A
     * playlist that arrived with zero asset videos is filled in through populateContent. A missing
     * playlist is loaded by id inside continueWithAssets. Otherwise the playlist is shown at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_playlist_layout);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Checks to see if device is phone or tablet
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Passed to VideoPlaylistLayoutContext, which arranges the layout differently on phones.
        boolean isPhone = !isTablet;

        inAnimationVideoInfo = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
        inAnimationArrow = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
        outAnimationVideoInfo = AnimationUtils.loadAnimation(this, R.anim.slide_out_from_top);

        Bundle savedData;
        // On first launch the values come from the intent. On recreation they come from saved
        // state, which onSaveInstanceState fills only with the ids, position, scroll, launch
        // flag, exclusions and front position. Any other key read from savedData falls back to
        // its default after recreation.
        if (savedInstanceState == null) {
            savedData = getIntent().getExtras();
        } else {
            savedData = savedInstanceState;
        }
        videoPlaylistId = savedData.getLong(StringTags.VIDEO_PLAYLIST_ID);
        // -1 on first launch makes setCurrentVideo fall back to the playlist's first video, unless
        // some video has id -1.
        savedVideoId= savedInstanceState == null ? -1 : savedInstanceState.getLong(StringTags.VIDEO_ID);
        // The position is saved as an int, so it is read back with getInt.
        savedVideoPosition = savedInstanceState == null ? 0 : savedInstanceState.getInt(StringTags.VIDEO_POSITION);
        playlistScrollPosition = savedInstanceState == null ? 0 : savedInstanceState.getInt(StringTags.VIDEOPLAYLIST_SCROLL_POSITION);
        isFirstVideo = null == savedInstanceState ? true : savedInstanceState.getBoolean(StringTags.FROM_INITIAL_LAUNCH);

        // Always read from the intent, even after recreation, because the playlist object is not
        // written to saved state.
        currentPlaylist = (VideoPlaylist) getIntent().getExtras().get("VIDEO_PLAYLIST");
        exclusions = savedData.getString("EXCLUSIONS");
        frontPosition = savedData.getInt(StringTags.POSITION_INDEX,-1);
        videoType = getIntent().hasExtra("VIDEO_TYPE") ? getIntent().getStringExtra("VIDEO_TYPE") : PLAYLIST;

        // Initialize views
        playlistName = (TextView) findViewById(R.id.playlist_name);
        videoTitle = (TextView) findViewById(R.id.video_title);
        videoLength = (TextView) findViewById(R.id.video_length);
        videoDescription = (TextView) findViewById(R.id.video_description);
        videoInfo = findViewById(R.id.video_info);
        videoDetails = findViewById(R.id.video_playlist_details);
        descriptionScrollView = findViewById(R.id.video_description_scroll_view);
        arrowIcon = findViewById(R.id.description_arrow_icon);
        descriptionGradient = findViewById(R.id.video_description_gradient);
        articleFeedLoadScreen = findViewById(R.id.load_screen);
        progressBar = findViewById(R.id.feed_loading_progress);
        viewGroupInlineError = (InlineErrorView) findViewById(R.id.viewGroupInlineError);
        playerView = findViewById(R.id.player_view);

        // Initialization code to handle view controls
        videoPlaylistStateManager = new VideoPlaylistLayoutContext(this, isPhone);

        // A playlist can arrive without its videos. The listener calls continueWithAssets only
        // after populateContent returns the filled-in playlist.
        if (null != currentPlaylist && 0 == currentPlaylist.getAssetVideos().size()) {
            boolean production = ApiEnvironmentManager.isProduction(getApplicationContext());
            ContentApiKt.populateContent(
                    production,
                    currentPlaylist,
                    currentPlaylist.getSiteCode(),
                    ContentRetriever.CachePolicy.PREFER_FRESH,
                    new VideoPlaylistPopulateListener(savedInstanceState, savedData, this));
        } else {
            continueWithAssets(savedInstanceState, savedData);
        }
    }

    /**
     * Callback for populateContent. On success it replaces the enclosing activity's playlist with
     * the response and resumes the normal setup with the saved bundles. On failure it shows the
     * inline error with a retry button. The activity is held through a WeakReference, and a null
     * or destroyed activity ends the callback early.
     */
    private class VideoPlaylistPopulateListener implements ContentRetrievalListener<Content> {
        private Bundle savedInstanceState;
        private Bundle bundle;
        private WeakReference<ActivityVideoPlaylist> ref;

        VideoPlaylistPopulateListener(Bundle savedInstanceState, Bundle bundle, ActivityVideoPlaylist act) {
            ref = new WeakReference<>(act);
            this.savedInstanceState = savedInstanceState;
            this.bundle = bundle;
        }

        @Override
        public void onResponse(Content response) {
            ActivityVideoPlaylist act = ref.get();
            if (act == null || act.isDestroyed()) return;
            // The response is cast straight to VideoPlaylist.
            currentPlaylist = (VideoPlaylist) response;
            continueWithAssets(savedInstanceState, bundle);
        }

        @Override
        public void onError(Exception e) {
            ActivityVideoPlaylist act = ref.get();
            if (act == null) return;
            act.progressBar.setVisibility(View.GONE);
            act.viewGroupInlineError.setVisibility(View.VISIBLE);

            // A missing network gets its own message; every other failure shows the generic
            // network message in dark text.
            if (e instanceof NoNetworkConnectionException) {
                act.viewGroupInlineError.setErrorMessage(R.string.error_message_no_network);
            } else {
                act.viewGroupInlineError.setErrorMessage(R.string.unknown_network_error_message, R.color.text_dark);
            }

            act.viewGroupInlineError.configureButton(0, R.string.error_message_dialog_retry_button, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A retry loads the playlist by id through VideoPlaylistRetriever instead of
                    // calling populateContent again, and shows the progress bar while it runs.
                    ContentApiKt.loadContent(
                            ApiEnvironmentManager.isProduction(act.getApplicationContext()),
                            act.videoPlaylistId,
                            ContentRetriever.CachePolicy.PREFER_FRESH,
                            new VideoPlaylistRetriever(act));
                    act.progressBar.setVisibility(View.VISIBLE);
                    act.viewGroupInlineError.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Finishes setup once the playlist state is known. Without a playlist it starts a load by id,
     * and VideoPlaylistRetriever does the rest. With a playlist it builds ad params, places the
     * list fragment, selects a video and fades out the load screen. On first launch, analytics
     * tracking runs in both cases.
     */
    private void continueWithAssets(Bundle savedInstanceState, Bundle savedData) {
        // Load the playlist by id if it wasn't passed in
        if (null == currentPlaylist) {
            request = ContentApiKt.loadContent(
                    ApiEnvironmentManager.isProduction(getApplicationContext()),
                    videoPlaylistId,
                    ContentRetriever.CachePolicy.PREFER_FRESH,
                    new VideoPlaylistRetriever(this));
        } else {
            adParams = Utils.buildAdParamsForVideoPlaylist(
                    this,
                    currentPlaylist,
                    savedData.getString("FRONT_ASSIGNMENT", ""),
                    exclusions);
            setPlaylistFragment(getResources().getConfiguration());
            // savedVideoId is -1 on first launch and the saved id after recreation, so only a
            // saved id of 0 selects by the playlist's own id. In practice getVideoFromId returns
            // the first video when no video matches.
            if (savedVideoId == 0) {
                setCurrentVideo(currentPlaylist.getId());
            } else {
                setCurrentVideo(savedVideoId);
            }
            // Fade out the loading screen
            progressFadeOut = new AlphaAnimation(1.0f, 0.0f);
            progressFadeOut.setDuration(500);
            articleFeedLoadScreen.startAnimation(progressFadeOut);
            articleFeedLoadScreen.setVisibility(View.GONE);
        }
        // Track only on first launch, not when the activity is recreated
        if (savedInstanceState == null) {
            // Reads the values from the intent extras. With a launch from getIntent(context, id),
            // the playlist, category, section and publication are absent here and the position is
            // -1.
            AnalyticsUtility.trackVideoPlaylist(
                    getApplicationContext(),
                    (VideoPlaylist) savedData.getSerializable("VIDEO_PLAYLIST"),
                    (OmnitureCategory) savedData.getSerializable("CATEGORY"),
                    savedData.getString(StringTags.SECTION),
                    savedData.getInt(StringTags.POSITION_INDEX, -1),
                    savedData.getString("PUBLICATION"));
        }
    }

    /**
     * Handles the result of a load by id. A null response is dropped silently. A response that is
     * not a VideoPlaylist goes to onError as a ClassCastException, which shows the generic error.
     * A valid playlist goes through the same setup as continueWithAssets, but with an empty front
     * assignment and the video picked straight from savedVideoId.
     */
    private static class VideoPlaylistRetriever implements ContentRetrievalListener<Content> {

        private WeakReference<ActivityVideoPlaylist> ref;

        private VideoPlaylistRetriever(ActivityVideoPlaylist act) {
            ref = new WeakReference<>(act);
        }

        @Override
        public void onResponse(Content response) {
            ActivityVideoPlaylist act = ref.get();
            if (act == null || response == null) return;

            if (!(response instanceof VideoPlaylist)) {
                onError(new ClassCastException("Expected VideoPlaylist, got " + response.getClass().getSimpleName()));
                return;
            }

            act.currentPlaylist = (VideoPlaylist) response;
            act.adParams = Utils.buildAdParamsForVideoPlaylist(act, act.currentPlaylist, "", act.exclusions);
            act.setPlaylistFragment(act.getResources().getConfiguration());
            // With savedVideoId -1 on first launch, getVideoFromId falls back to the first video.
            act.setCurrentVideo(act.savedVideoId);

            // Fade out the loading screen
            act.progressFadeOut = new AlphaAnimation(1.0f, 0.0f);
            act.progressFadeOut.setDuration(500);
            act.articleFeedLoadScreen.startAnimation(act.progressFadeOut);
            act.articleFeedLoadScreen.setVisibility(View.GONE);
        }

        @Override
        public void onError(Exception e) {
            ActivityVideoPlaylist act = ref.get();
            if (act == null) return;

            // Hides the spinner and shows the inline error. Its retry button issues a fresh load
            // with a new retriever and shows the spinner again.
            act.progressBar.setVisibility(View.GONE);
            act.viewGroupInlineError.setVisibility(View.VISIBLE);

            if (e instanceof NoNetworkConnectionException) {
                act.viewGroupInlineError.setErrorMessage(R.string.error_message_no_network);
            } else {
                act.viewGroupInlineError.setErrorMessage(R.string.unknown_network_error_message, R.color.text_dark);
            }

            act.viewGroupInlineError.configureButton(0, R.string.error_message_dialog_retry_button, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContentApiKt.loadContent(
                            ApiEnvironmentManager.isProduction(act.getApplicationContext()),
                            act.videoPlaylistId,
                            ContentRetriever.CachePolicy.PREFER_FRESH,
                            new VideoPlaylistRetriever(act));
                    act.progressBar.setVisibility(View.VISIBLE);
                    act.viewGroupInlineError.setVisibility(View.GONE);
                }
            });
        }
    }

    /*
    On rotate lifecycle method.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The state manager rearranges the layout for the new orientation.
        videoPlaylistStateManager.rotate(newConfig);
    }

    /*
    Overwritten lifecycle methods
     */
    @Override
    protected void onPause() {
        // Pauses playback and stores the position, so the next player built for this video resumes
        // from it.
        super.onPause();
        if (null != videoPlayer) {
            videoPlayer.setPlayPause(false);
            savedVideoPosition = videoPlayer.getCurrentPosition();
        }
        AnalyticsUtility.chartbeatPause(getApplicationContext());
    }

    @Override
    protected void onStop() {
        // Cancels the pending load while stopped; onStart issues it again when needed.
        super.onStop();
        if (null != request) {
            request.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the base class tears the activity down.
        if (null != videoPlayer) {
            videoPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads only when a load was cancelled in onStop and no playlist arrived before that. A
        // playlist that already loaded is not fetched again.
        if (null != request && request.isCanceled() && null == currentPlaylist) {
            request = ContentApiKt.loadContent(
                    ApiEnvironmentManager.isProduction(getApplicationContext()),
                    videoPlaylistId,
                    ContentRetriever.CachePolicy.PREFER_FRESH,
                    new VideoPlaylistRetriever(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the list fragment on every resume. setPlaylistFragment does nothing while the
        // playlist is still null.
        setPlaylistFragment(getResources().getConfiguration());
        AnalyticsUtility.trackVideoPlaylistScreen();

        if (null != videoPlayer) {
            videoPlayer.resumeAd();
        }

        AnalyticsUtility.chartbeatTrackContentView(getApplicationContext(), currentVideo);
    }

    /**
     * Writes the exact keys onCreate reads back from saved state. The playlist object, section,
     * category, publication and front assignment are not saved. The playback position is cast to
     * int before it is stored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != videoPlayer) {
            savedVideoPosition = videoPlayer.getCurrentPosition();
        }
        outState.putLong(StringTags.VIDEO_PLAYLIST_ID, videoPlaylistId);
        // With no current video, -1 is saved, which makes setCurrentVideo fall back to the first
        // video after recreation.
        outState.putLong(StringTags.VIDEO_ID, currentVideo != null ? currentVideo.getId() : -1);
        outState.putInt(StringTags.VIDEO_POSITION, (int) savedVideoPosition);
        outState.putInt(StringTags.VIDEOPLAYLIST_SCROLL_POSITION, playlistScrollPosition);
        outState.putBoolean(StringTags.FROM_INITIAL_LAUNCH, isFirstVideo);
        outState.putString("EXCLUSIONS", exclusions);
        outState.putInt(StringTags.POSITION_INDEX, frontPosition);
    }

    @Override
    protected void onUp() {
        // The layout state manager can consume Up, for example to leave a layout state. Only when
        // it returns false does the base Up behavior run.
        if(videoPlaylistStateManager.onUp()) {
            return;
        } else {
            super.onUp();
        }
    }

    @Override
    protected boolean onBackPressedAndHandled() {
        // Short-circuits, so the base back handling runs only when the state manager did not
        // handle back.
        return videoPlaylistStateManager.onBack() || super.onBackPressedAndHandled();
    }

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }

    @Override
    protected boolean getSmallNormalPortraitOnly() {
        return false;
    }

    /*
      Public methods exposed to other classes and used to retrieve and manipulate data.
     */
    @Override
    public void setScrollPosition(int scrollPosition) {
        // Holds the list's scroll position so it survives recreation through onSaveInstanceState.
        this.playlistScrollPosition = scrollPosition;
    }

    @Override
    public int getScrollPosition() {
        return playlistScrollPosition;
    }

    /**
     * Requires a selected video; currentVideo is null until setCurrentVideo has run.
     */
    @Override
    public long getCurrentVideoId() {
        return currentVideo.getId();
    }

    @Override
    public Video getCurrentVideo() {
        return currentVideo;
    }

    /**
     * Requires a loaded playlist with at least one video. The video is picked by id, falling back
     * to the first one. It is highlighted in the list and playback starts at once through
     * displayCurrentVideo. Meanwhile the info panel slides out, its text is swapped while it is
     * hidden, and it slides back in. Each call sets a new listener on the shared Animation
     * objects, which replaces the old one, so repeated calls do not stack listeners.
     */
    @Override
    public void setCurrentVideo(long id) {
        currentVideo = getVideoFromId(currentPlaylist.getAssetVideos(), id);
        AnalyticsUtility.chartbeatTrackContentView(getApplicationContext(), currentVideo);
        if (null != fragmentVideoPlaylist) {
            fragmentVideoPlaylist.highlightVideo(currentVideo);
        }
        outAnimationVideoInfo.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                String currentPlaylistName = "";

                if (null != currentPlaylist) {
                    currentPlaylistName = currentPlaylist.getTitle().toUpperCase();
                }

                playlistName.setText(currentPlaylistName);
                videoTitle.setText(currentVideo.getTitle());
                videoLength.setText(currentVideo.getLength());
                // Lifting the line limit lets the full description lay out, so its line count can
                // be measured after the slide-in.
                videoDescription.setMaxLines(Integer.MAX_VALUE);
                videoDescription.setText(currentVideo.getShortDescription());
                descriptionScrollView.scrollTo(0, 0);
                descriptionGradient.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.GONE);

                inAnimationVideoInfo.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Shows the arrow only when the text is at least as tall as its scroll
                        // view. For example, 6 lines of 40 px give 240 px against a 200 px view,
                        // so the arrow appears. 3 lines give 120 px, so the gradient is hidden
                        // instead.
                        if (videoDescription.getLineCount() * videoDescription.getLineHeight() >= descriptionScrollView.getHeight()) {
                            arrowIcon.setVisibility(View.VISIBLE);
                            arrowIcon.startAnimation(inAnimationArrow);
                        } else {
                            descriptionGradient.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                videoInfo.startAnimation(inAnimationVideoInfo);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        videoInfo.startAnimation(outAnimationVideoInfo);
        displayCurrentVideo();
    }

    @Override
    public VideoPlaylist getVideoPlaylist() {
        return this.currentPlaylist;
    }

    /**
     * Requires an existing player. It stops the player and zeroes both the player's position and
     * the saved one, so the next display starts from the beginning and may play a preroll.
     */
    @Override
    public void resetCurrentPosition() {
        videoPlayer.stop();
        videoPlayer.currentPosition = 0;
        savedVideoPosition = 0;
    }

    /*
      Static methods used to help with manipulating data.
     */
    public static boolean hasNextVideo(List<? extends Asset> videos, Video video) {
        // Compares the video's index, found by equals, with the last index. With 3 videos, index 1
        // gives true and index 2 gives false. A video missing from a non-empty list gives -1,
        // which gives true. An empty list gives false.
        return videos.indexOf(video) < videos.size() - 1;
    }

    /**
     * Takes the asset after the given video and looks it up again by id, so the first Video with
     * that id is returned. A video missing from the list gives index 0.
     */
    public static Video getNextVideo(List<? extends Asset> videos, Video video) {
        return getVideoFromId(videos, videos.get(videos.indexOf(video) + 1).getId());
    }

    /**
     * Linear scan that casts every asset to Video and returns the first match. With no match it
     * returns the first element, and an empty list throws at get(0).
     */
    public static Video getVideoFromId(List<? extends Asset> videos, long videoId) {
        int size = videos.size();

        for (int index = 0; index < size; index++) {
            Video video = (Video) videos.get(index);
            if (video.getId() == videoId) {
                return video;
            }
        }

        return (Video) videos.get(0);
    }

    /*
       Methods for player actions.
     */
    private void toggleFullscreen() {
        // Hands the fullscreen request to the layout state manager; the player's fullscreen button
        // calls this.
        videoPlaylistStateManager.enlargeClicked();
    }

    /**
     * Plays ads only when the user does not have ad-free access and the playlist allows ads.
     */
    public void displayCurrentVideo() {
        displayCurrentVideo(!AdFreeAccessUtility.doesAdFreedomRing(getApplicationContext())
                && currentPlaylist.areAdsEnabled());
    }

    /**
     * Rebuilds the player for the current video. Videos without a URL are skipped, and the old
     * player is kept.
     */
    public void displayCurrentVideo(boolean useAds) {
        String videoUrl = Utils.extractVideoUrl(currentVideo);

        // Only load video that has a valid URL
        if (null != videoUrl && !videoUrl.equals("")) {
            String adsPlayUrl = "";

            // The preroll URL is built and the video tracked even when a resume position later
            // blanks the URL.
            if (useAds) {
                adsPlayUrl = AdUtility.getPrerollAd(getApplicationContext(), adConfig, currentVideo.getCst(), AD_POSITION, adParams);
            }

            AnalyticsUtility.trackVideoFromPlaylist(getApplicationContext(), currentPlaylist, currentVideo);

            if (null != videoPlayer) {
                videoPlayer.release();
            }

            String playUrl;
            // A video resumed from a saved position starts without the preroll. Only a start at 0
            // plays the ad.
            if (savedVideoPosition > 0) {
                playUrl = "";
            } else {
                playUrl = adsPlayUrl;
            }

            AdUtility.getFullAdId(getApplicationContext(), adConfig, AD_POSITION, currentVideo.getCst());

            // The player is sized to the full default display size in pixels.
            Display windowDisplay = getWindowManager().getDefaultDisplay();
            Point onscreenPlayerSizeInPixels = new Point();

            windowDisplay.getSize(onscreenPlayerSizeInPixels);

            // Inside the constructor callback the player gets the playlist and the resume position
            // before init attaches it to playerView. The completion callback zeroes the saved
            // position first, so the next video starts from 0 and gets its preroll.
            videoPlayer = new ImaPlayer(this, playUrl, currentVideo, videoType, onscreenPlayerSizeInPixels.x, onscreenPlayerSizeInPixels.y, () -> {
                videoPlayer.setPlaylist(currentPlaylist);
                videoPlayer.currentPosition = savedVideoPosition;
                videoPlayer.init(this, playerView, currentVideo);

                videoPlayer.setCompleteCallback(() -> {
                    savedVideoPosition = 0;
                    setCurrentVideo(getNextVideoId());
                });

                videoPlayer.setFullscreen(view -> toggleFullscreen());
            }, String.valueOf(frontPosition));

            // Tapping anywhere in the container shows or hides the current player's controls.
            findViewById(R.id.video_playlist_container).setOnClickListener(view -> videoPlayer.toggleControlVisibility());
        }
    }

    /**
     * Places a new list fragment in the portrait or landscape container, depending on the given
     * orientation. Nothing happens before the playlist exists.
     */
    public void setPlaylistFragment(Configuration config) {
        try {
            if (null != currentPlaylist) {
                fragmentVideoPlaylist = FragmentVideoPlaylist.newInstance();
                getSupportFragmentManager().beginTransaction().replace(config.orientation == Configuration.ORIENTATION_PORTRAIT ? R.id.playlist_container_portrait : R.id.playlist_container_landscape, fragmentVideoPlaylist).commit();
            }
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "e");
        }
    }

    /**
     * Animates the details view between the collapsed height and an expanded height that fits the
     * whole description, up to a cap. For example, with an info view of 300 px, a scroll view of
     * 150 px and a description of 400 px, the fitted height is 550 px. A cap of 450 px makes the
     * expanded height 450 px. A minimum larger than the fit would take its place.
     */
    public void expandCollapseToggle() {
        final int minimumHeight =
                getResources().getDimensionPixelSize(R.dimen.video_info_height);
        int maxExpandableHeight = videoInfo.getHeight() - descriptionScrollView.getHeight()
                + videoDescription.getHeight();
        maxExpandableHeight = Math.max(maxExpandableHeight, minimumHeight);

        int maxAllowedHeight = getResources().getDimensionPixelSize(R.dimen.video_info__expanded_height);

        int expandedHeight = Math.min(maxExpandableHeight, maxAllowedHeight);
        int collapsedHeight = minimumHeight;

        int durationMillis = 300;

        Animation animation;
        // Direction comes from the settled state. A second tap during the animation starts the
        // same direction again, because isExpanded flips only when an animation ends.
        if (isExpanded) {
            animation = new ExpandCollapseAnimation(videoDetails, expandedHeight, collapsedHeight, durationMillis);
        } else {
            animation = new ExpandCollapseAnimation(videoDetails, collapsedHeight, expandedHeight, durationMillis);
            // Only expansions are tracked.
            AnalyticsUtility.trackAction("playlistmoretext", getApplicationContext());
        }

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Lifts any line limit and resets the text before the height changes, so the whole
                // description is present while the view grows.
                videoDescription.setMaxLines(Integer.MAX_VALUE);
                videoDescription.setText(getCurrentVideo() != null ? getCurrentVideo().getShortDescription() : "");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isExpanded) {
                    arrowIcon.setRotation(0);
                } else {
                    // Expanding flips the arrow 180 degrees around a pivot set from its height;
                    // collapsing returns it to 0.
                    arrowIcon.setPivotY(arrowIcon.getHeight() / 5f);
                    arrowIcon.setPivotX(arrowIcon.getHeight() / 2f);
                    arrowIcon.setRotation(180);
                }
                isExpanded = !isExpanded;
            }
        });

        videoDetails.startAnimation(animation);
    }


    /*
       Overwritten inherited methods to manipulate view and controls. Currently handles menu controls.
    */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_video_playlist, menu);
        // The base class then gets the inflated menu to adjust further.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the bookmark, text size and share items when they are present. The share icon is dark
     * on a white action bar and light otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem favoritesMenuItem = menu.findItem(R.id.menuButtonBookmark);
        MenuItem fontSizeMenuItem = menu.findItem(R.id.button_articleTextSize);
        MenuItem shareMenuItem = menu.findItem(R.id.menuButtonShareVideo);

        boolean useLightIcon = isActionBarWhite();

        if (null != favoritesMenuItem) {
            favoritesMenuItem.setVisible(true);
            updateFavoriteMenuItem(useLightIcon);
        }
        if (null != fontSizeMenuItem) {
            fontSizeMenuItem.setVisible(true);
        }
        if (null != shareMenuItem) {
            shareMenuItem.setVisible(true);
            shareMenuItem.setIcon(ContextCompat.getDrawable(getApplicationContext(), useLightIcon ? R.drawable.ic_share_black : R.drawable.ic_share_white));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected Content getContent() {
        // Gives the base class the playlist, which is null until it has been loaded.
        return currentPlaylist;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share uses the current video and starts only once a playlist exists. The click is
        // consumed in both cases.
        if (id == R.id.menuButtonShareVideo) {
            if (null != currentPlaylist) {
                Intent mShareIntent = SharingUtility.createVideoShareIntent(
                        getApplicationContext(),
                        getCurrentVideo(),
                        ActivityShare.ShareFrom.ARTICLE_TOP,
                        true);

                startActivity(mShareIntent);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void showActionBar() {
        getSupportActionBar().show();
    }

    public void hideActionBar() {
        getSupportActionBar().hide();
    }

    /**
     * At the end of the list it tells the state manager the list is complete and wraps to the
     * first video. For example, with 3 videos and the current one at index 2, it returns the id at
     * index 0.
     */
    private long getNextVideoId() {
        if (hasNextVideo(currentPlaylist.getAssetVideos(), currentVideo)) {
            return getNextVideo(currentPlaylist.getAssetVideos(), currentVideo).getId();
        } else {
            videoPlaylistStateManager.videoListComplete();
            return currentPlaylist.getAssetVideos().get(0).getId();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

}
