/*
 * Builds and drives the settings screen model. Setting the view parses a raw config resource into
 * a PreferenceScreen tree, adds one switch per alert tag, loads stored values and hides entries
 * based on app config, flags and subscription state, then gives the flattened list to the
 * SettingsView. That tree is held in `settings` and shared by every other method, so setView must
 * run before anything else. setTarget and setAdFreeSubscriptionManager only affect the first load
 * if called before setView. Clicks are relayed to the view as SettingsClickListener; the resolve
 * and on...Changed methods carry out the chosen actions, and access-handler callbacks refresh the
 * account and ad-free screens.
 */
package com.alravik.android.news.ui.presenters;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.alravik.android.ads.AdUtility;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.AlertTag;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.settings.Action;
import com.alravik.android.news.entities.settings.ActionItem;
import com.alravik.android.news.entities.settings.ActivityItem;
import com.alravik.android.news.entities.settings.AlertsSwitchPreference;
import com.alravik.android.news.entities.settings.BooleanPreference;
import com.alravik.android.news.entities.settings.CheckBoxPreference;
import com.alravik.android.news.entities.settings.EditTextPreference;
import com.alravik.android.news.entities.settings.LawyereseItem;
import com.alravik.android.news.entities.settings.ListPreference;
import com.alravik.android.news.entities.settings.PrefId;
import com.alravik.android.news.entities.settings.PrefType;
import com.alravik.android.news.entities.settings.PreferenceCollection;
import com.alravik.android.news.entities.settings.PreferenceElement;
import com.alravik.android.news.entities.settings.PreferenceScreen;
import com.alravik.android.news.entities.settings.Settings;
import com.alravik.android.news.entities.settings.SwitchPreference;
import com.alravik.android.news.entities.settings.TimePreference;
import com.alravik.android.news.services.TopContentService;
import com.alravik.android.news.ui.view.nav.SettingsView;
import com.alravik.android.news.utils.AdFreeAccessHandler;
import com.alravik.android.news.utils.AdFreeAccessUtility;
import com.alravik.android.news.utils.AlertTagsManager;
import com.alravik.android.news.utils.AlertsHelper;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.android.news.utils.DefaultAccessHandler;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.news.local.contentaccess.AdFreeSubscriptionManager;
import com.alravik.news.local.contentaccess.ContentAccessManager;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the settings view that also receives the results of the subscribe and unsubscribe
 * flows it starts, because it passes itself to each DefaultAccessHandler and AdFreeAccessHandler
 * it creates.
 */
public class SettingsPresenter implements DefaultAccessHandler.ContentAccessListener, AdFreeAccessHandler.AdFreeAccessListener {

    private SettingsView view;
    /**
     * Always the same object as view once setView returns, because SettingsView has to implement
     * SettingsClickListener for that assignment to compile.
     */
    private SettingsClickListener listener;
    /**
     * Root of the parsed preference tree; null until setView triggers loadSettings, and the
     * methods that read it do not check for null.
     */
    private PreferenceScreen settings = null;
    private ApplicationConfiguration appConfig;
    private ContentAccessManager contentAccessManager;
    private AdFreeSubscriptionManager adFreeSubscriptionManager;
    /**
     * Id key of a preference to open right after loading; it is consumed and reset to null by
     * loadSettings, so it applies to one load only.
     */
    private String target;

    public void setTarget(String target) {
        this.target = target;
    }

    public void setView(SettingsView view) {
        this.view = view;
        // Fetched before loadSettings because filterPreferenceScreens reads appConfig while the
        // tree is being filtered.
        appConfig = ApplicationConfiguration.getAppConfig(view.getContext().getApplicationContext());
        loadSettings();
        // Assigned after loading, so the relay methods below only work once setView has fully
        // returned.
        listener = view;
    }

    public void setContentAccessManager(ContentAccessManager contentAccessManager) {
        this.contentAccessManager = contentAccessManager;
    }

    public void setAdFreeSubscriptionManager(AdFreeSubscriptionManager adFreeSubscriptionManager) {
        this.adFreeSubscriptionManager = adFreeSubscriptionManager;
    }

