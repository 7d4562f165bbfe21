/*
 * Wraps an ExoPlayer with the IMA ads loader for one slot. The constructor keeps the settings and
 * posts the ready callback to the main thread; the caller then calls init with a PlayerView, which
 * builds a fresh player whose source is the video's URL, or a moment of silence, wrapped in an ads
 * source when there is a tag. release saves the position and volume into the public fields, and
 * the next init restores them. Player events feed comScore and fire the start listener and the
 * complete callback, guarded by the started and completed flags.
 */
package com.alravik.android.common.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.alravik.android.ads.AdUtility;
import com.alravik.android.analytics.ComScoreTracker;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.news.R;
import com.alravik.android.news.utils.ComScoreSidecarKt;
import com.alravik.android.news.utils.Utils;
import com.comscore.streaming.ReducedRequirementsStreamingAnalytics;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.SilenceMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;

/**
 * Plays a video (or only a preroll, when there is no video) in a PlayerView, with the ad tag's
 * preroll first when one is given. If the ad cannot be had, the content plays without it. Reports
 * the start and the end of playback, and the playback to comScore.
 */
public class ImaPlayer implements Player.Listener {

    public interface VideoStartListener {
        void onVideoStarted();
    }

    public interface CompleteCallback {
        void onComplete();
    }

    /**
     * Runs once the player may be set up, after the constructor has returned.
     */
    public interface ReadyCallback {
        void onReady();
    }

    private static final int COMSCORE_CONTENT_TYPE = 112;
    private static final int COMSCORE_PREROLL_TYPE = 211;
    /**
     * A preroll with no video to follow plays before this moment of silence.
     */
    private static final long PREROLL_ONLY_CONTENT_US = 1000;

    /**
     * Milliseconds, saved by release and sought to by the next init; 0 lets init start from the
     * beginning without a seek.
     */
    public long currentPosition;
    /**
     * Percent, 0 to 100: init sets the player to currentVolume / 100, so 100 is full volume and 50
     * is half.
     */
    public int currentVolume = 100;

    private final Activity activity;
    private final String tagUrl;
    private final String type;
    private final String frontPosition;
    private final int width;
    private final int height;
    private Video video;
    private VideoPlaylist playlist;
    private SimpleExoPlayer player;
    private ImaAdsLoader adsLoader;
    private PlayerView playerView;
    private VideoStartListener videoStartListener;
    private CompleteCallback completeCallback;
    private boolean replay;
    private boolean started;
    private boolean completed;
    private final ReducedRequirementsStreamingAnalytics comscoreStreamingTag = new ReducedRequirementsStreamingAnalytics();

    public ImaPlayer(Activity activity, String tagUrl, Video video, String type, int width, int height,
                     ReadyCallback readyCallback, String frontPosition) {
        this.activity = activity;
        this.tagUrl = tagUrl;
        this.video = video;
        this.type = type;
        this.width = width;
        this.height = height;
        this.frontPosition = frontPosition;
        // readyCallback must not be null, since the bound method reference throws
        // NullPointerException here inside the constructor. Posting defers onReady until the main
        // looper runs the message, so the object is fully built by then.
        new Handler(Looper.getMainLooper()).post(readyCallback::onReady);
    }

    public void init(Activity activity, PlayerView playerView, Video video) {
        this.video = video;
        this.playerView = playerView;
        // Cleared on each init so the new player reports its own start and end.
        started = false;
        completed = false;
        player = new SimpleExoPlayer.Builder(activity).build();
        player.addListener(this);
        playerView.setPlayer(player);

        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(activity);
        // No video, or one with an empty URL, leaves only the silence, so a tag still plays its
        // preroll and the player then ends.
        String videoUrl = video != null ? Utils.extractVideoUrl(video) : null;
        MediaSource content = videoUrl != null && !videoUrl.isEmpty()
                ? mediaSourceFactory.createMediaSource(MediaItem.fromUri(videoUrl))
                : new SilenceMediaSource(PREROLL_ONLY_CONTENT_US);
        MediaSource source = content;
        if (tagUrl != null && !tagUrl.isEmpty()) {
            adsLoader = new ImaAdsLoader(activity);
            adsLoader.setPlayer(player);
            // The ads id joins the tag with the size: a 640 by 360 player gives the tag followed
            // by "|640x360".
            source = new AdsMediaSource(content, new DataSpec(Uri.parse(tagUrl)), tagUrl + "|" + width + "x" + height,
                    mediaSourceFactory, adsLoader, playerView);
        }
        player.setMediaSource(source);
        player.setVolume(currentVolume / 100f);
        player.prepare();
        // A saved position of 0 already is the start, so no seek is made.
        if (currentPosition > 0) {
            player.seekTo(currentPosition);
        }
        player.setPlayWhenReady(true);
    }

