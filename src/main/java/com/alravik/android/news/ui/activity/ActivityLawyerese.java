package com.alravik.android.news.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.alravik.android.news.R;
import com.alravik.android.news.staticvalues.StringTags;

/**
 * Shows one legal page of the settings (terms of service, privacy policy, ad choices...): the
 * page at the URL_TAG extra, titled by the TITLE extra.
 */
public class ActivityLawyerese extends SettingsActivity {

    public static final String URL_TAG = "LAWYERESE_URL";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lawyerese);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = getIntent().getStringExtra(StringTags.TITLE);
        if (title != null) {
            setToolbarTitle(title);
        } else {
            setToolbarTitleDefault();
        }

        WebView webView = findViewById(R.id.lawyerese_webview);
        // Links within the page stay in this screen.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(URL_TAG);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