    private void loadSettings() {
        try {
            // Each call parses a fresh tree from the raw resource, so the alert switches added
            // next are never added twice to the same tree.
            settings = Settings.parsePreferenceStructure(view.getContext().getResources().openRawResource(R.raw.settings_config));
            // Runs before settings.load so the added alert switches are already part of the tree
            // that load walks.
            getNotificationPreferences();
            settings.load(view.getContext());
            // Visibility is decided after stored values are loaded and before anything is handed
            // to the view.
            filterPreferenceScreens(settings);

            // An empty flattened list leaves the view's data untouched rather than setting an
            // empty list.
            if (settings != null && !settings.getFlatPreferences().isEmpty()) {
                view.setData(settings.getFlatPreferences());
            }

            if (target != null) {
                PreferenceElement prefElement = settings.findPreference(target);
                // Cleared right away, even when the lookup fails, so a later setView does not jump
                // to the same entry unless setTarget is called again.
                target = null;

                // Navigation happens only when both the target and its containing screen are
                // visible, so a target hidden by filterPreferenceScreens is ignored.
                if (prefElement != null && prefElement.getVisibility()) {
                    // TODO: Look into whether this preferenceScreen null check is required
                    PreferenceScreen preferenceScreen = settings.findContainingScreen(prefElement);
                    if ( preferenceScreen != null && preferenceScreen.getVisibility() ) {
                        // Tabbed screens and plain screens open through different view methods,
                        // both given the screen's flattened children.
                        if (preferenceScreen.getTypeId() == PrefType.TABBED_PREFERENCE_SCREEN) {
                            view.setSelectedTabbedScreen(preferenceScreen.getFlatPreferences());
                        } else {
                            view.setSelectedScreen(preferenceScreen.getFlatPreferences());
                        }
                        // A target that is an Action also runs at once; for example, a target
                        // naming an ActionItem goes through resolveActionItem just as a click
                        // would.
                        if (prefElement instanceof Action) {
                            resolveAction((Action) prefElement);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets visibility from config and runtime flags. The lookups for ACCOUNT_MANAGEMENT,
     * TEST_OPTIONS, AD_FREE_MANAGEMENT, NOTIFICATIONS and ABOUT have no null checks, so the config
     * has to contain them; only the EMAIL_SUPPORT/FEEDBACK lookup allows a missing entry.
     */
    private void filterPreferenceScreens(PreferenceScreen screen) {
        PreferenceElement pref;

        pref = screen.findPreference(PrefId.ACCOUNT_MANAGEMENT);
        pref.setVisibility(ContentAccessUtility.isEnabled(view.getContext().getApplicationContext()));
        pref = screen.findPreference(PrefId.TEST_OPTIONS);
        pref.setVisibility(PreferencesManager.getDebugSettingsEnabled(view.getContext().getApplicationContext()));

        boolean accessEnabled = AdFreeAccessUtility.isEnabled(view.getContext().getApplicationContext());
        ApplicationConfiguration config = ApplicationConfiguration.getAppConfig(view.getContext());
        boolean adFreePromptsEnabled = config.getAdFreePromptConfig().arePromptsEnabled();
        // False whenever no ad-free manager was set before setView, whatever doesAdFreedomRing
        // would return.
        boolean adFreeAccessAvailable = adFreeSubscriptionManager != null &&
            AdFreeAccessUtility.doesAdFreedomRing(view.getContext().getApplicationContext());
        pref = screen.findPreference(PrefId.AD_FREE_MANAGEMENT);
        // Shown only when ad-free access is enabled and either prompts are on or access is
        // available. For example, enabled with prompts off but manager present and
        // doesAdFreedomRing true gives visible; disabled hides it in all cases.
        pref.setVisibility(accessEnabled && (adFreePromptsEnabled || adFreeAccessAvailable));
        // Exactly one of the pair is hidden: with enhanced feedback on, EMAIL_SUPPORT is hidden;
        // with it off, FEEDBACK is hidden. The other keeps its configured visibility.
        pref = screen.findPreference(appConfig.isEnhancedUserFeedbackEnabled() ? PrefId.EMAIL_SUPPORT : PrefId.FEEDBACK);
        if (pref != null) {
            pref.setVisibility(false);
        }

        if (!appConfig.isFollowTopicsEnabled()) {
            // The follow-topics category lives inside the NOTIFICATIONS screen, so that nested
            // screen is notified after the change, and the root is notified at the end.
            PreferenceScreen notifications =  (PreferenceScreen) screen.findPreference(PrefId.NOTIFICATIONS);
            pref = notifications.findPreference(PrefId.FOLLOW_TOPICS_CATEGORY);
            pref.setVisibility(false);
            notifications.notifyUpdated();
        }

        if (!appConfig.isOneTrustEnabled()) {
            // The DO_NOT_SELL entry is hidden when OneTrust is disabled; the ABOUT screen is
            // notified the same way as the notifications screen above.
            PreferenceScreen about = (PreferenceScreen) screen.findPreference(PrefId.ABOUT);
            pref = about.findPreference(PrefId.DO_NOT_SELL);
            pref.setVisibility(false);
            about.notifyUpdated();
        }
        screen.notifyUpdated();
    }

    public void onPreferenceItemClick(int position, PreferenceElement value) {
        listener.onPreferenceItemClick(position, value);
    }

    /**
     * Refreshes visibility for the help, account and ad-free screens just before they open, so
     * they reflect current login and subscription state. Then it returns the screen's flattened
     * children. The element must be a PreferenceScreen or the cast at the end throws.
     */
    public List<PreferenceElement> getPreferenceList(int position, PreferenceElement element) {
        switch (element.getId()) {
            case HELP:
                updateHelpPreferences();
                break;
            case ACCOUNT_MANAGEMENT:
                updateContentAccessButtonStates();
                break;
            case AD_FREE_MANAGEMENT:
                updateAdFreeAccessButtonStates();
                break;
            default:
                break;
        }

        return ((PreferenceScreen) element).getFlatPreferences();
    }

    /**
     * Looks only at direct children of the root, with no deeper search. It stops at the first
     * child with a matching id and returns null if that child is not a PreferenceScreen or if no
     * child matches.
     */
    private PreferenceScreen getPreferenceScreen(PrefId prefId) {
        PreferenceScreen result = null;
        if (!settings.getPreferences().isEmpty()) {
            for (PreferenceElement topLevelPreference : settings.getPreferences()) {
                if (topLevelPreference.getId() == prefId) {
                    if (topLevelPreference instanceof PreferenceScreen) {
                        result = (PreferenceScreen) topLevelPreference;
                    }
                    break;
                }
            }
        }
        return result;
    }

    private void updateHelpPreferences() {
        // Subscription support is listed only when a content access manager has been supplied.
        PreferenceScreen preferenceScreen = (PreferenceScreen) settings.findPreference(PrefId.HELP);
        PreferenceElement pref = preferenceScreen.findPreference(PrefId.SUBSCRIPTION_SUPPORT);
        pref.setVisibility(contentAccessManager != null);
        preferenceScreen.notifyUpdated();
    }


    /**
     * Does nothing without a content access manager. Subscribed means the subscription is not
     * purchasable. For example, logged in and subscribed shows only logout, while logged out and
     * unsubscribed shows subscribe, login and create account. Unsubscribe, reset meter and clear
     * viewed articles are always hidden here.
     */
    public void updateContentAccessButtonStates() {
        if (contentAccessManager == null) {
            return;
        }
        boolean isLoggedIn = contentAccessManager.isLoggedIn();
        boolean subscribed = !contentAccessManager.isSubscriptionPurchasable();
        PreferenceScreen preferenceScreen = (PreferenceScreen) settings.findPreference(PrefId.ACCOUNT_MANAGEMENT);
        preferenceScreen.findPreference(PrefId.ACCOUNT_MANAGEMENT_SUBSCRIBE).setVisibility(!subscribed);
        preferenceScreen.findPreference(PrefId.ACCOUNT_MANAGEMENT_UNSUBSCRIBE).setVisibility(false);
        preferenceScreen.findPreference(PrefId.ACCOUNT_MANAGEMENT_RESET_METER_COUNT).setVisibility(false);
        preferenceScreen.findPreference(PrefId.ACCOUNT_MANAGEMENT_CLEAR_VIEWED_ARTICLES).setVisibility(false);
        preferenceScreen.findPreference(PrefId.ACCOUNT_MANAGEMENT_LOGIN).setVisibility(!isLoggedIn);
        preferenceScreen.findPreference(PrefId.ACCOUNT_MANAGEMENT_LOGOUT).setVisibility(isLoggedIn);
        preferenceScreen.findPreference(PrefId.ACCOUNT_MANAGEMENT_CREATE_ACCOUNT).setVisibility(!isLoggedIn);
        preferenceScreen.notifyUpdated();
        // The tree is updated first, then the view is told to rebind its adapter data.
        view.notifyDataSetChanged();
    }

    /**
     * The dialog appears only when a manager exists and a subscription can still be bought.
     */
    public void showAbandonSubscribeDialog() {
        if ( contentAccessManager == null || !contentAccessManager.isSubscriptionPurchasable()) {
            return;
        }
        view.showSubscribeDialog();
    }

    /**
     * Does nothing without an ad-free manager or an AD_FREE_MANAGEMENT entry. Each child lookup is
     * null-checked, and the active and manage entries change only when both exist. For example,
     * doesAdFreedomRing true hides subscribe and shows active and manage.
     */
    public void updateAdFreeAccessButtonStates() {
        if (adFreeSubscriptionManager == null) {
            return;
        }
        PreferenceScreen preferenceScreen = (PreferenceScreen) settings.findPreference(PrefId.AD_FREE_MANAGEMENT);
        if (preferenceScreen != null) {
            boolean adFreeAccessEnabled = AdFreeAccessUtility.doesAdFreedomRing(view.getContext().getApplicationContext());
            PreferenceElement pref = preferenceScreen.findPreference(PrefId.AD_FREE_SUBSCRIBE);
            if (pref != null) {
                pref.setVisibility(!adFreeAccessEnabled);
            }
            pref = preferenceScreen.findPreference(PrefId.AD_FREE_UNSUBSCRIBE);
            if (pref != null) {
                pref.setVisibility(false);
            }
            PreferenceElement adFreeActive = preferenceScreen.findPreference(PrefId.AD_FREE_ACCESS_ACTIVE);
            PreferenceElement adFreeManage = preferenceScreen.findPreference(PrefId.AD_FREE_MANAGE_SUBSCRIPTIONS);
            if (adFreeActive != null && adFreeManage != null) {
                adFreeActive.setVisibility(adFreeAccessEnabled);
                adFreeManage.setVisibility(adFreeAccessEnabled);
            }
            preferenceScreen.notifyUpdated();
            view.notifyDataSetChanged();
        }
    }

    /**
     * Despite its name this returns nothing. It sets the wear category's visibility from the
     * onboarding acknowledgement and appends one AlertsSwitchPreference per alert tag to the
     * NOTIFICATIONS_CATEGORY collection, in the map's value order.
     */
    private void getNotificationPreferences() {
        if (settings == null || settings.getPreferences().isEmpty()) {
            return;
        }

        boolean visible = PreferencesManager.getOnBoardingWearAcknowledged(view.getContext().getApplicationContext());
        settings.findPreference(PrefId.WEAR_CATEGORY).setVisibility(visible);

        Map<String, ? extends AlertTag> alertTags = AlertTagsManager.getAllAlertTags(view.getContext());

        // Relies on NOTIFICATIONS being a direct child of the root; getPreferenceScreen returns
        // null otherwise and the loop would fail.
        PreferenceScreen notificationsPreferenceScreen = getPreferenceScreen(PrefId.NOTIFICATIONS);
        for (PreferenceElement element : notificationsPreferenceScreen.getPreferences()) {
            if (element.getId() == PrefId.NOTIFICATIONS_CATEGORY && element instanceof PreferenceCollection) {
                PreferenceCollection topicsCategory = (PreferenceCollection) element;
                for (AlertTag alertTag : alertTags.values()) {
                    // The tag's pref key is passed both as the first and the last constructor
                    // argument, which is how resolveSwitchPreference later matches the switch back
                    // to its tag.
                    AlertsSwitchPreference alertsSwitchPreference = new AlertsSwitchPreference(alertTag.getPrefKey(), alertTag.getName(), alertTag.getDescription(), alertTag.getPrefKey());
                    topicsCategory.getPreferences().add(alertsSwitchPreference);
                }
                topicsCategory.notifyUpdated();
            }
        }
        notificationsPreferenceScreen.notifyUpdated();
    }

    /**
     * Returns the index, within the NOTIFICATIONS screen's flattened list, of the TimePreference
     * whose id equals the element's id. It returns -1 if there is no match or no such top-level
     * screen.
     */
    public int getNotificationAdapterPosition(PreferenceElement element) {
        PreferenceScreen notificationPreferenceScreen = getPreferenceScreen(PrefId.NOTIFICATIONS);
        if (notificationPreferenceScreen != null) {
            for (int i = 0; i < notificationPreferenceScreen.getFlatPreferences().size(); i++) {
                PreferenceElement pref = notificationPreferenceScreen.getFlatPreferences().get(i);
                if (pref instanceof TimePreference && element.getId() == pref.getId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * True as soon as any direct BooleanPreference child of NOTIFICATIONS_CATEGORY is on. It is
     * false when the category is missing, is not a collection, or all such children are off.
     */
    public boolean isAtLeastOneNotificationOn() {
        PreferenceElement notificationsCategory = settings.findPreference(PrefId.NOTIFICATIONS_CATEGORY);
        boolean notificationsOn = false;
        if (notificationsCategory instanceof PreferenceCollection) {
            List<PreferenceElement> elements = ((PreferenceCollection) notificationsCategory).getPreferences();
            for (PreferenceElement element: elements) {
                if (element instanceof BooleanPreference && ((BooleanPreference) element).getValue()) {
                    notificationsOn = true;
                    break;
                }
            }
        }
        return notificationsOn;
    }


    /**
     * These relays pass each click straight to the view through listener and do no work
     * themselves.
     */
    public void onCheckBoxPreferenceClicked(CheckBoxPreference preference) {
        listener.onCheckBoxPreferenceClicked(preference);
    }

    public void onSwitchPreferenceClicked(SwitchPreference preference) {
        listener.onSwitchPreferenceClicked(preference);
    }

    public void onListPreferenceClicked(ListPreference preference, int selectedValuePosition) {
        listener.onListPreferenceClicked(preference, selectedValuePosition);
    }

    public void onEditTextPreferenceClicked(PreferenceElement element, int selectedValuePosition) {
        listener.onEditTextPreferenceClicked(element, selectedValuePosition);
    }

    public void onActionItemClicked(ActionItem item) {
        listener.onActionItemClicked(item);
    }

    public void onActivityItemClicked(PreferenceElement value) {
        listener.onActivityItemClicked(value);
    }

    public void onLawyereseItemClicked(PreferenceElement value) {
        listener.onLawyereseItemClicked(value);
    }

    public void onTimePreferenceClicked(PreferenceElement item) {
        listener.onTimePreferenceClicked(item);
    }

    /**
     * Dispatches by subtype in the order shown. An Action that is none of the three subtypes is
     * ignored.
     */
    public void resolveAction(Action action) {
        if (action instanceof ActivityItem) {
            view.startActivityItem(action);
        }
        else if (action instanceof ActionItem) {
            resolveActionItem((ActionItem) action);
        }
        else if (action instanceof LawyereseItem) {
            LawyereseItem lid = (LawyereseItem) action;
            view.onLawyereseButtonClick(lid.getTitle(), lid.getUrl());
        }
    }

    /**
     * Maps the item's id to a view call or a private helper; any id not listed here does nothing.
     */
    public void resolveActionItem(ActionItem item) {
        Context context = view.getContext().getApplicationContext();

        switch (item.getId()) {
            case SAVED_ARTICLES:
                view.showSavedArticlesView();
                break;

            case EMAIL_SUPPORT:
                view.startEmailSupport();
                break;

            case TWITTER_SUPPORT:
                view.startTwitterSupport(context);
                break;

            case REVIEW_APP:
                view.startReviewApp(context);
                break;

            case CLEAR_CACHE:
                view.startClearCache(context);
                break;

            case AD_FREE_SUBSCRIBE:
                startAdFreeSubscribe();
                break;

            case AD_FREE_UNSUBSCRIBE:
                startAdFreeUnsubscribe();
                break;

            case AD_FREE_MANAGE_SUBSCRIPTIONS:
                startAdFreeManageSubscriptions();
                break;

            case ACCOUNT_MANAGEMENT_LOGIN:
                view.startAccountManagementLogin();
                break;

            case ACCOUNT_MANAGEMENT_LOGOUT:
                startAccountManagementLogout();
                break;

            case ACCOUNT_MANAGEMENT_SUBSCRIBE:
                startAccountManagementSubscribe(false);
                break;

            case ACCOUNT_MANAGEMENT_UNSUBSCRIBE:
                startAccountManagementUnsubscribe();
                break;

            case ACCOUNT_MANAGEMENT_CREATE_ACCOUNT:
                // Uses contentAccessManager without a null check. With in-app billing access it
                // opens account creation, and otherwise account activation.
                if (contentAccessManager.hasIabAccess()) {
                    view.startAccountManagementCreateAccount();
                }
                else {
                    view.startAccountManagementActivateAccount();
                }
                break;

            case ACCOUNT_MANAGEMENT_RESET_METER_COUNT:
                view.resetMeterCount();
                break;

            case ACCOUNT_MANAGEMENT_CLEAR_VIEWED_ARTICLES:
                view.clearViewedArticles();
                break;

            case ACCESSIBILITY_ENABLE:
                view.launchAccessibleSettings();
                break;

            case DO_NOT_SELL:
                view.startDoNotSell();
                break;
        }
    }

    /**
     * Night mode changes the app-wide default night mode and then recreates the activity so the
     * new theme applies. Quiet time is pushed to the push library when it is ready and is tracked
     * as key plus "|on|toggle" or "|off"; for example, key K gives "K|on|toggle" or "K|off". Other
     * checkbox ids do nothing.
     */
    public void resolveCheckBoxPreference(CheckBoxPreference preference) {
        Context context = view.getContext().getApplicationContext();

        if (PrefId.NIGHT_MODE_PREFERENCE == preference.getId()) {
            if (preference.getValue()) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                AnalyticsUtility.trackSettingsNightmode(true, context);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                AnalyticsUtility.trackSettingsNightmode(false, context);
            }
            view.recreateActivity();

        } else if (PrefId.QUIET_TIME == preference.getId()) {
            // Captured as final so the ready callback, which may run later, sees the value read at
            // click time.
            final boolean isChecked = preference.getValue();

            UAirship.shared(new UAirship.OnReadyCallback() {

                @Override
                public void onAirshipReady(UAirship airship) {
                    airship.getPushManager().setQuietTimeEnabled(isChecked);
                }

            });

            view.notifyDataSetChanged();

            AnalyticsUtility.trackAction(preference.getOmnitureKey() + "|" +
                    (isChecked ? "on|toggle" : "off"), context);
        }
    }

    public void showNightModeDialog() {
        view.showNightModeConfirmDialog();
    }

    /**
     * Resets the night mode checkbox to off in the top-level screen with id NIGHT_MODE. If that id
     * is not a top-level screen it does nothing, and the found preference must be a
     * BooleanPreference or the cast throws.
     */
    public void updateNightModePreference() {
        PreferenceScreen generalPreferenceScreen = getPreferenceScreen(PrefId.NIGHT_MODE);
        if (generalPreferenceScreen != null) {
            BooleanPreference nightModePreference = (BooleanPreference) generalPreferenceScreen.findPreference(PrefId.NIGHT_MODE_PREFERENCE);
            nightModePreference.setValue(false);
            generalPreferenceScreen.notifyUpdated();
        }
    }

    /**
     * Wear trend times depend only on the WEAR_TIME switch. Any other time entry needs at least
     * one notification on and the QUIET_TIME checkbox checked; for example, quiet time checked but
     * every alert switch off gives false.
     */
    public boolean isTimePreferenceEnabled(PreferenceElement element) {
        if (isWearNotificationTimePreference(element.getId())) {
            SwitchPreference notificationsPreference = (SwitchPreference) getPreferenceScreen(PrefId.NOTIFICATIONS).findPreference(PrefId.WEAR_TIME);
            return notificationsPreference.getValue();
        }
        return isAtLeastOneNotificationOn() && (((CheckBoxPreference)getPreferenceScreen(PrefId.NOTIFICATIONS)
                .findPreference(PrefId.QUIET_TIME)).getValue());
    }

    private boolean isWearNotificationTimePreference(PrefId prefId) {
        return PrefId.WEAR_MORNING_TREND_TIME == prefId || PrefId.WEAR_AFTERNOON_TREND_TIME == prefId;
    }

    /**
     * Alert switches are matched by pref key and subscribe or unsubscribe the tag with the new
     * value; a key with no tag only refreshes the view. The WEAR_TIME switch passes its value to
     * TopContentService.setServiceAlarm, and other switches are ignored.
     */
    public void resolveSwitchPreference(SwitchPreference preference) {
        String key = preference.getKey();
        if (AlertTagsManager.isAlertPrefKey(key, view.getContext())) {
            AlertTag tag = AlertTagsManager.getAlertTagByPrefKey(key, view.getContext());
            if (tag != null) {
                AlertsHelper.toggleTag(tag, preference.getValue(), view.getContext());
            }
            view.notifyDataSetChanged();
        }
        else if (PrefId.WEAR_TIME == preference.getId()) {
            view.notifyDataSetChanged();
            TopContentService.setServiceAlarm(view.getContext().getApplicationContext(), preference.getValue());
        }
    }

    public void resolveActivityItem(PreferenceElement value) {
        view.startActivityItem(value);
    }

    public void resolveLawyereseItem(PreferenceElement value) {
        // The value must be a LawyereseItem or the cast throws.
        view.onLawyereseButtonClick(value.getTitle(), ((LawyereseItem)value).getUrl());
    }

    public void resolveListItem(ListPreference item, int position) {
        view.showSingleSelectorDialog(item, position);
    }

    public void resolveTimePreference(PreferenceElement item) {
        view.showTimePickerDialog(item);
    }

    public void resolveEditItem(PreferenceElement item, int eventValue) {
        view.showEditItemDialog(item, eventValue);
    }

    /**
     * Button states are refreshed right after logout so the screen shows login and create account
     * again.
     */
    private void startAccountManagementLogout() {
        contentAccessManager.logout();
        updateContentAccessButtonStates();
        Toast.makeText(view.getContext(), "Logged Out", Toast.LENGTH_LONG).show();
    }

    /**
     * The abandon flag is passed through to the view. The view's context must be an Activity for
     * the cast, and this presenter receives the result through accessStateChanged.
     */
    public void startAccountManagementSubscribe(boolean abandon) {
        view.startAccountManagementSubscribe(contentAccessManager, new DefaultAccessHandler((Activity) view.getContext(), this), abandon);
    }

    private void startAccountManagementUnsubscribe() {
        view.startAccountManagementUnsubscribe(contentAccessManager, new DefaultAccessHandler((Activity) view.getContext(), this));
        Toast.makeText(view.getContext(), "Unsubscribed", Toast.LENGTH_LONG).show();
    }

    private void startAdFreeSubscribe() {
        view.startAdFreeSubscribe(adFreeSubscriptionManager, new AdFreeAccessHandler((Activity) view.getContext(), this));
    }

    private void startAdFreeUnsubscribe() {
        view.startAdFreeUnsubscribe(adFreeSubscriptionManager, new AdFreeAccessHandler((Activity) view.getContext(), this));
        Toast.makeText(view.getContext(), "Unsubscribed", Toast.LENGTH_LONG).show();
    }

    /**
     * Managing subscriptions only opens the app's store listing through the view; the ad-free
     * manager is not involved.
     */
    private void startAdFreeManageSubscriptions() {
        view.launchPlayStoreListing();
    }

    @Override
    public void accessStateChanged() {
        updateContentAccessButtonStates();
    }

    /**
     * After an ad-free change the buttons are refreshed, the dialog closed and the activity
     * recreated.
     */
    @Override
    public void adFreeAccessStateChanged() {
        updateAdFreeAccessButtonStates();
        view.closeAdFreeSubscriptionDialog();
        view.recreateActivity();
    }

    @Override
    public void adFreeSubscriptionError() {
        view.closeAdFreeSubscriptionDialog();
        Toast.makeText(view.getContext(), "Subscription error, please try again later", Toast.LENGTH_LONG).show();
    }

    @Override
    public void contentAccessInitialized(boolean isSuccess) {

    }

    @Override
    public void adFreeAccessInitialized(boolean isEnabled) {

    }

    /**
     * Stores the new selection first, so every case below reads the updated item.getValue(). For
     * A9_DEV_MODE, dev mode is on only when the value equals PreferencesManager.getOnValue(). Ids
     * not listed are only stored.
     */
    public void onListPreferenceChanged(ListPreference item, int selectedValuePosition) {
        PrefId id = item.getId();
        item.setValue(view.getContext(), selectedValuePosition);

        Context context = view.getContext();
        switch (id) {
            case WEATHER_TEMP:
                AnalyticsUtility.trackAction(item.getOmnitureKey(), view.getContext());
                break;

            case AD_SERVER_INSTANCE:
                AdUtility.setAdServerInstance(item.getValue());
                break;

            case A9_DEV_MODE:
                boolean a9Enabled = PreferencesManager.getOnValue().equals(item.getValue());
                AdUtility.setA9devMode(context, a9Enabled);
                break;

            case BC_TILE:
                AdUtility.setBcTileEnabled(context, item.getValue());
                break;

            case USE_DEV_CDN_APP_CONFIG:
                PreferencesManager.setUseDevCdnAppConfig(context, item.getValue());
                break;
        }
    }

    /**
     * Wear trend times re-apply the service alarm using the WEAR_TIME switch state and return.
     * Quiet-time edits update the push library's quiet interval once it is ready.
     */
    public void onTimePreferenceChanged(final TimePreference preference) {
        Context context = view.getContext().getApplicationContext();

        if (isWearNotificationTimePreference(preference.getId())) {
            BooleanPreference isEnabled = (BooleanPreference) settings.findPreference(PrefId.WEAR_TIME);
            TopContentService.setServiceAlarm(context, isEnabled.getValue());
            return;
        }

        UAirship.shared(new UAirship.OnReadyCallback() {

            @Override
            public void onAirshipReady(UAirship airship) {
                PushManager pushManager = airship.getPushManager();
                final PrefId prefId = preference.getId();

                // Only the edited end of the interval is replaced and the other end keeps its
                // current value; for example, changing the start to 22:00 keeps the existing end
                // time.
                if (PrefId.QUIET_FROM_TIME == prefId) {
                    Date[] dates = pushManager.getQuietTimeInterval();
                    dates[0] = new Date(preference.getValue().getTimeInMillis());
                    pushManager.setQuietTimeInterval(dates[0], dates[1]);
                } else if (PrefId.QUIET_TO_TIME == prefId) {
                    Date[] dates = pushManager.getQuietTimeInterval();
                    dates[1] = new Date(preference.getValue().getTimeInMillis());
                    pushManager.setQuietTimeInterval(dates[0], dates[1]);
                }
            }

        });
    }

    /**
     * VIEW_ASSET opens a standalone news screen for the entered value. CONTENT_ACCESS_NAMESPACE
     * stores the value, and an empty string restores the default instead. The value must not be
     * null because isEmpty is called on it.
     */
    public void onEditItemSelection(String value, PreferenceElement item) {
        if (PrefId.VIEW_ASSET == item.getId()) {
            view.launchActivityStandaloneNews(value);
        } else if (PrefId.CONTENT_ACCESS_NAMESPACE == item.getId()) {
            if (!value.isEmpty()) {
                ((EditTextPreference) item).setValue(view.getContext(), value);
            } else {
                EditTextPreference etp = (EditTextPreference) item;
                etp.setValue(view.getContext(), etp.getDefaultValue());
            }
        }
    }

    /**
     * Click callbacks that the view implements; the presenter relays each view event here
     * unchanged.
     */
    public interface SettingsClickListener {

        void onPreferenceItemClick(int position, PreferenceElement value);

        void onCheckBoxPreferenceClicked(CheckBoxPreference preference);

        void onSwitchPreferenceClicked(SwitchPreference preference);

        void onListPreferenceClicked(ListPreference preference, int selectedValuePosition);

        void onEditTextPreferenceClicked(PreferenceElement element, int eventValue);

        void onActionItemClicked(ActionItem item);

        void onActivityItemClicked(PreferenceElement value);

        void onLawyereseItemClicked(PreferenceElement value);

        void onTimePreferenceClicked(PreferenceElement item);

    }

}