    public void setVideoStartListener(VideoStartListener videoStartListener) {
        this.videoStartListener = videoStartListener;
    }

    public void setCompleteCallback(CompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    public void setPlaylist(VideoPlaylist playlist) {
        this.playlist = playlist;
    }

    public boolean isReplay() {
        return replay;
    }

    public void setIsReplay(boolean replay) {
        this.replay = replay;
    }

    public void setPlayPause(boolean play) {
        if (player != null) {
            player.setPlayWhenReady(play);
        }
    }

    /**
     * Picks up an ad that was paused with the screen.
     */
    public void resumeAd() {
        if (player != null && player.isPlayingAd()) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Back to the start of the video, playing again.
     */
    public void reset() {
        if (player != null) {
            // completed is cleared so reaching the end again runs the complete callback again;
            // started is kept, so the start listener does not fire a second time.
            completed = false;
            player.seekTo(0);
            player.setPlayWhenReady(true);
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
        // comScore is stopped even when no player exists.
        ComScoreSidecarKt.stop(comscoreStreamingTag);
    }

    public void release() {
        if (player != null) {
            // Position and volume are read before the player is set to null, since
            // getCurrentVolume reads the player only while it is non-null.
            currentPosition = player.getCurrentPosition();
            currentVolume = getCurrentVolume();
            // Removing the listener first keeps release from sending this object more events.
            player.removeListener(this);
            player.release();
            player = null;
        }
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
        }
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        ComScoreSidecarKt.stop(comscoreStreamingTag);
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : currentPosition;
    }

    public int getCurrentVolume() {
        // Rounds to whole percent: a volume of 0.456 becomes 46.
        return player != null ? Math.round(player.getVolume() * 100) : currentVolume;
    }

    /**
     * Adds a full-screen button over the video.
     */
    public void setFullscreen(View.OnClickListener listener) {
        // Needs init to have set playerView; each call adds one more button to the overlay.
        FrameLayout overlay = playerView.getOverlayFrameLayout();
        ImageButton button = new ImageButton(activity);
        button.setImageResource(R.drawable.ic_fullscreen_white);
        // Color 0 is fully transparent, so only the icon shows.
        button.setBackgroundColor(0);
        button.setContentDescription(activity.getString(R.string.video_fullscreen));
        button.setOnClickListener(listener);
        overlay.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void toggleControlVisibility() {
        if (playerView.isControllerVisible()) {
            playerView.hideController();
        } else {
            playerView.showController();
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Runs whenever playback starts or resumes, so comScore gets a new report after each
        // pause.
        if (!isPlaying || player == null) {
            return;
        }
        // The ad case returns first, so a preroll never counts as the video starting.
        if (player.isPlayingAd()) {
            ComScoreSidecarKt.playVideoAdvertisement(comscoreStreamingTag,
                    AdUtility.getComScoreAdHashmap(adsLoader), COMSCORE_PREROLL_TYPE);
            return;
        }
        // With a preroll only there is no content to report and no start to signal.
        if (video == null) {
            return;
        }
        ComScoreSidecarKt.playVideoContentPart(comscoreStreamingTag,
                ComScoreTracker.getComScoreContentHashmap(activity, video, true, type, String.valueOf(video.getId())),
                COMSCORE_CONTENT_TYPE);
        // started limits the listener to one call per init, although comScore is told on every
        // resume.
        if (!started) {
            started = true;
            if (videoStartListener != null) {
                videoStartListener.onVideoStarted();
            }
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // completed keeps a repeated ENDED state from stopping comScore and calling back twice.
        if (state == Player.STATE_ENDED && !completed) {
            completed = true;
            ComScoreSidecarKt.stop(comscoreStreamingTag);
            if (completeCallback != null) {
                completeCallback.onComplete();
            }
        }
    }
}
