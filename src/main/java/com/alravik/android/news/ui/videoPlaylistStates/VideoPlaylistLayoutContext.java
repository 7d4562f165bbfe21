package com.alravik.android.news.ui.videoPlaylistStates;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityVideoPlaylist;

/**
 * The layout states of the playlist screen: the list beside (landscape tablet) or below the
 * player, or the player alone in full screen (a phone turned sideways, or the enlarge button).
 * Back and up leave full screen first.
 */
public class VideoPlaylistLayoutContext {

    private final ActivityVideoPlaylist activity;
    private final boolean isPhone;
    private final int playerHeight;
    private boolean fullscreen;

    public VideoPlaylistLayoutContext(ActivityVideoPlaylist activity, boolean isPhone) {
        this.activity = activity;
        this.isPhone = isPhone;
        this.playerHeight = activity.findViewById(R.id.video_playlist_container).getLayoutParams().height;
        rotate(activity.getResources().getConfiguration());
    }

    public void rotate(Configuration config) {
        boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isPhone) {
            setFullscreen(landscape);
        } else {
            setFullscreen(fullscreen);
            activity.findViewById(R.id.playlist_container_landscape).setVisibility(landscape && !fullscreen ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.playlist_container_portrait).setVisibility(landscape || fullscreen ? View.GONE : View.VISIBLE);
        }
    }

    public void enlargeClicked() {
        if (isPhone) {
            // Turning the phone does the rest through rotate.
            activity.setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setFullscreen(!fullscreen);
        rotate(activity.getResources().getConfiguration());
    }

    public boolean onBack() {
        if (!fullscreen) {
            return false;
        }
        exitFullscreen();
        return true;
    }

    public boolean onUp() {
        return onBack();
    }

    /**
     * The last video has ended and the list starts over: show the list again.
     */
    public void videoListComplete() {
        if (fullscreen) {
            exitFullscreen();
        }
    }

    private void exitFullscreen() {
        if (isPhone) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setFullscreen(false);
        if (!isPhone) {
            rotate(activity.getResources().getConfiguration());
        }
    }

    private void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        int visibility = fullscreen ? View.GONE : View.VISIBLE;
        activity.findViewById(R.id.video_playlist_details).setVisibility(visibility);
        if (fullscreen) {
            activity.findViewById(R.id.playlist_container_portrait).setVisibility(View.GONE);
            activity.findViewById(R.id.playlist_container_landscape).setVisibility(View.GONE);
            activity.hideActionBar();
        } else {
            activity.showActionBar();
            if (isPhone) {
                activity.findViewById(R.id.playlist_container_portrait).setVisibility(View.VISIBLE);
            }
        }
        View container = activity.findViewById(R.id.video_playlist_container);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = fullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : playerHeight;
        container.setLayoutParams(params);
    }
}
