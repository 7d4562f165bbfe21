/*
 * Shared activity base that restores the current navigation section and module, applies night mode
 * and orientation rules, checks forced-upgrade status and hooks analytics into the lifecycle.
 * onCreate loads the navigation config into mainNavStructure before it resolves section and module
 * from saved state or the intent, so setSectionAndModule depends on that order. The pair is saved
 * in onSaveInstanceState and filled into launched intents that lack them, through the overridden
 * startActivity and startActivityIfNeeded. The afterOnSaveInstanceState flag is set once state is
 * saved and cleared on resume, and it blocks error-dialog transactions and default back handling
 * in that window. Up navigation, back presses, permission results, error dialogs, toolbar title
 * and logo views and a bottom snack bar with a timed hide are also routed through here for
 * subclasses to reuse or override.
 */
package com.alravik.android.news.ui.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.adobe.mobile.Config;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.utils.NavigationUtils;
import com.alravik.android.location.LocationUtility;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.ForceUpgradeConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.staticvalues.Themes;
import com.alravik.android.news.ui.fragment.FragmentDialogError;
import com.alravik.android.news.ui.view.NotificationsModalView;
import com.alravik.android.news.ui.view.TopicNotificationsSnackBar;
import com.alravik.android.news.usertracking.UserTrackingUtility;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.CompatabilityUtility;
import com.alravik.android.news.utils.ConfigLoader;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.android.news.utils.DeepLinkUtilities;
import com.alravik.android.news.utils.ErrorMessageUtility;
import com.alravik.android.news.utils.ForcedUpdateUtility;
import com.alravik.android.news.utils.NavigationTransformer;
import com.alravik.android.news.utils.PermissionsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.news.utils.WeatherLocationUpdateUtility;
import com.alravik.news.local.contentaccess.ContentAccessManager;
import com.alravik.news.local.contentaccess.SubscriptionAccessManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;

