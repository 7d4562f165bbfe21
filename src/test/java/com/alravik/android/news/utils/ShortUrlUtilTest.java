/*
 * Resolves short links with ShortUrlUtil against the servers StandInServers starts. A Handler both
 * supplies the URL and receives the outcome. setUp starts the servers and then initializes
 * ShortUrlUtil with the application, so both are ready before any decodeShortUrl call.
 */
package com.alravik.android.news.utils;

import android.app.Application;
import android.os.Looper;

import com.alravik.testsupport.StandInServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Short links resolve through the resolver that the app's setting names (the stand-in here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortUrlUtilTest {

    /**
     * destination and error stay null until the matching callback sets one; resolve waits for
     * either.
     */
    static class Handler implements ShortUrlUtil.ShortUrlHandler {
        final String url;
        String destination;
        Exception error;

        Handler(String url) {
            this.url = url;
        }

        @Override public void handleUrl(String destination) { this.destination = destination; }
        @Override public void handleError(Exception exception) { this.error = exception; }
        @Override public String getUrl() { return url; }

        /**
         * decodeShortUrl answers asynchronously, so this loops: sleep 50 ms, then idle the main
         * looper so posted callbacks run. It stops on a result or after 10 s; on timeout both
         * fields stay null and the test's assertions fail.
         */
        Handler resolve() throws InterruptedException {
            ShortUrlUtil.decodeShortUrl(url, this);
            long deadline = System.currentTimeMillis() + 10000;
            while (destination == null && error == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    @Before
    public void setUp() {
        StandInServers.start();
        ShortUrlUtil.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void shortLinkLeadsToItsDestination() throws Exception {
        Handler handler = new Handler("https://shortlink.example/gulls").resolve();

        assertEquals("https://www.palitem.example/story/sports/2024/05/12/10004/", handler.destination);
    }

    @Test
    public void unknownShortLinkIsAnError() throws Exception {
        Handler handler = new Handler("https://shortlink.example/no-such-code").resolve();

        // An unknown code reaches handleError and never handleUrl.
        assertNull(handler.destination);
        assertNotNull(handler.error);
    }
}
