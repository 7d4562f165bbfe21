/*
 * Shows the crosswords module's page in a WebView with JavaScript and DOM storage turned on.
 * onCreate builds the toolbar and the web view, then either restores the page history saved by
 * onSaveInstanceState or, on a first start, loads the module's URL. Back first steps back through
 * the web view's own history and only falls through to the inherited handling once there is
 * nothing left to go back to.
 */
package com.alravik.android.news.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.ui.view.web.WebChromeClientCustom;

/**
 * The crossword puzzles: the puzzles page of the crosswords section, played in a web view.
 */
public class ActivityCrosswords extends BaseActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crosswords);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(currentModule != null ? currentModule.getDisplayName() : getString(R.string.crosswords_title));
        }
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this web view rather than handing
        // each link to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClientCustom());
        // Restoring the saved state instead of reloading keeps the puzzle's page and history
        // across a recreation; with no module or no URL, nothing is loaded at all.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else if (currentModule != null && currentModule.getUrl() != null) {
            webView.loadUrl(currentModule.getUrl());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    protected boolean onBackPressedAndHandled() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressedAndHandled();
    }

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }
}