/**
 * Base class for other activities in this package.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements FragmentDialogError.ErrorDialogFragmentListener {

  private static final String LOG_TAG = BaseActivity.class.getSimpleName();

  /**
   * Request code passed with the Play services error dialog; onActivityResult finishes the
   * activity when this request returns any result other than RESULT_OK.
   */
  private static final int PLAY_SERVICES_FAILURE_REQUEST_CODE = 1000;

  protected AdConfiguration adConfig;
  protected NavModule currentModule;
  protected NavModule currentSection;
  protected DialogFragment errorDialogFragment;
  /**
   * True when the launching intent carried a DEEP_LINK extra; set only in onCreate, so a later
   * onNewIntent does not change it.
   */
  protected boolean fromDeepLink;
  protected UserTrackingUtility userTrackingUtility;
  protected Navigation mainNavStructure;
  protected FrameLayout snackBarFrame;
  /**
   * Raised only for the duration of onBackTriggeredButNotPressed, so onBackPressed can skip the
   * back-button analytics event when the back comes from up navigation.
   */
  private boolean backTriggeredButNotPressed = false;
  private String deepLinkString;
  private String deepLinkTitle;
  private LocationUtility locationUtility;
  private NotificationsModalView notificationsModalView;
  /**
   * Created in onCreate and posted to the snack bar with a delay; the same instance must be reused
   * so removeCallbacks can find and cancel it.
   */
  private Runnable snackBarHideRunnable;
  private View snackBar;
  private TextView toolbarTitle;
  private ImageView toolbarLogo;
  /**
   * True between onSaveInstanceState and the next onResume; while set, error dialogs are neither
   * shown nor dismissed and the default back action is skipped.
   */
  private boolean afterOnSaveInstanceState = false;


  /**
   * Chooses how onUp responds: BACK routes through the back handling, CUSTOM calls onUpCustom, and
   * any other value does nothing.
   */
  protected abstract ActivityUpBehavior getActivityNavType();

  @Override
  protected void onResume() {
    Log.d(LOG_TAG, "onResume()");
    super.onResume();
    Config.collectLifecycleData(this);

    // Cleared here because the activity is interactive again, which re-enables dialog transactions
    // and default back handling.
    afterOnSaveInstanceState = false;
  }

  @Override
  protected void onPause() {
    Log.d(LOG_TAG, "onPause()");
    // Pairs with collectLifecycleData in onResume, so lifecycle collection brackets the time the
    // activity is in the foreground.
    Config.pauseCollectingLifecycleData();
    super.onPause();
  }

  @Override
  public void onUserInteraction() {
    super.onUserInteraction();
    AnalyticsUtility.chartbeatUserInteracted(getApplicationContext());
  }

  @Override
  public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    super.onMultiWindowModeChanged(isInMultiWindowMode);
    //on small and normal split screen, force portrait
    if (!isInMultiWindowMode && getSmallNormalPortraitOnly()) {
      // Runs only when leaving multi-window mode and the subclass keeps the default true from
      // getSmallNormalPortraitOnly, which restores the portrait lock after split screen.
      CompatabilityUtility.forcePortraitOrientationOnSmallAndNormal(this);
    }
  }


  /**
   * Subclasses return false to allow sensor-driven orientation in onCreate; the default keeps
   * small and normal screens locked to portrait.
   */
  protected boolean getSmallNormalPortraitOnly() {
    return true;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // chartbeat pause all.
    AnalyticsUtility.chartbeatPause(getApplicationContext());
    super.onCreate(savedInstanceState);

    Log.d(LOG_TAG, "onCreate()");

    // Both values are read from resources and used only for the diagnostic log line below.
    String screenSize = getResources().getString(R.string.deviceScreenSize);
    String densityBucket = getResources().getString(R.string.dpiBucket);
    Log.d("DEVICE INFO", "screenSize: " + screenSize + ", dpiBucket: " + densityBucket);

    // Runs before the navigation config and section are loaded; an expired version launches the
    // forced-upgrade screen, but onCreate still continues after that call.
    checkForcedUpgradeCondition();


    // Only turns night mode on; a false preference leaves whatever default night mode is already
    // in effect.
    if (PreferencesManager.getNightModeEnabled(getApplicationContext())) {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }

    // A saved FORCED_TO_PORTRAIT flag keeps the portrait lock across recreation even when a
    // subclass allows rotation.
    final boolean isForcedToPortrait = savedInstanceState != null
            && savedInstanceState.getBoolean(StringTags.FORCED_TO_PORTRAIT, false);

    if (getSmallNormalPortraitOnly() || isForcedToPortrait) {
      CompatabilityUtility.forcePortraitOrientationOnSmallAndNormal(this);
    } else {
      // allow landscape orientation on tablets
      CompatabilityUtility.allowSensorOrientation(this);
    }

    // Must be loaded before setSectionAndModule, which looks the names up in mainNavStructure.
    this.mainNavStructure = NewsContent.getNavigation(this, R.raw.nav_config,
            new NavigationTransformer());

    //Retrieve module/section from last activity or retrieve from Intent
    String section = null;
    String module = null;
    // Saved state wins over the intent only when both names were saved; if either is missing, both
    // are reread from the intent so they stay a consistent pair.
    if (savedInstanceState != null) {
      section = savedInstanceState.getString(StringTags.SECTION);
      module = savedInstanceState.getString(StringTags.MODULE);
    }
    if (section == null || module == null) {
      section = getIntent().getStringExtra(StringTags.SECTION);
      module = getIntent().getStringExtra(StringTags.MODULE);
    }
    setSectionAndModule(section, module);

    // Fallback for no names or an unknown section name: the module from
    // getFirstNavSectionHeadlines becomes currentModule, and its parent, or the module itself when
    // it has no parent, becomes currentSection.
    if (currentSection == null) {
      currentModule = NavigationUtils.getFirstNavSectionHeadlines(getApplicationContext(),
              R.raw.nav_config, null);
      currentSection = getSectionFromModule(currentModule);
    }

    // Both the framework action bar and the support action bar are configured because either may
    // be present; the framework bar gets an empty title while the support bar shows the activity
    // title.
    final ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle("");
    }
    if (getSupportActionBar() != null) {

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setTitle(getTitle());
    }
    AnalyticsUtility.configOmniture(getApplicationContext());
    AnalyticsUtility.configLocalytics(getApplication(), ApplicationConfiguration
            .getAppConfig(getApplicationContext()).isLocalyticsEnabled());

    // Widget launches log an open action; trackWidgetLaunch receives true when the app has never
    // been started before.
    if (getIntent().getBooleanExtra(StringTags.FROM_WIDGET_STORY, false)) {
      AnalyticsUtility.trackAction("androidwidget4x1|open",
              getApplicationContext());
      AnalyticsUtility.trackWidgetLaunch(!PreferencesManager.hasEverStarted
              (getApplicationContext()));
    }

    adConfig = ApplicationConfiguration.getAppConfig(getApplicationContext())
            .getAdConfiguration();

    // A non-null DEEP_LINK extra marks a deep-link launch; a missing title becomes an empty string
    // so the view actions in onStart and onStop always get a non-null title.
    deepLinkString = getIntent().getStringExtra(StringTags.DEEP_LINK);
    fromDeepLink = deepLinkString != null;
    deepLinkTitle = getIntent().getStringExtra(StringTags.DEEP_LINK_TITLE);
    if (deepLinkString != null && deepLinkTitle == null) {
      deepLinkTitle = "";
    }

    // Requires the application object to be MyApplication; any other Application class would make
    // this cast throw ClassCastException.
    userTrackingUtility = ((MyApplication) getApplication()).getUserTrackingUtility();

    snackBarHideRunnable = new Runnable() {
      @Override
      public void run() {
        removeSnackBar();
      }
    };
  }


  /**
   * Static helper for activities that can run before remote config exists. When
   * ApplicationConfiguration reports it unloaded, it builds a loader with local properties, calls
   * load with null, then configures both analytics backends and queries content access for
   * updates. It does nothing once the config is loaded.
   */
  protected static void ensureRemoteConfigLoaded(final Activity activity) {
    if (!ApplicationConfiguration.isRemoteConfigLoaded()) {
      ConfigLoader configLoader = new ConfigLoader.Builder(activity.getApplicationContext())
              .withLocalPropsConfig()
              .build();
      configLoader.load(null);

      AnalyticsUtility.configOmniture(activity.getApplicationContext());
      AnalyticsUtility.configLocalytics(activity.getApplication(),
              ApplicationConfiguration.getAppConfig(activity.getApplicationContext())
                      .isLocalyticsEnabled());

      ContentAccessUtility.queryForUpdates(activity);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    Log.d(LOG_TAG, "onStart()");
    // The Play services check and the app-indexing view action are both skipped when
    // Utils.isAmazonBuild() returns true.
    if (!Utils.isAmazonBuild()) {
      final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
      final int status = googleApiAvailability.isGooglePlayServicesAvailable(
              getApplicationContext());
      // Only user-resolvable failures show the error dialog, and its outcome returns through
      // onActivityResult with PLAY_SERVICES_FAILURE_REQUEST_CODE; unresolvable failures are
      // ignored here.
      if (status != ConnectionResult.SUCCESS) {
        if (googleApiAvailability.isUserResolvableError(status)) {
          // Skip the dialog on emulator builds.
          if (!Build.FINGERPRINT.startsWith("generic")) {
            googleApiAvailability.getErrorDialog(this, status,
                    PLAY_SERVICES_FAILURE_REQUEST_CODE)
                    .show();
          }
        }
      }
      // Starts a view action that onStop ends with the same title and URL, so the two calls must
      // stay matched.
      if (deepLinkString != null) {
        FirebaseUserActions.getInstance().start(
                Actions.newView(deepLinkTitle, deepLinkString)
        );
      }
    }
    // Refreshes section indicators on each start, which picks up a section set by onNewIntent,
    // since that method does not refresh them itself.
    updateSectionIndicators(currentSection);

    // Location is refreshed here only when permission is already held; otherwise a later grant
    // triggers it through onPermissionResult.
    if (PermissionsUtility.hasLocationPermissions(this)) {
      updateLocation();
    }
    invalidateOptionsMenu();
  }

  @Override
  protected void onStop() {
    if (!Utils.isAmazonBuild()
            && deepLinkString != null) {
      FirebaseUserActions.getInstance().end(
              Actions.newView(deepLinkTitle, deepLinkString)
      );
    }
    super.onStop();

    Log.d(LOG_TAG, "onStop()");
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);

    // Both names are saved together or not at all, matching the restore in onCreate, which needs
    // both.
    if (currentSection != null && currentModule != null) {
      // save the section and module for this activity
      outState.putString(StringTags.SECTION, currentSection.getName());
      outState.putString(StringTags.MODULE, currentModule.getName());
    }

    // Set after super has saved state, so the flag covers the whole window until onResume clears
    // it.
    afterOnSaveInstanceState = true;
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case PLAY_SERVICES_FAILURE_REQUEST_CODE:
        // Any result other than RESULT_OK, including a cancelled dialog, shows a toast and
        // finishes this activity.
        if (resultCode != RESULT_OK) {
          // Give up if we fail to integrate with Google Play services
          Toast.makeText(this, "Google Play Services error", Toast.LENGTH_LONG).show();
          finish();
        }
    }
  }

  @Override
  public void onNewIntent(final Intent intent) {
    // Replaces the stored intent so later getIntent calls see the new extras; unlike onCreate
    // there is no headlines fallback, so an unknown section name leaves currentSection and
    // currentModule null.
    setIntent(intent);
    setSectionAndModule(getIntent().getStringExtra(StringTags.SECTION),
            getIntent().getStringExtra(StringTags.MODULE));
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {

    switch (item.getItemId()) {
      case android.R.id.home:
        onUp();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * The logo tap is always logged first. A pending deep-link flag in DeepLinkUtilities overrides
   * the subclass's nav type: the flag is cleared, the headlines activity is started and this one
   * finishes.
   */
  protected void onUp() {
    AnalyticsUtility.trackAction("logoicontap",
            getApplicationContext());

    // If we have come directly from a deep link, send the user back to the headlines activity
    // instead of honoring the activity's own navigation
    if (DeepLinkUtilities.isFromDeepLink()) {
      DeepLinkUtilities.setFromDeepLink(false);

      navigateToHeadlinesActivity();
    } else {
      switch (getActivityNavType()) {
        case BACK:
          onBackTriggeredButNotPressed();
          break;
        case CUSTOM:
          onUpCustom();
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onBackPressed() {
    // If the user is triggering a back command directly (i.e. not directly via onBackTriggeredButNotPressed())
    if (!backTriggeredButNotPressed) {
      AnalyticsUtility.trackAction("backbutton", getApplicationContext());
    }
    // The default back action runs only when the subclass did not consume the press and state has
    // not been saved. Example: between onSaveInstanceState and onResume, a hardware back press is
    // still logged but does not close the activity.
    if (!onBackPressedAndHandled() && !afterOnSaveInstanceState) {
      DeepLinkUtilities.setFromDeepLink(false);
      super.onBackPressed();
    }
  }

  /**
   * Called from {@link #onUp()} if the up nav behavior is {@link ActivityUpBehavior#BACK}. The
   * default implementation calls {@link #onBackPressed()}.
   */
  public void onBackTriggeredButNotPressed() {
    // The flag is held only around this synchronous call, so the back-button action is logged only
    // for real presses.
    backTriggeredButNotPressed = true;
    onBackPressed();
    backTriggeredButNotPressed = false;
  }

  /**
   * Called from {@link #onBackPressed()} if the device's back button has been pressed (or the up nav behavior has been triggered
   * via {@link #onBackTriggeredButNotPressed()} a true return will end handling of the back procedure
   * and false will continue to handle the back press.
   */
  protected boolean onBackPressedAndHandled() {
    return false;
  }

  /**
   * Called from {@link #onUp()} if the up nav behavior is {@link ActivityUpBehavior#CUSTOM}. The
   * default implementation does nothing.
   */

  protected void onUpCustom() {

  }

  /**
   * Obtains the LocationUtility with a new weather update callback on every call and keeps it in
   * locationUtility before requesting an update.
   */
  private void updateLocation() {
    locationUtility = LocationUtility.getInstance(
            this,
            new WeatherLocationUpdateUtility(this));
    locationUtility.updateLocation();
  }

  /**
   * Only an ALLOWED state for coarse location triggers a location update; subclasses can override
   * this to react to other permissions or to DENIED and BLOCKED states.
   */
  protected void onPermissionResult(
          final String permission,
          final PermissionsUtility.PermissionState state) {
    if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
      if (state == PermissionsUtility.PermissionState.ALLOWED) {
        updateLocation();
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                         final int[] grantResults) {
    // 3 is the location permission request code
    if (requestCode == 3) {
      // Walks permissions and grantResults by the same index, as the framework delivers them in
      // matching order, and reports each entry separately.
      for (int i = 0; i < permissions.length; i++) {
        PermissionsUtility.PermissionState permissionState;
        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
          permissionState = PermissionsUtility.PermissionState.ALLOWED;
        } else {
          permissionState = PermissionsUtility.PermissionState.DENIED;
          if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
            // Permission denied with 'Don't ask again'. Needs second part of detection.
            // Note: onRequestPermissionsResult is also called when the permission
            //   wasn't granted with nothing checked.
            if (!PreferencesManager.getPermissionBlocked(this, permissions[i])) {
              // The first denial without a rationale only stores the blocked flag and still
              // reports DENIED; a later such denial, with the flag already stored, reports
              // BLOCKED. Example: the first "Don't ask again" result gives DENIED, and the next
              // request gives BLOCKED.
              PreferencesManager.setPermissionBlocked(this, permissions[i], true);
            } else {
              permissionState = PermissionsUtility.PermissionState.BLOCKED;
            }
          }
        }
        // Called for granted and denied entries alike.
        onPermissionResult(permissions[i], permissionState);
      }
    }
  }

  /**
   * CLEAR_TOP removes activities above an existing ActivityNavigation; because this goes through
   * the overridden startActivity, REORDER_TO_FRONT and the current section and module extras are
   * added as well.
   */
  protected void navigateToHeadlinesActivity() {
    Intent i = new Intent();
    //Clear up the activity redirect stack
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    i.setClass(getApplicationContext(), ActivityNavigation.class);
    startActivity(i);
    finish();
  }

  @Override
  public void errorDialogFragmentButtonClicked(final ErrorMessageUtility.ButtonType whichButton) {
    dismissErrorDialog();
  }

  @Override
  public void dismissErrorDialog() {
    // Skipped after state is saved or once the activity is destroyed, because committing a
    // fragment transaction then throws IllegalStateException.
    if (afterOnSaveInstanceState || isDestroyed()) {
      return;
    }
    // The transaction is committed even when no fragment is found under DIALOG_FRAGMENT, in which
    // case it is empty.
    final FragmentTransaction trans = getFragmentManager().beginTransaction();
    final Fragment prev = getFragmentManager()
            .findFragmentByTag(StringTags.DIALOG_FRAGMENT);
    if (prev != null) {
      trans.remove(prev);
    }

    trans.commit();
  }

  @Override
  public void showErrorDialogWithException(final Exception e) {
    // The one-argument form treats the error as unrecoverable, with every other option off.
    showErrorDialogWithException(e, true, false, false, false);
  }

  @Override
  public void showErrorDialogWithException(final Exception e, final boolean appCannotRecover,
                                           final boolean forceTakeoverWhenInForeground,
                                           final boolean goBackOnDismiss,
                                           final boolean goBackOnBackPress) {
    if (afterOnSaveInstanceState || isDestroyed()) {
      return;
    }
    // Removes any dialog under the same tag first, so a new error replaces the shown one instead
    // of stacking.
    dismissErrorDialog();
    errorDialogFragment = ErrorMessageUtility.createErrorDialogWithException(
            this, e, appCannotRecover, forceTakeoverWhenInForeground,
            goBackOnDismiss, goBackOnBackPress);
    errorDialogFragment.show(getFragmentManager(), StringTags.DIALOG_FRAGMENT);
  }

  @Override
  public void startActivity(final Intent intent) {
    // Every intent started through this activity, including those built inside this class, gets
    // any missing section and module extras plus the reorder flag.
    final Intent activityNavIntent = makeSureSectionAndModuleAreSetInIntent(intent);
    // Bring an existing instance of the target activity to the front instead of stacking a new one
    activityNavIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    super.startActivity(activityNavIntent);
  }

  @Override
  public boolean startActivityIfNeeded(final Intent intent, final int requestCode) {
    return super.startActivityIfNeeded(makeSureSectionAndModuleAreSetInIntent(intent),
            requestCode);
  }

  /**
   * Changes the given Intent in place and returns it; existing SECTION or MODULE extras are kept,
   * and a missing extra stays missing when the matching current value is null.
   */
  private Intent makeSureSectionAndModuleAreSetInIntent(final Intent intent) {
    //Ensure we set a section if the intent doesn't have one already
    if (intent.getStringExtra(StringTags.SECTION) == null && currentSection != null) {
      intent.putExtra(StringTags.SECTION, currentSection.getName());
    }
    //Ensure we set a module if the intent doesn't have one already
    if (intent.getStringExtra(StringTags.MODULE) == null && currentModule != null) {
      intent.putExtra(StringTags.MODULE, currentModule.getName());
    }
    return intent;
  }

  /**
   * Updates section and module from the intent's extras and refreshes the indicators without
   * starting a new activity.
   */
  public void onNavigateWithinActivity(final Intent intent, final boolean refreshContent) {
    setSectionAndModule(intent.getStringExtra(StringTags.SECTION),
            intent.getStringExtra(StringTags.MODULE));
    updateSectionIndicators(currentSection);
  }


  /**
   * A stored theme string must equal a Themes constant name, since valueOf throws
   * IllegalArgumentException otherwise; a null string falls back to the default theme.
   */
  protected Themes getThemeEnum() {
    return (PreferencesManager.getThemeString(getApplicationContext()) != null)
            ? Themes.valueOf(PreferencesManager.getThemeString(getApplicationContext()))
            : Themes.getDefaultTheme();
  }

  protected float getArticleTextSize() {
    return getThemeEnum().getArticleTextSize(getApplicationContext());
  }

  /**
   * Update any section-specific UI indicators, such as the logo and nav bar. Subclasses may
   * override this method to add custom implementation.
   *
   * @param section The section that we are displaying now.
   */
  protected void updateSectionIndicators(final NavModule section) {
    updateActionBarLogo(section);
  }

  /**
   * Updates the action bar logo for the current section.
   *
   * @param module The menu item for the current section.
   */
  protected void updateActionBarLogo(final NavModule module) {
    // Only the framework action bar gets a logo; a support Toolbar is left unchanged. The module
    // name is mapped through SectionEnum to its logo resource.
    ActionBar actB = getActionBar();
    if (actB != null) {
      actB.setLogo(SectionEnum.toUpperCaseValueOf(module.getName(), getApplicationContext())
              .getAbLogoResourceId());
    }
  }

  /**
   * Example: section "news" with module "local" gives currentSection news and currentModule local
   * when news contains local; when it does not, currentModule is news itself; an unknown section
   * leaves both null.
   */
  public void setSectionAndModule(final String section, final String module) {
    this.currentSection = mainNavStructure.getModuleByName(section);
    if (currentSection != null && currentSection.getModuleByName(module) != null) {
      this.currentModule = currentSection.getModuleByName(module);
    } else {
      this.currentModule = currentSection;
    }
  }

  /**
   * Get the section navigation object based on the given module
   *
   * @param module The module from which the section is derived. May be null for
   *               activities that do not have a section.
   * @return The parent of the given module, or the module itself if it has no parent
   */
  public NavModule getSectionFromModule(final NavModule module) {
    return module != null && module.getParent() != null ? module.getParent() : module;
  }

  public NavModule getCurrentSection() {
    return currentSection;
  }

  public NavModule getCurrentModule() {
    return currentModule;
  }

  public boolean isFromDeepLink() {
    return fromDeepLink;
  }

  /**
   * Expiry is checked before the grace period, and the grace notice appears only for intents
   * flagged FROM_INITIAL_LAUNCH, so later navigation does not repeat it. A null config skips both
   * checks.
   */
  private void checkForcedUpgradeCondition() {
    final ForceUpgradeConfig forceUpdateConfig = ApplicationConfiguration
            .getAppConfig(getApplicationContext()).getForceUpdateConfig();
    if (forceUpdateConfig != null) {
      if (ForcedUpdateUtility.isVersionExpired(getApplicationContext(), forceUpdateConfig)) {
        final Intent intentExpired = new Intent(this, ActivityForcedUpgrade.class);
        // At this point in onCreate currentSection and currentModule are still unset, so the
        // startActivity override adds only REORDER_TO_FRONT.
        startActivity(intentExpired);
      } else if (ForcedUpdateUtility.isVersionInGracePeriod(getApplicationContext(), forceUpdateConfig)
              && getIntent().getBooleanExtra(StringTags.FROM_INITIAL_LAUNCH, false)) {
        ForcedUpdateUtility.showNoticeDialog(this, forceUpdateConfig);
      }
    }
  }

  /**
   * A null manager aborts before any analytics. Metered content logs the premium event whatever
   * analyticsSource is; otherwise a click is logged only when a source is given. New users go
   * through the alerted flow, and the rest go straight to the manager's subscribe flow.
   */
  protected void startPaywallSubscribe(
          final ContentAccessManager contentAccessManager,
          final SubscriptionAccessManager.SubscriptionEventListener listener,
          final String analyticsSource,
          final boolean isNewUserSubscribe,
          final boolean isMeteredContent) {
    if (contentAccessManager == null) {
      return;
    }
    if (isMeteredContent) {
      AnalyticsUtility.trackSubscribePremiumClickedEvent(getApplicationContext());
    } else if (analyticsSource != null) {
      AnalyticsUtility.trackSubscribeClickedEvent(analyticsSource, getApplicationContext());
    }

    if (isNewUserSubscribe) {
      Utils.startAlertedSubscriptionFlow(
              this, contentAccessManager, listener, "FragmentAlertDialog.PRIMARY_TAG");
    } else {
      contentAccessManager.startSubscribeFlow(this, listener, false);
    }
  }

  protected void startPaywallSignIn(final String analyticsSource) {
    AnalyticsUtility.trackSignInClickedEvent(analyticsSource, getApplicationContext());

    // The login intent goes through the overridden startActivity, so it picks up section, module
    // and the reorder flag.
    startActivity(ActivitySam.getLoginIntent(this));
  }

  /**
   * Returns true only when a non-null manager reports that the result completed its subscribe
   * flow; with a null manager the result is left unhandled.
   */
  protected boolean handleContentAccessFlowResult(final ContentAccessManager contentAccessManager,
                                                  final int requestCode, final int resultCode,
                                                  final Intent data) {
    if (contentAccessManager != null) {
      return contentAccessManager
              .handleSubscribeFlowComplete(requestCode, resultCode, data);
    }

    return false;
  }

  @Override
  public void setSupportActionBar(final Toolbar toolbar) {
    super.setSupportActionBar(toolbar);
    // Expects a non-null toolbar; when it contains the custom title view, the built-in title is
    // hidden so only that view shows text.
    setToolbarTitleView((TextView) toolbar.findViewById(R.id.toolbar_title));
    setToolbarLogoView((ImageView) toolbar.findViewById(R.id.toolbar_logo));
    if (toolbarTitle != null) {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
  }

  protected void setToolbarTitleView(final TextView toolbarTitle) {
    this.toolbarTitle = toolbarTitle;
  }

  protected void setToolbarLogoView(final ImageView toolbarLogo) {
    this.toolbarLogo = toolbarLogo;
  }

  protected void setToolbarTitleDefault() {
    setToolbarTitle(getTitle().toString());
  }

  /**
   * Does nothing until setSupportActionBar or setToolbarTitleView supplies a view; showing a title
   * also hides the logo.
   */
  protected void setToolbarTitle(final String title) {
    if (toolbarTitle == null) {
      return;
    }
    toolbarTitle.setText(title);
    showToolbarTitle();
  }

  protected void setToolbarTitle(final int titleId) {
    if (toolbarTitle == null) {
      return;
    }
    toolbarTitle.setText(titleId);
    showToolbarTitle();
  }

  /**
   * Showing a logo hides the title view, so title and logo are never visible together through
   * these helpers.
   */
  protected void setToolbarLogo(final int drawableId) {
    if (toolbarLogo == null) {
      return;
    }
    toolbarLogo.setImageResource(drawableId);
    showToolbarLogo();
  }

  protected void showToolbarTitle() {
    if (toolbarTitle == null) {
      return;
    }
    toolbarTitle.setVisibility(View.VISIBLE);
    if (toolbarLogo != null) {
      toolbarLogo.setVisibility(View.GONE);
    }
  }

  protected void hideToolbartitle() {
    if (toolbarTitle != null) {
      toolbarTitle.setVisibility(View.GONE);
    }
  }

  protected void hideToolbarLogo() {
    if (toolbarLogo != null) {
      toolbarLogo.setVisibility(View.GONE);
    }
  }

  protected void showToolbarLogo() {
    if (toolbarLogo == null) {
      return;
    }
    toolbarLogo.setVisibility(View.VISIBLE);
    if (toolbarTitle != null) {
      toolbarTitle.setVisibility(View.GONE);
    }
  }

  /**
   * Returns false only when hasToBeSeenFirst is true and the modal has already been seen; with
   * false the modal is always eligible.
   */
  protected boolean isEligibleForModalView(boolean hasToBeSeenFirst) {
    //if the requirements are not met, then the notification modal is eligible to be viewed.
    return !(hasToBeSeenFirst && PreferencesManager.hasNotificationsModalBeenSeen(this));
  }

  protected void showNotificationModalView(boolean dropAnimation) {
    // Marks the modal as seen once it is shown, so a later isEligibleForModalView(true) returns
    // false.
    if (!PreferencesManager.hasNotificationsModalBeenSeen(this)) {
      PreferencesManager.setNotificationsModalSeen(this, true);
    }

    // Creates a new view on every call and replaces the stored reference; it is attached only when
    // a snack bar frame has been set.
    notificationsModalView = new NotificationsModalView(this, dropAnimation);
    if (snackBarFrame != null) {
      snackBarFrame.addView(notificationsModalView);
    }
  }

  protected void setNotificationModalClickListener(NotificationsModalView.ModalClickListener listener) {
    // Must follow showNotificationModalView, which creates the view this listener is set on.
    notificationsModalView.setListener(listener);
  }

  protected void showTopicFollowedSnackBar(String newTopicTitle, String action) {
    // An existing topic snack bar is reused and its pending hide cancelled, so repeated follows
    // update one bar instead of stacking; any other bar is removed and replaced.
    if (snackBar != null && snackBar instanceof TopicNotificationsSnackBar) {
      // if a snackbar is already showing, update the text, if needed, and stop it from hiding.
      cancelSnackBarRunnable();
      ((TopicNotificationsSnackBar) snackBar).setTopicInfo(newTopicTitle, action);
    } else {
      removeSnackBar();
      final Animation slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
      final TopicNotificationsSnackBar barView = new TopicNotificationsSnackBar(this);
      final FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      frameLayoutParams.gravity = Gravity.BOTTOM;
      barView.setLayoutParams(frameLayoutParams);
      barView.setAnimation(slideInAnimation);
      barView.setTopicInfo(newTopicTitle, action);

      snackBar = barView;
      // Requires setSnackBarFrame to have been called; the bar is placed across the bottom of that
      // frame.
      snackBarFrame.addView(snackBar);
    }
    // Both paths schedule one hide after 5000 ms, so the bar disappears five seconds after the
    // most recent call.
    snackBar.postDelayed(snackBarHideRunnable, 5000);
  }

  protected void navigateToAppNotificationSettings() {
    // From API 26 the app's own notification settings screen opens; older versions open the app
    // details screen, addressed by a package: URI.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      final Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
      intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
      startActivity(intent);
    } else {
      final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.parse("package:" + getPackageName()));
      startActivity(intent);
    }
  }

  protected void removeSnackBar() {
    if (snackBar == null) {
      return;
    }

    // The pending hide is cancelled first so it cannot fire for a removed view; the fade-out
    // animation is set just before removal.
    cancelSnackBarRunnable();
    final Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
    snackBar.setAnimation(fadeOutAnimation);
    snackBarFrame.removeView(snackBar);
    snackBar = null;
  }

  private void cancelSnackBarRunnable() {
    // A view that is not attached returns a null handler, and in that case no callback is removed.
    final Handler storyTopicFollowedSnackBarHandler = snackBar.getHandler();
    if (storyTopicFollowedSnackBarHandler != null) {
      storyTopicFollowedSnackBarHandler.removeCallbacks(snackBarHideRunnable);
    }
  }

  protected void hideSystemUI() {
    View decorView = getWindow().getDecorView();
    // Sticky immersive mode: the bars reappear briefly after a swipe and hide again, while the
    // layout flags keep content laid out as if the bars were absent.
    decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    // Set the content to appear under the system bars so that the content
                    // doesn't resize when the system bars hide and show.
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // Hide the nav bar and status bar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
  }

  /**
   * Container for the snack bar and the notifications modal; set it before showing either.
   */
  protected void setSnackBarFrame(final FrameLayout snackbarFrame) {
    this.snackBarFrame = snackbarFrame;
  }
}
