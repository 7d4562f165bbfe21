/*
 * Shows one league's games, fetched as native scores, as a list of game views, with a box score
 * view laid over them. onCreate picks the league from the intent extra, then the module's name,
 * then the stored preference. A league that is found is saved back as the preference and its
 * scores are requested, while finding none shows the no-games message. The request's listener
 * fills or replaces the list, onDestroy cancels a request still held, and Back hides an open box
 * score before anything else.
 */
package com.alravik.android.news.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.nativescores.entities.NativeEvent;
import com.alravik.android.content.news.nativescores.entities.NativeScores;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.scoreboard.ScoreboardService;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.BoxScoresView;
import com.alravik.android.news.ui.view.ScoresView;
import com.alravik.android.news.ui.view.model.ScoresViewModel;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;

import java.util.Locale;

/**
 * The games of one league (the CURRENT_LEAGUE_NAME extra or the scores module's name, else the
 * league shown last). A game opens its box score, and so does the BOX_SCORE extra, a game's
 * page, at once. Where the app config enables the scoreboard, a long press on a game follows it
 * on the scoreboard in the notification tray.
 */
public class ActivityScores extends BaseActivity {

    public static final String CURRENT_LEAGUE_NAME = "CURRENT_LEAGUE_NAME";
    public static final String BOX_SCORE = "BOX_SCORE";

    private String league;
    private LinearLayout gamesView;
    private View progressBar;
    private TextView messageView;
    private BoxScoresView boxScoresView;
    /**
     * Held so onDestroy can cancel it; it is set only when a league was found.
     */
    private CancelableRequest scoresRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scores);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gamesView = findViewById(R.id.scores_games);
        progressBar = findViewById(R.id.progressBar);
        messageView = findViewById(R.id.scores_message);
        boxScoresView = findViewById(R.id.box_scores_view);

        // From the sections list the scores module names its league.
        league = getIntent().getStringExtra(CURRENT_LEAGUE_NAME);
        // The module's name counts only when the intent itself carries a module extra.
        if (league == null && getIntent().hasExtra(StringTags.MODULE) && currentModule != null) {
            league = currentModule.getName();
        }
        if (league == null) {
            league = PreferencesManager.getScoreLeagueCurrentlySelected(getApplicationContext());
        }
        if (league == null) {
            progressBar.setVisibility(View.GONE);
            messageView.setText(R.string.scores_no_games);
            messageView.setVisibility(View.VISIBLE);
        } else {
            // Storing the league makes it the fallback the next time the screen opens without a
            // league extra or module.
            PreferencesManager.setScoreLeagueCurrentlySelected(getApplicationContext(), league);
            // For example, league "nfl" gives the title argument "NFL"; Locale.US keeps the case
            // mapping the same whatever the device locale.
            setToolbarTitle(getString(R.string.scores_title, league.toUpperCase(Locale.US)));
            loadScores();
        }

        // The box score extra is handled even when no league was found, so a game's page can still
        // open over the no-games message.
        String boxScore = getIntent().getStringExtra(BOX_SCORE);
        if (boxScore != null) {
            showBoxScore(boxScore);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtility.trackScores(league, getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        if (scoresRequest != null) {
            scoresRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    public ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }

    /**
     * Back from a box score returns to the league's games.
     */
    @Override
    protected boolean onBackPressedAndHandled() {
        // Only a visible box score consumes Back; otherwise false reports Back as not handled
        // here.
        if (boxScoresView.getVisibility() == View.VISIBLE) {
            boxScoresView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void loadScores() {
        // The league goes into the scores URL in lower case, so "NFL" becomes "nfl", and the
        // result then passes through getNativeProdUrl.
        String url = UrlProducer.getNativeProdUrl(getApplicationContext(),
                UrlProducer.getNativeScoresUrl(getApplicationContext(), league.toLowerCase(Locale.US)));
        scoresRequest = UsatContent.loadNativeScores(url, ContentRetriever.CachePolicy.STRICT_FRESHNESS,
                new ContentRetrievalListener<NativeScores>() {
                    @Override
                    public void onResponse(NativeScores nativeScores) {
                        showGames(nativeScores);
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure the spinner gives way to an error message, and the games list
                        // stays as it was.
                        progressBar.setVisibility(View.GONE);
                        messageView.setText(R.string.error_message_no_scores);
                        messageView.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void showGames(NativeScores nativeScores) {
        progressBar.setVisibility(View.GONE);
        // Clearing first means a response replaces the list instead of adding to it.
        gamesView.removeAllViews();
        // Read once per response; long-press following is wired up only when the config enables
        // the scoreboard.
        boolean scoreboardEnabled = ApplicationConfiguration.getAppConfig(getApplicationContext()).isScoreboardEnabled();
        for (NativeScores.EventDate eventDate : nativeScores.getEventDates()) {
            for (final NativeEvent event : eventDate.getEvents()) {
                ScoresView gameView = new ScoresView(this);
                // The toolbar names the league, so the games don't.
                gameView.setData(ScoresViewModel.Mapper.map(event, eventDate.getDate(), league, this), null, true, null);
                gameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A game with no link opens nothing, since showBoxScore ignores null.
                        showBoxScore(event.getLink());
                    }
                });
                if (scoreboardEnabled) {
                    gameView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            startService(ScoreboardService.getIntent(ActivityScores.this, event, league));
                            // Returning true consumes the long press, so it is not also taken as a
                            // click.
                            return true;
                        }
                    });
                }
                gamesView.addView(gameView);
            }
        }
        // Counting the added views covers both the case of no dates and that of dates with no
        // events.
        if (gamesView.getChildCount() == 0) {
            messageView.setText(R.string.scores_no_games);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    private void showBoxScore(String link) {
        if (link != null) {
            // The box score loads in the overlay view, which Back hides again.
            boxScoresView.loadUrl(link);
            boxScoresView.setVisibility(View.VISIBLE);
        }
    }
}
