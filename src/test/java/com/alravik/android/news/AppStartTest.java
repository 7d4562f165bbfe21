package com.alravik.android.news;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.activity.ActivityOnBoard;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesTheHomeFrontThroughOnboarding() throws Exception {
        Application app = AppHost.createApp();
        List<Class<?>> screens = new ArrayList<>();
        Activity home = AppHost.followToHome(app, (screen, page) -> screens.add(screen.getClass()));

        // Passing the recorded classes as the message shows the path actually taken when
        // onboarding is not among them.
        assertTrue(screens.toString(), screens.contains(ActivityOnBoard.class));
        assertTrue(home instanceof ActivityNavigation);
        // the home front's lead story, from the content stand-in
        assertTrue(AppHost.visibleTexts(home).toString(),
                AppHost.visibleTexts(home).contains("Solar ferry makes its first crossing"));
    }
}
