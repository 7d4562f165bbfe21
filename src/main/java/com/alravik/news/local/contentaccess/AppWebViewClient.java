/*
 * Intercepts page loads in a web view to turn special in-app URLs into listener callbacks. Mail
 * links go to an external mail app and phone links are swallowed. A URL containing one of the
 * configured message strings is parsed into a parameter map and reported with that message's
 * index. Load errors and finished pages are also forwarded, with cookies synced on each finished
 * page.
 */
package com.alravik.news.local.contentaccess;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AppWebViewClient extends WebViewClient {

    private final static String DEFAULT_LOG_TAG = AppWebViewClient.class.getSimpleName();

    private AppWebViewClientListener listener;
    private String logTag;
    private String appWebFlowBaseUrl;
    /**
     * Marker strings searched for in each URL; an entry's position is the result type passed to
     * the listener, so their order matters.
     */
    private final String[] appMessages;

    public AppWebViewClient(final AppWebViewClientListener listener, final String appWebFlowBaseUrl,
                            String logTag, final String[] appMessages) {

        this.listener = listener;
        this.logTag = logTag;
        this.appWebFlowBaseUrl = appWebFlowBaseUrl;
        this.appMessages = appMessages;
    }

    public interface AppWebViewClientListener {
        void onPageLoaded(final WebView view, final String url);

        void onHandleAppUrl(final int resultType, final Map<String,String> processedParams);

        void onError(final int errorCode, final String description, final String failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (listener != null) {
            listener.onError(errorCode, description, failingUrl);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String urlString) {
        // Any URL containing tel: is consumed and not loaded, with no further action.
        if (urlString.contains("tel:")) {
            return true;
        }

        if (MailTo.isMailTo(urlString)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(urlString));
            try {
                webView.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app on the device can handle mail links.
            }
            return true;
        }
        final int resultType = getResultTypeFromUrl(urlString);
        // Example: with markers {"done","cancel"}, a URL containing cancel gives 1 and is handled
        // here instead of loading.
        if (resultType >= 0) {
            UrlQuerySanitizer query = new UrlQuerySanitizer();
            query.setAllowUnregisteredParamaters(true);
            query.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getUrlAndSpaceLegal());
            query.parseUrl(urlString);
            List<UrlQuerySanitizer.ParameterValuePair> queryParams = query.getParameterList();
            Map<String,String> processedParams = new HashMap<>(queryParams.size());

            // If a parameter name repeats, the later value overwrites the earlier one in the map.
            for (UrlQuerySanitizer.ParameterValuePair pair : queryParams) {
                processedParams.put(pair.mParameter, pair.mValue);
            }
            listener.onHandleAppUrl(resultType, processedParams);
            return true;
        }

        return urlString.contains("app://");
    }

    /**
     * Returns the index of the first marker contained in the URL, or -1; a URL matching two
     * markers reports the earlier one.
     */
    private int getResultTypeFromUrl(final String urlString) {
        for (int c=0;c<appMessages.length;c++) {
            if (urlString.contains(appMessages[c])) {
                return c;
            }
        }
        return -1;
    }



    @Override
    public void onPageFinished(WebView view, String url) {
        // Cookies are synced to persistent storage before the listener hears that the page loaded.
        final CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        cookieSyncManager.sync();
        if (listener != null) {
            listener.onPageLoaded(view, url);
        }
    }
}
