package com.alravik.news.local.contentaccess;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.gup.GupContent;
import com.alravik.android.content.gup.entities.GupUser;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Manage interactions between the app and GUP.
 */
public class GupManager {

    // Field placeholder for "method" to be replaced in URL.
    private static final String GUP_FIELD_METHOD = "[METHOD]";

    // GUP URL method component for logging in/authenticating.
    private static final String GUP_LOGIN_URL_SUFFIX = "authenticate/?authenticated-url=" + GupManager.GUP_AUTHENTICATED_CALLBACK +
            "&success-url=" + GupManager.GUP_SUCCESS_CALLBACK + "&cancel-url=" + GupManager.GUP_CANCEL_CALLBACK;
    // GUP URL method component for getting details about the logged-in user.
    private static final String GUP_USER_DATA_URL_SUFFIX = "user/";
    // GUP URL method component for logging out.
    private static final String GUP_LOGOUT_URL_SUFFIX = "user/logout/";

    // Base URLs for the GUP API, where the accountId is included in the URL.
    private String gupLoginBaseUrl;
    /**
     * Both base URLs must contain the "[METHOD]" placeholder. String.replace substitutes every
     * occurrence, and a URL without it is used unchanged.
     */
    private String gupUserBaseUrl;
    // Application ID for the app.
    private String gupAppId;
    // Storage for the user's login/user details.
    private GupUserStore userStore;

    // Cached WebView into which authentication page will be loaded.
    private WebView webView;

    private static final String LOG_TAG = GupManager.class.getSimpleName();

    // URLs to listen for within webView in order to handle events.
    private static final String[] GUP_MESSAGES = {
            GupManager.GUP_SUCCESS_CALLBACK,
            GupManager.GUP_CANCEL_CALLBACK,
            GupManager.GUP_METHOD_SELECT_CALLBACK,
            GupManager.GUP_AUTHENTICATED_CALLBACK
    };

    // Parameter keys used in GUP authentication flow.
    private static final String PARAM_KEY_GUP_SESSION_KEY = "session-key";
    private static final String PARAM_KEY_GUP_AUTO_LOGIN = "auto-login-token";
    private static final String PARAM_KEY_GUP_CONTINUE_URL = "continue-url";

    /**
     * Listener interface through which callers can be informed of GUP events resulting from
     * actions performed by this class in a background thread.
     */
    public interface GupEventListener {

        /**
         * Called when a GUP action fails.
         *
         * @param gupErrorCode Error code corresponding to the GUP error condition.
         * @param error Exception which was encountered, or {@code null}.
         */
        public void onGupError(int gupErrorCode, Exception error);

        /**
         * Listen for the occurrence of a GUP event.
         *
         * @param gupEventType Constant indicating the type of GUP event which has occurred.
         * @param user Currently logged-in user, if the gupEventType is
         *             {@link GupManager#GUP_AUTH_SUCCESS}, or {@code null} otherwise.
         */
        public void onGupEvent(int gupEventType, GupUser user);

        /**
         * Called when a GUP page has finished loading.  Implementers can use this to update a
         * progress bar.
         */
        public void onGupPageLoaded();
    }

    /**
     * Construct a new GupManager using a given application context and GUP URLs.
     *
     * @param applicationContext Application context to be used for reading/writing GUP user data.
     * @param gupLoginBaseUrl Base URL for the GUP login pages.
     * @param gupUserBaseUrl Base URL for the GUP user APIs.
     * @param gupAppId Application ID to be used for GUP.
     */
    public GupManager(Context applicationContext, String gupLoginBaseUrl, String gupUserBaseUrl,
                      String gupAppId) {
        this.gupLoginBaseUrl = gupLoginBaseUrl;
        this.gupUserBaseUrl = gupUserBaseUrl;
        this.gupAppId = gupAppId;
        this.userStore = new GupUserStore(applicationContext);
    }

    /**
     * This takes an existing store instead of building one, so login data written here is shared
     * with other holders of that store.
     */
    public GupManager(String gupLoginBaseUrl, String gupUserBaseUrl,
                      String gupAppId, GupUserStore store) {
        this.gupLoginBaseUrl = gupLoginBaseUrl;
        this.gupUserBaseUrl = gupUserBaseUrl;
        this.gupAppId = gupAppId;
        this.userStore = store;
    }

