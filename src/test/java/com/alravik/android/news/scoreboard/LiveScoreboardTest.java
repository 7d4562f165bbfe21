package com.alravik.android.news.scoreboard;

import android.app.Application;
import android.os.Looper;

import com.alravik.android.content.Parser;
import com.alravik.android.content.news.nativescores.entities.EventStatus;
import com.alravik.android.content.news.nativescores.entities.NativeEvent;
import com.alravik.android.content.news.nativescores.entities.NativeScores;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.testsupport.StandInServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live scoreboard job: a followed game is kept in Realm and its score comes in over the live
 * scores socket (the stand-in), redrawing the scoreboard.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveScoreboardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandInServers.start();
        PreferencesManager.setApiEnvironmentTag(app, "development");
        RealmDb.initializeRealmInstance(app);
        Realm.deleteRealm(RealmDb.getRealmConfig());
    }

    /**
     * Takes the first MidEvent game from the first date of the nfl scores; with none in play, the
     * test fails here instead of following a finished game.
     */
    private static NativeEvent gameInPlay() throws Exception {
        try (InputStream in = new URL(StandInServers.base() + "/scores/events/nfl").openStream()) {
            NativeScores scores = Parser.getObjectMapper().readValue(in, NativeScores.class);
            for (NativeEvent event : scores.getEventDates().get(0).getEvents()) {
                if (event.getEventStatus() == EventStatus.MidEvent) {
                    return event;
                }
            }
        }
        throw new AssertionError("no game in play");
    }

    @Test
    public void followedGameIsUpdatedFromTheLiveSocket() throws Exception {
        NativeEvent game = gameInPlay();
        ScoreboardViewModel viewModel = new ScoreboardViewModel(app);
        final int[] redraws = {0};
        ScoreboardContract.View view = new ScoreboardContract.View() {
            @Override public void onUpdate() { redraws[0]++; }
            @Override public void onDestroy() { }
        };
        ScoreboardService service = Robolectric.buildService(ScoreboardService.class).get();
        WebSocketScoreProvider provider = new WebSocketScoreProvider(viewModel, service, view);

        assertTrue(viewModel.onAdd(new LiveEventImpl(game, "nfl"), app));
        // Index 0 must hold the game's key because setUp deleted the Realm.
        assertEquals(game.getEventKey(), new RealmRepository().getEventKeys().get(0));
        LiveEvent added = viewModel.currentEvent();

        provider.refresh();
        // Polls for up to 15 seconds, idling the main looper every 100 ms so that work posted to
        // the main thread runs and can reach onUpdate.
        long deadline = System.currentTimeMillis() + 15000;
        while (redraws[0] == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        provider.stop();

        assertTrue(redraws[0] > 0);
        LiveEvent live = viewModel.currentEvent();
        // After an update the current event is a different object, yet it keeps the same event
        // key, and the home score must not be lower than the one first read.
        assertTrue(live != added);
        assertEquals(game.getEventKey(), live.getEvent().getEventKey());
        assertTrue(Integer.parseInt(live.getEvent().getHomeTeam().getScore())
                >= Integer.parseInt(game.getHomeTeam().getScore()));
    }
}
