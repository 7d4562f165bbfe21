/*
 * Starts ActivityNavigation through an ActivityController after AppUpdater.tryAppUpdate, then taps
 * the rating prompt's answers by their text. A no answer leads to a follow-up whose confirmation
 * opens the survey screen. A yes answer leads to one that opens the store. The opinion front's
 * feedback card opens the survey and is no longer there after a restart. openHome fills the app,
 * controller and home fields, and leaveHome tears the activity down after each test.
 */
package com.alravik.android.news.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.alravik.android.news.R;
import com.alravik.android.news.utils.AppUpdater;
import com.alravik.testsupport.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;

/**
 * Feedback: the rating prompt's follow-ups lead to the feedback survey or the store, and the
 * opinion front's feedback card to the survey.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSurveyTest {

    private Application app;
    /**
     * Kept so that the home activity can be paused, stopped and destroyed after each test, and
     * restarted partway through one.
     */
    private ActivityController<ActivityNavigation> navigation;
    private Activity home;

    /** A later launch than the first, when the rating prompt is due. */
    private void openHome() throws Exception {
        app = AppHost.createApp();
        AppUpdater.tryAppUpdate(app);
        navigation = AppHost.startHome(new Intent(app, ActivityNavigation.class));
        home = navigation.get();
        AppHost.run(1000);
    }

    @After
    public void leaveHome() {
        // Every test calls openHome first, so navigation is set by the time this runs.
        navigation.pause().stop().destroy();
    }

    private void tap(String text) {
        AppHost.tap(home.getWindow().getDecorView(), text);
        // A short run lets the tap's result appear before the next check.
        AppHost.run(300);
    }

    /** The survey page that the started survey screen loads, with the custom variables it sends. */
    private String surveyLoaded() throws Exception {
        // Launching the started intent is what makes its web view load the survey page.
        Activity survey = AppHost.launch(shadowOf(app).getNextStartedActivity());
        String url = shadowOf((WebView) survey.findViewById(R.id.webview_survey)).getLastLoadedUrl();
        // The URL must be the configured survey URL followed by a customVars parameter. Decoding
        // it afterwards makes the quoted values readable for the contains checks.
        assertTrue(url, url.startsWith(app.getString(R.string.feedback_survey_url) + "&customVars="));
        return URLDecoder.decode(url, "UTF-8");
    }

    @Test
    public void notEnjoyingTheAppLeadsToTheSurvey() throws Exception {
        openHome();
        tap(app.getString(R.string.rating_prompt_no));
        assertTrue(AppHost.visibleTexts(home).contains(app.getString(R.string.rating_feedback_message)));
        tap(app.getString(R.string.rating_sure));
        String survey = surveyLoaded();
        // The decoded variables must name the front as the call to action and give the app
        // version.
        assertTrue(survey, survey.contains("cta: 'front'") && survey.contains("appVersion: '5.24.1'"));
        // After the confirmation, the follow-up message must no longer be visible.
        assertFalse(AppHost.visibleTexts(home).contains(app.getString(R.string.rating_feedback_message)));
    }

    @Test
    public void enjoyingTheAppLeadsToTheStore() throws Exception {
        openHome();
        tap(app.getString(R.string.rating_prompt_yes));
        assertTrue(AppHost.visibleTexts(home).contains(app.getString(R.string.rating_store_message)));
        tap(app.getString(R.string.rating_sure));
        Intent store = shadowOf(app).getNextStartedActivity();
        // The store is reached through a market details URI for this package.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    private void openOpinionFront() {
        home.findViewById(R.id.sections_tab).performClick();
        AppHost.run(500);
        tap("OPINION");
        // Allows up to a minute for the opinion front to load, detected by one of its headlines.
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(home).contains("Keep the market open"), 60000));
    }

    @Test
    public void theFeedbackCardOpensTheSurveyAndGoes() throws Exception {
        openHome();
        openOpinionFront();
        String title = app.getString(R.string.enhanced_feedback_title);
        AppHost.scrollTo(home.getWindow().getDecorView(), title);
        tap(app.getString(R.string.enhanced_feedback_yes));
        assertTrue(surveyLoaded().contains("cta: 'front'"));
        // answered, it is left out when the app opens again (on a section front the activity's
        // removeActionViewTemplate finds the section pager, not a SectionNewsListFragment)
        navigation.pause().stop().destroy();
        navigation = AppHost.startHome(new Intent(app, ActivityNavigation.class));
        home = navigation.get();
        openOpinionFront();
        // scrollTo is expected to throw AssertionError when the text is absent, so this asserts
        // that the card is gone.
        assertThrows(AssertionError.class, () -> AppHost.scrollTo(home.getWindow().getDecorView(), title));
    }
}
