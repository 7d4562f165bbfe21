package com.alravik.android.news.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.Menu;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.alravik.android.news.R;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The puzzles of the sections list, each behind a preroll; here no ad server answers, so the
 * preroll fails and the puzzle opens. (The AR experiences need a device with AR, which this host
 * is not: they are not offered.)
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityCrosswordsTest {

    @Test
    public void crosswordsOpenAfterThePreroll() throws Exception {
        Application app = AppHost.createNewInstall();
        Activity preroll = openSection(app, "CROSSWORDS");
        assertTrue(preroll instanceof ActivityVideo);

        Activity puzzles = AppHost.launchNext(app);
        assertTrue(puzzles instanceof ActivityCrosswords);
        assertEquals("https://games.news.example/crosswords/",
                shadowOf((WebView) puzzles.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp") // sudoku is offered on tablets only
    public void sudokuOpensAsAWebPageAfterThePreroll() throws Exception {
        Application app = AppHost.createNewInstall();
        openSection(app, "SUDOKU");

        Activity puzzle = AppHost.launchNext(app);
        assertTrue(puzzle instanceof ActivityPromo);
        assertTrue(shadowOf((WebView) puzzle.findViewById(R.id.promo_webview)).getLastLoadedUrl()
                .startsWith("https://games.news.example/sudoku/"));
        // the puzzle's page is not offered for sharing
        Menu menu = ((Toolbar) puzzle.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.button_articleShare).isVisible());
        assertTrue(menu.findItem(R.id.button_articleTextSize).isVisible());
    }

    private static Activity openSection(Application app, String name) throws Exception {
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        home.findViewById(R.id.sections_tab).performClick();
        AppHost.run(1000);
        AppHost.scrollTo(home.getWindow().getDecorView(), name);
        AppHost.tap(home.getWindow().getDecorView(), name);
        return AppHost.launchNext(app);
    }
}
