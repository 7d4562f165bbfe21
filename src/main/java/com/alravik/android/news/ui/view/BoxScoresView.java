/*
 * Pull-to-refresh container around a WebView it creates itself, with JavaScript on and file access
 * off. Callers load a URL and may supply a WebViewClient.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class BoxScoresView extends SwipeRefreshLayout {

    private WebView webView;

    public BoxScoresView(Context context) {
        super(context);
        init();
    }

    public BoxScoresView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        webView = new WebView(getContext());
        addView(webView);
        // These settings are skipped in the layout editor preview.
        if (!isInEditMode()) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(false);
        }
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
                // The spinner is cleared immediately instead of waiting for the reload to finish.
                setRefreshing(false);
            }
        });
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public boolean canChildScrollUp() {
        // The pull gesture starts a refresh only when the page is at its top. Any positive scroll
        // offset lets the WebView scroll instead.
        return webView.getScrollY() > 0;
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }
}
