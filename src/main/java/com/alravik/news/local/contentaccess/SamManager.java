/*
 * Runs account web flows in a WebView and turns their results into stored login state. Each start
 * method puts a flow suffix into the [METHOD] slot of the base URL, adds the stored session key
 * and a transaction id, and loads it with an AppWebViewClient whose listener receives app messages
 * as numeric states. The listener saves a session key through SamUserStore, or a fail-open mark
 * when login or a page fails while the network is up, then notifies a SamEventListener. The
 * WebView stays held from the start of a flow until endFlows, and recovery and back handling rely
 * on it.
 */
package com.alravik.news.local.contentaccess;

import android.content.Context;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alravik.android.content.news.contentaccess.FireflyContent;
import com.alravik.android.content.news.contentaccess.entities.SamUser;
import com.alravik.android.exceptions.NoNetworkConnectionException;

import java.util.HashMap;
import java.util.Map;

class SamManager {

	static final int ACCESS_TYPE_NO_ACCESS_NO_USER_LOGGED_IN = 1;
	static final int ACCESS_TYPE_NO_ACCESS_USER_NOT_SUBSCRIBED = 0;
	static final int ACCESS_TYPE_FAIL_OPEN = 2;
	static final int ACCESS_TYPE_UNKNOWN = 3;
	static final int ACCESS_TYPE_HAS_ACCESS = 4;
	private static final int SUBSCRIBE_TRIGGERED = 4;
	private static final int LOGGED_IN_STATE_LOGGED_IN_DUE_TO_FAIL_OPEN = 1;
	private static final int LOGGED_IN_STATE_LOGGED_OUT = 2;
	private static final int LOGGED_IN_STATE_LOGGED_IN = 0;
	private static final String LOGOUT_URL_SUFFIX= "logout";
	private static final String LOGIN_URL_SUFFIX ="login";
	private static final String ACTIVATE_DIGITAL_RIGHTS_URL_SUFFIX = "account-lookup";
	private static final String STANDALONE_ACCESS_REQUIRED_URL_SUFFIX = "user-options";
	private static final String ACCOUNT_CREATION_SUFFIX = "user-create-or-activate";
	private static final String PASSWORD_RESET_SUFFIX = "password-reset";
	private static final String LOG_TAG = SamManager.class.getSimpleName();
	private static final String PARAM_KEY_SESSION_KEY = "sessionKey";
	private static final String PARAM_KEY_USER_ID = "userId";
	
	private static final String PARAM_KEY_TRANSACTION_ID = "transactionId";
	private static final String[] ACTIONABLE_APP_MESSAGES = {
			"app://loginSuccessful"
			,"app://logoutSuccessful"
			,"app://createUserAndLoginSuccessful"
			,"app://createUserSuccessful"
			,"app://subscribeTriggered"
	};
	
	/**
	 * Values of the loginState that onHandleAppUrl receives, alongside SUBSCRIBE_TRIGGERED. That
	 * switch has cases only for LOGGED_IN, USER_CREATED_AND_LOGGED_IN and SUBSCRIBE_TRIGGERED, so
	 * the other two codes cause no action.
	 */
	private static final int LOGGED_OUT = 1;
	private static final int LOGGED_IN = 0;

	private static final int USER_CREATED = 3;

	private static final int USER_CREATED_AND_LOGGED_IN = 2;

	private String samWebFlowBaseUrl;
	private WebView webView;
	private SamUserStore storageManager;

	SamManager(String samWebFlowBaseUrl, SamUserStore storageManager) {
		this.samWebFlowBaseUrl = samWebFlowBaseUrl;
		this.storageManager = storageManager;
	}
	
	public SamUser getSamUser() {
		return this.storageManager.getSamUser();
	}

	/**
	 * A null or blank session key counts as a failed login: the fail-open mark is saved and false
	 * returned so the caller reports an error. Otherwise the key is stored and the has-access mark
	 * is deleted.
	 */
	private boolean handleLogin(Map<String, String> samPairs) {
		String sessionKey = samPairs.get(PARAM_KEY_SESSION_KEY);
		if (sessionKey == null || sessionKey.trim().equals("")) {
			this.storageManager.saveUserHasAccessDueToFailOpen();
			return false;
		}
		this.storageManager.saveUserLoginData(sessionKey);
		this.storageManager.deleteUserHasAccess();
		return true;
	}

