package com.alravik.android.news.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.content.utils.NavigationUtils;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.UserEd.OnBoardingView;
import com.alravik.android.news.utils.AdFreeAccessUtility;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.AutoNavUserHomeTracker;
import com.alravik.android.news.utils.CompatabilityUtility;
import com.alravik.android.news.utils.ConfigLoader;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.android.news.utils.MultiLoader;
import com.alravik.android.news.utils.NavigationTransformer;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.SectionUtils;
import com.alravik.android.news.utils.UpdateDownloadedArticles;
import com.alravik.android.news.utils.UrlProducer;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The loading screen display when the app is first opened.
 */
public class ActivityLoading extends Activity
{
    private static final String LOG_TAG = "ActivityLoading";

    /**
     * A proceed() within this many ms of onCreate waits the full 1000 ms rather than the
     * remainder. At 300 ms the next screen opens at about 1300 ms; at 1200 ms it opens at once.
     */
    private static final int MIN_MS_BEFORE_START = 1000;
    private static final int MS_TO_WAIT_FOR_CONFIG = 5000;

    private long startTime;
    private ConfigLoader configLoader;
    /**
     * These flags and startTime are read in the synchronized proceed(), so every write to them
     * holds this monitor.
     */
    private boolean doneWithConfig = false;
    private boolean proceeding = false;
    private boolean stopped = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        synchronized (this)
        {
            startTime = System.currentTimeMillis();
        }

        setContentView(R.layout.activity_loading);

        Log.d("DEVICE INFO", "screenSize: " + getResources().getString(R.string.deviceScreenSize)
                + ", dpiBucket: " + getResources().getString(R.string.dpiBucket));

