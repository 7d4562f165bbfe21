/*
 * Shows a web page in a BoxScoresView, using the page address and a name that newInstance copies
 * from a NavModule into the fragment arguments. onCreateView loads the address, and onResume
 * reports the name to analytics.
 */
package com.alravik.android.news.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.news.ui.view.BoxScoresView;
import com.alravik.android.news.utils.AnalyticsUtility;

/**
 * The coaches poll of a sports section: the poll page that the section's nav module names,
 * refreshed by pulling down.
 */
public class FragmentCoachesPoll extends Fragment {

    private static final String ARG_URL = "url";
    private static final String ARG_NAME = "name";

    public static FragmentCoachesPoll newInstance(NavModule module) {
        FragmentCoachesPoll fragment = new FragmentCoachesPoll();
        Bundle args = new Bundle();
        // A null module leaves the bundle empty, so onCreateView loads nothing and analytics is
        // sent a null name.
        if (module != null) {
            args.putString(ARG_URL, module.getUrl());
            args.putString(ARG_NAME, module.getName());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BoxScoresView pollView = new BoxScoresView(inflater.getContext());
        pollView.setWebViewClient(new WebViewClient());
        String url = getArguments().getString(ARG_URL);
        // With no address the view is returned blank rather than loading a null URL.
        if (url != null) {
            pollView.loadUrl(url);
        }
        return pollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so each return to this screen is tracked again, not only the
        // first display.
        AnalyticsUtility.trackCoachesPoll(getArguments().getString(ARG_NAME), getContext().getApplicationContext());
    }
}