    /**
     * Retrieve the stored session key and anonymous ID and append parameters for them to the
     * given URL.  URLs constructed by this method should be loaded only within the {@link WebView}
     * created for GUP authentication and management.
     *
     * @param urlString URL to which to append the session key.
     * @param userStore Storage for the user's login/user details.
     * @return Appended URL, or {@code null} if no session key is available.
     */
    public static String appendGupParams(String urlString, GupUserStore userStore) {
        String anonymousId = userStore.loadAnonymousId();
        final String sessionKey = userStore.loadSessionKey();
        // With no session key the result is null, even when an anonymous ID is stored; callers
        // treat null as "not logged in".
        if (sessionKey != null) {
            StringBuilder sb = new StringBuilder(urlString);
            boolean didAddParam = false;
            if (sessionKey != null) {
                sb.append('?');
                sb.append(PARAM_KEY_GUP_SESSION_KEY);
                sb.append('=');
                sb.append(sessionKey);

                didAddParam = true;
            }
            if (anonymousId != null) {
                sb.append(didAddParam ? '&' : '?');
                sb.append("anonymous-id");
                sb.append('=');
                sb.append(anonymousId);
            }
            urlString = sb.toString();
        } else {
            urlString = null;
        }
        return urlString;
    }

    private static String appendAnonymousId(String urlString, GupUserStore userStore) {
        String anonymousId = userStore.loadAnonymousId();
        StringBuilder sb = new StringBuilder(urlString);
        if (anonymousId != null) {
            sb.append('?');
            sb.append("anonymous-id");
            sb.append('=');
            sb.append(anonymousId);
        }
        return sb.toString();
    }

    /**
     * Retrieve a user data URL for the given user store and base URL.
     *
     * @param userBaseUrl Base URL for the GUP user APIs.
     * @param userStore Storage for the user's login/user details.
     * @return Full URL for retrieving user data for the user associated with the given user
     * store, or {@code null} if no user is logged in.
     */
    public static String getGupUserDataUrl(String userBaseUrl, GupUserStore userStore) {
        // Replace the '[METHOD]' field with the user data URL component
        String urlString = userBaseUrl.replace(GUP_FIELD_METHOD, GUP_USER_DATA_URL_SUFFIX);
        // This is null when no session key is stored; requestUserData reports that as "Not logged
        // in".
        return appendGupParams(urlString, userStore);
    }

    /**
     * This needs no session key, so it works for a user with only an anonymous ID, or with none.
     */
    public static String getGupAnonymousUserDataUrl(String userBaseUrl, GupUserStore userStore) {
        // Replace the '[METHOD]' field with the user data URL component
        String urlString = userBaseUrl.replace(GUP_FIELD_METHOD, GUP_USER_DATA_URL_SUFFIX);
        return appendAnonymousId(urlString, userStore);
    }

    /**
     * Retrieve a log out URL for the given user store and base URL.
     *
     * @param userBaseUrl Base URL for the GUP user APIs.
     * @param userStore Storage for the user's login/user details.
     * @return URL for logging out the current user associated with the given user store, or
     * {@code null} if no user is logged in and there is no URL with which to log out.
     */
    public static String getGupLogoutUrl(String userBaseUrl, GupUserStore userStore) {
        // Replace the '[METHOD]' field with the logout URL component
        String urlString = userBaseUrl.replace(GUP_FIELD_METHOD, GUP_LOGOUT_URL_SUFFIX);
        // A null result makes both gupLogout methods skip the server call while still clearing
        // local login data.
        return appendGupParams(urlString, userStore);
    }

    /**
     * Log the current user in, taking them through the GUP authentication flow.
     *
     * @param webView Reference to a fullscreen {@link WebView} where the authentication page can
     *                be loaded.
     */
    public void startGupLoginFlow(WebView webView, final GupEventListener gupEventListener) {
        // bypassContinue is false, so a continue URL other than the success callback is loaded in
        // the WebView instead of finishing the login.
        startGupWebViewFlow(webView, gupLoginBaseUrl, GUP_LOGIN_URL_SUFFIX, null, null, null,
                new GupWebViewClientListenerImpl(this, webView, false, gupEventListener));
    }

