/*
 * Walks the sections tab of the home screen. At first the list shows only top-level entries.
 * Tapping a folder entry expands its subsections, and tapping a subsection makes it the current
 * module and shows its front. An entry backed by its own activity starts that activity instead.
 */
package com.alravik.android.news.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.activity.ActivityWeather;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The sections list opens a folder's subsections, a section's front, and a section that is a screen of its own. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SectionsTest {

    @Test
    public void aSectionOpensItsFrontOrItsScreen() throws Exception {
        Application app = AppHost.createNewInstall();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        View root = home.getWindow().getDecorView();
        home.findViewById(R.id.sections_tab).performClick();
        AppHost.run(2000);
        // Before the folder is tapped, its subsections are not among the visible texts.
        assertFalse(AppHost.visibleTexts(home).contains("Nation"));

        AppHost.tap(root, "NEWS");
        AppHost.run(1000);
        AppHost.tap(root, "Nation");
        AppHost.run(3000);
        // The current module is read from ActivityNavigation's static state, so it reflects the
        // last front opened.
        assertEquals("news-nation", ActivityNavigation.getCurrentModule().getName());
        assertTrue(AppHost.visibleTexts(home).contains("A committee heard testimony on a ten-year repair schedule for county bridges."));

        home.onBackPressed();
        AppHost.run(1000);
        // The weather entry lies further down the list and is scrolled into view before it can be
        // tapped.
        AppHost.scrollTo(root, "WEATHER");
        AppHost.tap(root, "WEATHER");
        // Only the intent is checked: Robolectric records the started activity without creating
        // it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityWeather.class.getName(), started.getComponent().getClassName());
    }
}
