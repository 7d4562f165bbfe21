/*
 * Sets up app-wide services when the app's main process starts. These include crash reporting,
 * consent-gated analytics and audience SDKs, a one-time install-referrer report, content
 * retrievers, session tracking and an ARCore support probe. onCreate first confirms it is running
 * in the main process, then runs every step in a fixed order, and the ConsentService status
 * decides whether Adjust and Krux start. Static helpers sync push settings (alert tags, quiet
 * time, channel id) between an UAirship instance and PreferencesManager. Other code can read the
 * localytics flag, the push receiver class and a lazily created user tracking utility.
 */
package com.alravik.android.news.ui.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adobe.mobile.Analytics;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.chartbeat.androidsdk.Tracker;
import com.crashlytics.android.Crashlytics;
import com.alravik.android.ads.ConsentService;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.utils.NavigationUtils;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.AlertTag;
import com.alravik.android.news.receiver.PushIntentReceiver;
import com.alravik.android.news.tracking.SessionTracker;
import com.alravik.android.news.usertracking.UserTrackingUtility;
import com.alravik.android.news.usertracking.UserTrackingUtilityImpl;
import com.alravik.android.news.utils.AlertTagsManager;
import com.alravik.android.news.utils.AlertsHelper;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ComScoreSidecarKt;
import com.alravik.android.news.utils.DeepLinkUtilities;
import com.alravik.android.news.utils.MyApplicationSidecarKt;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.SupportedFeaturesKt;
import com.alravik.android.news.utils.Utils;
import com.google.ar.core.ArCoreApk;
import com.google.firebase.FirebaseApp;
import com.krux.androidsdk.aggregator.KruxConsentCallback;
import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.krux.androidsdk.aggregator.KruxSegments;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import io.fabric.sdk.android.Fabric;

import java.util.Date;

public class MyApplication extends Application {

	/**
	 * Reset to false on each main-process onCreate; other code changes it through
	 * setLocalyticsConfigured and reads it with isLocalyticsConfigured.
	 */
	protected boolean localyticsConfigured;
	/**
	 * Kept in a field so the listener can fetch the referrer and end the connection; assigned only
	 * when no referrer has been sent yet.
	 */
	private InstallReferrerClient referrerClient;
	private UserTrackingUtility userTrackingUtility;

	@Override
	public void onCreate() {
		super.onCreate();

		// Every process of the app runs onCreate, so only the process named after the package
		// continues; if the pid is not found, the name is empty and all setup is skipped too.
		if (!getCurrentProcessName().equals(getPackageName())) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// From Android P a WebView data directory cannot be shared between processes, so this
			// process gets its own suffix; it must be set before any WebView is created here,
			// which is why it comes first.
			WebView.setDataDirectorySuffix("_mainproc");
		}

		// Crash reporting starts before the other SDKs so failures in the rest of startup can be
		// reported.
		Fabric.with(this, new Crashlytics());
		// Must run before the authorizationStatus checks for Adjust here and for Krux further
		// down.
		ConsentService.init(getApplicationContext());
		// Only an explicit DENIED disables Adjust; any other status, including one not yet
		// decided, lets it initialise.
		if (ConsentService.authorizationStatus(getApplicationContext(), ConsentService.ADJUST_ID) != ConsentService.DENIED) {
			AnalyticsUtility.initAdjust(getApplicationContext());
		} else {
			Adjust.setEnabled(false);
		}

