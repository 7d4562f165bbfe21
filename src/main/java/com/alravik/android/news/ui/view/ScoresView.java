/*
 * Shows one game on a scores card, optionally with a spinner for choosing among the feed's
 * leagues. setData stores the current league and refills the spinner's list in place when picking
 * is allowed. It shows either a league title or the spinner, and then the game or an empty
 * message. The league field is shared by setData, the spinner callback and the "All scores"
 * button. A pick the user makes is saved to preferences and reported to UpdateLeagueListener. "All
 * scores" passes the stored league to the section list click listener.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alravik.android.content.news.nativescores.entities.Leagues;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.fragment.SectionNewsListFragment;
import com.alravik.android.news.ui.view.model.ScoresViewModel;
import com.alravik.android.news.utils.PreferencesManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A scores card: one game of a league. Unless the league is fixed, the leagues of the feed can be
 * picked; "All scores" opens the league's scores.
 */
public class ScoresView extends LinearLayout {

    public interface UpdateLeagueListener {
        void onUpdateLeague(String league);
    }

    private Spinner leagueSpinner;
    private TextView leagueTitle;
    private TextView statusView;
    private TextView awayName, awayScore, homeName, homeScore;
    private View gameView;
    private TextView emptyView;
    private View seeAllButton;
    private SectionNewsListFragment.SectionNewsListClickListener sectionNewsListClickListener;
    private UpdateLeagueListener updateLeagueListener;
    /**
     * Current league. It is written by setData and by a new spinner pick, and read by the "All
     * scores" button.
     */
    private String league;
    /**
     * Backing list of leagueAdapter. It is cleared and refilled in place, never replaced, so the
     * adapter keeps seeing it.
     */
    private final List<String> leagueNames = new ArrayList<>();
    private ArrayAdapter<String> leagueAdapter;

    public ScoresView(Context context) {
        super(context);
        init();
    }

    public ScoresView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.scores_view, this);
        leagueSpinner = findViewById(R.id.scores_league_spinner);
        leagueTitle = findViewById(R.id.scores_league_title);
        statusView = findViewById(R.id.scores_status);
        gameView = findViewById(R.id.scores_game);
        awayName = findViewById(R.id.scores_away_name);
        awayScore = findViewById(R.id.scores_away_score);
        homeName = findViewById(R.id.scores_home_name);
        homeScore = findViewById(R.id.scores_home_score);
        emptyView = findViewById(R.id.scores_empty);
        seeAllButton = findViewById(R.id.scores_see_all);

        // The adapter is built on leagueNames itself, so changes to that list show up after
        // notifyDataSetChanged.
        leagueAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, leagueNames);
        leagueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        leagueSpinner.setAdapter(leagueAdapter);
        leagueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes leagueNames, the list the adapter shows.
                String picked = leagueNames.get(position);
                // Setting the selection in setData calls this too: only a new league counts.
                if (!picked.equalsIgnoreCase(league)) {
                    // A league that differs, ignoring case, becomes current, is saved in app
                    // preferences, and is reported to the listener, if one is set.
                    league = picked;
                    PreferencesManager.setScoreFrontModuleLeagueCurrentlySelected(getContext().getApplicationContext(), picked);
                    if (updateLeagueListener != null) {
                        updateLeagueListener.onUpdateLeague(picked);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        seeAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a listener or before a league is known.
                if (sectionNewsListClickListener != null && league != null) {
                    sectionNewsListClickListener.onScoresClicked(league);
                }
            }
        });
    }

    public void setSectionNewsListClickListener(SectionNewsListFragment.SectionNewsListClickListener listener) {
        this.sectionNewsListClickListener = listener;
        // With no listener, "All scores" would do nothing, so the button is hidden.
        seeAllButton.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setUpdateLeagueListener(UpdateLeagueListener updateLeagueListener) {
        this.updateLeagueListener = updateLeagueListener;
    }

    /**
     * A null model shows that the league has no game to show; a null league shows no league title.
     */
    public void setData(ScoresViewModel model, Leagues leagues, boolean leagueFixed, String league) {
        // The league is stored before setSelection. The selection callback then sees the same name
        // and does not report or save it again as a user pick.
        this.league = league;
        // Picking needs a league that is not fixed and a non-null league list. Otherwise the
        // spinner is hidden and its old entries stay in leagueNames.
        boolean pickable = !leagueFixed && leagues != null && leagues.getLeagues() != null;
        if (pickable) {
            leagueNames.clear();
            leagueNames.addAll(leagues.getLeagues());
            leagueAdapter.notifyDataSetChanged();
            // Matching ignores case. With no match the spinner keeps its previous selection; with
            // several matches the last one wins.
            for (int i = 0; i < leagueNames.size(); i++) {
                if (leagueNames.get(i).equalsIgnoreCase(league)) {
                    leagueSpinner.setSelection(i);
                }
            }
        }
        leagueSpinner.setVisibility(pickable ? VISIBLE : GONE);
        // The title shows only when the spinner is hidden and a league is set. With a fixed league
        // "nfl", the title reads "NFL" and the spinner is gone.
        leagueTitle.setVisibility(pickable || league == null ? GONE : VISIBLE);
        leagueTitle.setText(league == null ? "" : league.toUpperCase(Locale.US));

        // No model shows the empty message in place of the game. The league title and spinner are
        // still set above.
        if (model == null) {
            gameView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
            return;
        }
        emptyView.setVisibility(GONE);
        gameView.setVisibility(VISIBLE);
        // status must be non-null. With an empty status only the date shows; otherwise it shows
        // "date · status".
        statusView.setText(model.status.isEmpty() ? model.date : model.date + " \u00b7 " + model.status);
        awayName.setText(teamName(model.awayTeam));
        awayScore.setText(model.awayTeam.score);
        homeName.setText(teamName(model.homeTeam));
        homeScore.setText(model.homeTeam.score);
    }

    /**
     * A ranked team shows its rank before its name, e.g. "5 Alabama".
     */
    private static String teamName(ScoresViewModel.Team team) {
        // A null or empty rank leaves just the name.
        return team.rank == null || team.rank.isEmpty() ? team.name : team.rank + " " + team.name;
    }
}
