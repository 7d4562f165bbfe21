/*
 * Checks the newsletter card on the opinion front across its states. openOpinionCard starts the
 * navigation activity, opens the opinion section and scrolls to the card showing the given text.
 * submit types an address and presses the card's button, and subscribed asks the newsletter
 * service over HTTP whether an address is on a list. The test first submits a malformed address,
 * then a unique valid one, and waits until the service reports it on the daily list. It then
 * destroys the activity and opens the card again to find the signed-up state, whose button leads
 * to the newsletter page activity loading the configured address.
 */
package com.alravik.android.news.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.activity.ActivtyNewsLetter;
import com.alravik.testsupport.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The newsletter card of the opinion front signs the reader up with the newsletter stand-in, and
 * afterwards leads to the newsletters' page.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsletterSignUpTest {

    private Application app;
    private ActivityController<ActivityNavigation> front;

    /** Opens the opinion front from the sections list and scrolls down to the newsletter card. */
    private Activity openOpinionCard(String cardText) {
        // Kept in a field so that leaveHome, and the test between its two visits, can destroy this
        // controller.
        front = AppHost.startHome(new Intent(app, ActivityNavigation.class));
        Activity home = front.get();
        AppHost.run(1000);
        home.findViewById(R.id.sections_tab).performClick();
        AppHost.run(500);
        AppHost.tap(home.getWindow().getDecorView(), "OPINION");
        // Waits up to a minute for the opinion front's lead story, so the front has loaded before
        // the card is scrolled to.
        AppHost.runUntil(() -> AppHost.visibleTexts(home).contains("Our view: Keep the downtown market open"), 60000);
        AppHost.scrollTo(home.getWindow().getDecorView(), cardText);
        return home;
    }

    @After
    public void leaveHome() {
        front.pause().stop().destroy();
    }

    private static void submit(Activity home, String email) {
        ((EditText) home.findViewById(R.id.email_address)).setText(email);
        home.findViewById(R.id.submit_button1).performClick();
        AppHost.run(300);
    }

    /** Whether the stand-in has the address on the list (asked by signing it up for one more). */
    private static boolean subscribed(String email, String list) {
        try {
            // Posts a sign-up for a probe list and searches the reply body for the wanted list
            // code in quotes. HttpURLConnection throws an IOException on an error status, and any
            // such failure counts as not subscribed.
            HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:8931/newsletter/subscribe").openConnection();
            post.setDoOutput(true);
            try (OutputStream out = post.getOutputStream()) {
                out.write(("{\"emailAddress\":\"" + email + "\",\"publicationLists\":[{\"listCode\":\"probe\"}]}")
                        .getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = post.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"" + list + "\"");
            }
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void theCardSignsTheReaderUpAndThenLeadsToTheNewslettersPage() throws Exception {
        app = AppHost.createApp();
        Activity home = openOpinionCard(app.getString(R.string.newsletter_message_one));

        submit(home, "not an address");
        assertEquals("Invalid Email", String.valueOf(((EditText) home.findViewById(R.id.email_address)).getError()));

        // A new address on each run, from nanoTime, so an address signed up by an earlier run
        // cannot make the check pass.
        String email = "reader" + System.nanoTime() + "@example.com";
        submit(home, email);
        assertTrue(AppHost.visibleTexts(home).contains(app.getString(R.string.newsletter_message_two)));
        assertTrue(AppHost.runUntil(() -> subscribed(email, "daily-briefing"), 60000));

        // the card built next time shows the signed-up state, whose button opens the newsletters' page
        front.pause().stop().destroy();
        // A new activity builds the card again, and the card now shows the third message, the
        // signed-up state.
        home = openOpinionCard(app.getString(R.string.newsletter_message_three));
        AppHost.tap(home.getWindow().getDecorView(), "See More");
        Intent page = shadowOf(app).getNextStartedActivity();
        String url = ApplicationConfiguration.getAppConfig(app).getNewsletterWebLandingPageUrl();
        assertEquals(url, page.getStringExtra("URL"));
        // Checks that the intent, as built, resolves to ActivtyNewsLetter before the test launches
        // that class explicitly.
        assertEquals(ActivtyNewsLetter.class.getName(), page.resolveActivity(app.getPackageManager()).getClassName());
        Activity newsletters = AppHost.launch(page.setClassName(app, ActivtyNewsLetter.class.getName()));
        // The page's web view loaded the landing page address from the app configuration.
        assertEquals(url, shadowOf((WebView) newsletters.findViewById(R.id.newsletter_page)).getLastLoadedUrl());
    }
}
