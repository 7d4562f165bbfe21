/*
 * Takes a new install through onboarding, picking Sports on page 1 and Follow on page 2. It then
 * checks the push tags and followed topics that result, and that a second pass to home never shows
 * ActivityOnBoard. The lambda given to followToHome receives each screen and page along the way,
 * which is how the picks are made and how the screens are recorded.
 */
package com.alravik.android.news.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.testsupport.AppHost;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The first run's onboarding keeps the alerts and topics picked on its pages, and shows once. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OnBoardingTest {

    @Test
    public void thePicksAreKeptAndTheNextLaunchGoesStraightHome() throws Exception {
        Application app = AppHost.createNewInstall();
        AppHost.followToHome(app, (screen, page) -> {
            // Page 1 taps only Sports, yet breaking_news is asserted as well, so that tag must be
            // present without being tapped.
            if (screen instanceof ActivityOnBoard && page == 1) {
                AppHost.tap(screen.getWindow().getDecorView(), "Sports");
            } else if (screen instanceof ActivityOnBoard && page == 2) {
                // The Follow tap on page 2 must add the topic-elections tag and make Elections the
                // first followed topic.
                AppHost.tap(screen.getWindow().getDecorView(), "Follow");
            }
        });
        AppHost.run(500);

        Set<String> tags = UAirship.shared().getPushManager().getTags();
        assertTrue(tags.toString(), tags.contains("sports") && tags.contains("breaking_news"));
        assertTrue(tags.toString(), tags.contains("topic_topic-elections"));
        assertEquals("Elections", PreferencesManager.getFollowedTopicsList(app).get(0).getName());

        List<Class<?>> screens = new ArrayList<>();
        Activity home = AppHost.followToHome(app, (screen, page) -> screens.add(screen.getClass()));
        assertTrue(home instanceof ActivityNavigation);
        assertFalse(screens.toString(), screens.contains(ActivityOnBoard.class));
    }
}
