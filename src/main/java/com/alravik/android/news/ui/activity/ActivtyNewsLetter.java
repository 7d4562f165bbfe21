/*
 * Shows the web page named by the "URL" intent extra in a WebView, under a toolbar whose back icon
 * runs the usual back handling through onBackPressed.
 */
package com.alravik.android.news.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;

public class ActivtyNewsLetter extends Activity{
    private WebView newsLetterView;
    private Toolbar toolBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsletter_webview);
        Intent intent = getIntent();
        String url = intent.getStringExtra("URL");
        newsLetterView = (WebView) findViewById(R.id.newsletter_page);
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setNavigationIcon(R.drawable.ic_back_white);

        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A boolean resource selects between a fixed title string and the publication name from
        // the application configuration.
        String toolBarTitle = getResources().getBoolean(R.bool.isUsat)? "USA TODAY": ApplicationConfiguration.getAppConfig(getApplicationContext()).getPublicationName();
        toolBar.setTitle(toolBarTitle);

        newsLetterView.loadUrl(url);
    }
}
