/*
 * Opens the NFL scores from the sections list and checks that a game opens its box score in a
 * WebView and that back closes it. It then follows the Coaches Poll link. A second test
 * long-presses a game to start ScoreboardService and reads the service's foreground notification.
 * The navigation field holds the home controller so that leaveHome can pause, stop and destroy it
 * after each test. The second test never sets navigation, so the null check is needed.
 */
package com.alravik.android.news.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alravik.android.news.R;
import com.alravik.android.news.scoreboard.ScoreboardService;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.testsupport.AppHost;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.realm.Realm;

/**
 * The sports section's scores and coaches poll, opened from the sections list, and a game followed
 * on the live scoreboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoresScreensTest {
    private ActivityController<ActivityNavigation> navigation;

    @After
    public void leaveHome() {
        if (navigation != null) {
            navigation.pause().stop().destroy();
        }
    }

    private static String loadedUrl(View view) {
        // Casts without checking, so the view passed in must be a ViewGroup. Returns null when the
        // view has no direct WebView child.
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) {
                return shadowOf((WebView) group.getChildAt(i)).getLastLoadedUrl();
            }
        }
        return null;
    }

    @Test
    public void scoresShowTheLeaguesGamesAndTheCoachesPollItsPage() throws Exception {
        Application app = AppHost.createApp();
        navigation = AppHost.startHome(new Intent(app, ActivityNavigation.class));
        Activity home = navigation.get();
        AppHost.run(2000);
        home.findViewById(R.id.sections_tab).performClick();
        AppHost.run(500);
        AppHost.tap(home.getWindow().getDecorView(), "SPORTS");
        AppHost.run(500);
        AppHost.tap(home.getWindow().getDecorView(), "NFL Scores");

        // "NFL Scores" starts a new activity instead of switching in place, so that activity is
        // built from the recorded start intent.
        Activity scores = AppHost.launch(shadowOf(app).getNextStartedActivity());
        // Polls for up to 60000 until a team name is shown before any list content is read.
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(scores).contains("Capital Owls"), 60000));
        // the games of the scores stand-in's NFL, named by the toolbar
        List<String> texts = AppHost.visibleTexts(scores);
        assertTrue(texts.toString(), texts.contains("NFL Scores") && texts.contains("Capital Owls")
                && texts.contains("Riverton Rams"));

        // a game opens its box score, and back returns to the games
        ViewGroup games = scores.findViewById(R.id.scores_games);
        games.getChildAt(0).performClick();
        View boxScore = scores.findViewById(R.id.box_scores_view);
        assertEquals(View.VISIBLE, boxScore.getVisibility());
        assertTrue(loadedUrl(boxScore), loadedUrl(boxScore).matches("http://localhost:8931/scores/boxscore/nfl-\\d+-0"));
        // Back first closes the box score, and the activity must stay open, which the isFinishing
        // check confirms.
        scores.onBackPressed();
        assertEquals(View.GONE, boxScore.getVisibility());
        assertTrue(!scores.isFinishing());

        AppHost.tap(home.getWindow().getDecorView(), "Coaches Poll");
        // The poll page is loaded by the WebView that is the first child of coachesPollContainer.
        Activity poll = AppHost.launch(shadowOf(app).getNextStartedActivity());
        AppHost.run(300);
        assertEquals("https://www.news.example/sports/ncaaf/polls/coaches-poll/",
                loadedUrl(((ViewGroup) poll.findViewById(R.id.coachesPollContainer)).getChildAt(0)));
    }

    @Test
    public void aLongPressOnAGameFollowsItOnTheScoreboard() throws Exception {
        Application app = AppHost.createApp();
        Realm.deleteRealm(RealmDb.getRealmConfig()); // a new install follows no game
        // Opens the scores screen for the nfl league directly, without going through home.
        Activity scores = AppHost.launch(new Intent(app, ActivityScores.class).putExtra(ActivityScores.CURRENT_LEAGUE_NAME, "nfl"));
        assertTrue(AppHost.runUntil(() -> AppHost.visibleTexts(scores).contains("Capital Owls"), 60000));
        ((ViewGroup) scores.findViewById(R.id.scores_games)).getChildAt(0).performLongClick();

        // the service that it starts shows the game (the stand-in's first NFL game) in the notification tray
        ServiceController<ScoreboardService> scoreboard = Robolectric.buildService(ScoreboardService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The notification read here was posted by the service built above from the long press's
        // start intent and run with start id 1.
        Notification shown = shadowOf(scoreboard.get()).getLastForegroundNotification();
        String title = String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertTrue(title, title.startsWith("Harbor City Gulls") && title.contains(" - Riverton Rams"));
        // Destroys the service within the test, since navigation stays null and leaveHome does
        // nothing here.
        scoreboard.destroy();
    }
}
