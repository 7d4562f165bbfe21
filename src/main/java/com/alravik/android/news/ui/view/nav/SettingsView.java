/*
 * Settings screen for the news app, built as a FrameLayout that holds three layouts: a top-level
 * list, a plain sub-screen list and a tabbed sub-screen. Exactly one of the three is shown at a
 * time. Row clicks flow from the adapters into SettingsPresenter, and the presenter calls back
 * into the public start/show/launch methods here to open activities, dialogs and system screens.
 * The preferenceScreenSelected flag records whether a sub-screen is open; back handling, saved
 * state and recreation all read or reset it. The host must call setTarget after construction and
 * forward onResume and onBackPressed.
 */
package com.alravik.android.news.ui.view.nav;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.alravik.android.ads.ConsentService;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.PreferenceElementsAdapter;
import com.alravik.android.news.adapter.PreferenceScreenAdapter;
import com.alravik.android.news.entities.ForceUpgradeConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.settings.ActionItem;
import com.alravik.android.news.entities.settings.ActivityItem;
import com.alravik.android.news.entities.settings.CheckBoxPreference;
import com.alravik.android.news.entities.settings.EditTextPreference;
import com.alravik.android.news.entities.settings.ListPreference;
import com.alravik.android.news.entities.settings.PrefId;
import com.alravik.android.news.entities.settings.PrefType;
import com.alravik.android.news.entities.settings.PreferenceElement;
import com.alravik.android.news.entities.settings.PreferenceTab;
import com.alravik.android.news.entities.settings.SwitchPreference;
import com.alravik.android.news.entities.settings.TimePreference;
import com.alravik.android.news.staticvalues.StoreData;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityLawyerese;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.activity.ActivitySam;
import com.alravik.android.news.ui.activity.ActivityShare;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.android.news.ui.presenters.SettingsPresenter;
import com.alravik.android.news.ui.view.AdFreeDialogView;
import com.alravik.android.news.ui.view.FollowedTopicsView;
import com.alravik.android.news.utils.AdFreeAccessHandler;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.android.news.utils.DeepLinkUtilities;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.utils.GeneralUtilities;
import com.alravik.news.local.contentaccess.AdFreeSubscriptionManager;
import com.alravik.news.local.contentaccess.ContentAccessManager;
import com.alravik.news.local.contentaccess.SubscriptionAccessManager;
import com.google.android.material.tabs.TabLayout;
import com.onetrust.otpublisherssdk.OTPublishersSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the presenter's click listener: each click callback forwards to a presenter resolve
 * method, and the presenter answers through this view's public methods.
 */
public class SettingsView extends FrameLayout implements SettingsPresenter.SettingsClickListener {

    /**
     * Optional contract for the hosting Context; init injects the ad-free manager only when the
     * Context implements it.
     */
    public interface AdFreeSubscriptionManagerProvider {
        AdFreeSubscriptionManager getAdFreeSubscriptionManager();
        AdFreeAccessHandler getAdFreeAccessHandler();
    }

    /**
     * Optional contract for the hosting Context; when the Context does not implement it, the
     * presenter gets no content access manager from init.
     */
    public interface ContentAccessManagerProvider {
        ContentAccessManager getContentAccessManager();
    }

    /**
     * True while a plain or tabbed sub-screen is shown. Back handling then returns to the
     * top-level list instead of leaving, and the flag is saved with the view state.
     */
    private boolean preferenceScreenSelected;
    /**
     * Set when a subscribe flow starts from the settings list, not from the abandon dialog.
     * onResume reads it and showSubscribeDialog clears it.
     */
    private boolean isSubscribeButtonClicked;

    private SettingsPresenter presenter;
    private LinearLayout preferenceElementsLayout;
    private LinearLayout preferenceTabsLayout;
    private LinearLayout preferenceScreenLayout;
    /**
     * Adapter of the plain sub-screen list. It stays null until setSelectedScreen runs and is
     * replaced on each call, so notifyItemChanged always reaches the latest plain list.
     */
    private PreferenceElementsAdapter adapter;

    /**
     * Held so closeAdFreeSubscriptionDialog can dismiss the dialog that startAdFreeSubscribe
     * opened. It is null when no dialog is open.
     */
    private AlertDialog adFreeSubscriptionDialog;

