/*
 * Runs the app's main screen: a bottom navigation bar bound to a Jetpack Navigation controller, a
 * collapsing toolbar, a breaking-news banner, front ribbons, snackbars and the subscription entry
 * points. onCreate picks the theme, loads the navigation config, and records a pending target from
 * intent extras or saved state through initTarget. It then builds the views and creates whichever
 * access manager is enabled. onResume carries out the pending navigation; onNewIntent reuses the
 * same target parsing, so later intents are also handled at the next resume. Each navigateToX call
 * is paired with a setupForX call that sets the toolbar, nav bar, ribbons, breaking news and
 * snackbar for that destination, and setupToolbarForDestination reapplies these after back
 * navigation or a resume. The static currentSection/currentModule pair is read by the ribbons, the
 * toolbar styling, banner clicks and the extras of outgoing intents.
 */
package com.alravik.android.news.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.OneShotPreDrawListener;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.adjust.sdk.Adjust;
import com.adobe.mobile.Config;
import com.facebook.applinks.AppLinkData;
import com.alravik.android.ads.ConsentService;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.BreakingNewsArticle;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.location.LocationUtility;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.ForceUpgradeConfig;
import com.alravik.android.news.entities.FrontElementType;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.news.impl.LocalFrontRibbonNavigationListener;
import com.alravik.android.news.impl.SubsectionTabRibbonNavigationListener;
import com.alravik.android.news.staticvalues.ModuleTypeEnum;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.animations.ResizeAnimation;
import com.alravik.android.news.ui.animations.VisibilityAnimationListener;
import com.alravik.android.news.ui.fragment.CaughtUpModalFragment;
import com.alravik.android.news.ui.fragment.FragmentAlertDialog;
import com.alravik.android.news.ui.fragment.LocalSectionPagerFragment;
import com.alravik.android.news.ui.fragment.MediaNewsListFragment;
import com.alravik.android.news.ui.fragment.MyTopicsFragment;
import com.alravik.android.news.ui.fragment.NewsListFragment;
import com.alravik.android.news.ui.fragment.SavedArticlesFragment;
import com.alravik.android.news.ui.fragment.SearchFragment;
import com.alravik.android.news.ui.fragment.SectionNewsListFragment;
import com.alravik.android.news.ui.fragment.SectionPagerFragment;
import com.alravik.android.news.ui.fragment.SectionsFragment;
import com.alravik.android.news.ui.fragment.SettingsFragment;
import com.alravik.android.news.ui.runnables.NewTopicContentRunnable;
import com.alravik.android.news.ui.view.ActionViewTemplate;
import com.alravik.android.news.ui.view.AdFreeDialogView;
import com.alravik.android.news.ui.view.ContentDebugInfoView;
import com.alravik.android.news.ui.view.FrontSnackBar;
import com.alravik.android.news.ui.view.LocalFrontRibbon;
import com.alravik.android.news.ui.view.LocalTrialModalView;
import com.alravik.android.news.ui.view.NotificationsModalView;
import com.alravik.android.news.ui.view.RootView;
import com.alravik.android.news.ui.view.SubsectionTabRibbon;
import com.alravik.android.news.ui.view.ToolTip.SimpleTooltip;
import com.alravik.android.news.ui.view.TopicNotificationsSnackBar;
import com.alravik.android.news.ui.view.nav.SettingsView;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.android.news.utils.AccessibilityUtil;
import com.alravik.android.news.utils.AdFreeAccessHandler;
import com.alravik.android.news.utils.AdFreeAccessUtility;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ApplicationState;
import com.alravik.android.news.utils.BreakingNewsUtils;
import com.alravik.android.news.utils.ComScoreSidecarKt;
import com.alravik.android.news.utils.CompatabilityUtility;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.android.news.utils.DeepLinkUtilities;
import com.alravik.android.news.utils.DefaultAccessHandler;
import com.alravik.android.news.utils.ForcedUpdateUtility;
import com.alravik.android.news.utils.FrontUtils;
import com.alravik.android.news.utils.NavigationTransformer;
import com.alravik.android.news.utils.PermissionsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.SectionUtils;
import com.alravik.android.news.utils.SupportedFeaturesKt;
import com.alravik.android.news.utils.TopicsUtilsKt;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.news.utils.WeatherLocationUpdateUtility;
import com.alravik.news.local.contentaccess.AdFreeSubscriptionManager;
import com.alravik.news.local.contentaccess.ContentAccessManager;
import com.alravik.news.local.contentaccess.SubscriptionAccessManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the callback interfaces of its fragments and views so they can call back into it
 * directly. Search up, section clicks, pager swipes, access-manager results, snackbar state and
 * modal buttons all end up as methods on this activity.
 */