		// The referrer is reported once per install: the flag is set only after getInstallReferrer
		// returns, so a RemoteException leaves it unset and the lookup runs again on the next
		// launch.
		if (!PreferencesManager.hasSentReferrerInfo(getApplicationContext())) {
			referrerClient = InstallReferrerClient.newBuilder(getApplicationContext()).build();
			referrerClient.startConnection(new InstallReferrerStateListener() {
				@Override
				public void onInstallReferrerSetupFinished(int responseCode) {
					switch (responseCode) {
						case InstallReferrerClient.InstallReferrerResponse.OK:
							// Connection established.
							try {
								ReferrerDetails response = referrerClient.getInstallReferrer();
								PreferencesManager.referrerInfoSent(getApplicationContext(), true);
								// The referrer string is wrapped in an intent with action
								// INSTALL_REFERRER and extra "referrer" before it is handed to
								// Analytics.processReferrer.
								Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
								intent.putExtra("referrer", response.getInstallReferrer());
								Analytics.processReferrer(getApplicationContext(), intent);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							break;
						case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
							// API not available on the current Play Store app.
							break;
						case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
							// Connection couldn't be established.
							break;
					}
					// Reached for every response code, handled or not, so the connection is closed
					// after the single lookup.
					referrerClient.endConnection();
				}

				@Override
				public void onInstallReferrerServiceDisconnected() {
					// We don't need to handle the disconnects
				}
			});
		}

		if (!Utils.isAmazonBuild()) {
			// Firebase is not initialised when Utils.isAmazonBuild returns true.
			FirebaseApp.initializeApp(this);
		}

		Tracker.DEBUG_MODE = false;

		// Tracker is set up only when the isUsat boolean resource is true.
		if (getResources().getBoolean(R.bool.isUsat)) {
			Tracker.setupTracker(getResources().getString(R.string.chartbeatUID), "usatoday.com", this);
		}

		initializeContentRetrievers();
		MyApplicationSidecarKt.initialize(this);

		ComScoreSidecarKt.init(
				this,
				getString(R.string.comscore_customer_id),
				getString(R.string.comscore_publisher_secret),
				getApplicationName(getApplicationContext()));

		localyticsConfigured = false;

		final String kruxConfigId = getResources().getString(R.string.krux_config_id);
		// Krux needs a non-empty config id and a consent status other than DENIED; a blank
		// resource value skips it entirely.
		if (kruxConfigId != null && !kruxConfigId.equals("") && ConsentService.authorizationStatus(getApplicationContext(), ConsentService.KRUX_ID) != ConsentService.DENIED) {
			// The segment and consent callbacks only log; no result is stored.
			KruxSegments kruxSegments = new KruxSegments() {
				@Override
				public void getSegments(String segments) {
					Log.d("krux", "getSegments: $segments");
				}
			};
			KruxConsentCallback kruxConsentCallback = new KruxConsentCallback() {
				@Override
				public void handleConsentGetResponse(String s) {
					Log.d("KruxConsent", "handleConsentGetResponse: ");
				}

				@Override
				public void handleConsentGetError(String s) {
					Log.d("KruxConsent", "handleConsentGetError: ");
				}

				@Override
				public void handleConsentSetResponse(String s) {
					Log.d("KruxConsent", "handleConsentSetResponse: ");
				}

				@Override
				public void handleConsentSetError(String s) {
					Log.d("KruxConsent", "handleConsentSetError: ");


				}

				@Override
				public void handleConsumerRemoveResponse(String s) {
					Log.d("KruxConsent", "handleConsumerRemoveResponse: ");

				}

				@Override
				public void handleConsumerRemoveError(String s) {
					Log.d("KruxConsent", "handleConsumerRemoveError: ");


				}

				@Override
				public void handleConsumerPortabilityResponse(String s) {
					Log.d("KruxConsent", "handleConsumerPortabilityResponse: ");

				}

				@Override
				public void handleConsumerPortabilityError(String s) {
					Log.d("KruxConsent", "handleConsumerPortabilityError: ");
				}
			};
			KruxEventAggregator.initialize(
					getApplicationContext(),
					kruxConfigId,
					kruxSegments,
					false,
					kruxConsentCallback
			);
		}

		SessionTracker.initialize(this);
		determineARCoreSupport();

		// Lets the navigation module ask DeepLinkUtilities whether this app can display a URL; the
		// lambda holds a reference to this Application.
		NavigationUtils.setNavModuleUrlChecker(s -> DeepLinkUtilities.canDisplayUrl(MyApplication.this, s));
	}

	/**
	 * Applies stored settings to an UAirship instance in order: quiet-time on/off from
	 * preferences, then tag and quiet-time sync, then system tags; the channel id is saved only
	 * when the push manager already has one, so a null id leaves any stored id unchanged.
	 */
	public static void urbanAirshipInitializationInternal(Context context, UAirship airship) {
		airship.getPushManager().setQuietTimeEnabled(PreferencesManager.getQuietTimePref(context));

		initNotificationPreferences(context, airship.getPushManager());

		AlertsHelper.setSystemTags(airship);

		String channelId = airship.getPushManager().getChannelId();
		if (channelId != null) {
			PreferencesManager.setUaChannelId(context, channelId);
		}
	}