    /**
     * Bundle key for preferenceScreenSelected, stored alongside the superclass state under
     * "state".
     */
    private final String ARG_PREFERENCE_SCREEN_SELECTED = "preference_screen_selected";

    public SettingsView(Context context) {
        super(context);
        init();
    }

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The layouts must be looked up after inflate, and the presenter must exist before the
     * managers are injected. A Context that implements neither provider leaves the presenter
     * without those managers.
     */
    private void init() {
        inflate(getContext(), R.layout.settings_view, this);
        // Makes this view focusable and takes focus, so key events such as back reach
        // dispatchKeyEventPreIme.
        setFocusableInTouchMode(true);
        requestFocus();

        preferenceElementsLayout = findViewById(R.id.preference_elements);
        preferenceScreenLayout = findViewById(R.id.preference_screen);
        preferenceTabsLayout = findViewById(R.id.preference_tabs);
        presenter = new SettingsPresenter();
        if (getContext() instanceof ContentAccessManagerProvider) {
            ContentAccessManagerProvider provider = (ContentAccessManagerProvider) getContext();
            presenter.setContentAccessManager(provider.getContentAccessManager());
        }
        if (getContext() instanceof AdFreeSubscriptionManagerProvider) {
            AdFreeSubscriptionManagerProvider provider = (AdFreeSubscriptionManagerProvider) getContext();
            presenter.setAdFreeSubscriptionManager(provider.getAdFreeSubscriptionManager());
        }
    }

    /**
     * Records the settings visit in analytics, then gives the presenter its target and this view.
     * This needs the presenter that init creates.
     */
    public void setTarget(String target) {
        AnalyticsUtility.trackFront("settings", false, getContext());
        AnalyticsUtility.trackSettingsScreen();

        presenter.setTarget(target);
        presenter.setView(this);
    }

