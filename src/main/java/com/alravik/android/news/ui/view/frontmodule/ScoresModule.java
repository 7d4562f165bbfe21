/*
 * Shows a scores card for one sports league, fetched through a chain of requests. The constructor
 * calls updateFavorites; when a favorites URL exists, the response goes to the EventSelector, and
 * either way updateScores follows. For a fixed league updateScores loads scores directly;
 * otherwise it loads the league list, picks an in-season league if none is stored, then loads that
 * league's scores. The scores listener picks the best event and pushes a model, or null for the
 * empty state, into the ScoresView on the main thread. The listeners share league, leagues,
 * leagueFixed, eventSelector and scoresViewModule with the module.
 */
package com.alravik.android.news.ui.view.frontmodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.nativescores.entities.LeagueFavorites;
import com.alravik.android.content.news.nativescores.entities.Leagues;
import com.alravik.android.content.news.nativescores.entities.NativeEvent;
import com.alravik.android.content.news.nativescores.entities.NativeScores;
import com.alravik.android.news.ui.fragment.SectionNewsListFragment;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.ScoresView;
import com.alravik.android.news.ui.view.model.ScoresViewModel;
import com.alravik.android.news.utils.EventSelector;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class ScoresModule extends Front.FrontModule {
    /**
     * Upper-cased when given to the constructor, otherwise taken from the stored preference or
     * from the view; loadLeagueScores lower-cases it for the URL, so "ABC" and "abc" fetch the
     * same feed.
     */
    private String league;
    /**
     * Filled only by LeaguesContentRetrievalListener, so for a fixed league it stays null and is
     * passed as null to chooseActiveLeague and setData.
     */
    private Leagues leagues;
    private NativeScores nativeScore;
    private ScoresView scoresViewModule;
    /**
     * Created once and shared by every response, so favorites set on it stay in effect for all
     * later score loads.
     */
    private EventSelector eventSelector;

    private ContentRetrievalListener<NativeScores> scoresFeedContentRetrievalListener;
    private ContentRetrievalListener<Leagues> leaguesContentRetrievalListener;
    private ContentRetrievalListener<LeagueFavorites> favoritesContentRetrievalListener;

    /**
     * Each handle holds only the latest request of its kind; a new call overwrites the previous
     * handle.
     */
    private CancelableRequest baseRequest;
    private CancelableRequest favoritesRequest;
    private CancelableRequest scoreRequest;

    private String backupLeague;

    /**
     * True only when the constructor gets a league; then no league list is loaded, and the stored
     * preference is neither read nor rewritten.
     */
    private boolean leagueFixed = false;

    public ScoresModule(final String league, Context container, final SectionNewsListFragment.SectionNewsListClickListener newsListClickListener) {
        super(newsListClickListener);
        scoresFeedContentRetrievalListener = new ScoresFeedContentRetrievalListener(this, container);
        favoritesContentRetrievalListener = new LeagueFavoritesContentRetrievalListener(this, container);
        eventSelector = new EventSelector();
        if (league == null) {
            // Created only for a league chosen at run time; updateScores passes it only when
            // leagueFixed is false, which is exactly this branch.
            leaguesContentRetrievalListener = new LeaguesContentRetrievalListener(container);
            this.league = PreferencesManager.getScoreFrontModuleLeagueCurrentlySelected(container);
        } else {
            this.league = league.toUpperCase();
            leagueFixed = true;
        }
        // The fetch chain starts before any view exists; a response that arrives while
        // scoresViewModule is null updates no view.
        updateFavorites(container);
    }

    private void updateFavorites(Context container) {
        String ufLF = UrlProducer.getLeagueFavorites(container);

        // Without a favorites URL the favorites step is skipped and scores load at once, with the
        // EventSelector left without favorites.
        if (ufLF == null) {
            updateScores(container);
        } else {
            favoritesRequest =
                    UsatContent.loadLeagueFavorites(
                            ufLF,
                            ContentRetriever.CachePolicy.PREFER_FRESH,
                            favoritesContentRetrievalListener
                    );
        }
    }

    private void updateScores(Context container) {
        String ufL = UrlProducer.getScoresLeagueUrl(container);

        if (leagueFixed) {
            loadLeagueScores(container, league);
        } else {
            // The league list and the scores use STRICT_FRESHNESS, while favorites use
            // PREFER_FRESH.
            baseRequest =
                    UsatContent.loadLeagues(
                            ufL, ContentRetriever.CachePolicy.STRICT_FRESHNESS,
                            leaguesContentRetrievalListener
                    );
        }
    }

    /**
     * Does not change the league field, which the scores listener still uses to pick the event and
     * build the model.
     */
    public void loadLeagueScores(Context container, String league) {

        String url = UrlProducer.getNativeScoresUrl(container, league.toLowerCase());
        url = UrlProducer.getNativeProdUrl(container, url);
        Log.d(":SM:", url);


        scoreRequest =
                UsatContent.loadNativeScores(
                        url,
                        ContentRetriever.CachePolicy.STRICT_FRESHNESS,
                        scoresFeedContentRetrievalListener
                );
    }

    @Override
    public View getView(final ViewGroup container) {
        // The view and its listeners are built once and reused by later calls; the updateFavorites
        // call here re-runs the whole chain now that a view exists to show the result.
        if (scoresViewModule == null) {
            scoresViewModule = new ScoresView(container.getContext());
            scoresViewModule.setSectionNewsListClickListener((SectionNewsListFragment.SectionNewsListClickListener) newsListClickListener);

            scoresViewModule.setUpdateLeagueListener(new ScoresView.UpdateLeagueListener() {
                @Override
                public void onUpdateLeague(String league) {
                    ScoresModule.this.league = league;
                    // A league picked in the view replaces league and reruns updateScores; for a
                    // run-time league this reloads the league list, and because league is now
                    // non-empty it is kept rather than replaced by the in-season choice.
                    updateScores(container.getContext().getApplicationContext());
                }
            });

            updateFavorites(container.getContext().getApplicationContext());
        }

        // Detaching the view from an earlier parent lets the same instance be added to a new
        // container; Android refuses to add a view that still has a parent.
        if (scoresViewModule.getParent() != null) {
            ((ViewGroup) scoresViewModule.getParent()).removeView(scoresViewModule);
        }

        return scoresViewModule;

    }

    @Override
    public Type getType() {
        return Type.SCORES;
    }

    @Override
    public void update(final Context context) {
    }

    /**
     * Holds the module weakly, so a response that arrives after the module has been garbage
     * collected is dropped; the context is held strongly.
     */
    private static class ScoresFeedContentRetrievalListener implements ContentRetrievalListener<NativeScores> {
        private WeakReference<ScoresModule> ref;
        private final Context container;

        public ScoresFeedContentRetrievalListener(ScoresModule m, Context container) {
            ref = new WeakReference<>(m);
            this.container = container;
        }

        @Override
        public void onResponse(NativeScores nativeScores) {

            final ScoresModule scoreModule;
            scoreModule = ref.get();
            if (scoreModule != null) {

                EventSelector eventSelector = scoreModule.eventSelector;


                scoreModule.nativeScore = nativeScores;
                // The EventSelector chooses from the feed using the current league and any
                // favorites set earlier; a null result takes the empty-state branch below.
                NativeEvent event = eventSelector.getBestEvent(nativeScores, scoreModule.league);

                if ((scoreModule.scoresViewModule != null) && (event != null)) {
                    // The model's date comes from the first of the feed's event dates, so the feed
                    // is expected to hold at least one.
                    final ScoresViewModel model = ScoresViewModel.Mapper.map(event, nativeScores.getEventDates().get(0).getDate(), scoreModule.league, container);


                    // For a run-time league that is out of season on that date, the in-season
                    // league for the current month (Calendar.MONTH counts from 0) is saved as the
                    // preference; the current league and this update stay as they are, and the
                    // constructor of the next module reads the saved choice.
                    if (!scoreModule.leagueFixed && !scoreModule.eventSelector.isLeagueActive(nativeScores.getEventDates().get(0).getDate())) {

                        String activeLeague = scoreModule.eventSelector.chooseActiveLeague(Calendar.getInstance().get(Calendar.MONTH), scoreModule.leagues, null);
                        PreferencesManager.setScoreFrontModuleLeagueCurrentlySelected(container, activeLeague);
                    }

                    final Looper mainLooper = Looper.getMainLooper();
                    // setData runs at once when the callback is already on the main thread;
                    // otherwise it is posted through a Handler on the main looper.
                    if (Looper.myLooper() == mainLooper) {
                        scoreModule.scoresViewModule.setData(model, scoreModule.leagues, scoreModule.leagueFixed, scoreModule.league);
                    } else {
                        Handler handler = new Handler(mainLooper);
                        handler.post(() -> scoreModule.scoresViewModule.setData(model, scoreModule.leagues, scoreModule.leagueFixed, scoreModule.league));
                    }


                    final NativeEvent finalEvent = event;
                    // Replaced on every response, so a click opens the box score link of the
                    // latest event, with league read at click time.
                    scoreModule.scoresViewModule.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (finalEvent != null) {
                                ((SectionNewsListFragment.SectionNewsListClickListener) scoreModule.newsListClickListener).
                                        onBoxScoreClicked(finalEvent.getLink(), scoreModule.league);
                            }
                        }
                    });
                    scoreModule.scoresViewModule.requestLayout();

                } else if (scoreModule.scoresViewModule != null) {
                    final Looper mainLooper = Looper.getMainLooper();
                    if (Looper.myLooper() == mainLooper) {
                        scoreModule.scoresViewModule.setData(null, scoreModule.leagues, scoreModule.leagueFixed, scoreModule.league);
                    } else {
                        Handler handler = new Handler(mainLooper);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                scoreModule.scoresViewModule.setData(null, scoreModule.leagues, scoreModule.leagueFixed, scoreModule.league);
                            }
                        });
                    }
                    scoreModule.scoresViewModule.requestLayout();
                }
            }
        }

        @Override
        public void onError(Exception error) {
            final ScoresModule model = ref.get();
            if (model != null) {
                // A fixed league gets no fallback on error, and neither does a module with no view
                // yet; otherwise the in-season league is saved and the view shows the empty state.
                if (!model.leagueFixed) {
                    if (model.scoresViewModule != null) {


                        String activeLeague = model.eventSelector.chooseActiveLeague(Calendar.getInstance().get(Calendar.MONTH), model.leagues, null);
                        PreferencesManager.setScoreFrontModuleLeagueCurrentlySelected(container, activeLeague);


                        model.scoresViewModule.setData(null, model.leagues, model.leagueFixed, model.league);
                    }
                }
            }
        }
    }

    /**
     * Both outcomes go on to updateScores, so a favorites failure only means events are picked
     * without favorites.
     */
    private static class LeagueFavoritesContentRetrievalListener implements ContentRetrievalListener<LeagueFavorites> {
        private WeakReference<ScoresModule> ref;
        private final Context container;

        public LeagueFavoritesContentRetrievalListener(ScoresModule m, Context container) {
            ref = new WeakReference<>(m);
            this.container = container;
        }

        @Override
        public void onResponse(LeagueFavorites leagueFavorites) {
            ScoresModule scoreModule = ref.get();
            if (scoreModule != null) {
                scoreModule.eventSelector.setLeagueFavorites(leagueFavorites);
                scoreModule.updateScores(container);
            }
        }

        @Override
        public void onError(Exception error) {
            final ScoresModule module = ref.get();
            if (module != null) {
                module.updateScores(container);
            }
        }
    }

    /**
     * An inner class, so it reads and writes the module's fields directly rather than through a
     * weak reference like the other two listeners.
     */
    private class LeaguesContentRetrievalListener implements ContentRetrievalListener<Leagues> {
        private final Context container;

        public LeaguesContentRetrievalListener(Context container) {
            this.container = container;
        }

        public void onResponse(Leagues leagues) {
            ScoresModule scoreModule = ScoresModule.this;
            scoreModule.leagues = leagues;
            // A null or empty league is replaced by one active in the current month, which is then
            // saved through setScoreFrontModuleLeagueCurrentlySelected.
            if (ScoresModule.this.league == null || "".equals(ScoresModule.this.league)) {
                setInSeasonLeague();
            }
            // Runs on every leagues response, with the stored, view-picked or newly chosen league.
            loadLeagueScores(container, scoreModule.league);
        }

        @Override
        public void onError(Exception error) {
            // After a leagues failure the view gets a null model, which shows the empty state.
            error.printStackTrace();
            if (scoresViewModule != null) {
                new Handler(Looper.getMainLooper()).post(() -> scoresViewModule.setData(null, leagues, leagueFixed, league));
            }
        }

        /**
         * Sets league to the active one for the current month from the loaded list and saves it,
         * so modules built later start from it.
         */
        private void setInSeasonLeague() {
            ScoresModule.this.league = eventSelector.chooseActiveLeague(Calendar.getInstance().get(Calendar.MONTH), ScoresModule.this.leagues, null);
            PreferencesManager.setScoreFrontModuleLeagueCurrentlySelected(container, ScoresModule.this.league);
        }
    }
}
