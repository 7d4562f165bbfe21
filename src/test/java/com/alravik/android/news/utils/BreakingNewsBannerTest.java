package com.alravik.android.news.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.alravik.android.news.R;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;

/**
 * The home screen's breaking-news banner shows the content stand-in's alert; closing it hides
 * it and the dismissal is kept, so the next front doesn't bring it back. (A tap on the banner
 * opening its story: ActivityArticleTest.)
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BreakingNewsBannerTest {

    @Test
    public void aClosedAlertStaysClosed() throws Exception {
        Application app = AppHost.createNewInstall();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        View banner = home.findViewById(R.id.breaking_news_banner_new);
        assertTrue(banner.isShown());
        assertEquals("Storm warning for the river valley until 9 p.m.",
                ((TextView) home.findViewById(R.id.textViewBreakingNews)).getText().toString());
        // the alert came before the toolbar's first layout: the banner still opens to its height
        AppHost.run(1000);
        assertTrue(banner.getHeight() > 0);
        assertEquals(home.findViewById(R.id.toolbar).getHeight(), banner.getHeight());

        home.findViewById(R.id.breakingNewsCloseButton).performClick();
        AppHost.run(1000);
        assertEquals(0, banner.getHeight());
        assertEquals(Collections.singletonList(90001L), PreferencesManager.getClosedBreakingNewsIds(app));

        // Discover loads the breaking news again: the closed alert is left out
        home.findViewById(R.id.most_popular_tab).performClick();
        AppHost.run(3000);
        assertEquals(0, banner.getHeight());
    }
}
