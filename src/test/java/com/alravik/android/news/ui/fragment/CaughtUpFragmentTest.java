package com.alravik.android.news.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.view.UserEd.OnBoardingView;
import com.alravik.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/** The front's caught-up card opens the digest of the top stories frozen for it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CaughtUpFragmentTest {

    @Test
    public void theCaughtUpCardOpensTheFrozenTopStories() throws Exception {
        Application app = AppHost.createNewInstall();
        OnBoardingView.setOnBoardingAcknowledged(app);
        Activity home = AppHost.launch(new Intent(app, ActivityNavigation.class));
        // the card, below the breaking-news banner and the first story, counts the frozen stories
        // not read yet (an earlier test of this JVM may have read some)
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(home).contains("Solar ferry makes its first crossing"), 15000));
        AppHost.scrollTo(home.getWindow().getDecorView(), "Get caught up");
        assertTrue(AppHost.visibleTexts(home).toString(), AppHost.visibleTexts(home).stream().anyMatch(t -> t.matches("\\d top stor.* not read")));

        AppHost.tap(home.getWindow().getDecorView(), "Get caught up");
        AppHost.run(500);
        ViewPager pager = ((CaughtUpFragment) ((ActivityNavigation) home).getCurrentFragment()).pager;
        assertTrue(AppHost.runUntil(() -> pager.getAdapter() != null, 8000));

        // swiping through the digest: the five most read stories of the caught-up search
        // (the home config's caughtUp itemCount), then its end page
        List<String> seen = new ArrayList<>();
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            AppHost.run(300);
            seen.addAll(AppHost.visibleTexts((View) pager.findViewWithTag(page)));
        }
        assertTrue(seen.toString(), seen.containsAll(List.of("Gulls rally to win opener", "Island town's solar ferry",
                "Plan to repair rural bridges", "Libraries open longer", "Youth league adds girls' division")));
        assertFalse(seen.contains("Keep the market open"));
        assertTrue(seen.contains(home.getString(R.string.caught_up_end_title)));
    }
}