public class ActivityNavigation extends AppCompatActivity
        implements SectionPagerFragment.SectionPagerFragmentListener,
        LocalSectionPagerFragment.LocalSectionPagerFragmentListener,
        SectionNewsListFragment.SectionNewsListFragmentInteractionListener,
        SectionsFragment.SectionListFragmentInteractionListener,
        SearchFragment.SearchFragmentInteractionListener,
        MyTopicsFragment.MyTopicsFragmentInteractionListener,
        SavedArticlesFragment.SavedArticlesFragmentInteractionListener,
        MediaNewsListFragment.MediaNewsListFragmentInteractionListener,
        CaughtUpModalFragment.CaughtUpModalListener,
        BottomNavigationView.OnNavigationItemSelectedListener,
        BottomNavigationView.OnNavigationItemReselectedListener,
        BreakingNewsUtils.BreakingNewsView,
        SettingsView.ContentAccessManagerProvider,
        SettingsView.AdFreeSubscriptionManagerProvider,
        DefaultAccessHandler.ContentAccessListener,
        AdFreeAccessHandler.AdFreeAccessListener,
        FrontSnackBar.SnackbarStateListener,
        ManageFollowTopicsActivity.OnTopicFollowListener,
        ActionViewTemplate.ModuleCloser,
        NotificationsModalView.ModalClickListener,
        LocalTrialModalView.FreeTrialClickListener {

    //region Static Fields
    public static final int DISMISSED_SNACKBAR_STATE = 3;
    /**
     * These constants are the values of snackbarState. The field starts at -1, which falls into
     * the default branch of showRatingSnackBar and shows the first rating snackbar. The value 1
     * leads to the Play Store follow-up, 2 to the feedback follow-up, and 3 (dismissed) shows
     * nothing and also hides the container on every resume.
     */
    public static final int PLAY_STORE_SNACKBAR_STATE = 1;
    public static final int FEEDBACK_SNACKBAR_STATE = 2;
    public static String topics;
    public static List<Content> topicsContentList = new ArrayList<>();
    public static List<Content> featuredTopicsContent = new ArrayList<>();
    /**
     * Request code passed to the Play Services error dialog in onStart. It is not 5, so any result
     * for it falls through onActivityResult to super.
     */
    private static final int PLAY_SERVICES_FAILURE_REQUEST_CODE = 1000;
    /**
     * Holds the default night mode as it was before onCreate overrides it. setDefaultNightMode is
     * process-wide, so after a recreate this field holds the mode set by the previous onCreate.
     * showAlertsTabToolTip compares against it.
     */
    private static int appCompatMode;
    /**
     * The tag strings are prefixed with the class name so they do not clash with fragment tags or
     * intent extras from other classes.
     */
    private static final String LOCATION_DIALOG_FRAGMENT_TAG = ActivityNavigation.class.getCanonicalName() + "_LOCATION_DIALOG_FRAGMENT_TAG";
    /**
     * Extra put on every intent built by navigateToOtherActivity. It carries the isForced flag to
     * the destination activity.
     */
    private static final String FORCE_REFRESH_DESTINATION_ACTIVITY_TAG = ActivityNavigation.class.getSimpleName() + "FORCE_REFRESH_DESTINATION_ACTIVITY_TAG";
    private static final String ORIGINATING_NAV_MODULE_TAG = ActivityNavigation.class.getSimpleName() + "ORIGINATING_NAV_MODULE_TAG";
    /**
     * Static cache, keyed by label, of FragmentViewModel holders (a view plus a saved scroll
     * state). It is cleared in onDestroy because, being static, its View references would
     * otherwise outlive this activity.
     */
    public static Map<String, FragmentViewModel> labelToViewModelMap = new HashMap<>();

    /**
     * A launch carrying this FRONT_TARGET finishes in onCreate before any view is built. An
     * existing instance that receives it through onNewIntent refreshes the saved-articles fragment
     * if that fragment is showing.
     */
    private static final String REFRESH_SAVED_ACTION = "refresh_saved";
    private static final String MY_TOPICS_ACTION = "mytopics";
    private static final String SETTINGS_ACTION = "settings";
    private static final String ALERTS_ACTION = "alerts";
    private static final String SUBSCRIBE_ACTION = "subscribe";
    private static final String LOCAL_SUBSCRIBE_RETARGET_ACTION = "local_subscribe_retarget";
    /**
     * Written back into the launch intent after a subscribe target, so a recreate that reuses the
     * intent does not start the purchase again. onCreate still counts it as a subscribe target,
     * which keeps the session modal suppressed. contentAccessInitialized and
     * adFreeAccessInitialized do not match it, so no purchase flow is started.
     */
    private static final String WAS_SUBSCRIBE_ACTION = "was_subscribe";
    private static final String CREATE_ACCOUNT_ACTION = "create_account";
    private static final String AD_FREE_SUBSCRIBE_ACTION = "ad_free_subscribe";
    private static final String AD_FREE_SUBSCRIBE_RETARGET_ACTION = "ad_free_subscribe_retarget";
    /**
     * Handled only in onNewIntent, and only when the ad-free path is enabled. It opens the ad-free
     * dialog and then blanks frontTarget.
     */
    private static final String AD_FREE_DIALOG_ACTION = "ad_free_dialog";
    //endregion

    //region Fields
    private RootView rootView;
    private AppBarLayout appBarLayout;
    private View breakingBanner;
    private LinearLayout breakingNewsContainer;
    private FrameLayout contentFrame;
    private NavHostFragment navHostFragment;
    private Navigation mainNavStructure;
    /**
     * Tracks whether the banner is open. showBreakingNews animates only when this is false.
     * hideBreakingNews resets it, so the next alert animates again.
     */
    public boolean isBreakingNewsDisplayed;
    /**
     * True until the first tab selection. That first selection, which setupWithNavController can
     * trigger at start-up, keeps the from-deep-link flag; every later selection clears it.
     */
    private boolean isInitialNavigation;
    /**
     * Set from the FRONT_TARGET extra only when initTarget finds no higher-priority target. It is
     * cleared by the access-initialised callbacks and by clearDeepLinkTarget, so each action is
     * handled once.
     */
    private String frontTarget;
    /**
     * Snapshot of doesAdFreedomRing taken in onCreate and again in onPause. onResume calls
     * recreate when the live value differs, and onNewIntent uses the snapshot to decide whether to
     * start the ad-free purchase.
     */
    private boolean didAdFreedomRingLastWeKnew;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Toolbar toolbar;
    private ContentDebugInfoView contentDebugInfoView;
    /**
     * Created on the main thread in onCreate. onResume posts the topic-check runnable to it and
     * onPause removes that runnable.
     */
    private Handler newTopicsContentHandler;
    private SubscriptionAccessManager.SubscriptionEventListener subscriptionEventListener;
    private ContentAccessManager contentAccessManager;
    private AdFreeSubscriptionManager adFreeSubscriptionManager;
    private AdFreeAccessHandler adFreeEventListener;

    /**
     * Kept in a field so the exact same instance can be removed from the snackbar's handler in
     * cancelSnackBarRunnable. A fresh lambda would not match the one that was posted.
     */
    private Runnable snackBarHideRunnable;

    private NavController navController;
    private BottomNavigationView navigationBar;
    private FrameLayout snackBarContainer;
    /**
     * Set in onResume and cleared in onPause. Both tab listeners ignore events while this is
     * false.
     */
    private boolean isResumed = false;

    /**
     * Static, so other classes can read the current section and module through getCurrentSection
     * and getCurrentModule without an instance. The static toolbar styling helper also reads
     * currentModule directly, so setSectionAndModule must run before any styling.
     */
    private static NavModule currentSection;
    private static NavModule currentModule;
    /**
     * Bundle key used to save snackbarState in onSaveInstanceState and read it back in onCreate.
     */
    private String SNACKBAR_STATE = "snackbar_state";
    /**
     * Destination id of a pending tab or fragment, or -1 when nothing is pending. onResume
     * consumes it through navigateToTargetFragment, which resets it.
     */
    private int targetFragment;
    /**
     * Pending section module resolved by initTarget. onResume checks it before targetFragment and
     * navigates with navigateToSection, which clears it through clearDeepLinkTarget.
     */
    private NavModule targetModule;
    /**
     * Arguments collected by initTarget (settings target, search query, force refresh).
     * navigateToSettings, navigateToMyTopics and navigateToSearch copy them into their bundles,
     * and the field is cleared once the navigation has been issued.
     */
    private Bundle deepLinkFragmentArguments = new Bundle();
    private LocalFrontRibbon.ClickListener localFrontRibbonClickListener;
    private LocalFrontRibbon localFrontRibbon;
    private SubsectionTabRibbon.ClickListener sectionFrontRibbonClickListener;
    private NewTopicContentRunnable newTopicsContentRunnble;
    /**
     * Set when a badge-worthy topic story is found while the alerts tab is not showing. It changes
     * the analytics label of the alerts tab and is passed as NEW_TOPIC_CONTENT by
     * navigateToMyTopics, which then resets it.
     */
    private boolean newTopicsContentFound;
    private int snackbarState = -1;
    /**
     * The module whose front was last set up. Reselecting the sections tab returns to it, and
     * setupToolbarForDestination restyles from it after back navigation. It is saved by name in
     * onSaveInstanceState and resolved again in initTarget.
     */
    private NavModule shortcutModule;
    private LocationUtility locationUtility;
    /**
     * Badge view, inflated once into the alerts tab item and then only shown or hidden.
     */
    private View topicsBadge;
    /**
     * Defaulted to a non-null value in onCreate whenever a deep link is present, so the App
     * Indexing view action built in onStart and onStop always receives a title.
     */
    private String deepLinkTitle;
    private String deepLinkString;
    private boolean followTopicsEnabled;
    private boolean popularFrontEnabled;
    private AlertDialog adFreeSubscriptionDialog;
    /**
     * topicId, topicName and areNotificationsEnabled are captured in onTopicFollowed. The
     * notifications modal's button callbacks run later and read them back.
     */
    private String topicName;
    private String topicId;
    private boolean areNotificationsEnabled;
    /**
     * The topic snackbar currently attached to rootView, or null. removeSnackBar detaches it and
     * nulls this field.
     */
    private View snackBar;
    private SubsectionTabRibbon sectionFrontRibbon;
    //endregion

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Leaving split screen reapplies the portrait lock on small and normal screens. Inside
        // multi-window the orientation is left as it is.
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Force to portrait if not split screen.
        if (!isInMultiWindowMode) {
            CompatabilityUtility.forcePortraitOrientationOnSmallAndNormal(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setContentView, so this instance never shows anything. The saved-articles
        // refresh itself happens only in onNewIntent on an instance that already exists.
        if (getIntent() != null &&
                TextUtils.equals(getIntent().getStringExtra("FRONT_TARGET"),
                        REFRESH_SAVED_ACTION)) {
            finish();
            return;
        }

        BaseActivity.ensureRemoteConfigLoaded(this);

        // Restores the snackbar state so a dismissed rating snackbar stays dismissed after
        // recreation. onSaveInstanceState always writes this key.
        if (savedInstanceState != null) {
            snackbarState = savedInstanceState.getInt(SNACKBAR_STATE);
        }

        CompatabilityUtility.forcePortraitOrientationOnSmallAndNormal(this);
        // Runs before the rest of the setup. An expired version starts ActivityForcedUpgrade, but
        // onCreate still continues below.
        checkForcedUpgradeCondition();

        // The navigation tree must be loaded before setSectionAndModule and initTarget, because
        // both look modules up by name in it.
        mainNavStructure = NewsContent.getNavigation(this, R.raw.nav_config, new NavigationTransformer());
        localFrontRibbonClickListener = new LocalFrontRibbonNavigationListener(this);
        sectionFrontRibbonClickListener = new SubsectionTabRibbonNavigationListener(this);

        // Both flags must be read before initTarget, which gates the alerts target on
        // followTopicsEnabled, and before initView, whose initNavBar picks the menu from them.
        followTopicsEnabled = ApplicationConfiguration.getAppConfig(this).isFollowTopicsEnabled();
        popularFrontEnabled = ApplicationConfiguration.getAppConfig(this).isPopularFrontEnabled();

        snackBarHideRunnable = new Runnable() {
            @Override
            public void run() {
                removeSnackBar();
            }
        };

        // Captured before any of the setDefaultNightMode calls below change the process-wide mode.
        appCompatMode = AppCompatDelegate.getDefaultNightMode();

        // The first pass follows the saved preference; the block below may override it.
        if (PreferencesManager.getNightModeEnabled(getApplicationContext())) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        // The night mode extra from settings keeps this activity in day mode.
        if (getIntent().getBooleanExtra("SETTINGS_EXTRA_NIGHT_MODE", false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            // Traces for the device-mode check. Device in day and preference on: night mode is
            // kept, and the confirm dialog is shown once. Device in day and preference off: day.
            // Device in night and no day-only flag: night, the preference is switched on, and the
            // dialog-seen flag is reset. Device in night with the day-only flag: day. Any other
            // device mode keeps the result of the first pass.
            int deviceUiMode = Utils.getDeviceUiMode(getApplicationContext());
            if (deviceUiMode == Configuration.UI_MODE_NIGHT_NO) {
                if (PreferencesManager.getNightModeEnabled(getApplicationContext())) {
                    if (!PreferencesManager.hasNightmodeDialogBeenSeen(this)) {
                        showNightModeConfirmDialog();
                    }
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            } else if (deviceUiMode == Configuration.UI_MODE_NIGHT_YES) {
                if (!PreferencesManager.getAppDayModeOnly(this)) {
                    PreferencesManager.setNightmodeDialogModalSeen(this, false);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    PreferencesManager.setNightModeEnabled(getApplicationContext(), true);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
        }

        deepLinkString = getIntent().getStringExtra(StringTags.DEEP_LINK);
        isInitialNavigation = true;
        deepLinkTitle = getIntent().getStringExtra(StringTags.DEEP_LINK_TITLE);
        // A deep link without a title gets an empty one, so the Firebase App Indexing calls in
        // onStart and onStop have a non-null name.
        if(deepLinkString != null && deepLinkTitle == null) {
            deepLinkTitle = "";
        }

        isBreakingNewsDisplayed = false;

        newTopicsContentHandler = new Handler();
        // The runnable is given the handler, so it can schedule further checks on the same queue
        // that onPause clears.
        newTopicsContentRunnble = new NewTopicContentRunnable(this, newTopicsContentHandler);

        // Keeps the "notAdFree" feature flag in step with doesAdFreedomRing, but only when the
        // ad-free path is enabled. Otherwise the flag is not touched here.
        if (AdFreeAccessUtility.isEnabled(this)) {
            if (!AdFreeAccessUtility.doesAdFreedomRing(getApplicationContext())) {
                SupportedFeaturesKt.addFeatureSupport("notAdFree");
            } else {
                SupportedFeaturesKt.removeFeatureSupport("notAdFree");
            }
        }

        // Seeds currentSection and currentModule with the home entry before any view or ribbon
        // reads them. With a null module key, the module falls back to the section whenever the
        // lookup by name finds no child.
        setSectionAndModule("home", null);

        // The pending target must be parsed before initView. The navigation it describes is only
        // carried out in onResume, once the views and navController exist.
        initTarget(getIntent(), savedInstanceState);
        initView();

        // WAS_SUBSCRIBE_ACTION counts here too, so a recreated activity still skips the session
        // modal after a purchase launch.
        boolean isSubscribeTarget =
                TextUtils.equals(frontTarget, SUBSCRIBE_ACTION) ||
                TextUtils.equals(frontTarget, LOCAL_SUBSCRIBE_RETARGET_ACTION) ||
                TextUtils.equals(frontTarget, AD_FREE_SUBSCRIBE_ACTION) ||
                TextUtils.equals(frontTarget, AD_FREE_SUBSCRIBE_RETARGET_ACTION) ||
                TextUtils.equals(frontTarget, WAS_SUBSCRIBE_ACTION);

        // Rewrites the extra on the launch intent itself. A later recreate, which reuses this
        // intent, then sees WAS_SUBSCRIBE instead of the original subscribe action.
        if (isSubscribeTarget) {
            getIntent().putExtra("FRONT_TARGET", WAS_SUBSCRIBE_ACTION);
        }

        // True when a purchase flow is expected for this launch, which suppresses the session
        // modal. Content-access path: the manager must exist, be purchasable and the target must
        // be a subscribe action. Ad-free path: doesAdFreedomRing must be false and the target a
        // subscribe action. Otherwise it is just the subscribe-target test. The flow itself starts
        // later, in the access-initialised callbacks.
        boolean launchedSubscription;
        if (ContentAccessUtility.isEnabled(this)) {
            subscriptionEventListener = new DefaultAccessHandler(this);
            // A user eligible for a retarget offer gets a manager built for the retarget SKU;
            // everyone else gets the default instance. Both report to the same
            // DefaultAccessHandler.
            if (ContentAccessUtility.isEligibleForRetarget(this)) {
                contentAccessManager =
                    ContentAccessUtility.getReTargetInstance(getApplicationContext(), false,
                            ContentAccessUtility.getRetargetSku(this).getSku(), subscriptionEventListener);
            } else {
                contentAccessManager =
                        ContentAccessUtility.getInstance(this, false, subscriptionEventListener);
            }
            launchedSubscription = contentAccessManager != null
                    && contentAccessManager.isSubscriptionPurchasable() && isSubscribeTarget;
        } else if (AdFreeAccessUtility.isEnabled(this)) {
            adFreeEventListener = new AdFreeAccessHandler(this);

            if (AdFreeAccessUtility.isEligibleForRetarget(this)) {
                adFreeSubscriptionManager =
                        AdFreeAccessUtility.getReTargetInstance(this, false,
                                AdFreeAccessUtility.getRetargetSku(this).getSku(), adFreeEventListener);
                // The two subscription feature flags are set as a mutually exclusive pair. Exactly
                // one of winbackSubscription and generalSubscription is supported after this
                // branch runs.
                SupportedFeaturesKt.addFeatureSupport("winbackSubscription");
                SupportedFeaturesKt.removeFeatureSupport("generalSubscription");
            } else {
                adFreeSubscriptionManager = AdFreeAccessUtility.getInstance(this, false, adFreeEventListener);
                SupportedFeaturesKt.addFeatureSupport("generalSubscription");
                SupportedFeaturesKt.removeFeatureSupport("winbackSubscription");
            }

            // First snapshot of doesAdFreedomRing. onResume recreates the activity if the live
            // value later differs from it.
            didAdFreedomRingLastWeKnew = AdFreeAccessUtility.doesAdFreedomRing(this);
            launchedSubscription = !didAdFreedomRingLastWeKnew && isSubscribeTarget;
        } else {
            launchedSubscription = isSubscribeTarget;
        }


        if (!launchedSubscription) {
            // Labelled block around the switch; every case breaks out of it. The session code
            // picks at most one modal: 0 the ad-free modal, 1 the location soft-ask, 2 the
            // caught-up modal, 3 the local free-trial modal. Any other code shows nothing. The
            // ad-free modal receives adFreeEventListener, which is set only when the ad-free
            // branch above ran.
            non_subscription_popup: {
                int frontModalCode = FrontUtils.getFrontModalSessionCode(this);
                switch (frontModalCode) {
                    case 0:
                        FrontUtils.showAdFreeModal(this, rootView, adFreeEventListener);
                        break non_subscription_popup;
                    case 1:
                        requestLocationPermission();
                        break non_subscription_popup;
                    case 2:
                        FrontUtils.showCaughtUpModal(this);
                        break non_subscription_popup;
                    case 3:
                        FrontUtils.showLocalFreeTrialModal(this, rootView, this);
                        break non_subscription_popup;
                    default:
                        break non_subscription_popup;
                }
            }
        }

        // Asks the Facebook SDK for deferred app-link data. The answer arrives in a callback at
        // some later point. When a link is returned, its target URI is passed to ActivityDeepLink
        // in a new intent; a null result does nothing.
        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData != null) {
                            Intent intent = new Intent(ActivityNavigation.this, ActivityDeepLink.class);
                            intent.setData(appLinkData.getTargetUri());
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Turns launch extras, or saved state, into one pending destination, in this priority order:
     * settings, search, alerts, a stored front target, saved articles, the sections list, then a
     * section and module pair. For example, extras with both SEARCH_TARGET and FRONT_TARGET set
     * pick search and leave the frontTarget field unchanged. The pending target is acted on in
     * onResume.
     */
    private void initTarget(Intent intent, Bundle savedInstanceState) {
        String moduleName = intent.getStringExtra(StringTags.MODULE);
        String sectionName = intent.getStringExtra(StringTags.SECTION);
        String settingsTarget = intent.getStringExtra("SETTINGS_TARGET");
        boolean sectionNavTarget = false;
        boolean savedArticlesTarget = intent.hasExtra("SAVED_ARTICLES_TARGET");
        String frontTarget = intent.getStringExtra("FRONT_TARGET");
        boolean forceRefresh;
        // The alerts target applies only when follow-topics is enabled. It is triggered by the
        // ALERTS_TARGET extra or by the alerts and mytopics front actions.
        boolean alertsTarget = followTopicsEnabled &&
                (intent.hasExtra("ALERTS_TARGET") || TextUtils.equals(frontTarget,
                        ActivityNavigation.ALERTS_ACTION) || TextUtils.equals(frontTarget,
                        ActivityNavigation.MY_TOPICS_ACTION));

        // Only the ALERTS_TARGET extra asks the topics screen to force a refresh; the front
        // actions and restored state do not.
        forceRefresh = intent.hasExtra("ALERTS_TARGET");

        String searchTarget = null;
        if (intent.hasExtra("SEARCH_TARGET")) {
            searchTarget = intent.getStringExtra("SEARCH_TARGET");
        }

        // Restored state replaces the intent values. Keys that are absent read back as null or
        // false, so a recreated activity drops the original launch target. The frontTarget local
        // is still taken from the intent.
        if (savedInstanceState != null) {
            moduleName = savedInstanceState.getString(StringTags.MODULE);
            sectionName = savedInstanceState.getString(StringTags.SECTION);
            settingsTarget = savedInstanceState.getString("SETTINGS_TARGET");
            sectionNavTarget = savedInstanceState.getBoolean("SECTION_NAV_TARGET", false);
            searchTarget = savedInstanceState.getString("SEARCH_TARGET");
            if (savedInstanceState.getString("SHORTCUT_MODULE_NAME") != null) {
                // The shortcut module is saved by name and resolved again against the freshly
                // loaded navigation tree.
                shortcutModule = mainNavStructure.getModuleByName(savedInstanceState.getString("SHORTCUT_MODULE_NAME"));
            }

            savedArticlesTarget = savedInstanceState.getBoolean("SAVED_ARTICLES_TARGET", false);
            alertsTarget = savedInstanceState.getBoolean("ALERTS_TARGET", false);
            forceRefresh =  false;
        }

        // Reset on every call, onNewIntent included, so a target left over from an earlier intent
        // is not navigated to again. targetModule is not reset here.
        targetFragment = -1;

        // The SETTINGS_ACTION front target also opens settings. In that case settingsTarget may be
        // null, and the null is what gets put in the arguments.
        if (settingsTarget != null || TextUtils.equals(frontTarget, ActivityNavigation.SETTINGS_ACTION)) {
            deepLinkFragmentArguments.putString("SETTINGS_TARGET", settingsTarget);
            targetFragment = R.id.settings_fragment;
        } else if (searchTarget != null) {
            deepLinkFragmentArguments.putString("SEARCH_QUERY", searchTarget);
            targetFragment = R.id.search_fragment;
        } else if (alertsTarget) {
            deepLinkFragmentArguments.putBoolean("FORCE_REFRESH", forceRefresh);
            targetFragment = R.id.alerts_tab;
        } else if (frontTarget != null) {
            this.frontTarget = frontTarget;
        } else if (savedArticlesTarget) {
            targetFragment = R.id.saved_articles_tab;
        } else if (sectionNavTarget) {
            targetFragment = R.id.sections_tab;
        } else if (moduleName != null && sectionName != null) {
            NavModule section = mainNavStructure.getModuleByName(sectionName);

            if (section != null) {
                if (section.getModuleByName(moduleName) != null) {
                    targetModule = section.getModuleByName(moduleName);
                } else {
                    targetModule = section;

                    if (targetModule.getNavigationType() == NavModule.NavType.FOLDER) {
                        targetModule = targetModule.getTopHeadlines();
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's home/up arrow goes through onUp. Every other item is left to the default
        // handling.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onUp();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    //region Toolbar navigation
    @Override
    public void onSettingsIconClicked() {
        // The toolbar settings and search icons log the same tab-select event as bottom-bar taps,
        // then navigate directly.
        AnalyticsUtility.trackTabSelect(SETTINGS_ACTION, this);
        navigateToSettings();
    }

    @Override
    public void onSearchIconClicked() {
        AnalyticsUtility.trackTabSelect("search", this);
        navigateToSearch();
    }
    //endregion

    //region Fragment Navigation
    @Override
    public void onCaughtUpViewClicked() {
        navigateToCaughtUp();
    }


    /**
     * Clicks from the sections list and section fronts use the same dispatch as deep links.
     */
    @Override
    public void onSectionClicked(NavModule module) {
        navigateToSection(module);
    }
    //endregion

    @Override
    public void clearShortcutModule() {
        this.shortcutModule = null;
    }

    @Override
    public void onSearchUpClicked() {
        onUp();
    }

    @Override
    public void goToCaughtUp() {
        navigateToCaughtUp();
    }

    /**
     * Parses the new intent with no saved state, so the targets it sets are navigated to in the
     * following onResume. setIntent is not called, so getIntent() still returns the launch intent;
     * the WAS_SUBSCRIBE rewrite below goes onto that launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initTarget(intent, null);

        // Refreshes saved articles in place, but only while that tab is the current destination
        // and initTarget stored the refresh action as frontTarget.
        if (TextUtils.equals(frontTarget, REFRESH_SAVED_ACTION) &&
                navController.getCurrentDestination().getId() == R.id.saved_articles_tab) {
            ((SavedArticlesFragment) getCurrentFragment()).updateData();
        }

        if (TextUtils.equals(frontTarget, SUBSCRIBE_ACTION) ||
                TextUtils.equals(frontTarget,LOCAL_SUBSCRIBE_RETARGET_ACTION) ||
                 TextUtils.equals(frontTarget, AD_FREE_SUBSCRIBE_ACTION) ||
                 TextUtils.equals(frontTarget, AD_FREE_SUBSCRIBE_RETARGET_ACTION)) {
            getIntent().putExtra("FRONT_TARGET", WAS_SUBSCRIBE_ACTION);
        }

        // Here the managers already exist from onCreate, so the purchase flow starts directly
        // instead of waiting for an initialisation callback. The content-access path also requires
        // the subscription to be purchasable.
        if (ContentAccessUtility.isEnabled(this)) {
            if (TextUtils.equals(frontTarget, SUBSCRIBE_ACTION) ||
                    TextUtils.equals(frontTarget, LOCAL_SUBSCRIBE_RETARGET_ACTION)) {
                if (contentAccessManager != null && contentAccessManager.isSubscriptionPurchasable()) {
                    contentAccessManager.startSubscribeFlow(this, subscriptionEventListener, false);
                }
            }
        } else if (AdFreeAccessUtility.isEnabled(this)) {
            if (!didAdFreedomRingLastWeKnew && TextUtils.equals(frontTarget, AD_FREE_SUBSCRIBE_ACTION)) {
                adFreeSubscriptionManager.startSubscribeFlow(this, subscriptionEventListener, false);
            } else if (!didAdFreedomRingLastWeKnew && TextUtils.equals(frontTarget, AD_FREE_SUBSCRIBE_RETARGET_ACTION)) {
                adFreeSubscriptionManager.startSubscribeFlow(this, subscriptionEventListener, false);
            } else if (TextUtils.equals(frontTarget, AD_FREE_DIALOG_ACTION)) {
                launchAdFreeDialog();
                frontTarget = "";
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // If Play Services is not available, show error dialog.
        if (!Utils.isAmazonBuild()) {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

            int availability = googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());

            if (availability != ConnectionResult.SUCCESS) {
                // The error dialog is shown only for errors the user can resolve. It is also
                // skipped on devices whose build fingerprint starts with "generic", as stock
                // emulator images do.
                if (googleApiAvailability.isUserResolvableError(availability) && !Build.FINGERPRINT.startsWith("generic")) {
                    googleApiAvailability.getErrorDialog(this, availability, PLAY_SERVICES_FAILURE_REQUEST_CODE).show();
                }
            }

            if(deepLinkString != null) {
                // Starts an App Indexing view action for the deep link. onStop ends an action
                // built from the same title and link.
                FirebaseUserActions.getInstance().start(Actions.newView(deepLinkTitle, deepLinkString));
                Log.d("ActivityNavigation", UrlProducer.produceAppSchemeUrl(this, deepLinkString));
            }
        }

        // The location refresh runs only when permission is already granted. Otherwise it waits
        // for the grant in onRequestPermissionsResult.
        if (PermissionsUtility.hasLocationPermissions(this)) {
            updateLocation();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AnalyticsUtility.chartbeatUserInteracted(getApplicationContext());
    }

    /**
     * Does the work that depends on being visible. It syncs consent changes, carries out the
     * pending navigation, schedules the topic check, recreates the activity if the
     * doesAdFreedomRing value changed while paused, and restyles the toolbar for the current
     * destination.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;

        // OneTrust integrations
        int status = ConsentService.authorizationStatusForGroupId(getApplicationContext(),
                ConsentService.ADVERTISING_TOOLS);
        // Tracker settings are touched only when the consent status has changed since it was last
        // stored, and never while it is still NOT_DETERMINED. The new status is stored first, so
        // the same change is applied once.
        if ((PreferencesManager.getCurrentOneTrustAuthStatus(getApplicationContext()) != status) &&
                (status != ConsentService.NOT_DETERMINED)) {

            PreferencesManager.setCurrentOneTrustAuthStatus(getApplicationContext(), status);

            /* #Update Tracking Permissions */
            ComScoreSidecarKt.updateWithLabel(getApplicationContext());
            // Adjust stays enabled unless its own consent entry is DENIED, which is checked
            // separately from the advertising group status above.
            Adjust.setEnabled(ConsentService.authorizationStatus(getApplicationContext(),
                    ConsentService.ADJUST_ID) != ConsentService.DENIED);
            if (status == ConsentService.DENIED) {
                ConsentService.optOut(getApplicationContext());
            } else {
                ConsentService.optIn(getApplicationContext());
            }

            if (ConsentService.authorizationStatus(getApplicationContext(), ConsentService.KRUX_ID) ==
                    ConsentService.DENIED) {
                AnalyticsUtility.revokeKruxConsent();
            } else {
                AnalyticsUtility.grantKruxConsent();
            }
        }

        Config.collectLifecycleData(this);
        // A pending section module takes precedence over a pending fragment id. Both paths clear
        // what they consume, so the next resume does not navigate again.
        if (targetModule != null) {
            navigateToSection(targetModule);
        } else if (targetFragment != -1) {
            navigateToTargetFragment(targetFragment);
        }

        // On returning to a local front, the publication ribbon is shown again and the pager
        // refreshes its properties. setLocalFrontRibbonEnabled still hides the ribbon when no
        // publications are selected.
        if (getCurrentFragment() instanceof LocalSectionPagerFragment) {
            setLocalFrontRibbonEnabled(true);
            ((LocalSectionPagerFragment) getCurrentFragment()).updateProperties();
        }

        // Checks once now, then posts one delayed check. The configured period is in minutes: a
        // period of 15 gives 15 * 60 * 1000 = 900000 ms.
        checkForNewTopicContent();
        newTopicsContentHandler.postDelayed(newTopicsContentRunnble,
                ApplicationConfiguration.getAppConfig(this).getCheckTopicsContentPeriod()
                        * 60 * 1000);

        // For example, doesAdFreedomRing was false at onPause and is true now: recreate runs
        // onCreate again, which swaps the feature flags and builds the manager again.
        if (AdFreeAccessUtility.isEnabled(getApplicationContext())) {
            if(AdFreeAccessUtility.doesAdFreedomRing(this) != didAdFreedomRingLastWeKnew) {
                recreate();
            }
        }

        // Reapplies toolbar, nav bar and ribbon settings, since the destination may have changed
        // through back navigation while this activity was in the background.
        setupToolbarForDestination(navController.getCurrentDestination());

        // A dismissed rating snackbar is faded out again on every resume.
        if (snackbarState == DISMISSED_SNACKBAR_STATE) {
            hideSnackbar();
        }
    }

    @Override
    protected void onPause() {
        // Cleared first, so tab callbacks that arrive during the pause are ignored.
        isResumed = false;
        Config.pauseCollectingLifecycleData();

        // Stops the pending topic check; onResume posts it again.
        newTopicsContentHandler.removeCallbacks(newTopicsContentRunnble);

        if (AdFreeAccessUtility.isEnabled(getApplicationContext())) {
            // Snapshot compared against the live value in the next onResume.
            didAdFreedomRingLastWeKnew = AdFreeAccessUtility.doesAdFreedomRing(this);
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        if (!Utils.isAmazonBuild()) {
            // Ends the App Indexing action that onStart began for the same deep link.
            if (deepLinkString != null) {
                FirebaseUserActions.getInstance().end(Actions.newView(deepLinkTitle, deepLinkString));
            }
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        labelToViewModelMap.clear();
        super.onDestroy();
    }

    //region Content Badge
    public void checkForNewTopicContent() {
        if (ApplicationConfiguration.getAppConfig(this).isFollowTopicsEnabled()) {
            List<FollowedTopic> topicList = PreferencesManager.getFollowedTopicsList(this);
            if (!topicList.isEmpty()) {
                TopicsUtilsKt.loadTopicsContent(this, topicList, ContentRetriever.CachePolicy.REFRESH,
                        new NewTopicContentListener(this));
            }
        }
    }

    /**
     * A static class holding only a WeakReference, so a pending request does not keep a finished
     * activity in memory. If the activity has been collected, the response is dropped.
     */
    private static class NewTopicContentListener implements ContentRetrievalListener<Content[]> {
        private WeakReference<ActivityNavigation> ref;

        public NewTopicContentListener(ActivityNavigation activity) {
            this.ref = new WeakReference<>(activity);
        }
        @Override
        public void onResponse(Content[] content) {
            ActivityNavigation activity = ref.get();
            if (activity == null) return;

            // Stops at the first article that is both newer than the last topics visit and not yet
            // viewed. A stored visit time of 0 means no visit was ever recorded, so nothing counts
            // as new. For example, with visit time 1000 and an unviewed article modified at 2000,
            // the badge is shown.
            for (Content article : content) {
                boolean isNewContent =
                        article.getDateModified().getTimeInMillis() > PreferencesManager.getMostRecentTopicsVisitTime
                                (activity) && PreferencesManager.getMostRecentTopicsVisitTime
                                (activity) != 0;
                boolean isNotViewed = !RealmDb.isViewed(article.getId());

                if (isNewContent && isNotViewed) {
                    activity.showNewTopicContentBadge();
                    return;
                }
            }
        }

        @Override
        public void onError(Exception e) {
            Log.d("NEW TOPICS CONTENT", "Error searching for new topics content: ", e);
        }
    }

    /**
     * When the alerts tab is already showing, the topics fragment is asked to show its new-stories
     * button and no badge is drawn. An IllegalStateException from reaching the fragment is
     * swallowed.
     */
    private void showNewTopicContentBadge() {
        if (navController.getCurrentDestination().getId() == R.id.alerts_tab) {
            try {
                if (getCurrentFragment() instanceof MyTopicsFragment) {
                    ((MyTopicsFragment) getCurrentFragment()).showNewStoriesButton();
                }
            } catch (IllegalStateException e) {
                // Ignored.
            }
        } else {
            // Remembered for the next alerts-tab tap: it changes the analytics label and the
            // NEW_TOPIC_CONTENT argument.
            newTopicsContentFound = true;

            // The badge is inflated only once; later calls just make it visible again.
            if (topicsBadge != null) {
                topicsBadge.setVisibility(View.VISIBLE);
                return;
            }

            BottomNavigationItemView navView = getAlertsTabView();
            // Inflated against the tab view so it gets that parent's layout params, but not
            // attached yet; it is positioned first and then added.
            topicsBadge = LayoutInflater.from(this).inflate(R.layout.topics_tab_badge, navView, false);

            repositionAlertsBadge();
            navView.addView(topicsBadge);
        }
    }

    public void hideNewTopicContentBadge() {
        if (topicsBadge != null) {
            topicsBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Pins the badge to the top-right corner of the alerts tab's first child. For example, a child
     * at x=40 with width 24 and a badge size of 10 px gives x = 40 + 24 - 5 = 59 and y = childY +
     * 5.
     */
    public void repositionAlertsBadge() {

        if (topicsBadge != null) {
            // While the bar is hidden its children have no valid layout position. The work waits
            // for the next global layout, and the listener removes itself so the repositioning
            // runs once.
            if (navigationBar.getVisibility() == View.GONE) {
                navigationBar.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                repositionAlertsBadge();
                                navigationBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
            } else {
                View alertsTab = getAlertsTabView().getChildAt(0);

                topicsBadge.setX(alertsTab.getX() + alertsTab.getWidth() -
                        getResources().getDimension(R.dimen.follow_topic_badge_size) / 2);
                topicsBadge.setY(alertsTab.getY() +
                        getResources().getDimension(R.dimen.follow_topic_badge_size) / 2);
            }
        }
    }

    /**
     * Finds the alerts item's index in the menu and returns the item view at that index. The index
     * defaults to 0, so without an alerts item the first tab's view is returned. This relies on
     * the bar's first child being its BottomNavigationMenuView, with item views in menu order.
     */
    public BottomNavigationItemView getAlertsTabView() {
        int alertTabIndex = 0;

        for(int i=0; i < navigationBar.getMenu().size(); i++)
        {
            if (navigationBar.getMenu().getItem(i).getItemId() == R.id.alerts_tab)
            {
                alertTabIndex = i;
            }
        }

        BottomNavigationMenuView topLevelItem = (BottomNavigationMenuView) navigationBar.getChildAt(0);
        return (BottomNavigationItemView) topLevelItem.getChildAt(alertTabIndex);
    }
    //endregion

    //region Navigation

    private void onUp() {
        AnalyticsUtility.trackAction("logoicontap", getApplicationContext());
        onBackPressed();
    }

    /**
     * Back goes to the parent screen of each destination. A section front pops to the sections
     * list. Settings and search first let the fragment consume the press (search clears its
     * query). Alerts and any other destination pop to top stories. Only top stories falls through
     * to the default handling. Popping with inclusive=false keeps the target destination on the
     * stack.
     */
    @Override
    public void onBackPressed() {
        // Any back press ends the deep-link context.
        DeepLinkUtilities.setFromDeepLink(false);

        if (navController.getCurrentDestination().getId() == R.id.section_front) {
            navController.popBackStack(R.id.sections_tab, false);
            setupForSectionList();
        } else if (navController.getCurrentDestination().getId() == R.id.settings_fragment) {
            boolean settingsOnBackPressHandled=false;
            Fragment currentFragment = getCurrentFragment();

            if (currentFragment instanceof SettingsFragment) {
                settingsOnBackPressHandled = ((SettingsFragment) currentFragment).onBackPressed();
            }
            // Navigates up when the fragment is not a SettingsFragment or did not handle the press
            // itself.
            if (!(currentFragment instanceof SettingsFragment) || !settingsOnBackPressHandled) {
                navController.navigateUp();
                setupToolbarForDestination(navController.getCurrentDestination());
            }
        } else if (navController.getCurrentDestination().getId() == R.id.search_fragment) {
            if (((SearchFragment) getCurrentFragment()).isQueryClear()) {
                navController.navigateUp();
                setupToolbarForDestination(navController.getCurrentDestination());
            } else {
                ((SearchFragment) getCurrentFragment()).clearQuery();
            }
        } else if (navController.getCurrentDestination().getId() == R.id.alerts_tab) {
            if (getCurrentFragment() instanceof MyTopicsFragment) {
                ((MyTopicsFragment) getCurrentFragment()).clearToolTip();
            }

            navController.popBackStack(R.id.top_stories_tab, false);
            setupForTopStories();
        } else if (navController.getCurrentDestination().getId() == R.id.top_stories_tab) {
            super.onBackPressed();
        } else {
            navController.popBackStack(R.id.top_stories_tab, false);
            setupForTopStories();
        }
    }

    /**
     * Carries out the pending fragment id. Some navigateTo methods copy deepLinkFragmentArguments
     * into their bundle, so clearing must come after the switch. An id not listed here only clears
     * the pending state.
     */
    public void navigateToTargetFragment(int fragment) {
        switch (fragment) {
            case R.id.top_stories_tab:
                navigateToTopStories();
                break;
            case R.id.most_popular_tab:
                navigateToMostPopular();
                break;
            case R.id.sections_tab:
                navigateToSectionList();
                break;
            case R.id.search_fragment:
                navigateToSearch();
                break;
            case R.id.settings_fragment:
                navigateToSettings();
                break;
            case R.id.saved_articles_tab:
                navigateToSavedArticles();
                break;
            case R.id.alerts_tab:
                navigateToMyTopics();
                break;
            default:
                break;
        }

        deepLinkFragmentArguments.clear();
        targetFragment = -1;
    }

    /**
     * Restyles chrome for a destination reached without going through a navigateTo method. Section
     * and local fronts reuse shortcutModule and are left unchanged when it is null. Destinations
     * not listed, such as the caught-up screen, are not restyled.
     */
    public void setupToolbarForDestination(NavDestination destination) {
        switch (destination.getId()) {
            case R.id.top_stories_tab:
                setupForTopStories();
                break;
            case R.id.most_popular_tab:
                setupForMostPopular();
                break;
            case R.id.section_front:
            case R.id.local_front:
                if (shortcutModule != null) {
                    setupForSectionFront(shortcutModule);
                }
                break;
            case R.id.sections_tab:
                setupForSectionList();
                break;
            case R.id.search_fragment:
                setupForSearch();
                break;
            case R.id.settings_fragment:
                setupForSettings();
                break;
            case R.id.saved_articles_tab:
                setupForSavedArticles();
                break;
            case R.id.alerts_tab:
                setupForMyTopics();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. setSupportActionBar must precede getSupportActionBar. The menu must be
     * inflated before setupWithNavController binds its items. Setting this activity's listeners
     * afterwards replaces the selection listener that NavigationUI installed, so tab taps go
     * through onNavigationItemSelected.
     */
    private void initView() {
        setContentView(R.layout.activity_navigation);
        rootView = findViewById(R.id.root_view);
        appBarLayout = findViewById(R.id.app_bar_layout);
        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        navigationBar = findViewById(R.id.navigation_bar);
        contentFrame = findViewById(R.id.main_content);
        toolbar = findViewById(R.id.toolbar);
        breakingBanner = findViewById(R.id.breaking_news_banner_new);
        breakingNewsContainer = findViewById(R.id.breakingNewsContainer);
        snackBarContainer = findViewById(R.id.front_snackbar_container);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        AccessibilityUtil.disableAccessibility(breakingBanner);

        initNavBar();

        navController = androidx.navigation.Navigation.findNavController(this, R.id.my_nav_host_fragment);

        NavigationUI.setupWithNavController(navigationBar, navController);

        navHostFragment =
                (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment);

        navigationBar.setOnNavigationItemSelectedListener(this);
        navigationBar.setOnNavigationItemReselectedListener(this);

        setupToolbarForDestination(navController.getCurrentDestination());
    }

    /**
     * Picks one of four menus from the two feature flags. For example, follow-topics on and
     * popular off gives the no-popular menu.
     */
    private void initNavBar() {
        int menuResId;
        if (!followTopicsEnabled && !popularFrontEnabled) {
            menuResId = R.menu.navigation_bar_menu_no_alerts_no_popular;
        } else if (!followTopicsEnabled) {
            menuResId = R.menu.navigation_bar_menu_no_alerts;
        } else if (!popularFrontEnabled) {
            menuResId = R.menu.navigation_bar_menu_no_popular;
        } else {
            menuResId = R.menu.navigation_bar_menu;
        }
        navigationBar.inflateMenu(menuResId);
    }

    public String getFrontTarget() {
        return frontTarget;
    }

    /**
     * Handles a front action that was waiting for the content-access manager. A subscribe action
     * starts the purchase, or shows a toast if already subscribed. The create-account action opens
     * the account-creation intent from ActivitySam unless already logged in. frontTarget is
     * cleared in every case, so the action runs once.
     */
    @Override
    public void contentAccessInitialized(boolean success) {
        if (TextUtils.equals(frontTarget, SUBSCRIBE_ACTION) || TextUtils.equals(frontTarget,
                LOCAL_SUBSCRIBE_RETARGET_ACTION)) {
            if (contentAccessManager.isSubscriptionPurchasable()) {
                contentAccessManager.startSubscribeFlow(this, subscriptionEventListener, false);
            } else {
                Toast.makeText(this, "Already subscribed", Toast.LENGTH_LONG).show();
            }
        } else if (TextUtils.equals(frontTarget, CREATE_ACCOUNT_ACTION)) {
            if (!contentAccessManager.isLoggedIn()) {
                startActivity(ActivitySam.getAccountCreationIntent(this));
            } else {
                Toast.makeText(this, "Already logged in", Toast.LENGTH_LONG).show();
            }
        }

        frontTarget = null;
    }

    /**
     * Starts the ad-free purchase for either ad-free subscribe action, unless doesAdFreedomRing is
     * already true. frontTarget is cleared in every case.
     */
    @Override
    public void adFreeAccessInitialized(boolean success) {
        if (TextUtils.equals(frontTarget, AD_FREE_SUBSCRIBE_ACTION)) {
            if (!AdFreeAccessUtility.doesAdFreedomRing(getApplicationContext())) {
                adFreeSubscriptionManager.startSubscribeFlow(this, subscriptionEventListener, false);
            }
        } else if (TextUtils.equals(frontTarget, AD_FREE_SUBSCRIBE_RETARGET_ACTION)) {
            if (!AdFreeAccessUtility.doesAdFreedomRing(getApplicationContext())) {
                adFreeSubscriptionManager.startSubscribeFlow(this, subscriptionEventListener, false);
            }
        }

        frontTarget = null;
    }

    @Override
    public void adFreeAccessStateChanged() {
        // Closes any open ad-free dialog, then recreates so onCreate rebuilds the feature flags,
        // manager and layout for the new state.
        closeAdFreeSubscriptionDialog();
        recreate();
    }

    @Override
    public void adFreeSubscriptionError() {
        closeAdFreeSubscriptionDialog();
        Toast.makeText(this, "Subscription error, please try again later", Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Highlights a tab without triggering navigation, by detaching both listeners around
     * setSelectedItemId. An id of 0 is ignored. This activity's listeners, not NavigationUI's, are
     * put back afterwards.
     */
    public void setSelectedTabNoCallback(int tabId) {
        if (tabId == 0) {
            return;
        }
        navigationBar.setOnNavigationItemSelectedListener(null);
        navigationBar.setOnNavigationItemReselectedListener(null);

        navigationBar.setSelectedItemId(tabId);

        navigationBar.setOnNavigationItemSelectedListener(this);
        navigationBar.setOnNavigationItemReselectedListener(this);
    }


    /**
     * Does nothing without a force-update config. An expired version starts the upgrade screen. A
     * version in its grace period shows a notice, but only when the launch intent carries
     * FROM_INITIAL_LAUNCH.
     */
    private void checkForcedUpgradeCondition() {
        ForceUpgradeConfig forceUpgradeConfig = ApplicationConfiguration.getAppConfig(getApplicationContext())
                .getForceUpdateConfig();
        if (forceUpgradeConfig != null) {
            if (ForcedUpdateUtility.isVersionExpired(getApplicationContext(), forceUpgradeConfig)) {
                startActivity(new Intent(this, ActivityForcedUpgrade.class));
            } else if(ForcedUpdateUtility.isVersionInGracePeriod(getApplicationContext(), forceUpgradeConfig)) {
                if (getIntent().getBooleanExtra(StringTags.FROM_INITIAL_LAUNCH, false)) {
                    ForcedUpdateUtility.showNoticeDialog(this, forceUpgradeConfig);
                }
            }
        }
    }

    @Override
    public ContentAccessManager getContentAccessManager() {
        return contentAccessManager;
    }

    @Override
    public AdFreeSubscriptionManager getAdFreeSubscriptionManager() {
        return adFreeSubscriptionManager;
    }

    @Override
    public AdFreeAccessHandler getAdFreeAccessHandler() {
        return adFreeEventListener;
    }

    /**
     * Subscribe-flow results go to the content-access manager if one exists, otherwise to the
     * ad-free manager. All other request codes go to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 5 is the subscribe flow request code
        if (requestCode == 5) {
            if (contentAccessManager != null) {
                contentAccessManager.handleSubscribeFlowComplete(requestCode, resultCode, data);
            } else if (adFreeSubscriptionManager != null) {
                adFreeSubscriptionManager.handleSubscribeFlowComplete(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    //endregion

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (!isResumed) {
            return false;
        }

        if (isInitialNavigation) {
            isInitialNavigation = false;
        } else {
            DeepLinkUtilities.setFromDeepLink(false);
        }

        switch (item.getItemId()) {
            case R.id.top_stories_tab:
                AnalyticsUtility.trackTabSelect("top stories", this);
                navigateToTopStories();
                break;
            case R.id.most_popular_tab:
                AnalyticsUtility.trackTabSelect("discover", this);
                navigateToMostPopular();
                break;
            case R.id.sections_tab:
                AnalyticsUtility.trackTabSelect("sections", this);
                // The sections tab reopens the last section front if one is remembered, otherwise
                // the list.
                if (shortcutModule != null) {
                    navigateToSection(shortcutModule);
                } else {
                    navigateToSectionList();
                }
                break;
            case R.id.alerts_tab:
                // The analytics label records whether the tap followed a new-content badge.
                String tabName = newTopicsContentFound ? "mytopics|newcontenticon"
                                                       : "mytopics";
                AnalyticsUtility.trackTabSelect(tabName, this);
                navigateToMyTopics();
                break;
            case R.id.saved_articles_tab:
                AnalyticsUtility.trackTabSelect("saved articles", this);
                navigateToSavedArticles();
                break;
            default:
                break;
        }

        appBarLayout.setExpanded(true);
        return true;
    }

    /**
     * Reselecting a list tab scrolls its NewsListFragment to the top. Reselecting the sections tab
     * scrolls the list when it is showing, or leaves a section front for the list.
     */
    @Override
    public void onNavigationItemReselected(MenuItem item) {
        if (!isResumed) {
            return;
        }

        switch (item.getItemId()) {
            case R.id.top_stories_tab:
            case R.id.most_popular_tab:
            case R.id.saved_articles_tab:
            case R.id.alerts_tab:
                if (getCurrentFragment() instanceof NewsListFragment) {
                    ((NewsListFragment) getCurrentFragment()).scrollToTop();
                }
                break;
            case R.id.sections_tab:
                if (navController.getCurrentDestination().getId() == R.id.sections_tab) {
                    if (getCurrentFragment() instanceof SectionsFragment) {
                        ((SectionsFragment)getCurrentFragment()).scrollToTop();
                    }
                } else {
                    navigateToSectionList();
                }
                break;
        }

        appBarLayout.setExpanded(true);
    }

    //region Front Editions
    public void navigateToTopStories() {
        // Styling is applied before the pop, so the chrome is already right when the start tab
        // appears.
        setupForTopStories();
        navController.popBackStack(R.id.top_stories_tab, false); // pop any possible destination (ie. search) off the backstack
    }

    public void setupForTopStories() {
        // Marks home as both section and module for the ribbons, toolbar styling and outgoing
        // intents.
        setSectionAndModule("home", "home");

        getSupportActionBar().show();
        setDefaultStatusBarAndToolbar();
        setUpButtonEnabled(false);
        setAppBarBehaviorEnabled(true);
        showNavBar();
        // Fronts reload breaking news; the list-style tabs hide the banner instead.
        BreakingNewsUtils.loadBreakingNews(getApplicationContext(), this);

        setLocalFrontRibbonEnabled(false);
        setSectionFrontRibbonEnabled(false);
        showRatingSnackBar();
    }

    public void navigateToMostPopular() {
        setupForMostPopular();
        Bundle args = new Bundle();
        // The most-popular front is told which module to load through NAV_MODULE_ARG, using the
        // name "popular".
        args.putString("NAV_MODULE_ARG", "popular");
        navController.navigate(R.id.most_popular_tab, args);
    }

    public void setupForMostPopular() {
        setSectionAndModule("popular", "popular");
        getSupportActionBar().show();
        setDefaultStatusBarAndToolbar();
        setUpButtonEnabled(false);
        setAppBarBehaviorEnabled(true);
        showNavBar();
        setToolbarTitle(getResources().getString(R.string.most_popular_title));
        showToolbarTitle();
        BreakingNewsUtils.loadBreakingNews(getApplicationContext(), this);

        setLocalFrontRibbonEnabled(false);
        setSectionFrontRibbonEnabled(false);
        showRatingSnackBar();
    }

    public void navigateToSectionList() {
        setupForSectionList();
        navController.navigate(R.id.sections_tab);
    }

    /**
     * The sections list pins the app bar, hides the banner and hides the rating snackbar. It does
     * not change currentSection or currentModule.
     */
    public void setupForSectionList() {
        getSupportActionBar().show();
        setDefaultStatusBarAndToolbar();
        setUpButtonEnabled(false);
        setAppBarBehaviorEnabled(false);
        showNavBar();
        setToolbarTitle(getResources().getString(R.string.sections_nav_title));
        showToolbarTitle();
        hideBreakingNews();

        setLocalFrontRibbonEnabled(false);
        setSectionFrontRibbonEnabled(false);
        hideSnackbar();
    }

    /**
     * Dispatches a module by type. home and popular (matched case-insensitively) go to their tabs.
     * Front types open section_front, local modules open local_front, and every other type
     * launches a separate activity. Any pending deep-link target is cleared at the end, whichever
     * path ran.
     */
    public void navigateToSection(NavModule module) {
        NavModule.NavType moduleNavType = module.getNavigationType();

        if ("home".equalsIgnoreCase(module.getName())) {
            navigateToTopStories();
        } else if ("popular".equalsIgnoreCase(module.getName())) {
            navigateToMostPopular();
        } else if (moduleNavType == NavModule.NavType.HEADLINES || moduleNavType == NavModule.NavType.USATFEATURE ||
                moduleNavType == NavModule.NavType.VIDEOINDEX || moduleNavType == NavModule.NavType.PHOTOGALLERYINDEX ||
                moduleNavType == NavModule.NavType.TAGGALLERYINDEX || moduleNavType == NavModule.NavType.VRVIDEOINDEX ||
                moduleNavType == NavModule.NavType.INLINEPROMO || moduleNavType == NavModule.NavType.AR) {
            setupForSectionFront(module);
            // Already on a section front, the pager just pages to the module. From the sections
            // list, the front is pushed on top. From anywhere else, the list is pushed first, so
            // back from the front returns to the list.
            if (navController.getCurrentDestination().getId() == R.id.section_front) {
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment instanceof SectionPagerFragment) {
                    ((SectionPagerFragment) currentFragment).pageToNavModule(module);
                }
            } else if (navController.getCurrentDestination().getId() == R.id.sections_tab) {
                Bundle args = new Bundle();
                args.putString("NAV_MODULE_ARG", module.getName());

                navController.navigate(R.id.section_front, args);
                // Highlights the sections tab without firing onNavigationItemSelected, which would
                // navigate again.
                setSelectedTabNoCallback(R.id.sections_tab);
            } else {
                navController.navigate(R.id.sections_tab);

                Bundle args = new Bundle();
                args.putString("NAV_MODULE_ARG", module.getName());
                navController.navigate(R.id.section_front, args);
                setSelectedTabNoCallback(R.id.sections_tab); // In case front navigates back to sections
            }
        } else if (moduleNavType == NavModule.NavType.LOCAL) {
            setupForSectionFront(module);

            // Already on a local front, only the styling above is reapplied; no new destination is
            // pushed.
            if (navController.getCurrentDestination().getId() != R.id.local_front) {
                if (navController.getCurrentDestination().getId() == R.id.sections_tab) {
                    Bundle args = new Bundle();
                    args.putString("NAV_MODULE_ARG", module.getName());

                    navController.navigate(R.id.local_front, args);
                    setSelectedTabNoCallback(R.id.sections_tab);
                } else {
                    navController.navigate(R.id.sections_tab);

                    Bundle args = new Bundle();
                    args.putString("NAV_MODULE_ARG", module.getName());
                    navController.navigate(R.id.local_front, args);
                    setSelectedTabNoCallback(R.id.sections_tab); // In case front navigates back to sections
                }
            }
        } else {
            navigateToOtherActivity(module, false);
            // Modules opened in their own activity are still recorded as the most recent section.
            SectionUtils.setMostRecentSection(getApplicationContext(), module);
        }

        clearDeepLinkTarget();
    }

    /**
     * Styles a section front for a module. The section name comes from the parent, or from the
     * module itself when it has none: module "nfl" under "sports" gives section "sports" and
     * module "nfl". setSectionAndModule must run first, because updateStatusBarAndToolbar and the
     * section ribbon read the static pair.
     */
    public void setupForSectionFront(NavModule shortcutModule) {
        String sectionName;
        String moduleName = shortcutModule.getName();
        if (shortcutModule.getParent() != null) {
            sectionName = shortcutModule.getParent().getName();
        } else {
            sectionName = moduleName;
        }

        setSectionAndModule(sectionName, shortcutModule.getName());

        AnalyticsUtility.chartbeatTrackFront(getApplicationContext());

        this.shortcutModule = shortcutModule;
        SectionUtils.setMostRecentSection(getApplicationContext(), shortcutModule);
        updateStatusBarAndToolbar();

        getSupportActionBar().show();
        setUpButtonEnabled(true);
        setAppBarBehaviorEnabled(true);
        // Runs after updateStatusBarAndToolbar, which shows the title and hides the logo. This
        // call reverses that, so the section's logo is what ends up visible.
        showToolbarLogo();
        showNavBar();

        BreakingNewsUtils.loadBreakingNews(getApplicationContext(), this);

        // Local fronts show the publication ribbon only when publications are selected, and never
        // the subsection ribbon. Other fronts show the subsection ribbon only.
        if (shortcutModule.getNavigationType() == NavModule.NavType.LOCAL) {
            if (PreferencesManager.getSelectedPublicationsList(this).isEmpty()) {
                setLocalFrontRibbonEnabled(false);
            } else {
                setLocalFrontRibbonEnabled(true);
            }

            setSectionFrontRibbonEnabled(false);
        } else {
            setSectionFrontRibbonEnabled(true);

            setLocalFrontRibbonEnabled(false);
        }

        showRatingSnackBar();
    }
    //endregion

    public void navigateToMyTopics() {
        setupForMyTopics();
        Bundle args = new Bundle();
        if (deepLinkFragmentArguments != null)
            args.putAll(deepLinkFragmentArguments);

        args.putBoolean("NEW_TOPIC_CONTENT", newTopicsContentFound);

        navController.navigate(R.id.alerts_tab, args);
        newTopicsContentFound = false;
    }

    public void setupForMyTopics() {
        getSupportActionBar().show();
        setDefaultStatusBarAndToolbar();
        setUpButtonEnabled(false);
        setAppBarBehaviorEnabled(false);
        showNavBar();
        setToolbarTitle(getResources().getString(R.string.my_topics_title));
        showToolbarTitle();
        hideBreakingNews();

        setLocalFrontRibbonEnabled(false);
        setSectionFrontRibbonEnabled(false);
        // Opening the topics tab hides the new-content badge.
        hideNewTopicContentBadge();
        showRatingSnackBar();
    }

    public void navigateToSavedArticles() {
        setupForSavedArticles();
        navController.navigate(R.id.saved_articles_tab);
    }

    public void setupForSavedArticles() {
        getSupportActionBar().show();
        setDefaultStatusBarAndToolbar();
        setUpButtonEnabled(false);
        setAppBarBehaviorEnabled(false);
        showNavBar();
        setToolbarTitle(getResources().getString(R.string.saved_articles_title));
        showToolbarTitle();
        hideBreakingNews();

        setLocalFrontRibbonEnabled(false);
        setSectionFrontRibbonEnabled(false);
        showRatingSnackBar();
    }

    /**
     * Passes the pending SETTINGS_TARGET, if any, so settings can open at a specific entry.
     */
    public void navigateToSettings() {
        setupForSettings();
        Bundle args = new Bundle();
        if (deepLinkFragmentArguments != null)
            args.putAll(deepLinkFragmentArguments);

        navController.navigate(R.id.settings_fragment, args);
    }

    public void setupForSettings() {
        getSupportActionBar().show();
        setDefaultStatusBarAndToolbar();
        setUpButtonEnabled(true);
        setAppBarBehaviorEnabled(false);
        hideNavBar();
        hideBreakingNews();

        setLocalFrontRibbonEnabled(false);
        setSectionFrontRibbonEnabled(false);
        // Settings and the caught-up screen hide the nav bar and the rating snackbar, and show an
        // up arrow.
        hideSnackbar();
    }

    public void setUpForCaughtUp() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
        setDefaultStatusBarAndToolbar();
        setUpButtonEnabled(true);
        setAppBarBehaviorEnabled(false);
        setToolbarTitle(getString(R.string.caught_up_view_title));
        showToolbarTitle();
        hideNavBar();
        hideBreakingNews();
        setLocalFrontRibbonEnabled(false);
        setSectionFrontRibbonEnabled(false);
        hideSnackbar();
    }

    public void navigateToSearch() {
        setupForSearch();

        Bundle args = new Bundle();
        // Pending arguments are passed only when they hold a search query, so a settings or alerts
        // argument cannot reach the search fragment.
        if (deepLinkFragmentArguments.containsKey("SEARCH_QUERY")) {
            args.putAll(deepLinkFragmentArguments);
        }
        navController.navigate(R.id.search_fragment, args);
    }

    /**
     * Search hides the action bar entirely, as well as the nav bar and banner, but still shows the
     * rating snackbar.
     */
    public void setupForSearch() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setDefaultStatusBarAndToolbar();
        setUpButtonEnabled(false);
        setAppBarBehaviorEnabled(false);
        hideNavBar();
        hideBreakingNews();
        setLocalFrontRibbonEnabled(false);
        setSectionFrontRibbonEnabled(false);
        showRatingSnackBar();
    }

    public void navigateToCaughtUp() {
        // The caught-up freeze time is stored before navigating, so the screen opens with that
        // time already set.
        PreferencesManager.setCaughtUpFrozenTime(getApplicationContext());
        setUpForCaughtUp();
        navController.navigate(R.id.caught_up_fragment);
    }

    /**
     * Builds and starts an activity intent for module types that have no in-app front. A SHORTCUT
     * module is first resolved to its target by name in a freshly loaded navigation tree. The type
     * is matched to ModuleTypeEnum by upper-cased name. Types with no branch here leave the intent
     * null, and executeNavigationIntent then does nothing.
     */
    public void navigateToOtherActivity(NavModule selectedNavItem, boolean isForced) {
        NavModule navItem = selectedNavItem;
        Intent intent = null;

        if (selectedNavItem.getNavigationType() == NavModule.NavType.SHORTCUT) {
            navItem = NewsContent.getNavigation(getApplicationContext(), R.raw.nav_config, null).getModuleByName(selectedNavItem.getAttributes().getShortcutTarget());
        }

        // Upper-casing with Locale.US keeps the enum lookup independent of the device language. A
        // NavType with no ModuleTypeEnum constant of the same name makes valueOf throw
        // IllegalArgumentException.
        ModuleTypeEnum navType = ModuleTypeEnum.valueOf(navItem.getNavigationType().toString().toUpperCase(Locale.US));
        NavModule section = getSectionFromModule(navItem);

        if (navType == ModuleTypeEnum.PHOTOGALLERY) {
            // Tablets get the horizontal gallery, phones the vertical one; both get the standard
            // module extras.
            if (getResources().getBoolean(R.bool.isTablet)) {
                intent = ActivityGallery.getLaunchIntentForNavModuleGallery(this, navItem);
                intent = addModuleExtras(intent, section, navItem);
            } else {
                intent = ActivityVerticalGallery.createNavModuleIntent(this, navItem);
                intent = addModuleExtras(intent, section, navItem);
            }
        } else if (navType == ModuleTypeEnum.SCORES) {
            intent = buildStandardIntent(section, navItem, ActivityScores.class);
        } else if (navType == ModuleTypeEnum.COACHESPOLL) {
            intent = buildStandardIntent(section, navItem, ActivityCoachesPoll.class);
        } else if (navType == ModuleTypeEnum.WEATHER) {
            intent = buildStandardIntent(section, navItem, ActivityWeather.class);
        } else if (navType == ModuleTypeEnum.AR) {
            intent = buildStandardIntent(section, navItem, ActivityAugmentedReality.class);
        } else if (navType == ModuleTypeEnum.CROSSWORDS) {
            // When doesAdFreedomRing is false, the game opens behind a pre-roll video screen that
            // is passed the game activity. The method returns early, so the extras below are not
            // added.
            if (!AdFreeAccessUtility.doesAdFreedomRing(getApplicationContext())) {
                String subCat = navItem.getName();
                startActivity(ActivityVideo.getExternalIntentForPreroll(getApplicationContext(),
                        "entertainment/games/puzzles_crosswords", section.getName(), subCat,
                        ActivityCrosswords.class));
                return;
            } else {
                intent = buildStandardIntent(section, navItem, ActivityCrosswords.class);
            }
        } else if (navType == ModuleTypeEnum.SUDOKU) {
            if (!AdFreeAccessUtility.doesAdFreedomRing(getApplicationContext())) {
                String subCat = navItem.getName();
                startActivity(ActivityVideo.getIntentForPrerollPromo(getApplicationContext(),
                        "entertainment/games/puzzles_sudoku", section.getName(), subCat,
                        ActivityPromo.class, navItem.getUrl()));
                return;
            } else {
                // Sudoku without pre-roll, and promos, resolve their URL asynchronously in
                // launchPromo and return here.
                launchPromo(navItem);
                return;
            }
        } else if (navType == ModuleTypeEnum.PROMO) {
            launchPromo(navItem);
            return;
        }

        // Any navigation from here ends the cold-start state.
        if (ApplicationState.getInstance().getIsColdStart()) {
            ApplicationState.getInstance().setIsColdStart(false);
        }

        if (intent != null) {
            intent.putExtra(FORCE_REFRESH_DESTINATION_ACTIVITY_TAG, isForced);
            // Passes the current module from the static state, so the destination knows which
            // module it came from.
            intent.putExtra(ORIGINATING_NAV_MODULE_TAG, currentModule);
        }
        executeNavigationIntent(intent);
    }
    //endregion

    //region UI
    //region Toolbar
    public void setUpButtonEnabled(boolean upButtonEnabled) {
        // Both toolbar helpers below tolerate a missing action bar or toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(upButtonEnabled);
        }
    }

    public void showToolbarTitle() {
        // Logo and title are toggled together, so exactly one of them is visible.
        if (toolbar != null) {
            toolbar.findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            toolbar.findViewById(R.id.toolbar_title).setVisibility(View.VISIBLE);
        }
    }

    public void showToolbarLogo() {
        if (toolbar != null) {
            toolbar.findViewById(R.id.toolbar_logo).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        }
    }

    public void setToolbarTitle(String title) {
        if (toolbar != null) {
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setText(title);
            // Every title set here also resets the text colour to the standard prominent colour,
            // undoing section colouring.
            toolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.standard_prominent_text_color));
        }
    }

    /**
     * When enabled, the toolbar scrolls away with content and comes back on any upward scroll
     * (SCROLL plus ENTER_ALWAYS). A flag value of 0 pins it. setLayoutParams is called so the new
     * flags take effect.
     */
    public void setAppBarBehaviorEnabled(boolean appBarBehaviorEnabled) {
        if (appBarBehaviorEnabled) {
            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            collapsingToolbarLayout.setLayoutParams(params);
        } else {
            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
            params.setScrollFlags(0);
            collapsingToolbarLayout.setLayoutParams(params);
        }
    }
    //endregion

    //region Misc
    public Navigation getMainNavStructure(){
        return mainNavStructure;
    }

    /**
     * Saves the snackbar state and the shortcut module by name. onCreate and initTarget read them
     * back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SNACKBAR_STATE, snackbarState);
        if (shortcutModule != null) {
            outState.putString("SHORTCUT_MODULE_NAME", shortcutModule.getName());
        }
    }
    //endregion

    //region Location

    public void requestLocationPermission() {
        PreferencesManager.setOnBoardingLocationPermissionRequested(getApplicationContext(), true);
        FragmentAlertDialog fragment =
                FragmentAlertDialog.newInstance(getString(R.string.location_permission_soft_ask_title),
                        true, getString(R.string.location_permission_soft_ask),
                        true, getString(R.string.okay_button), false, null,
                        new LocationDialogListener());
        fragment.show(getFragmentManager(), LOCATION_DIALOG_FRAGMENT_TAG);
    }

    /**
     * Request code 3 matches LocationDialogListener. permissions and grantResults are parallel
     * arrays; only a granted coarse-location entry triggers a location update.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 3:
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            updateLocation();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the LocationUtility instance in a field, and hands it a weather updater that receives
     * the new location.
     */
    private void updateLocation() {
        locationUtility = LocationUtility.getInstance(this,
                new WeatherLocationUpdateUtility(this));
        locationUtility.updateLocation();
    }

    /**
     * A static class; the host activity arrives as a callback argument, so the dialog holds no
     * reference to it.
     */
    private static class LocationDialogListener implements FragmentAlertDialog.OnButtonClickListener {

        @Override
        public void onPositiveClicked(final Activity activity) {
            PermissionsUtility.requestLocationPermission(activity, 3);
        }

        @Override
        public void onNegativeClicked(final Activity activity) {}
    }
    //endregion

    public void setSectionAndModule(String sectionKey, String moduleKey) {
        NavModule section = mainNavStructure.getModuleByName(sectionKey);
        NavModule module =
                (section != null && section.getModuleByName(moduleKey) != null) ?
                        section.getModuleByName(moduleKey) : section;
        setSectionAndModule(section, module);
    }

    private static void setSectionAndModule(NavModule section, NavModule module) {
        currentSection = section;
        currentModule = module;
    }

    //region FrontRibbon
    public void setLocalFrontRibbonEnabled(boolean enabled) {
        if (enabled && PreferencesManager.getSelectedPublicationsList(this).size() > 0) {
            if (localFrontRibbon == null) {
                localFrontRibbon = (LocalFrontRibbon) ((ViewStub) findViewById(R.id.local_front_ribbon)).inflate();
                localFrontRibbon.setClickListener(localFrontRibbonClickListener);
            }
            localFrontRibbon.setVisibility(View.VISIBLE);
            localFrontRibbon.updateTabs();
            localFrontRibbon.updateSelectedTab();
        } else if (localFrontRibbon != null) {
            localFrontRibbon.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated from its stub on first use. The ribbon is filled from the static currentSection and
     * currentModule, so callers must set those first.
     */
    public void setSectionFrontRibbonEnabled(boolean enabled) {
        if (enabled) {
            if (sectionFrontRibbon == null) {
                sectionFrontRibbon =
                        (SubsectionTabRibbon) ((ViewStub) findViewById(R.id.section_front_ribbon)).inflate();

                if (sectionFrontRibbonClickListener != null) {
                    sectionFrontRibbon.setOnTabClickedListener(sectionFrontRibbonClickListener);
                }
            }
            sectionFrontRibbon.setVisibility(View.VISIBLE);
            sectionFrontRibbon.setData(currentSection, currentModule);
        } else if (sectionFrontRibbon != null) {
            sectionFrontRibbon.setVisibility(View.GONE);
        }
    }

    public static NavModule getCurrentSection() {
        return currentSection;
    }

    public static NavModule getCurrentModule() {
        return currentModule;
    }

    public void updateStatusBarAndToolbar() {
        // Styles the status bar and toolbar from the static current section.
        setStatusBarAndToolbarAppearance(this, currentSection, toolbar);
    }

    public void setDefaultStatusBarAndToolbar() {
        // Resets to the default status bar colour and compact logo, with the title hidden.
        setStatusBarColorResId(this, R.color.navigation_news_status_bar_color);
        ImageView toolbarLogo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
        toolbarLogo.setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        toolbarLogo.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_logo_compact));
    }

    //endregion

    //endregion

    //region Navigation Helper

    protected static void setStatusBarAndToolbarAppearance(Activity activity, NavModule section,
                                                           Toolbar toolbar) {
        // Colours the status bar for the section and shows its display name. The logo image comes
        // from the static currentModule, not from a parameter: a LOCAL module gets the local logo,
        // otherwise the SectionEnum entry for the section name supplies it. The logo is left
        // hidden; callers that want it visible show it afterwards.
        setStatusBarColorResId(activity, Utils.getStatusBarColorForSection(activity, section));
        // Update the toolbar
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(section.getDisplayName());
        ImageView toolbarLogo = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
        toolbarLogo.setVisibility(View.GONE);

        if (currentModule.getNavigationType() == NavModule.NavType.LOCAL) {
            toolbarLogo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.logo_local));
        } else {

            toolbarLogo.setImageResource(SectionEnum.toUpperCaseValueOf(section.getName(),
                    activity.getApplicationContext()).getAbLogoResourceId());
        }
    }

    private static void setStatusBarColorResId(Activity activity, int statusBarColorResId) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, statusBarColorResId));
    }

    /**
     * Returns the parent of a module, or the module itself when it is top-level; null passes
     * through.
     */
    private NavModule getSectionFromModule(NavModule module) {
        return module != null && module.getParent() != null ? module.getParent() : module;
    }

    private void executeNavigationIntent(Intent intent) {
        // A null intent means no matching activity type; nothing is started.
        if (intent == null) {
            return;
        }

        ComponentName componentName =
                intent.resolveActivity(getPackageManager());
        String targetActivity = componentName.getClassName();
        Log.d(ActivityNavigation.class.getSimpleName(),
                "executeNavigationIntent, this class: " + this.getClass().toString() + ", intent" +
                        ".getClass(): " + targetActivity);

        // Marks the launch as coming from a different activity before starting it.
        intent.putExtra(StringTags.SAME_ACTIVITY, false);
        startActivity(intent);
    }

    private void launchPromo(final NavModule navItem) {
        // Resolves the promo URL asynchronously into an intent. The section name added to it is
        // the parent's, or the item's own name for a top-level item. A resolution failure is only
        // logged.
        DeepLinkUtilities.determineIntent(this, navItem.getUrl(), new DeepLinkUtilities.ResponseListener() {
            @Override
            public void onIntentDetermined(Intent intent) {
                NavModule parentSection = (navItem.getParent() == null) ? navItem : navItem.getParent();
                intent.putExtra("section_name", parentSection.getName());
                startActivity(intent);
            }

            @Override
            public void onError(Exception e) {
                Log.d(ActivityNavigation.class.getSimpleName(), "Section deep link failed: " + navItem.getUrl(), e);
            }
        });
    }

    public void launchActivityPublicationSelection() {
        startActivity(ActivityPublicationSelection.getActivityPublicationSelectionIntent(this));
    }

    private Intent buildStandardIntent(NavModule section, NavModule navItem, Class activity) {
        Intent intent = new Intent(getApplicationContext(), activity);
        return addModuleExtras(intent, section, navItem);
    }

    /**
     * Puts the section name, module name, gallery id and display name on the intent. Every intent
     * built in navigateToOtherActivity carries these, except the pre-roll and promo launches.
     */
    private Intent addModuleExtras(Intent intent, NavModule section, NavModule navItem) {
        intent.putExtra(StringTags.SECTION, section.getName());
        intent.putExtra(StringTags.MODULE, navItem.getName());
        intent.putExtra("DAY_GALLERY_ID", navItem.getGalleryId());
        intent.putExtra("NAV_ITEM_DISPLAY_NAME", navItem.getDisplayName());

        return intent;
    }

    /**
     * Drops every pending target, so the next onResume does not navigate again.
     */
    private void clearDeepLinkTarget() {
        targetFragment = -1;
        targetModule = null;
        frontTarget = null;
        deepLinkFragmentArguments.clear();
    }

    //endregion

    //region Snackbar
    public void showRatingSnackBar() {
        // Chooses which rating snackbar to show from snackbarState. Any value other than 1, 2 or
        // 3, including the initial -1, shows the first-stage snackbar.
        switch (snackbarState) {
            case PLAY_STORE_SNACKBAR_STATE:
                FrontUtils.createSecondSnackBar(true, snackBarContainer, this);
                break;
            case FEEDBACK_SNACKBAR_STATE:
                FrontUtils.createSecondSnackBar(false, snackBarContainer, this);
                break;
            case DISMISSED_SNACKBAR_STATE:
                break;
            default:
                FrontUtils.displayRatingSnackBar(snackBarContainer, this);
                break;
        }
    }

    @Override
    public void setState(int snackbarState) {
        this.snackbarState = snackbarState;
    }

    @Override
    public int getState() {
        return snackbarState;
    }
    //endregion

    //region Breaking News
    @Override
    public void showBreakingNews(BreakingNewsArticle breakingNewsArticle ) {
        // The close button and banner click are rebound on each call, so they refer to the newest
        // article. The text is filled in without the slide animation.
        ImageView breakingNewsButton = findViewById(R.id.breakingNewsCloseButton);
        breakingNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBreakingNewsCloseClicked();
            }
        });

        setBreakingBannerClickListener(breakingNewsArticle);
        fillInBreakingNewsText(breakingNewsArticle, false);

        breakingBanner.setVisibility(View.VISIBLE);
        breakingNewsContainer.setVisibility(View.VISIBLE);

        // Animates only when the banner was not already showing, so reloading breaking news does
        // not replay the animation. An alert that comes before the toolbar's first layout opens the
        // banner once the toolbar's height is known, unless the banner was hidden by then.
        if (!isBreakingNewsDisplayed) {
            Runnable open = () -> {
                ResizeAnimation resizeAnimation =
                        new ResizeAnimation(breakingBanner, toolbar.getHeight(), 0);
                resizeAnimation.setDuration(400);
                breakingBanner.startAnimation(resizeAnimation);
            };
            if (toolbar.isLaidOut()) {
                open.run();
            } else {
                OneShotPreDrawListener.add(toolbar, () -> {
                    if (isBreakingNewsDisplayed) {
                        open.run();
                    }
                });
            }
        }

        // Set after the open runnable is queued. The deferred pre-draw check still sees true
        // unless hideBreakingNews runs before the toolbar's first draw.
        isBreakingNewsDisplayed = true;
    }

    @Override
    public void hideBreakingNews() {
        ResizeAnimation resizeAnimation =
                new ResizeAnimation(breakingBanner, 0, breakingBanner.getHeight());
        resizeAnimation.setDuration(400);
        breakingBanner.startAnimation(resizeAnimation);

        isBreakingNewsDisplayed = false;
    }

    /**
     * Dismisses the current alert. If more remain, the next one slides in with its own click
     * target; otherwise the banner closes. This also runs after the banner is tapped.
     */
    public void onBreakingNewsCloseClicked() {
        BreakingNewsUtils.removeActiveBreakingNews(getApplicationContext());

        // Show the next one (if any), or hide the banner.
        if (BreakingNewsUtils.getNumberOfBreakingNewsArticles() > 0) {
            BreakingNewsArticle breakingNewsArticle = BreakingNewsUtils.getNextBreakingNewsArticle();
            fillInBreakingNewsText(breakingNewsArticle, true);

            setBreakingBannerClickListener(breakingNewsArticle);
        } else {
            hideBreakingNews();
        }
    }
    //endregion

    //region Snackbar and Nav Bar visibility
    public void hideSnackbar() {
        VisibilityAnimationListener listener = new VisibilityAnimationListener(snackBarContainer, View.GONE);
        snackBarContainer.animate()
                .setDuration(400L)
                .alpha(0.0f)
                .withLayer()
                .setListener(listener);
    }

    public void hideNavBar() {
        // repositionAlertsBadge checks for this GONE state and defers the badge placement until
        // the bar is laid out.
        navigationBar.setVisibility(View.GONE);
    }

    public void showNavBar() {
        navigationBar.setVisibility(View.VISIBLE);
    }

    //endregion

    //region Breaking News
    private void fillInBreakingNewsText(BreakingNewsArticle article, boolean useAnim) {
        FrameLayout breaking_news_banner = findViewById(R.id.breaking_news_banner_new);

        // Breaking alerts use red, other alerts blue.
        int color = article.isBreakingNews() ? R.color.breaking_news_red : R.color.breaking_news_blue;
        breaking_news_banner.setBackgroundColor(getResources().getColor(color));

        TextView headlineText = findViewById(R.id.textViewBreakingNews);
        headlineText.setText(new SpannableStringBuilder(article.getTitle()), TextView.BufferType.SPANNABLE);

        // Starts the headline 50 px above its place and moves it down by 50 px over 200 ms, so it
        // ends back at translation 0.
        if (useAnim) {
            headlineText.setTranslationY(-50.0f);
            headlineText.animate()
                    .translationYBy(50.0f)
                    .setDuration(200)
                    .start();
        }
    }

    /**
     * Chooses the destination when the banner is tapped. URL set and (asset id ≤ 0 or the URL
     * contains "/in-depth/") opens the URL. No usable URL and asset id ≤ 0 opens a
     * developing-story screen from the title and description. Otherwise the asset opens as an
     * article. For example, an empty URL with asset 123 opens article 123. The alert is then
     * dismissed.
     */
    private void setBreakingBannerClickListener(final BreakingNewsArticle breakingNewsArticle) {
        breakingBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                if (breakingNewsArticle.getAssociatedUrl() != null && !breakingNewsArticle.getAssociatedUrl().isEmpty()
                        && (breakingNewsArticle.getAssociatedAssetId() <= 0 || breakingNewsArticle.getAssociatedUrl().contains("/in-depth/"))) {
                    intent = ActivityPromo.getBreakingNewsAssociatedUrlIntent(ActivityNavigation.this,
                            breakingNewsArticle.getAssociatedUrl(), getCurrentSection().getName());
                    startActivity(intent);
                } else if (breakingNewsArticle.getAssociatedAssetId() <= 0) {
                    intent = ActivityStandaloneNews.getDevelopingBreakingNewsIntent(ActivityNavigation.this, breakingNewsArticle.getTitle(), breakingNewsArticle.getDescription());
                    startActivity(intent);
                } else {
                    intent = ActivityStandaloneNews.getBreakingNewsIntent(ActivityNavigation.this, breakingNewsArticle.getAssociatedAssetId(), getCurrentSection().getName());
                    startActivity(intent);
                }

                onBreakingNewsCloseClicked();
            }
        });
    }
    //endregion

    //region Front
    private boolean isDisplayingFront() {
        int destId =  navController.getCurrentDestination().getId();
        return  destId == R.id.top_stories_tab || destId == R.id.section_front
                || destId == R.id.saved_articles_tab || destId == R.id.search_fragment;
    }
    //endregion

    //region Fragment
    public Fragment getCurrentFragment() {
        // Returns the first child fragment of the nav host, which is the one it is currently
        // showing. An empty list throws IndexOutOfBoundsException.
        return navHostFragment.getChildFragmentManager().getFragments().get(0);
    }

    //endregion

    @Override
    public void onTopicFollowed(String topicId, String topicName) {
        this.topicId = topicId;
        this.topicName = topicName;

        areNotificationsEnabled = Utils.areNotificationsEnabled(getApplicationContext());

        if (areNotificationsEnabled && PreferencesManager.hasNotificationsModalBeenSeen(this)) {
            showTopicFollowedSnackBar(topicId, topicName);
        } else {
            if (!PreferencesManager.hasNotificationsModalBeenSeen(this)) {
                PreferencesManager.setNotificationsModalSeen(this, true);
            }

            NotificationsModalView notificationsView = new NotificationsModalView(this, areNotificationsEnabled);
            notificationsView.setListener(this);
            if (rootView != null) {
                rootView.addView(notificationsView);
            }
        }
    }

    @Override
    public void onTopicUnfollowed(String topicId, String topicName, int nummed, int topicsCount) {
        removeSnackBar();
    }

    /**
     * A new snackbar is created unless a topic snackbar is already showing; that one has its timer
     * cancelled and its text replaced. The bottom margin equals the nav bar height, so the
     * snackbar sits just above the bar. Either way it hides 5000 ms after the latest follow: a
     * second follow 3 s after the first still leaves a full 5 s.
     */
    protected void showTopicFollowedSnackBar(String topicId, String topicName) {
        if (snackBar == null || !(snackBar instanceof TopicNotificationsSnackBar)) {
            removeSnackBar();

            Animation snackBarShowAnimation =
                    AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
            TopicNotificationsSnackBar tnb = new TopicNotificationsSnackBar(this);

            FrameLayout.LayoutParams paramsChild = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            paramsChild.gravity = Gravity.BOTTOM;
            paramsChild.bottomMargin =  navigationBar.getHeight();
            tnb.setLayoutParams(paramsChild);
            tnb.setAnimation(snackBarShowAnimation);
            tnb.setTopicInfo(topicId, topicName);

            snackBar = tnb;
            rootView.addView(snackBar);
        } else {
            cancelSnackBarRunnable();
            ((TopicNotificationsSnackBar) snackBar).setTopicInfo(topicId, topicName);
        }

        snackBar.postDelayed(snackBarHideRunnable, 5000);
    }

    /**
     * Cancels the pending hide, detaches the view and clears the field. Calling it with no
     * snackbar does nothing.
     */
    protected void removeSnackBar() {
        if (snackBar == null) {
            return;
        }
        cancelSnackBarRunnable();

        Animation snackBarHideAnimation =
                AnimationUtils.loadAnimation(this, R.anim.fade_out);
        snackBar.setAnimation(snackBarHideAnimation);
        rootView.removeView(snackBar);
        snackBar = null;
    }

    private void cancelSnackBarRunnable() {
        // A detached view has no handler, so nothing is removed in that case.
        Handler handler = snackBar.getHandler();
        if (handler != null) {
            handler.removeCallbacks(snackBarHideRunnable);
        }
    }

    /**
     * Holder cached in labelToViewModelMap: a view and its saved scroll state.
     */
    public static class FragmentViewModel {
        public View view;
        public Parcelable scroll;

        public FragmentViewModel(View view) {
            this.view = view;
        }
    }

    @Override
    public void removeActionViewTemplate(FrontElementType type) {
        // Only the enhanced-feedback template is removed, and only when a section news list is
        // showing.
        if (type == FrontElementType.ENHANCED_FEEDBACK) {
            Fragment currentFragment = getCurrentFragment();

            if (currentFragment instanceof SectionNewsListFragment) {
                ((SectionNewsListFragment) currentFragment).removeEnhancedFeedback(
                );
            }

        }
    }

    @Override
    public void onSwipeToNavModule(NavModule module) {
        shortcutModule = module;
        setSectionAndModule(module.getParent().getName(), module.getName());
        sectionFrontRibbon.setSelectedModule(module);
    }

    @Override
    public LocalFrontRibbon getLocalFrontRibbon() {
        return localFrontRibbon;
    }

    /**
     * The modal's two buttons swap meaning with the notification state captured at follow time.
     * Enabled: negative opens topic management and positive shows the snackbar. Disabled: positive
     * opens the system notification settings and negative shows the snackbar.
     */
    @Override
    public void onNegativeButtonClick() {
        if (areNotificationsEnabled) {
            startActivity(new Intent(this, ManageFollowTopicsActivity.class));
        } else {
            showTopicFollowedSnackBar(topicId, topicName);
        }
    }

    @Override
    public void onPositiveButtonClick() {
        if (!areNotificationsEnabled) {
            startActivity(Utils.getSystemNotificationsIntent(this));
        } else {
            showTopicFollowedSnackBar(topicId, topicName);
        }
    }

    public void showAlertsTabToolTip() {

        // No tooltip when the night-mode preference is on but appCompatMode, captured before
        // onCreate's override, was not night. None when follow-topics is off, or when an ad-free
        // modal is showing or pending. Otherwise the coach mark is marked seen, and a tooltip
        // anchored above the alerts tab uses one text with followed topics and another without.
        if (PreferencesManager.getNightModeEnabled(getApplicationContext()) &&
                appCompatMode != AppCompatDelegate.MODE_NIGHT_YES ) {
            return;
        } else if (!followTopicsEnabled) {
            return;
        } else if (FrontUtils.isAdFreeModalSession(this) || PreferencesManager.shouldDisplayAdFreeModal(this)) {
            return;
        }

        PreferencesManager.setCoachMarkHomeSeen(this, true);

        boolean hasFollowedTopics = !PreferencesManager.getFollowedTopicsList(
                getApplicationContext()).isEmpty();
        SimpleTooltip mToolTip =
                new SimpleTooltip.Builder(this)
                        .anchorView(findViewById(R.id.alerts_tab))
                        .text(hasFollowedTopics ? R.string.cm_description : R.string.cm_personalize_description)
                        .gravity(Gravity.TOP)
                        .build();

        mToolTip.show();
    }

    /**
     * A non-cancellable dialog. Yes keeps night mode and records the dialog as seen. No turns the
     * preference off, forces day mode and recreates, so the theme change takes effect at once.
     */
    public void showNightModeConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.device_dark_mode_off_message));
        builder.setPositiveButton("Yes", (dialog, which) -> {
            PreferencesManager.setNightmodeDialogModalSeen(this, true);
            dialog.dismiss();
        });
        builder.setNegativeButton("No", (dialog, which) -> {
            PreferencesManager.setNightModeEnabled(this, false);
            PreferencesManager.setNightmodeDialogModalSeen(this, true);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            dialog.dismiss();
            recreate();
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The dialog is kept in a field so that the access callbacks can close it through
     * closeAdFreeSubscriptionDialog. The view is given the dialog so it can close it as well.
     */
    private void launchAdFreeDialog() {
        AdFreeDialogView adFreeDialogView = new AdFreeDialogView(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(adFreeDialogView);

        adFreeSubscriptionDialog = builder.create();
        adFreeDialogView.setDialog(adFreeSubscriptionDialog);
        adFreeSubscriptionDialog.show();
    }

    /**
     * Safe to call with no dialog open; the field is cleared in every case.
     */
    public void closeAdFreeSubscriptionDialog() {
        if (adFreeSubscriptionDialog != null) {
            adFreeSubscriptionDialog.dismiss();
        }

        adFreeSubscriptionDialog = null;
    }

    @Override
    public void onStartFreeTrialButtonClick() {
        // The free-trial button uses only the content-access manager. Nothing happens when that
        // manager is null or not purchasable.
        if (contentAccessManager != null &&
                contentAccessManager.isSubscriptionPurchasable()) {
            contentAccessManager.startSubscribeFlow(this,
                    subscriptionEventListener, false);
        }
    }

    @Override
    public void accessStateChanged() {

    }
}