	/**
	 * Initializes and syncs the invisible notification preferences with Local values
	 *
	 * @param context     Context used to read and store preferences
	 * @param pushManager Push manager whose tags and quiet time are synchronized
	 */
	private static void initNotificationPreferences(Context context, PushManager pushManager) {
		for (AlertTag alertTag : AlertTagsManager.getAllAlertTags(context).values()) {
			// Only default-on tags with no stored preference are seeded, so an existing user
			// choice is kept; the seed value is whether push is currently enabled.
			if (alertTag.isOnByDefault() && !PreferencesManager.containsAlertPref(context, alertTag.getPrefKey())) {
				boolean enabled = pushManager.isPushEnabled();
				PreferencesManager.setAlertPref(context, alertTag.getPrefKey(), enabled);
				AlertsHelper.toggleTagDirect(pushManager, alertTag, enabled, AlertsHelper.determineAlertsEnabled(context));
			}
		}

		// Runs after seeding so the newly stored prefs are part of the sync.
		AlertsHelper.synchronizeAlertPrefs(pushManager, context);

		// Save QuietTimePref
		PreferencesManager.setQuietTimePref(context, pushManager.isQuietTimeEnabled());

		// Grab the UA Quiet Time Date Interval
		Date[] uaQuietTimeInterval = pushManager.getQuietTimeInterval();

		// The push manager may not return a quietTimeInterval
		if (uaQuietTimeInterval != null) {
			// There was a Quiet Time From set, overwrite the user's saved preferences with the UA Quiet Time From date
			if (uaQuietTimeInterval[0] != null) {
				PreferencesManager.setQuietTimeFromPref(context, uaQuietTimeInterval[0].getTime());
			}

			// There was a Quiet Time To set, overwrite the user's saved preferences with the UA Quiet Time To date
			if (uaQuietTimeInterval[1] != null) {
				PreferencesManager.setQuietTimeToPref(context, uaQuietTimeInterval[1].getTime());
			}
		}

		// Sync the Pref QuietTime Interval to the UA Quiet Time Date Interval
		Date[] prefQuietTimeInterval = PreferencesManager.getQuietTimeInterval(context, uaQuietTimeInterval);

		// Set the Quiet Time Interval, if both dates are initted
		if (prefQuietTimeInterval[0] != null && prefQuietTimeInterval[1] != null) {
			pushManager.setQuietTimeInterval(prefQuietTimeInterval[0], prefQuietTimeInterval[1]);
		}
	}

	/**
	 * Method to fetch the name of the current application name on the device
	 * @param context  Application context to retrieve data from
	 * @return  A string representing the name of the application
	 */
	public static String getApplicationName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		// Reads the label declared for the application in the manifest; onCreate passes it to
		// ComScoreSidecarKt.init.
		return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
	}

	/**
	 * Initialize the Content Retrievers. Most of the heavy lifting is delegated to the content library.
	 */
	protected void initializeContentRetrievers() {
		// Protected so subclasses can replace this setup; onCreate calls it before
		// MyApplicationSidecarKt.initialize.
		NewsContent.init();
		ContentRetriever.initRetrofit(getApplicationContext());
	}

	public boolean isLocalyticsConfigured() {
		return localyticsConfigured;
	}

	public void setLocalyticsConfigured(boolean localyticsConfigured) {
		this.localyticsConfigured = localyticsConfigured;
	}

	/**
	 * Subclasses can return a different receiver class; this base returns PushIntentReceiver.
	 */
	protected Class<? extends BroadcastReceiver> getIntentReceiver() {
		return PushIntentReceiver.class;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed right after super.attachBaseContext and before onCreate, so classes in
		// secondary dex files can load during startup on devices without native multidex support.
		MultiDex.install(this);
	}

	/**
	 * Created on the first call, and the same instance is returned after that.
	 */
	public UserTrackingUtility getUserTrackingUtility() {
		if (userTrackingUtility == null) {
			userTrackingUtility = new UserTrackingUtilityImpl();
		}

		return userTrackingUtility;
	}

	private void determineARCoreSupport() {
		// The check runs only from Android N; on older versions AR is never flagged as supported
		// here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			ArCoreApk.Availability availability = ArCoreApk.getInstance().checkAvailability(this);
			// A transient result means the check is still in progress, so the method reposts
			// itself on the creating thread's looper until a final answer arrives; a final
			// unsupported answer adds nothing.
			if (availability.isTransient()) {
				// Re-query at 5Hz while compatibility is checked in the background.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						determineARCoreSupport();
					}
				}, 200);
			} else if (availability.isSupported()) {
				// Supported devices get the AR feature registered and navigation told that AR is
				// available.
				SupportedFeaturesKt.addFeatureSupport("AR");
				NavigationUtils.setARSupported(true);
			}
		}
	}

	private void enableStrictMode() {
		// Both policies use penaltyLog alone, so violations are logged and never crash the app.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()

				.detectActivityLeaks()
				.detectFileUriExposure()
				.detectLeakedClosableObjects()
				.detectLeakedRegistrationObjects()
				.detectLeakedSqlLiteObjects()
				.penaltyLog()
				.build());
	}

	/**
	 * Scans running processes for this pid and returns an empty string when none matches, which
	 * onCreate treats as not the main process.
	 */
	public String getCurrentProcessName() {
		int pid = android.os.Process.myPid();
		String processName = "";
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (process.pid == pid) {
				return process.processName;
			}
		}
		return processName;
	}
}
