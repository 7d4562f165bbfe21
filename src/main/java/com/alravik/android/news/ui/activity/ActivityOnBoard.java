/*
 * Runs onboarding on first launch and then hands off to the navigation screen. onCreate sets the
 * status bar colour and night mode, locks orientation on small and normal screens, loads the
 * bundled navigation and builds the presenter with this activity. After that, work goes through
 * the presenter, which gets onPostResume and acts as the view's interaction listener, and through
 * the OnBoarding.View methods implemented here. View state survives recreation in three steps:
 * onSaveInstanceState stores it under "on_boarding_view_state", onRestoreInstanceState keeps it in
 * a field, and displayOnBoarding applies it once the view exists.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.interfaces.OnBoarding;
import com.alravik.android.news.ui.presenters.OnBoardingPresenter;
import com.alravik.android.news.ui.view.RootView;
import com.alravik.android.news.ui.view.UserEd.OnBoardingView;
import com.alravik.android.news.utils.CompatabilityUtility;
import com.alravik.android.news.utils.NavigationTransformer;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.Utils;

import java.util.List;

/**
 * ActivityOnBoard
 * Activity to display on the user's first app launch to provide tutorials and branding.
 */
public class ActivityOnBoard extends AppCompatActivity implements OnBoarding.View
{
    private static final String TAG = ActivityOnBoard.class.getSimpleName();

    /**
     * Carries saved view state from onRestoreInstanceState, which can run before the view is
     * built, to displayOnBoarding, which applies it. Stays null when there is nothing to restore.
     */
    private Bundle onBoardingStateBundle = null;
    /**
     * Built by the first displayOnBoarding call and null before that, so onSaveInstanceState and
     * onDestroy both check it first.
     */
    private OnBoardingView onBoardingView;

    /**
     * Default navigation from the bundled nav config. displayOnBoarding checks it for VR video and
     * local modules.
     */
    protected Navigation mainNavStructure;

    private OnBoardingPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_on_board);

        RootView rootView = ActivityOnBoard.this.findViewById(R.id.activity_on_board);
        rootView.setColorResIdForStatusBar(R.color.navigation_news_color);

        // set day or night mode
        if (PreferencesManager.getNightModeEnabled(getApplicationContext()))
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        else
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        // if the Android system itself is set to Night Mode, then
        // make the app night mode, as well.
        int deviceUiMode = Utils.getDeviceUiMode(this);
        // The device setting overrides the app preference chosen above and is written back to that
        // preference. If getDeviceUiMode returns neither night value, the preference-based mode
        // stays.
        if (deviceUiMode == Configuration.UI_MODE_NIGHT_YES)
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            PreferencesManager.setNightModeEnabled(getApplicationContext(), true);
        }
        else if (deviceUiMode == Configuration.UI_MODE_NIGHT_NO)
        {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            PreferencesManager.setNightModeEnabled(getApplicationContext(), false);
        }

        CompatabilityUtility.forcePortraitOrientationOnSmallAndNormal(this);

        // use the Default Navigation
        mainNavStructure = NewsContent.getNavigation(this, R.raw.nav_config,
                new NavigationTransformer());

        presenter = new OnBoardingPresenter(this);
    }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        presenter.onPostResume();
    }

    /**
     * Only stores the bundle, because the onboarding view may not exist yet. Bundle.getBundle
     * gives null when the key was never saved, so the view then restores from null.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // OnBoardView must be reloaded after this activity is created.
        //   just save the bundle for later.
        onBoardingStateBundle = savedInstanceState.getBundle("on_boarding_view_state");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // State is saved only after the view has been created; otherwise the key is left out of
        // outState.
        if (onBoardingView != null)
        {
            onBoardingStateBundle = onBoardingView.onSaveViewState();
            outState.putBundle("on_boarding_view_state", onBoardingStateBundle);
        }
    }

    @Override
    protected void onDestroy()
    {
        if (onBoardingView != null)
        {
            onBoardingView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void displayOnBoarding(boolean isInitialDisplay)
    {
        // inflate OnBoardView the first time we call this function
        if (onBoardingView == null)
        {
            onBoardingView = new OnBoardingView(this);

            // add to the ActivityOnBoard layout (similar to setContentView)
            ViewGroup onBoardView = findViewById(R.id.activity_on_board);
            // The view is added to the root layout once and reused on later calls, so repeat
            // displays don't stack views.
            onBoardView.addView(onBoardingView);
            onBoardingView.setOnBoardingInteractionListener(presenter);
        }

        // whether the nav config has any VR video modules
        List<NavModule> vrVideoModules = mainNavStructure.getModulesByType(NavModule.NavType.VRVIDEOINDEX);
        // True only when the VR video module list is non-null and has at least one entry.
        boolean content = false;
        if (vrVideoModules != null && mainNavStructure.getModulesByType(NavModule.NavType.VRVIDEOINDEX).size() > 0)
        {
            content = true;
        }

        // whether the nav config has any local modules
        boolean hasLocalModules = true;
        // False when the local module list is null or empty, so hasLocalModules is true only when
        // at least one LOCAL module exists.
        if (mainNavStructure.getModulesByType(NavModule.NavType.LOCAL) == null
                || mainNavStructure.getModulesByType(NavModule.NavType.LOCAL).size() <= 0)
        {
            hasLocalModules = false;
        }

        // Example: a repeat display (isInitialDisplay false) with no VR and no local modules skips
        // updateDisplayMode but still restores the saved state below.
        if (isInitialDisplay || content || hasLocalModules)
        {
            onBoardingView.updateDisplayMode(isInitialDisplay, content, hasLocalModules);
        }

        // restore the state of onBoardingStateBundle at onCreate
        onBoardingView.onRestoreViewState(onBoardingStateBundle);
    }

    @Override
    public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token, so there is no keyboard to hide.
        if (getCurrentFocus() != null)
        {
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    @Override
    public void proceedToFront()
    {
        // now go to the ActivityNavigation
        Intent intent = new Intent(this, ActivityNavigation.class);
        // Same flag and FROM_INITIAL_LAUNCH extra that ActivityLoading sets when it opens the
        // navigation screen directly.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(StringTags.FROM_INITIAL_LAUNCH, true);

        // The tutorial-complete event is sent only when Adjust is enabled. Its token is looked up
        // in the adjust tokens map by the adjustTutorialCompleteKey string resource.
        if (ApplicationConfiguration.getAppConfig(this).isAdjustEnabled(getApplicationContext()))
        {
            Adjust.trackEvent(new AdjustEvent((String) ApplicationConfiguration.getAppConfig(getApplicationContext()).getAdjustTokens().get(
                    getApplicationContext().getResources().getString(R.string.adjustTutorialCompleteKey))));
        }

        startActivity(intent);
        // Finishing removes onboarding from the back stack, so Back from the navigation screen
        // does not return here.
        finish();
    }
}
