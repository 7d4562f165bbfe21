package com.alravik.android.news.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityPublicationSelection;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/** The local tab asks for a publication; once one is picked, it shows that publication's front. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocalNewsTest {

    @Test
    public void pickingAPublicationShowsItsLocalFront() throws Exception {
        Application app = AppHost.createNewInstall();
        Activity home = AppHost.followToHome(app, (screen, page) -> { });
        View root = home.getWindow().getDecorView();
        home.findViewById(R.id.sections_tab).performClick();
        AppHost.run(2000);
        AppHost.tap(root, "LOCAL");
        AppHost.run(2000);
        assertTrue(home.findViewById(R.id.local_front_landing_page).isShown());

        AppHost.tap(root, "Choose publications");
        Activity selection = AppHost.launchNext(app);
        assertEquals(ActivityPublicationSelection.class, selection.getClass());
        // the publications of the local-properties config, by state
        assertTrue(AppHost.visibleTexts(selection).containsAll(List.of("Wyoming", "Riverton Courier")));
        AppHost.tap(selection.getWindow().getDecorView(), "Springfield Ledger");
        AppHost.run(500);
        selection.onBackPressed();

        // back on the home screen, which resumes
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // the Springfield front of the content stand-in, under the publication's name in the local ribbon
        assertTrue(AppHost.visibleTexts(home).toString(),
                AppHost.runUntil(() -> AppHost.visibleTexts(home).contains("Bakery marks 50 years"), 20000));
        assertTrue(AppHost.visibleTexts(home).contains("Springfield Ledger"));
        assertFalse(home.findViewById(R.id.local_front_landing_page).isShown());
    }
}