        // isInMultiWindowMode() and isInPictureInPictureMode() exist only from API 24. On N and
        // later, the orientation is left alone in those modes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            if (!isInMultiWindowMode() && !isInPictureInPictureMode())
            {
                CompatabilityUtility.forcePortraitOrientationOnSmallAndNormal(this);
            }
        }
        else
        {
            CompatabilityUtility.forcePortraitOrientationOnSmallAndNormal(this);
        }

        Resources resources = getResources();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().
                getMetrics(metrics);

        PreferencesManager.setScreenSize(getApplicationContext(), metrics.widthPixels, metrics.heightPixels);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageView logoLoadingImage = (ImageView)findViewById(R.id.logo_loading);
        RelativeLayout.LayoutParams params;

        // if landscape, use the left side of the of screen; otherwise, top half of screen
        if (resources.getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE)
        {
            // Landscape gives the logo half the screen width (1920 px wide gives 960 px), and
            // portrait gives it half the height.
            int logo_width = metrics.widthPixels/2;
            params = new RelativeLayout.LayoutParams(logo_width,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        else
        {
            int logo_height = metrics.heightPixels/2;
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    logo_height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        logoLoadingImage.setLayoutParams(params);

        NewsContent.setNavConfigUrl(UrlProducer.produceNavigationConfigUrl(getApplicationContext()));

        // Start loading the config; then when it is all loaded, configLoaded will be called (see below)
        configLoader = new ConfigLoader.Builder(this).
                withLocalPropsConfig().
                withNavConfig().
                withTargetingConfig().
                withTimeout(10000).
                build();

        // Config success and failure both lead to configLoaded(). The listener holds this activity
        // weakly, so a collected activity gets no callback.
        configLoader.load(new ConfigRetrievalListener(this));
    }

    /**
     * Called when loading the configuration (aka app config, targeting config, and nav config) files is done,
     * whether it succeeded or failed.
     */
    private void configLoaded()
    {
        ApplicationConfiguration applicationConfiguration = ApplicationConfiguration.getAppConfig(getApplicationContext());
        AnalyticsUtility.configOmniture(getApplicationContext());
        com.alravik.android.content.utils.prefs.PreferencesManager.setBcTileEnabled(getApplicationContext(),
                applicationConfiguration.isBcTileEnabled());

        synchronized (this)
        {
            // This must be set before loadFront below starts. proceed() ignores calls until it is
            // true, and its only callers are that request's callbacks, so setting it later could
            // leave this screen waiting forever.
            doneWithConfig = true;
        }

        SectionUtils.initShortcuts(this,
                applicationConfiguration.getHomeScreenShortcutsEnabled()); // setup App Shortcuts

        //set up the user home inactivity period as defined in the
        //App Config. Along with the update() call in the lifecycle events,
        //this should enable the User Home Auto-Nav implementation
        //to function.
        AutoNavUserHomeTracker.setAutoNavUserHomeInactivityPeriod(applicationConfiguration.getautoNavUserHomeInactivityPeriodInMillis());

        // Passes true when the app has never started before on this device.
        AnalyticsUtility.trackDirectLaunch(!PreferencesManager.hasEverStarted(this.getApplicationContext()));

        ContentAccessUtility.queryForUpdates(this);

        final boolean fromHomeScreen = true;
        AdFreeAccessUtility.getInstance(
                this,
                fromHomeScreen,
                null);

        NavModule navigationModule = NavigationUtils.getFirstNavSectionHeadlines(getApplicationContext(),
                R.raw.nav_config, new NavigationTransformer());
        // Both response and error call proceed(), so the next screen opens whatever the front load
        // returns.
        ContentApiKt.loadFront(ApiEnvironmentManager.isProduction(getApplicationContext()),
               UrlProducer.getModuleId(getApplicationContext(), navigationModule),
                new ContentRetrievalListenerImpl(), null, ContentRetriever.CachePolicy.STRICT_FRESHNESS);

        // Check to see if we need to reset the remaining number of free content views
        Calendar nextResetDate = new GregorianCalendar();
        final Calendar storedDate = PreferencesManager.getPaywallMeterResetDate(this);
        // No stored date, or a date now passed, resets the meter. Otherwise, under a metered
        // paywall only, a count of zero or less marks the meter exhausted until that date.
        if (storedDate == null || nextResetDate.after(storedDate))
        {
            PreferencesManager.resetMonthlyPaywallMeter(this);
        }
        else if (applicationConfiguration.getFireFlyConfig().getPaywallType() == FireflyConfig.PayWallType.METER)
        {
            // If the preference for remaining articles was already exhausted on this device and the period has not
            // elapsed, do not display any articles
            if (PreferencesManager.getRemainingMeteredContentViews(getApplicationContext(), applicationConfiguration.getFireFlyConfig()) <= 0)
            {
                PreferencesManager.setPaywallMeterExhausted(getApplicationContext(), true);
            }
        }

        if (applicationConfiguration.isAdjustEnabled(getApplicationContext()))
        {
            // The token is looked up by the string resource's value as the key and cast to String.
            Adjust.trackEvent(new AdjustEvent((String) applicationConfiguration.getAdjustTokens().get(
                    getApplicationContext().getResources().getString(R.string.adjustAppOpenKey))));
        }
    }

    /**
     * Updates the user home auto-nav tracker.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        AutoNavUserHomeTracker.update();
    }

    /**
     * Updates the user home auto-nav tracker.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        AutoNavUserHomeTracker.update();
    }

    /**
     * Updates the user home auto-nav tracker.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        AutoNavUserHomeTracker.update();
    }

    /**
     * When the activity is restarted, start a fresh instance of it and close this one.
     */
    @Override
    public void onRestart()
    {
        super.onRestart();

        // onStop() cancelled the config load and set stopped, so this instance can never proceed.
        // A fresh instance starts the whole sequence again.
        final Intent restart = new Intent(this, getClass());
        restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(restart);
        finish();
    }

    @Override
    public void onStop()
    {
        synchronized (this)
        {
            // Set under the lock so any later proceed() returns early. A display that proceed()
            // has already posted is not withdrawn.
            stopped = true;
        }

        AutoNavUserHomeTracker.update();

        configLoader.cancel();

        super.onStop();
    }

    /**
     * Once config and articles are both done and if minimum time has elapsed, then display either OnBoardActivity or NavigationActivity.
     */
    public synchronized void proceed()
    {
        // Runs at most once per instance, only after config has finished and only while not
        // stopped. The proceeding flag keeps repeated callbacks from opening the next screen
        // twice.
        if (stopped || proceeding || !doneWithConfig)
        {
            return;
        }

        proceeding = true;

        downloadArticlesOnLaunch();

        // first display OnBoardingActivity if has not yet been acknowledged
        Intent intent;

        if (!OnBoardingView.isOnBoardingAcknowledged(this.getApplicationContext()))
        {
            intent = new Intent(this, ActivityOnBoard.class);
        }
        else
        {
            intent = new Intent(this, ActivityNavigation.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(StringTags.FROM_INITIAL_LAUNCH, true);

        long now = System.currentTimeMillis();
        long displayContentAfterWaiting = 0;

        if (now - startTime <= MIN_MS_BEFORE_START)
        {
            displayContentAfterWaiting = MIN_MS_BEFORE_START;
        }

        // Make sure that at least a minimum amount of time has passed before retrieving content
        Handler handler = new Handler();
        final Intent finalIntent = intent;
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                displayContent(finalIntent);
            }
        }, displayContentAfterWaiting);
    }

    private void downloadArticlesOnLaunch()
    {
        // queue for offline reading on initial launch if enabled in App Settings
        if (PreferencesManager.getOfflineReadingOnLaunch(getApplicationContext()))
        {
            Log.d(LOG_TAG, "Load articles for offline reading");

            AnalyticsUtility.trackOfflineReadingStartOnLaunch(getApplicationContext());

            Handler handler = new Handler();

            Navigation navigation = NewsContent.getNavigation(getApplicationContext(), R.raw.nav_config, null);

            // Posted to this thread's queue, so the download starts after proceed() returns rather
            // than inside it.
            handler.post(new UpdateDownloadedArticles(navigation, getApplicationContext(), null));
        }
    }

    /**
     * Starts the given activity and closes this one.
     */
    private void displayContent(Intent intent)
    {
        startActivity(intent);
        finish();
    }

    /**
     * As an inner class this keeps a strong reference to the activity until the front request
     * completes.
     */
    private class ContentRetrievalListenerImpl implements ContentRetrievalListener<ContentFeed>
    {
        @Override
        public void onResponse(ContentFeed contentFeed)
        {
            proceed();
        }

        @Override
        public void onError(Exception exception)
        {
            proceed();
        }
    }

    /**
     * A listener for when the app config and/or nav config and/or targeting config are done (succeed or fail).
     * This is in a static class so as not to be a memory leak. It has a reference to it's outer class if ActivityLoading instance is not null.
     */
    private static class ConfigRetrievalListener implements MultiLoader.MultiLoaderListener
    {
        private WeakReference<ActivityLoading> activityLoading;

        private ConfigRetrievalListener(ActivityLoading activityLoading)
        {
            super();

            this.activityLoading = new WeakReference<>(activityLoading);
        }

        @Override
        public void onResponse(MultiLoader multiLoader)
        {
            ActivityLoading activityLoading = this.activityLoading.get();

            if (activityLoading != null)
            {
                activityLoading.configLoaded();
            }
        }

        @Override
        public void onError(MultiLoader multiLoader, Exception e)
        {
            ActivityLoading activityLoading = this.activityLoading.get();

            if (activityLoading != null)
            {
                activityLoading.configLoaded();
            }
        }
    }
}