    /**
     * Responses are handled as for a logged-in fetch: a parsed user is saved and reported as
     * GUP_AUTH_SUCCESS, and a failure deletes stored login and user data.
     */
    public void startGupGetAnonymousUser(final GupEventListener gupEventListener) {
        GupUserListener listener = new GupUserListener(gupEventListener, userStore);
        String anonymousUserUrl = getGupAnonymousUserDataUrl(gupUserBaseUrl, this.userStore);
        ContentRetriever.loadRawResult(anonymousUserUrl, ContentRetriever.CachePolicy.UNCACHED,
                listener);
    }

    /**
     * Log the current user in, taking them through the GUP authentication flow.
     *
     * @param webView Reference to a fullscreen {@link WebView} where the authentication page can
     *                be loaded.
     * @param socialLoginType A {@link String} representing the social media service
     *                        for which we need to sign-in.
     */
    public void startGupLoginFlow(WebView webView, String socialLoginType, String email, String token,
                                  final GupEventListener gupEventListener) {
        // A social login type or email sets bypassContinue, so a continue URL is not followed, and
        // the login callback goes straight to the user data request.
        startGupWebViewFlow(webView, gupLoginBaseUrl, GUP_LOGIN_URL_SUFFIX, socialLoginType, email, token,
                new GupWebViewClientListenerImpl(this, webView, socialLoginType != null || email != null, gupEventListener));
    }

    /**
     * Log the current user out and report the result to the given listener.
     *
     * @param appContext Context used for reading/writing GUP user data.
     * @param listener Listener for handling GUP events, such as successful logout or errors.
     */
    public void gupLogout(Context appContext, GupEventListener listener) {
        // The stored session key is deleted right after the request is issued, without waiting for
        // the response. This happens even when no URL could be built, so local login data is
        // always cleared.
        String userURL = getGupLogoutUrl(gupUserBaseUrl, this.userStore);
        if (userURL != null) {
            GupContent.gupLogout(userURL, new GupLogoutListener(this, listener));
        }
        this.userStore.deleteUserLoginData();
    }

    /**
     * Log the current user out without reporting the result.
     *
     * @param userBaseUrl Base URL for the GUP user APIs.
     * @param userStore Storage for the user's login/user details.
     */
    public static void gupLogout(String userBaseUrl, GupUserStore userStore,
                                 GupEventListener listener) {
        // The server call here has no result handling. Local login data is deleted whether or not
        // a logout URL could be built.
        String logoutURL = getGupLogoutUrl(userBaseUrl, userStore);
        if (logoutURL != null) {
            GupContent.gupLogout(logoutURL);
        }
        userStore.deleteUserLoginData();
    }