	/**
	 * Asks for the ad space and, whenever the listener reports a loaded page, runs a page script
	 * that sets the subscribe button price.
	 */
	void startStandAloneAccessRequiredFlow(WebView webView, SamEventListener samEventListener) {
		this.startSamWebViewFlow(webView, STANDALONE_ACCESS_REQUIRED_URL_SUFFIX, new DefaultSamWebViewClientListenerImpl(webView.getContext(), samEventListener) {
			@Override
			public void onPageLoaded(WebView view, String samPageUrl) {
				view.loadUrl("javascript:fireflySDKPublicActions.setSubscribeButtonPrice()");
			}
		}, null, true);
	}

	void startLoginFlow(WebView webView, SamEventListener samEventListener) {
		this.startSamWebViewFlow(webView, LOGIN_URL_SUFFIX, new DefaultSamWebViewClientListenerImpl(webView.getContext(), samEventListener), null);
	}

	void startActiviteDigitalAccessFlow(WebView webView, SamEventListener samEventListener) {
		this.startSamWebViewFlow(webView, ACTIVATE_DIGITAL_RIGHTS_URL_SUFFIX, new DefaultSamWebViewClientListenerImpl(webView.getContext(), samEventListener), null);
	}

	void startAccountCreationFlow(WebView webView, SamEventListener samEventListener, String transactionId) {
		this.startSamWebViewFlow(webView, ACCOUNT_CREATION_SUFFIX, new DefaultSamWebViewClientListenerImpl(webView.getContext(), samEventListener), transactionId);
	}

	void startPasswordResetFlow(WebView webView, SamEventListener samEventListener) {
		this.startSamWebViewFlow(webView, PASSWORD_RESET_SUFFIX, new DefaultSamWebViewClientListenerImpl(webView.getContext(), samEventListener), null);
	}

	/**
	 * The server call is made only when a session key is stored. Local login data, the access mark
	 * and the cached user are deleted in every case.
	 */
	void logout() {
		final String suffix= LOGOUT_URL_SUFFIX;
		final String url = this.samWebFlowBaseUrl.replace("[METHOD]", suffix);
		final HashMap<String, String> postParams = new HashMap<String, String>(1);
		final String sessionKey = this.storageManager.loadSessionKey();
		if (sessionKey != null) {
			postParams.put(PARAM_KEY_SESSION_KEY, sessionKey);
		}
		if (postParams.isEmpty() == false) {
			FireflyContent.samLogout(url, postParams, null);
		}
		this.storageManager.deleteUserLoginData();
		this.storageManager.deleteUserHasAccess();
		this.storageManager.deleteSamUser();
	}

	/**
	 * Throws unless a flow is active. It blanks the view, makes it visible again after onError hid
	 * it for lack of network, then reloads.
	 */
	void recoverFromNetworkRelatedError() {
		if (this.webView == null) {
			throw new IllegalStateException("Not in the middle of a webflow (no webview set)");
		}
		this.webView.loadUrl("about:blank");
		this.webView.setVisibility(View.VISIBLE);
		this.webView.reload();
	}

	/**
	 * Leaves the released view on an empty page with JavaScript off; cookie sync is stopped even
	 * when no flow was active.
	 */
	void endFlows() {
		if (this.webView != null) {
			this.webView.getSettings().setJavaScriptEnabled(false);
			this.webView.loadUrl("about:blank");
			this.webView = null;
		}
		CookieSyncManager.getInstance().stopSync();
	}

	public boolean isLoggedIn() {
		return this.storageManager.loadSessionKey() != null;
	}

	/**
	 * A stored session key wins over a fail-open mark; the state is logged out only when neither
	 * exists.
	 */
	public int getLoggedInState() {
		if (this.storageManager.loadSessionKey() != null) {
			return LOGGED_IN_STATE_LOGGED_IN;
		}
		if (this.storageManager.loggedInDueToFailOpen()) {
			return  LOGGED_IN_STATE_LOGGED_IN_DUE_TO_FAIL_OPEN;
		}
		return LOGGED_IN_STATE_LOGGED_OUT;
	}

	interface SamEventListener {
		void accountCreatedAndUserLoggedIn(String identifier);
		void userLoggedIn();
		void iabSubscriptionFlowRequested();
		void onError(Exception e);
	}

	/**
	 * Listener shared by all flows; it keeps the application context for the network check in
	 * onError.
	 */
	private class DefaultSamWebViewClientListenerImpl implements AppWebViewClient.AppWebViewClientListener {

		private Context applicationContext;
		private SamEventListener listener;
		
