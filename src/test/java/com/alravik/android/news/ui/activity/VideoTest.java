/*
 * Goes from a new install's home through the sections tab to the VIDEO front and taps the video
 * named Swift-water drills. It then checks that ActivityVideo shows that title and that its
 * ExoPlayer holds the video's media item.
 */
package com.alravik.android.news.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.alravik.android.news.R;
import com.alravik.testsupport.AppHost;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Video section lists the videos of its front, and a tap plays one. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void theVideoSectionPlaysATappedVideo() throws Exception {
        Application app = AppHost.createNewInstall();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        home.findViewById(R.id.sections_tab).performClick();
        AppHost.run(1000);
        // The VIDEO entry may lie below the first screen of the list, so it is scrolled into view
        // before the tap.
        AppHost.scrollTo(home.getWindow().getDecorView(), "VIDEO");
        AppHost.tap(home.getWindow().getDecorView(), "VIDEO");
        AppHost.run(3000);
        AppHost.tap(home.getWindow().getDecorView(), "Swift-water drills");

        Activity video = AppHost.launchNext(app);
        assertTrue(video instanceof ActivityVideo);
        assertTrue(AppHost.visibleTexts(video).contains("Swift-water drills"));
        // the player is handed the video's rendition from the content service
        Player player = AppHost.findView(video.getWindow().getDecorView(), PlayerView.class).getPlayer();
        // Compares the whole URI of the player's current media item, so any change to the
        // rendition's path fails this assert.
        assertEquals("http://localhost:8931/content-api/videos/40001.mp4",
                player.getCurrentMediaItem().playbackProperties.uri.toString());
    }
}
