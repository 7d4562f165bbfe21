/*
 * Drives UsatContent's league, scores and weather-search loads against the servers that
 * StandInServers starts, pumping the Robolectric main looper so the callbacks reach a Result
 * listener. The scores test then passes the NFL games through EventSelector and checks that the
 * chosen game is in play. The error test checks that an unknown league comes back as an exception.
 */
package com.alravik.android.content.news;

import android.app.Application;
import android.os.Looper;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.nativescores.entities.EventStatus;
import com.alravik.android.content.news.nativescores.entities.Leagues;
import com.alravik.android.content.news.nativescores.entities.NativeEvent;
import com.alravik.android.content.news.nativescores.entities.NativeScores;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.news.utils.EventSelector;
import com.alravik.testsupport.StandInServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scores card and the weather search read their feeds through UsatContent (from the
 * stand-ins): leagues, a league's games, from which the card shows the best one, and locations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsatContentTest {

    /**
     * Keeps the latest callback's value, either the data or the exception, in one reference, so
     * callers can tell success from failure with instanceof.
     */
    static class Result<T> implements ContentRetrievalListener<T> {
        final AtomicReference<Object> outcome = new AtomicReference<>();

        @Override
        public void onResponse(T data) {
            outcome.set(data);
        }

        @Override
        public void onError(Exception e) {
            outcome.set(e);
        }

        /**
         * Polls every 50 ms for up to 10 seconds, idling the main looper on each pass so callbacks
         * posted to the main thread run. On timeout it returns null instead of failing, so the
         * caller's cast or assertion is what fails.
         */
        Object await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            while (outcome.get() == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return outcome.get();
        }
    }

    /**
     * Base URL of the scores feeds; the tests append leagues or events/ plus a league name.
     */
    private static final String SCORES = StandInServers.base() + "/scores/";

    @Before
    public void setUp() {
        // Started before each test so that every load has a server to answer it.
        StandInServers.start();
    }

    @Test
    public void scoresCardShowsAGameInPlay() throws Exception {
        Result<Leagues> leagues = new Result<>();
        UsatContent.loadLeagues(SCORES + "leagues", ContentRetriever.CachePolicy.UNCACHED, leagues);
        assertTrue(((Leagues) leagues.await()).getLeagues().contains("NFL"));

        Result<NativeScores> scores = new Result<>();
        UsatContent.loadNativeScores(SCORES + "events/nfl", ContentRetriever.CachePolicy.UNCACHED, scores);
        NativeScores nfl = (NativeScores) scores.await();
        EventSelector selector = new EventSelector();
        selector.setTest(true);
        NativeEvent best = selector.getBestEvent(nfl, "NFL");

        assertEquals(EventStatus.MidEvent, best.getEventStatus());
        assertNotNull(best.getHomeTeam().getScore());
        assertTrue(selector.isLeagueActive(nfl.getEventDates().get(0).getDate()));
    }

    @Test
    public void unknownLeagueIsAnError() throws Exception {
        Result<NativeScores> scores = new Result<>();
        UsatContent.loadNativeScores(SCORES + "events/curling", ContentRetriever.CachePolicy.UNCACHED, scores);

        // The test expects the curling feed to end in onError, so await returns the exception.
        assertTrue(scores.await() instanceof Exception);
    }

    @Test
    public void weatherSearchFindsLocationsByNameAndPosition() throws Exception {
        Result<Location[]> byName = new Result<>();
        UsatContent.loadWeatherSearchResults(StandInServers.base() + "/weather/search?q=rich", byName);
        Location[] found = (Location[]) byName.await();
        assertEquals(2, found.length);
        assertEquals("Richmond, IN", found[0].toString());

        Result<Location[]> byPosition = new Result<>();
        // The query is a latitude and longitude with the comma URL-encoded as %2C, so the search
        // goes by position rather than by name.
        UsatContent.loadWeatherSearchResults(StandInServers.base() + "/weather/search?q=41.9%2C-87.6", byPosition);
        assertEquals("348308", ((Location[]) byPosition.await())[0].getAccuWeatherLocationId());
    }
}
