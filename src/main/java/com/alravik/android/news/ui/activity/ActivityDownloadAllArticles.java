/*
 * Runs the offline-reading screen: a button starts a bulk article download, a cancel button stops
 * it, and a switch stores whether downloading should begin at app launch. The download is an
 * UpdateDownloadedArticles runnable posted to a main-thread Handler. It reports back through the
 * inner DownloadProgressListener, whose callbacks move updateDisplayState between an idle layout
 * and a loading layout. The updateArticles field links the two: onStop detaches the listener, and
 * onStart reattaches it if a download is still referenced, while finish, error and cancel clear
 * it. Views are looked up in onStart, so updateDisplayState must not run before it.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UpdateDownloadedArticles;

import java.text.DateFormat;
import java.util.Date;

public class ActivityDownloadAllArticles extends SettingsActivity {

    private static final String LOG_TAG = ActivityDownloadAllArticles.class.getSimpleName();

    /**
     * Non-null only while a download has been started and has not yet finished, failed or been
     * cancelled; onStart uses it to decide whether to show the loading layout again.
     */
    UpdateDownloadedArticles updateArticles;
    private Handler handler;
    private TextView textViewProgress, lastUpdatedView;
    private ProgressBar progressBarDownloadAllArticles;
    private Button buttonDownloadAllArticles, buttonCancel;
    private Switch switchDownloadOnLaunch;
    private DownloadProgressListener progressListener;
    private String lastUpdatedDate;
    /**
     * Wall-clock stamps taken in downloadArticles and onFinish, used only for the elapsed-time log
     * line.
     */
    private long singleBeforeMillis, singleAfterMillis;
    private static final int DISPLAY_STATE_INIT = 0;
    private static final int DISPLAY_STATE_LOADING = 1;
    /**
     * Starts at -1, which matches neither state, so the first updateDisplayState call always
     * applies a full set of visibilities.
     */
    private int currentDisplayState = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_all_articles);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarTitleDefault();

        // With base 1 and extraSteps 1, the reported fraction is (moduleNumber + 1) / (moduleCount
        // + 1); see onProgress.
        progressListener = new DownloadProgressListener(1, 1);
        // Created on the main thread with no looper argument, so posted downloads run on the main
        // looper after the current callback returns.
        handler = new Handler();
    }

    private void displayLastUpdated(String date) {
        lastUpdatedView.setText("Last updated: " + date);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Detaching the listener keeps callbacks from touching the views while stopped;
        // removeCallbacks below also drops the runnable if it was posted but has not started.
        if (updateArticles != null) {
            updateArticles.setProgressListener(null);
        }

        handler.removeCallbacks(updateArticles);
    }

    @Override
    public void onStart() {
        super.onStart();

        progressBarDownloadAllArticles = (ProgressBar) findViewById(R.id.progressBarDownloadAllArticles);
        textViewProgress = (TextView) findViewById(R.id.textViewProgress);
        buttonDownloadAllArticles = (Button) findViewById(R.id.buttonDownloadAllArticles);
        buttonCancel = (Button) findViewById(R.id.buttonCancelDownloadAllArticles);
        lastUpdatedView = (TextView) findViewById(R.id.downloadAllLastUpdated);

        switchDownloadOnLaunch = (Switch) findViewById(R.id.updateOnLaunchSwitch);
        // The switch is only ever set to checked here; an unchecked preference relies on the
        // layout's default state.
        boolean offlineReadingOnLaunch = PreferencesManager.getOfflineReadingOnLaunch(getApplicationContext());
        if (offlineReadingOnLaunch) {
            switchDownloadOnLaunch.setChecked(true);
        }
        switchDownloadOnLaunch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesManager.setOfflineReadingOnLaunch(getApplicationContext(), isChecked);
                if(isChecked) {
                    AnalyticsUtility.trackOfflineReadingStartOnLaunchTurnedOn(getApplicationContext());
                } else {
                    AnalyticsUtility.trackOfflineReadingStartOnLaunchTurnedOff(getApplicationContext());
                }
            }
        });

        buttonDownloadAllArticles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadArticles(handler, mainNavStructure, getApplicationContext());
                // The runnable is only posted, so this loading layout is in place before the
                // download can run and report progress.
                updateDisplayState(DISPLAY_STATE_LOADING, 0.0f, null);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtility.trackOfflineReadingCancel(getApplicationContext());
                // Cancelling and clearing the field means a later onStart will not restore the
                // loading layout for this download.
                if (updateArticles != null) {
                    updateArticles.cancel();
                    updateArticles = null;
                }
                updateDisplayState(DISPLAY_STATE_INIT, 0f, null);
            }
        });

        // A null stored time leaves the label empty, which updateDisplayState then hides with GONE
        // in the idle state.
        lastUpdatedDate = PreferencesManager.getLastDownloadAllTime(getApplicationContext());
        if (lastUpdatedDate != null) {
            displayLastUpdated(lastUpdatedDate);
        }

        // A download that outlived onStop gets its listener back; the bar shows zero until the
        // next onProgress call.
        if (updateArticles != null) {
            updateDisplayState(DISPLAY_STATE_LOADING, 0.0f, null);
            updateArticles.setProgressListener(progressListener);
        }

        AnalyticsUtility.trackSettings("offlinereading", getApplicationContext());
    }


    /**
     * Visibility switches only when the state changes, but progress and text are refreshed on
     * every loading call. Progress is a 0..1 fraction scaled to the bar's max, so 0.4 with a max
     * of 100 sets 40. A null description shows the initializing string.
     */
    private void updateDisplayState(int newState, float progress, String description) {
        if (newState != currentDisplayState) {
            currentDisplayState = newState;
            if (currentDisplayState == DISPLAY_STATE_LOADING) {
                buttonDownloadAllArticles.setVisibility(View.INVISIBLE);
                progressBarDownloadAllArticles.setVisibility(View.VISIBLE);
                buttonCancel.setVisibility(View.VISIBLE);
                textViewProgress.setVisibility(View.VISIBLE);
                lastUpdatedView.setVisibility(View.INVISIBLE);
            } else {
                buttonDownloadAllArticles.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(lastUpdatedView.getText())){
                    lastUpdatedView.setVisibility(View.GONE);
                } else {
                    lastUpdatedView.setVisibility(View.VISIBLE);
                }
                progressBarDownloadAllArticles.setVisibility(View.INVISIBLE);
                buttonCancel.setVisibility(View.INVISIBLE);
                textViewProgress.setVisibility(View.INVISIBLE);
            }
        }

        if (currentDisplayState == DISPLAY_STATE_LOADING) {
            progressBarDownloadAllArticles.setProgress(Math.round(progress * progressBarDownloadAllArticles.getMax()));
            textViewProgress.setText(description == null ? getString(R.string.download_all_articles_initializing) : description);
        }
    }

    /**
     * Clears the listener and drops the reference, so no further callbacks reach this screen and
     * onStart treats the download as gone.
     */
    private void disconnectDownloader() {
        if (updateArticles != null) {
            updateArticles.setProgressListener(null);
            updateArticles = null;
        }
    }

    /**
     * Records the start time for logging, builds the runnable with the shared progressListener and
     * posts it; it does not change the display, which the click handler does.
     */
    public void downloadArticles(Handler handler, Navigation navStructure, Context context) {
        AnalyticsUtility.trackOfflineReadingStart(context);
        singleBeforeMillis = System.currentTimeMillis();
        updateArticles = new UpdateDownloadedArticles(navStructure, context, progressListener);
        handler.post(updateArticles);
    }

    public class DownloadProgressListener implements AllArticlesDownloader.DownloadProgress {

        private int base;
        private int extraSteps;

        public DownloadProgressListener(int base, int extraSteps) {
            this.base = base;
            this.extraSteps = extraSteps;
        }

        @Override
        public void onProgress(AllArticlesDownloader downloader, int moduleNumber, int moduleCount, NavModule currentModule) {
            // In the template, [SECTION] becomes the parent module's name, or the module's own
            // name when it has no parent; [MODULE] is always the module's name.
            String progressDescription = getApplicationContext().getString(R.string.progress_update_string).replace("[SECTION]", (currentModule.getParent() != null) ? currentModule.getParent().getDisplayName() : currentModule.getDisplayName()).replace("[MODULE]", currentModule.getDisplayName());
            // Example with base 1, extraSteps 1 and moduleCount 4: moduleNumber 0 gives 1/5 = 0.2,
            // and moduleNumber 3 gives 4/5 = 0.8. The float cast keeps the division from
            // truncating to 0.
            float progress = (moduleNumber + base) / (float) (moduleCount + extraSteps);

            Log.d(LOG_TAG + "_Progress_Update", progressDescription + ", " + progress);
            updateDisplayState(DISPLAY_STATE_LOADING, progress, progressDescription);
        }

        @Override
        public void onFinish(AllArticlesDownloader downloader, Exception downloadError) {
            // The completion time is stored and shown even when downloadError is set, so it marks
            // the last finished run, not the last fully successful one.
            lastUpdatedDate = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(new Date());
            PreferencesManager.setLastDownloadAllTime(getApplicationContext(), lastUpdatedDate);
            displayLastUpdated(lastUpdatedDate);

            if(downloadError != null) {
                showErrorDialogWithException(new Exception(StringTags.DOWNLOAD_FAILURES), true, false, false, false);
            }

            // The completion toast is shown in both the success case and the failure case.
            Toast.makeText(ActivityDownloadAllArticles.this, R.string.download_all_articles_complete, Toast.LENGTH_LONG).show();
            updateDisplayState(DISPLAY_STATE_INIT, 0, null);
            disconnectDownloader();
            singleAfterMillis = System.currentTimeMillis();

            // Example: stamps 12,500 ms apart log about 12.5 seconds.
            Log.d(LOG_TAG + "_All_Articles_Stats", "All took about " + ((singleAfterMillis - singleBeforeMillis) / 1000.0) + " seconds.");
        }

        @Override
        public void onError(AllArticlesDownloader downloader, Exception exception) {
            // Unlike onFinish, a fatal error leaves the stored last-updated time untouched.
            showErrorDialogWithException(exception, true, false, false, false);
            updateDisplayState(DISPLAY_STATE_INIT, 0, null);
            disconnectDownloader();
        }

    }

}