    /**
     * Fills the top-level list. Its adapter reports row clicks to the presenter, which come back
     * through onPreferenceItemClick.
     */
    public void setData(List<PreferenceElement> data) {
        RecyclerView rv = findViewById(R.id.settings_front_rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(new PreferenceScreenAdapter(data, presenter));
    }

    /**
     * Meant to be called by the host's own resume. It refreshes the subscription and ad-free
     * button states through the presenter and does nothing if no presenter exists.
     */
    public void onResume() {
        if (presenter != null) {
            presenter.updateContentAccessButtonStates();
            presenter.updateAdFreeAccessButtonStates();

            // A subscribe flow started from the settings list leaves the flag set, so returning to
            // this screen asks the presenter for the abandon dialog. A flow started from that
            // dialog never sets the flag, so it does not prompt again for itself.
            if (isSubscribeButtonClicked) {
                presenter.showAbandonSubscribeDialog();
            }
        }
    }

    /**
     * Shows the plain sub-screen list and hides the other two layouts.
     */
    private void showPreferenceElementsScreen() {
        preferenceScreenLayout.setVisibility(View.GONE);
        preferenceTabsLayout.setVisibility(View.GONE);
        preferenceElementsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the top-level list, which is where back returns from either kind of sub-screen.
     */
    private void showPreferenceScreen() {
        preferenceScreenLayout.setVisibility(View.VISIBLE);
        preferenceTabsLayout.setVisibility(View.GONE);
        preferenceElementsLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the tabbed sub-screen and hides the other two layouts.
     */
    private void showPreferenceTabsScreen() {
        preferenceScreenLayout.setVisibility(View.GONE);
        preferenceTabsLayout.setVisibility(View.VISIBLE);
        preferenceElementsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPreferenceItemClick(int position, PreferenceElement item) {
        onSettingItemClick(position, item);
    }

    /**
     * Opens a plain sub-screen with a fresh adapter over the given elements and marks a sub-screen
     * as selected, so the next back press returns to the top-level list.
     */
    public void setSelectedScreen(List<PreferenceElement> preferenceScreen) {
        showPreferenceElementsScreen();
        preferenceScreenSelected = true;
        RecyclerView rv = findViewById(R.id.preference_elements_rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PreferenceElementsAdapter(preferenceScreen, presenter);
        rv.setAdapter(adapter);
    }

    /**
     * Opens a tabbed sub-screen. Each PREFERENCE_TAB element in the list becomes one page of the
     * pager.
     */
    public void setSelectedTabbedScreen(List<PreferenceElement> preferenceScreen) {
        showPreferenceTabsScreen();
        preferenceScreenSelected = true;
        TabLayout tabLayout = findViewById(R.id.topics_tab);
        ViewPager viewPager = (ViewPager) findViewById(R.id.topics_viewpager);
        SettingsPagerAdapter adapter = new SettingsPagerAdapter(this.getContext(), preferenceScreen, presenter);
        viewPager.setAdapter(adapter);
        // Keeps every page alive rather than only the neighbours, so notifyTabLists finds each
        // tab's list among the pager's children. For example, 3 tabs give a limit of 2.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        // Drops listeners left by an earlier tabbed screen, so repeated openings do not stack
        // duplicate analytics calls.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The first tab is tracked under one analytics action and every other tab under a
                // second one.
                if (tab.getPosition() == 0) {
                    AnalyticsUtility.trackAction("notifications|from the editor", getContext());
                } else {
                    AnalyticsUtility.trackAction("notifications|from my topics", getContext());
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
        // Bind the tabs to the ViewPager
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The two flags are independent, so a single element can fire a settings event, an action
     * event, both or neither.
     */
    private void trackPreference(PreferenceElement element) {
        if (element.getPageAnalyticsApplied()) {
            AnalyticsUtility.trackSettings(element.getAnalyticsKey(), getContext());
        }
        if (element.getOmnitureApplied()) {
            AnalyticsUtility.trackAction(element.getOmnitureKey(), getContext());
        }
    }

    /**
     * Action items are resolved in place. Tabbed screens and every other type open a sub-screen
     * built from the presenter's list for that row. Tracking runs after the dispatch in all three
     * cases.
     */
    private void onSettingItemClick(int position, PreferenceElement element) {
        if (element.getTypeId() == PrefType.ACTION_ITEM) {
            presenter.resolveActionItem((ActionItem) element);
        } else if (element.getTypeId() == PrefType.TABBED_PREFERENCE_SCREEN) {
            setSelectedTabbedScreen(presenter.getPreferenceList(position, element));
        } else {
            setSelectedScreen(presenter.getPreferenceList(position, element));
        }

        trackPreference(element);
    }

    @Override
    public void onCheckBoxPreferenceClicked(CheckBoxPreference preference) {
        presenter.resolveCheckBoxPreference(preference);
    }

    @Override
    public void onSwitchPreferenceClicked(SwitchPreference preference) {
        presenter.resolveSwitchPreference(preference);
    }

    @Override
    public void onListPreferenceClicked(ListPreference preference, int position) {
        presenter.resolveListItem(preference, position);
    }

    @Override
    public void onEditTextPreferenceClicked(PreferenceElement item, int position) {
        presenter.resolveEditItem(item, position);
    }

    @Override
    public void onActionItemClicked(ActionItem item) {
        presenter.resolveActionItem(item);
    }

    /**
     * Unlike the other row callbacks here, activity items are tracked before the presenter
     * resolves them.
     */
    @Override
    public void onActivityItemClicked(PreferenceElement element) {
        trackPreference(element);
        presenter.resolveActivityItem(element);
    }

    @Override
    public void onLawyereseItemClicked(PreferenceElement element) {
        presenter.resolveLawyereseItem(element);
    }

    @Override
    public void onTimePreferenceClicked(PreferenceElement element) {
        presenter.resolveTimePreference(element);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Acts only on the release of back, so a single press is handled once. The deep-link flag
        // is cleared and the press is tracked whether or not a sub-screen is open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            DeepLinkUtilities.setFromDeepLink(false);
            AnalyticsUtility.trackAction("backbutton", getContext());
            // Consuming the event keeps the host from also handling back, so the user lands on the
            // top-level list.
            if (preferenceScreenSelected) {
                preferenceScreenSelected = false;
                showPreferenceScreen();
                return true;
            }
            return super.dispatchKeyEventPreIme(event);
        }

        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * For hosts that route back presses themselves. It gives the same sub-screen return as the key
     * path, and false tells the host to handle back as usual.
     */
    public boolean onBackPressed() {
        if (preferenceScreenSelected) {
            preferenceScreenSelected = false;
            showPreferenceScreen();
            return true;
        }
        return false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state in a Bundle under "state", so onRestoreInstanceState can
        // unwrap it before passing it on.
        Bundle bundle = new Bundle();
        bundle.putParcelable("state", super.onSaveInstanceState());
        bundle.putBoolean(ARG_PREFERENCE_SCREEN_SELECTED, preferenceScreenSelected);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a Bundle, null included, goes to the superclass unchanged. A
        // Bundle gives back the flag, and its "state" entry is what the superclass receives.
        if (state instanceof Bundle) { // implicit null check
            Bundle bundle = (Bundle) state;
            preferenceScreenSelected = bundle.getBoolean(ARG_PREFERENCE_SCREEN_SELECTED);
            state = bundle.getParcelable("state");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Wraps the support e-mail intent in a chooser, so the user picks the mail app.
     */
    public void startEmailSupport() {
        Intent emailIntent = Utils.getEmailSupportIntent(getContext());

        getContext().startActivity(Intent.createChooser(emailIntent, "Send via..."));
    }

    /**
     * Builds the share text from a string resource followed by the app version and a space. For
     * example, version 5.2 makes the text end in "5.2 ". The extras send it to ActivityShare in
     * its Twitter-only mode.
     */
    public void startTwitterSupport(Context context) {
        String version = Utils.getApplicationVersionName(context);
        String twitterText = getContext().getApplicationContext().getString(R.string.twitter_share_text);
        twitterText += (version + " ");

        Intent twitterIntent = new Intent();
        twitterIntent.setClass(context, ActivityShare.class);
        twitterIntent.putExtra("android.intent.extra.TEXT_TWITTER", twitterText);
        twitterIntent.putExtra(StringTags.TWITTER_ONLY, true);

        getContext().startActivity(twitterIntent);
    }

    public void startDoNotSell() {
        // Saves the current advertising consent status before the consent screen opens, so it can
        // be compared once that screen returns.
        String id = getContext().getString(R.string.onetrust_app_id);

        // store the current consent before showing the OneTrust screen
        PreferencesManager.setCurrentOneTrustAuthStatus(getContext(),
                ConsentService.authorizationStatusForGroupId(getContext(), ConsentService.ADVERTISING_TOOLS));

        OTPublishersSDK otPublishersSDK = new OTPublishersSDK(getContext());
        // The Context must be an Activity. The consent screen's result returns to that Activity
        // under request code 1.
        Intent intent = otPublishersSDK.getInstance(
                ApplicationConfiguration.getAppConfig(getContext()).getOneTrustJsUrl(), id, true);
        ((Activity) getContext())
                .startActivityForResult(intent, 1);
    }

    /**
     * Opens the app's store page through whichever app handles the store URL that StoreData
     * builds.
     */
    public void startReviewApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(StoreData.getStoreData(context).getAppUrl(context)));
        getContext().startActivity(intent);
    }

    /**
     * Asks for confirmation first. Cancel only closes the dialog, and OK clears both disk caches.
     */
    public void startClearCache(Context context) {
        new AlertDialog.Builder(getContext()).setTitle(R.string.preference_clear_cache_title)
                .setMessage(R.string.dialog_confirmation_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Disk clearing runs on a new thread because both caches do disk I/O, and
                        // Glide requires clearDiskCache off the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ContentRetriever.clearDiskCache();
                                Glide.get(context).clearDiskCache();
                            }
                        }).start();
                        // The toast and analytics event fire right away, without waiting for the
                        // background clearing to finish.
                        String cacheClearMessage = getContext().getString(R.string.cache_cleared_message);
                        AnalyticsUtility.trackGenericEvent(cacheClearMessage, context);
                        Toast.makeText(getContext(), cacheClearMessage, Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Leaves day-only mode and recreates the Activity, passing a false night-mode extra through
     * the Activity's intent to the recreated instance.
     */
    public void recreateActivity() {
        // Cleared before recreate, so the saved state holds false and the recreated screen opens
        // on the top-level list.
        preferenceScreenSelected = false;
        ((Activity)getContext()).getIntent().putExtra("SETTINGS_EXTRA_NIGHT_MODE", false);
        PreferencesManager.setAppDayModeOnly(getContext(), false);
        ((Activity)getContext()).recreate();
    }

    /**
     * Confirmation shown when the device's dark mode is on. "Yes" has no listener and only closes
     * the dialog, while "No" forces day mode.
     */
    public void showNightModeConfirmDialog() {
        AlertDialog.Builder build = new AlertDialog.Builder(getContext());
        build.setMessage(getContext().getString(R.string.device_dark_mode_on_message));
        // "No" turns night mode off, marks the app as day-only, sets a true night-mode extra and
        // recreates the Activity. The flag is reset first for the same reason as in
        // recreateActivity.
        build.setNegativeButton("No", (DialogInterface.OnClickListener) (dialog, which) -> {
            presenter.updateNightModePreference();
            PreferencesManager.setNightModeEnabled(getContext(), false);
            AnalyticsUtility.trackSettingsNightmode(false, getContext());
            PreferencesManager.setAppDayModeOnly(getContext(), true);
            dialog.dismiss();
            preferenceScreenSelected = false;
            ((Activity)getContext()).getIntent().putExtra("SETTINGS_EXTRA_NIGHT_MODE", true);
            ((Activity)getContext()).recreate();
        });
        build.setPositiveButton("Yes", null);
        build.show();
    }

    /**
     * Safe to call when no dialog is open. The field is nulled either way, so a second call does
     * nothing.
     */
    public void closeAdFreeSubscriptionDialog() {
        if (adFreeSubscriptionDialog != null) {
            adFreeSubscriptionDialog.dismiss();
        }

        adFreeSubscriptionDialog = null;
    }

    /**
     * The item must be an ActivityItem, since its class picks the Activity to start. The
     * "article_url" extra is added only when the item carries a string extra.
     */
    public void startActivityItem(PreferenceElement item) {
        Intent activityIntent = new Intent(getContext(), ((ActivityItem) item).getActivityClass());
        if (null != item.getStringExtra()) {
            activityIntent.putExtra("article_url", item.getStringExtra());
        }
        getContext().startActivity(activityIntent);
    }

    /**
     * Tracks the sign-in click with "settings" as its source, then starts the login screen.
     */
    public void startAccountManagementLogin() {
        AnalyticsUtility.trackSignInClickedEvent("settings", getContext());
        getContext().startActivity(ActivitySam.getLoginIntent(getContext()));
    }

    /**
     * The Context must be an Activity, because it launches the subscribe flow. The analytics
     * source is "abandondialog" or "settings" depending on where the flow started.
     */
    public void startAccountManagementSubscribe(ContentAccessManager manager,
                                                SubscriptionAccessManager.SubscriptionEventListener listener,
                                                boolean fromAbandonDialog) {
        AnalyticsUtility.trackSubscribeClickedEvent(fromAbandonDialog ? "abandondialog" : "settings", getContext());
        Activity launch = (Activity) getContext();
        // Only flows started from settings arm the abandon prompt that onResume checks. A retry
        // from the abandon dialog leaves the flag alone.
        if (!fromAbandonDialog) {
            isSubscribeButtonClicked = true;
        }
        manager.startSubscribeFlow(launch, listener, false);
    }

    /**
     * Hands the listener to the content access manager's startTestConsumeFlow.
     */
    public void startAccountManagementUnsubscribe(ContentAccessManager manager,
                                                  SubscriptionAccessManager.SubscriptionEventListener l) {
        manager.startTestConsumeFlow(l);
    }

    /**
     * Builds an AlertDialog around AdFreeDialogView and keeps it in adFreeSubscriptionDialog, so
     * the presenter can later close it through closeAdFreeSubscriptionDialog.
     */
    public void startAdFreeSubscribe(AdFreeSubscriptionManager manager, AdFreeAccessHandler handler) {
        AdFreeDialogView adFreeView = new AdFreeDialogView(getContext());
        adFreeView.setAdFreeAccessHandler(handler);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(adFreeView);
        adFreeSubscriptionDialog = builder.create();
        // The view is given its own dialog before the dialog is shown.
        adFreeView.setDialog(adFreeSubscriptionDialog);
        adFreeSubscriptionDialog.show();
    }

    public void startAdFreeUnsubscribe(AdFreeSubscriptionManager manager,
                                       SubscriptionAccessManager.SubscriptionEventListener l) {
        manager.startTestConsumeFlow(l);
    }

    public void startAccountManagementCreateAccount() {
        getContext().startActivity(ActivitySam.getAccountCreationIntent(getContext()));
    }

    public void startAccountManagementActivateAccount() {
        getContext().startActivity(ActivitySam.getAccountActivationIntent(getContext()));
    }

    public void launchAccessibleSettings() {
        Intent accessibilitySettingsIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        getContext().startActivity(accessibilitySettingsIntent);
    }

    /**
     * The string id is converted with GeneralUtilities.safelyParseLong before it is used to build
     * the related-article launch intent.
     */
    public void launchActivityStandaloneNews(String articleId) {
        Intent newIntent = ActivityStandaloneNews.getRelatedArticleLaunchIntent(getContext(), GeneralUtilities.safelyParseLong(articleId));
        getContext().startActivity(newIntent);
    }

    /**
     * Opens the store link taken from the force-upgrade section of the application configuration.
     */
    public void launchPlayStoreListing() {
        ApplicationConfiguration ac = ApplicationConfiguration.getAppConfig(getContext());
        ForceUpgradeConfig forceUpgradeConfig = ac.getForceUpdateConfig();
        Intent i = new Intent(Intent.ACTION_VIEW, forceUpgradeConfig.getStoreLink());
        getContext().startActivity(i);
    }

    /**
     * Resets the paywall meter: the used count goes to 0 and the exhausted flag is cleared. The
     * toast reports the configured maximum as the new count, so a maximum of 5 shows "Meter count
     * set to 5" while the stored used count is 0.
     */
    public void resetMeterCount() {
        int maxMeteredViews = ApplicationConfiguration.getAppConfig(getContext()).getFireFlyConfig().getMaxMeteredContentViewCount();
        // Written through PreferencesSynchKeeper under its literal key.
        PreferencesSynchKeeper.setIntPreference(getContext(), "Preferences.USED_METERED_CONTENT_VIEWS", 0);
        PreferencesManager.setPaywallMeterExhausted(getContext(), false);
        Toast.makeText(getContext(), "Meter count set to " + maxMeteredViews, Toast.LENGTH_SHORT).show();
    }

    /**
     * Empties the list of viewed metered content ids and confirms it with a toast.
     */
    public void clearViewedArticles() {
        PreferencesManager.clearViewedMeteredContentIds(getContext());
        Toast.makeText(getContext(), "Cleared list of viewed metered content", Toast.LENGTH_SHORT).show();
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses an ActivityLawyerese already at the top of the stack instead
     * of stacking a second one. The title and URL travel as extras.
     */
    public void onLawyereseButtonClick(String title, String url) {
        Intent intent = new Intent(getContext().getApplicationContext(), ActivityLawyerese.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(StringTags.TITLE, title);
        intent.putExtra(ActivityLawyerese.URL_TAG, url);
        getContext().startActivity(intent);
    }

    /**
     * Abandon dialog offered after an unfinished subscribe. Retarget eligibility picks both the
     * message and the positive label, and the positive button restarts the subscribe flow as
     * coming from this dialog.
     */
    public void showSubscribeDialog() {
        AnalyticsUtility.trackGenericEvent("abandonmessage|display", getContext());
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.abandon_dialog_title));
        builder.setMessage(ContentAccessUtility.isEligibleForRetarget(getContext()) ?
                getContext().getString(R.string.abandon_dialog_message_retarget) :
                getContext().getString(R.string.abandon_dialog_message));
        builder.setPositiveButton(ContentAccessUtility.isEligibleForRetarget(getContext()) ?
                getContext().getString(R.string.abandon_dialog_positive_button_retarget) :
                getContext().getString(R.string.abandon_dialog_positive_button),
                (DialogInterface.OnClickListener) (dialog, which) -> {
                    presenter.startAccountManagementSubscribe(true);
                    AnalyticsUtility.trackGenericEvent("abandonmessage|start", getContext());
                    dialog.dismiss();
                });
        builder.setNegativeButton(getContext().getString(R.string.abandon_dialog_negative_button),
                (DialogInterface.OnClickListener) (dialog, which) -> {
                    AnalyticsUtility.trackGenericEvent("abandonmessage|nothanks", getContext());
                    dialog.dismiss();
                });
        // Not cancelable, so back and outside taps do nothing. The user must answer with one of
        // the two buttons.
        builder.setCancelable(false);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // Cleared before showing, so the next onResume does not ask for this dialog again.
        isSubscribeButtonClicked = false;
        dialog.show();
    }

    /**
     * Entries are the labels shown and entry values the stored values; the two lists are matched
     * by index.
     */
    public void showSingleSelectorDialog(final ListPreference preferenceElement, int position) {
        String[] entries = preferenceElement.getEntries().toArray(new String[0]);
        String[] entriesValues = preferenceElement.getEntryValues().toArray(new String[0]);
        String selectedEntry = preferenceElement.getValue();
        // Finds the current value among the entry values. For example, values [a, b, c] with value
        // b give index 1. A value not in the list gives -1, and the dialog starts with no item
        // checked.
        int selectedIndex = Arrays.asList(entriesValues).indexOf(selectedEntry);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(preferenceElement.getTitle());
        builder.setSingleChoiceItems(entries, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.onListPreferenceChanged(preferenceElement, which);
                // The presenter gets the picked index first, then the row at the given position is
                // redrawn with the new value, and the dialog closes on the pick with no OK step.
                notifyItemChanged(position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The stored time is copied into a Calendar to read its 24-hour hour and minute. For example,
     * 18:30 gives hour 18 and minute 30.
     */
    public void showTimePickerDialog(final PreferenceElement preferenceElement) {
        Calendar calendar = Calendar.getInstance();
        // The element must be a TimePreference whose value has a time in milliseconds.
        calendar.setTimeInMillis(((TimePreference) preferenceElement).getValue().getTimeInMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The picker shows a 12-hour clock because of the final false, yet it still reports
        // hourOfDay from 0 to 23. After storing the time, the row position comes from the
        // presenter rather than from a caller, then that row is redrawn.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                ((TimePreference)preferenceElement).setValue(timePicker.getContext(), hourOfDay, minuteOfHour);
                presenter.onTimePreferenceChanged((TimePreference) preferenceElement);
                int position = presenter.getNotificationAdapterPosition(preferenceElement);
                notifyItemChanged(position);
            }
        }, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Notifies the row of the plain screen's list that setSelectedScreen made. The position may
     * count the rows of all of a tabbed screen's tabs, so each tab's list is redrawn whole.
     */
    public void notifyItemChanged(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
        notifyTabLists();
    }

    /**
     * Notifies the plain screen's list and the list of each tab of a tabbed screen.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        notifyTabLists();
    }

    /**
     * Notifies the list of each tab of a tabbed screen. A tab's list that is binding its rows (a
     * switch set to its stored value) is left out: it already shows the current values.
     */
    private void notifyTabLists() {
        // The pager's children are the SettingsTabView pages added by SettingsPagerAdapter. Before
        // any tabbed screen opens there are none, and the loop does nothing.
        ViewGroup tabPages = findViewById(R.id.topics_viewpager);
        // The Follow Topics tab's list never gets an adapter, so the null check skips it.
        for (int i = 0; i < tabPages.getChildCount(); i++) {
            RecyclerView tabList = ((SettingsTabView) tabPages.getChildAt(i)).recyclerView;
            if (tabList.getAdapter() != null && !tabList.isComputingLayout()) {
                tabList.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Inline editor for an EditTextPreference, whose view comes from the settings_edit_text
     * layout.
     */
    public void showEditItemDialog(final PreferenceElement preferenceElement, int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.settings_edit_text, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final EditText edittext = (EditText) view.findViewById(R.id.input);
        builder.setTitle(preferenceElement.getTitle());
        builder.setView(view);
        EditTextPreference editTextPreference = ((EditTextPreference) preferenceElement);
        // Pre-fills the field only when the value differs from the default, so a default value
        // opens as an empty field. append leaves the cursor after the text.
        if (!editTextPreference.getValue().equals(editTextPreference.getDefaultValue())){
            edittext.append(editTextPreference.getValue());
        }
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The typed text goes to the presenter as entered, then the row is redrawn. Cancel
                // discards the text without calling the presenter.
                presenter.onEditItemSelection(edittext.getText().toString(), preferenceElement);
                notifyItemChanged(position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * The Context must be an ActivityNavigation, which performs the navigation.
     */
    public void showSavedArticlesView() {
        ActivityNavigation an = (ActivityNavigation) getContext();
        an.navigateToSavedArticles();
    }

    /**
     * Pager adapter whose pages are the tab elements of a tabbed screen, in their list order.
     */
    private static class SettingsPagerAdapter extends PagerAdapter {
        private Context context;
        private List<PreferenceTab> tabs;
        private SettingsPresenter presenter;
        SettingsPagerAdapter(Context context,
                             List<PreferenceElement> tabs,
                             SettingsPresenter presenter) {
            this.context = context;
            this.presenter = presenter;
            this.tabs = new ArrayList<>();
            // Only PREFERENCE_TAB elements become pages. Other element types are dropped, and both
            // positions and count refer to the filtered list.
            for (PreferenceElement e : tabs) {
                if (e.getTypeId() == PrefType.PREFERENCE_TAB) {
                    this.tabs.add((PreferenceTab)e);
                }
            }
        }
        /**
         * Builds the page for a position, adds it to the pager and returns the view itself as the
         * page key, which is why isViewFromObject compares identity.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            SettingsTabView tabView = new SettingsTabView(context);
            tabView.setData(tabs.get(position), presenter);
            container.addView(tabView);
            return tabView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Page views are not removed from the container.
            Log.d("SettingsView", "SettingPagerAdapter.destroyItem() " + position);
        }

        /**
         * One page per tab element kept by the constructor. Zero tabs mean an empty pager.
         */
        @Override
        public int getCount() {
            return tabs.size();
        }

        /**
         * Holds because instantiateItem returns the page view itself as its key.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        /**
         * Each tab's label is the tab element's title.
         */
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTitle();
        }
    }

    /**
     * A settings tab. Shows a description and followed topics on the 'Follow Topics' tab, and
     * a list of preferences on the other tabs.
     */
    private static class SettingsTabView extends FrameLayout {
        /**
         * Read directly by SettingsView.notifyTabLists to refresh this tab's list.
         */
        private RecyclerView recyclerView;
        private FollowedTopicsView followedTopicsView;
        private TextView heading;

        public SettingsTabView(Context context) {
            super(context);
            init(context);
        }
        /**
         * Inflates the tab layout and keeps its heading, list and followed-topics views. Which one
         * is shown is decided later in setData.
         */
        private void init(Context context) {
            inflate(context, R.layout.settings_tab, this);
            heading = findViewById(R.id.description);
            recyclerView = findViewById(R.id.preference_elements_rv);
            followedTopicsView = findViewById(R.id.followed_topics_view);
        }
        /**
         * A null or empty summary hides the heading. Otherwise the summary is shown above the
         * tab's content.
         */
        public void setData(PreferenceTab tab, SettingsPresenter presenter) {
            String headingText = tab.getSummary();
            if (headingText != null && !headingText.isEmpty()) {
                heading.setVisibility(View.VISIBLE);
                heading.setText(headingText);
            } else {
                heading.setVisibility(View.GONE);
            }
            // The Follow Topics tab shows FollowedTopicsView instead of a preference list. Every
            // other tab lists the tab's flattened preferences with their own adapter.
            if (tab.getId() == PrefId.FOLLOW_TOPICS_CATEGORY) {
                followedTopicsView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // Rechecks emptiness when topics are removed. The heading may also be hidden right
                // away if no topics are followed.
                followedTopicsView.addObserver(new DataObserver());
                updateEmpty();
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                PreferenceElementsAdapter adapter = new PreferenceElementsAdapter(tab.getFlatPreferences(), presenter);
                recyclerView.setAdapter(adapter);
            }
        }

        /**
         * Only ever hides the heading; nothing in this class shows it again once hidden.
         */
        private void updateEmpty() {
            if (this.followedTopicsView.isEmpty()) {
                heading.setVisibility(View.GONE);
            }
        }

        /**
         * Inner rather than static so it can call updateEmpty. Only removals are handled, so added
         * topics leave the heading as it is.
         */
        private class DataObserver extends RecyclerView.AdapterDataObserver {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // topic removed
                updateEmpty();
            }
        }
    }
}