		DefaultSamWebViewClientListenerImpl(Context context, SamEventListener listener) {
			this.applicationContext = context.getApplicationContext();
			this.listener = listener;
		}

		@Override
		public void onHandleAppUrl(int loginState, Map<String, String> samPairs) {
			// Example: a logged-in message carrying a session key stores it and calls
			// userLoggedIn. Without a key, handleLogin and this branch both save the fail-open
			// mark, and onError receives null.
			switch (loginState) {
			case LOGGED_IN:
				if (SamManager.this.handleLogin(samPairs)) {
					this.listener.userLoggedIn();
				} else {
					SamManager.this.storageManager.saveUserHasAccessDueToFailOpen();
					this.listener.onError(null);
				}
				break;
			case USER_CREATED_AND_LOGGED_IN:
				if (SamManager.this.handleLogin(samPairs)) {
					String userId = samPairs.get(PARAM_KEY_USER_ID);
					this.listener.accountCreatedAndUserLoggedIn(userId);
				} else {
					SamManager.this.storageManager.saveUserHasAccessDueToFailOpen();
					this.listener.onError(null);
				}
				break;
			case SUBSCRIBE_TRIGGERED:
				// request to initiate IAB subscription flow
				this.listener.iabSubscriptionFlowRequested();
			}
		}
		
		@Override
		public void onPageLoaded(WebView view, String samPageUrl) {
		}
		
		@Override
		public void onError(int errorCode, String description, String failingUrl) {
			if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
				// stop the action, don't show error view
				return;
			}
			// With a network, the page error is treated as a service failure: access is granted by
			// fail-open and the listener gets a null exception. Without a network, the view is
			// hidden and a NoNetworkConnectionException is passed instead.
			if (Utils.isNetworkAvailable(this.applicationContext)) {
				SamManager.this.storageManager.saveUserHasAccessDueToFailOpen();
				this.listener.onError(null);
			} else {
				SamManager.this.webView.setVisibility(View.INVISIBLE);
				this.listener.onError(new NoNetworkConnectionException());
			}
		}

	}

	/**
	 * Consumes back button press if there is still web content left to view.
	 * 
	 * @return true if back key was consumed by navigating back in past web content
	 */
	boolean handleBack() {
		if (this.webView != null && this.webView.canGoBack()) {
			Context context = this.webView.getContext();
			// If access is reported while neither a session key nor a fail-open mark is stored,
			// this returns false without going back in the web history.
			boolean userHasLoggedIn = ContentAccessManager.hasAccess(context) && this.getLoggedInState() == LOGGED_IN_STATE_LOGGED_OUT;
			if (userHasLoggedIn) {
				return false;
			}
			this.webView.goBack();
			return true;
		}
		return false;
	}
	
	/**
	 * The WebView is stored before loading because onError and handleBack use this reference. A
	 * missing session key or transaction id is appended as the text null; for example, suffix
	 * login with neither gives ...login?sessionKey=null&transactionId=null. JavaScript stays
	 * enabled until endFlows.
	 */
	private void startSamWebViewFlow(WebView webView, String suffix, AppWebViewClient.AppWebViewClientListener listener, String transactionId, boolean showAdSpace) {
		CookieSyncManager.getInstance().startSync();
		this.webView = webView;
		StringBuilder url = new StringBuilder(this.samWebFlowBaseUrl.replace("[METHOD]", suffix));
		url.append('?');
		url.append(PARAM_KEY_SESSION_KEY).append('=').append(this.storageManager.loadSessionKey());
		url.append('&').append(PARAM_KEY_TRANSACTION_ID).append('=').append(transactionId);
		if (showAdSpace) {
			url.append("&showAd=true");
		}
		webView.setWebViewClient(new AppWebViewClient(listener, this.samWebFlowBaseUrl, LOG_TAG, ACTIONABLE_APP_MESSAGES));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url.toString());
	}
	
	private void startSamWebViewFlow(WebView webView, String suffix, AppWebViewClient.AppWebViewClientListener listener, String transactionId) {
		this.startSamWebViewFlow(webView, suffix, listener, transactionId, false);
	}

	/**
	 * True for fail-open (2), unknown (3) and has-access (4); false for the two no-access codes
	 * and any other value.
	 */
	static boolean generalizeSamAccess(int samAccessType) {
		return samAccessType == ACCESS_TYPE_FAIL_OPEN || samAccessType == ACCESS_TYPE_HAS_ACCESS || samAccessType == ACCESS_TYPE_UNKNOWN;
	}
	
}