    /**
     * Finish with this GupManager and do any necessary clean-up for resources used while loading
     * the GUP HTML flows.
     */
    public void endFlows() {
        if (webView != null) {
            // De-register all listeners in an attempt to stop retained references.
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false); // Disable any JavaScript in the WebView
            webView.setWebViewClient(null);
            webView.clearView();
            // From here on, handleBack returns false.
            webView = null;
        }
    }

    /**
     * Determine whether the back has been handled completely by the {@link GupManager} or whether
     * calling class should continue processing the back.
     *
     * @return True if the back has been fully handled by the {@link GupManager}; False if the
     *        caller should continue processing the back of the flow.
     */
    public boolean handleBack() {
        // Back stays inside the GUP pages until their history runs out, and then it passes to the
        // caller.
        if ((webView != null) && webView.canGoBack()) {
            // Event has been handled by the GupManager
            webView.goBack();
            return true;
        }

        // Calling class should continue processing the back event
        return false;
    }

    /**
     * Class that handles events generated during user authentication.  In particular, when a page
     * navigation is detected to one of our app-specific URLs, take an action appropriate for when
     * that URL is loaded.
     */
    private static class GupWebViewClientListenerImpl implements AppWebViewClient.AppWebViewClientListener {

        // Reference to listener that will be called upon GUP events.
        private GupEventListener listener;

        // Reference to the current GupUserStore.
        private GupUserStore userStore;

        // Base URL for retrieving GUP user data.
        private String baseUrl;

        // Flag to indicate whether user should receive immediate success confirmation when they complete
        // the ping flow, or if they should be allowed to be 'bounced' from the ping flow.
        private boolean bypassContinue;

        // WebView holding the GUP pages.
        private WeakReference<WebView> webViewReference;

        /**
         * Construct a listener for handling GUP page navigation events.
         *  @param gupManager The GupManager itself, used for referencing the user store and base
         *                   user data URL.
         * @param webView The WebView holding the GUP pages
         * @param bypassContinue Flag to indicate whether GUP flow is being 'bounced'
         * @param gupEventListener Class for handling events arising from GUP servers.
         */
        public GupWebViewClientListenerImpl(GupManager gupManager, WebView webView,
                                            boolean bypassContinue,
                                            GupEventListener gupEventListener) {
            this.baseUrl = gupManager.gupUserBaseUrl;
            this.userStore = gupManager.userStore;
            this.bypassContinue = bypassContinue;
            // The WebView is held weakly so a pending callback does not keep it alive; every use
            // must handle get() returning null.
            this.webViewReference = new WeakReference<>(webView);
            this.listener = gupEventListener;
        }

        @Override
        public void onHandleAppUrl(int urlCode, Map<String, String> extraParams) {
            // Codes outside 0 to 3 match no case and are ignored.
            switch (urlCode) {
                case 0:
                    if (listener != null) {
                        listener.onGupEvent(GupManager.GUP_AUTH_AUTHENTICATED, null);
                    }
                    // GUP_AUTH_AUTHENTICATED is sent before the fetch; GUP_AUTH_SUCCESS follows
                    // only if the user data parses.
                    requestUserData();
                    break;
                case 1:
                    if (listener != null) {
                        listener.onGupEvent(GupManager.GUP_AUTH_CANCEL, null);
                    }
                    break;
                case 2:
                    if (listener != null) {
                        listener.onGupEvent(GupManager.GUP_AUTH_METHOD_SELECT, null);
                    }
                    break;
                case 3:
                    // handleGupLogin stores or clears the session key first, so requestUserData
                    // below builds its URL from the key just received.
                    if (handleGupLogin(extraParams)) {
                        String continuePoint = extraParams.get(PARAM_KEY_GUP_CONTINUE_URL);
                        // With no continue URL, the session key is saved, but no event is sent and
                        // no user data is requested.
                        if (continuePoint != null) {
                            // Unless continuation is bypassed or the continue point is the success
                            // callback, the user is 'bouncing' and is redirected to the continue point.
                            boolean isBouncing = !bypassContinue && (!continuePoint.equals(GUP_SUCCESS_CALLBACK));
                            if (!isBouncing) {
                                if (listener != null) {
                                    listener.onGupEvent(GupManager.GUP_AUTH_AUTHENTICATED, null);
                                }
                                requestUserData();
                            } else {
                                WebView webView = webViewReference.get();
                                // Only http and https continue URLs are loaded; any other value is
                                // dropped without an event.
                                if (webView != null && URLUtil.isNetworkUrl(continuePoint)) {
                                    webView.loadUrl(continuePoint);
                                }
                            }
                        }
                    } else {
                        // Provide an error to listeners if GUP does not provide a session key
                        onError(0, null, null);
                    }
                    break;
            }
        }

        @Override
        public void onError(int errorCode, String description, String failingUrl) {
            // Error code -10 is ignored entirely: the page stays visible and nothing is reported.
            if (errorCode == -10) {
                return;
            }
            final WebView webView = webViewReference.get();
            if (webView != null) {
                // Hide the view so that the user cannot continue to interact with the GUP flow
                webView.setVisibility(View.INVISIBLE);
            }
            // Non-negative codes, including the 0 sent when no session key arrives, are reported
            // as -1; negative codes pass through unchanged.
            if (errorCode >= 0) {
                errorCode = -1;
            }
            if (listener != null) {
                listener.onGupError(errorCode, null);
            }
        }

        @Override
        public void onPageLoaded(WebView view, String url) {
            if (this.listener != null) {
                this.listener.onGupPageLoaded();
            }
        }

        /**
         * Handle a login action by preserving the session key, or clearing the login data when
         * no session key is provided.
         *
         * @param params Extra parameters included in the page redirect/navigation URL, which will
         *               provide the session key for the user logging in.
         * @return True if a session key was provided and saved.
         */
        private boolean handleGupLogin(Map<String, String> params) {
            // A missing session key also wipes any stored login, so a failed login leaves the user
            // logged out.
            boolean didSucceed = false;

            String sessionKey = params.get(PARAM_KEY_GUP_SESSION_KEY);
            if (sessionKey != null) {
                userStore.saveUserLoginData(sessionKey);
                didSucceed = true;
            } else {
                userStore.deleteUserLoginData();
            }

            return didSucceed;
        }

        /**
         * Request user data be updated from the GUP APIs.
         */
        private void requestUserData() {
            // This local variable shadows the field; the field is passed in as the event target.
            GupUserListener listener = new GupUserListener(this.listener, this.userStore);
            String baseURL = getGupUserDataUrl(this.baseUrl, this.userStore);
            // A null URL means no session key is stored; the error path then deletes stored login
            // and user data.
            if (baseURL == null) {
                listener.onError(new Exception("Not logged in"));
            } else {
                ContentRetriever.loadRawResult(baseURL, ContentRetriever.CachePolicy.UNCACHED, listener);
            }
        }
    }

    /**
     * Listener that processes responses for a logout execution.  The success or error will be
     * reported to a listener for the GupManager that holds this.
     */
    static class GupLogoutListener implements ContentRetrievalListener<Map<String, List<String>>> {

        private GupUserStore userStore;
        private String baseUrl;
        /**
         * This is held weakly, so a caller that is gone gets no event; the cookies and the store
         * are still updated.
         */
        private WeakReference<GupEventListener> listenerReference;

        /**
         * Constructor providing reference to GupManager who has requested this logout action.
         *
         * @param gupManager The GupManager itself.
         * @param gupEventListener Class for handling events arising from GUP servers.
         */
        public GupLogoutListener(GupManager gupManager, GupEventListener gupEventListener) {
            this.baseUrl = gupManager.gupUserBaseUrl;
            this.userStore = gupManager.userStore;
            this.listenerReference = new WeakReference<>(gupEventListener);
        }

        @Override
        public void onResponse(Map<String, List<String>> response) {
            // Clear any cookies and replace them with the cookies returned in the response headers.
            CookieManager.getInstance().removeAllCookie();
            List<String> cookies = response.get("Set-Cookie");
            if (cookies != null) {
                for (String cookie : cookies) {
                    CookieManager.getInstance().setCookie(baseUrl, cookie);
                }
                // sync runs only when Set-Cookie headers were present.
                CookieSyncManager.getInstance().sync();
            }

            // Login data is deleted before GUP_AUTH_LOGOUT is reported, so a listener reading the
            // store sees the user as logged out.
            userStore.deleteUserLoginData();
            GupEventListener listener = listenerReference.get();
            if (listener != null) {
                listener.onGupEvent(GupManager.GUP_AUTH_LOGOUT, null);
            }
        }

        @Override
        public void onError(Exception exception) {
            // This path leaves the store untouched; the gupLogout methods delete the login data
            // themselves.
            GupEventListener listener = listenerReference.get();
            if (listener != null) {
                listener.onGupError(-1, exception);
            }
        }
    }

    /**
     * Listener class for user data retrieval requests.  Errors and data will be forwarded to the
     * caller of the GupManager action that caused this user data action.
     */
    private static class GupUserListener implements ContentRetrievalListener<byte[]> {

        private GupUserStore userStore;
        private GupEventListener listener;

        public GupUserListener(GupEventListener listener, GupUserStore userStore) {
            this.listener = listener;
            this.userStore = userStore;
        }

        @Override
        public void onResponse(byte[] response) {
            // The bytes are stored only when they parse into a user, so saved user data always
            // matches a parsed user.
            GupUser user = GupContent.deserializeGupUser(new ByteArrayInputStream(response));
            if (user != null) {
                try {
                    // Java always supports UTF-8, so the catch below is not expected to run; if it
                    // did, it would end in the parse failure error.
                    String userDataString = new String(response, "UTF-8");
                    userStore.saveUserData(userDataString);
                    // The anonymous ID from the response replaces the stored one for later
                    // requests.
                    userStore.saveUserAnonymousId(user.getAnonymousId());
                    if (this.listener != null) {
                        this.listener.onGupEvent(GupManager.GUP_AUTH_SUCCESS, user);
                    }
                    return;
                } catch (UnsupportedEncodingException e) {
                    // Fall through to the parse failure error
                }
            }
            onError(new Exception("parse failure"));

        }

        @Override
        public void onError(Exception exception) {
            // Any failure, including a parse failure or a missing session key, clears both the
            // session and the cached user data, leaving the user logged out.
            userStore.deleteUserLoginData();
            userStore.deleteUserData();
            if (listener != null) {
                listener.onGupError(-1, exception);
            }
        }
    }

    /**
     * Start an authentication flow by loading a URL within the given {@link WebView}. The
     * {@link WebView} will display the authentication page and manage the user's request for a
     * login.
     *
     * @param webView Reference to a fullscreen WebView in which to load the authentication
     *                page.
     * @param baseUrl Base URL for the user APIs.
     * @param urlMethodSuffix Suffix to use for creating the URL from the {@code baseUrl}.
     * @param webViewClientListener Handler for the different URLs that may be triggered upon
     *                              navigation throughout the GUP flow.
     */
    private void startGupWebViewFlow(WebView webView, String baseUrl, String urlMethodSuffix,
            String socialLoginType, String email, String token,
            AppWebViewClient.AppWebViewClientListener webViewClientListener) {
        boolean hasParam = urlMethodSuffix.contains("?");
        // This is saved so that endFlows and handleBack act on this WebView; starting another flow
        // replaces it.
        this.webView = webView;
        StringBuilder sb = new StringBuilder(baseUrl.replace(GUP_FIELD_METHOD, urlMethodSuffix));

        // Pass through any GUP session key and anonymous ID to which an existing user is associated.
        if (userStore.loadSessionKey() != null) {
            sb.append(hasParam ? '&' : '?');
            sb.append(PARAM_KEY_GUP_SESSION_KEY);
            sb.append('=');
            sb.append(userStore.loadSessionKey());
            hasParam = true;
        }

        // Pass through any social login variables for the GUP pages.
        if (socialLoginType != null) {
            sb.append(hasParam ? '&' : '?');
            sb.append("social-login-type=");
            sb.append(socialLoginType);
            hasParam = true;
        }
        if (token != null) {
            sb.append(hasParam ? '&' : '?');
            sb.append("token=");
            sb.append(token);
            hasParam = true;
        }
        if (email != null) {
            sb.append(hasParam ? '&' : '?');
            sb.append("email=");
            sb.append(email);
            hasParam = true;
        }
        if ((socialLoginType != null) || (email != null)) {
            // This parameter is always added with '&', so it relies on a parameter already being
            // present; with the login suffix, hasParam is already true.
            sb.append("&bypass-returning-user=true");
        }
        if (userStore.loadAnonymousId() != null) {
            sb.append(hasParam ? '&' : '?');
            sb.append("anonymous-id");
            sb.append('=');
            sb.append(userStore.loadAnonymousId());
        }

        // The cookies parameter always goes last, with an empty value.
        sb.append(hasParam ? '&' : '?');
        sb.append("cookies=");

        webView.setWebViewClient(new AppWebViewClient(webViewClientListener, baseUrl, LOG_TAG, GUP_MESSAGES));
        webView.getSettings().setJavaScriptEnabled(true);
        // setAcceptThirdPartyCookies exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        webView.loadUrl(sb.toString());
    }

    // GUP events.  These are used in GupEventListener callback methods.

    /**
     * GUP authentication successful.
     */
    public static final int GUP_AUTH_SUCCESS = 0;

    /**
     * GUP authentication cancelled.
     */
    public static final int GUP_AUTH_CANCEL = 1;

    /**
     * GUP method selected.  Using a login method (email, etc.) other than social.
     */
    public static final int GUP_AUTH_METHOD_SELECT = 2;

    /**
     * User has just logged in by a GUP server.
     */
    public static final int GUP_AUTH_AUTHENTICATED = 3;

    /**
     * User has been logged out.
     */
    public static final int GUP_AUTH_LOGOUT = 4;

    // App URLs for each GUP event, loaded within GUP login/register HTML pages.

    // Url loaded within HTML page when a successful login occurs.
    private static final String GUP_SUCCESS_CALLBACK = "app://login-success/";

    // Url loaded within HTML page when a login is cancelled.
    private static final String GUP_CANCEL_CALLBACK = "app://login-cancel/";

    // Url loaded within HTML page when user selects a method other than social.
    private static final String GUP_METHOD_SELECT_CALLBACK = "app://method-select";

    // Url loaded within HTML page when authentication with GUP server is done.
    private static final String GUP_AUTHENTICATED_CALLBACK = "app://login-authenticated/";
}
