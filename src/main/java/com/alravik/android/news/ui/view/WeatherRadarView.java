/*
 * Shows either a WebView with the radar page from Weather.getRadarUrl or a notice view, and
 * setData switches their visibility. The last URL loaded is kept in radarUrl, so repeated data for
 * the same location does not reload the page. radarUrl is cleared when no radar is available, so
 * the next URL loads again.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alravik.android.content.news.weather.entities.Weather;
import com.alravik.android.news.R;

/**
 * The radar map of the selected location, a page that the weather feed names. Without one a
 * notice shows instead.
 */
public class WeatherRadarView extends FrameLayout {

    private WebView webView;
    private TextView unavailableView;
    /**
     * Last URL passed to loadUrl; null when the notice is showing.
     */
    private String radarUrl;

    public WeatherRadarView(Context context) {
        super(context);
        init();
    }

    public WeatherRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.weather_radar_view, this);
        webView = findViewById(R.id.weather_radar_webview);
        unavailableView = findViewById(R.id.weather_radar_unavailable);
        // Settings are skipped in the layout editor preview, where isInEditMode is true.
        if (!isInEditMode()) {
            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient makes the WebView load followed links itself instead of
            // handing them to another app.
            webView.setWebViewClient(new WebViewClient());
        }
    }

    /**
     * The page is loaded again only when the location's radar changes.
     */
    public void setData(Weather weather) {
        // A null weather and a weather without a radar URL are treated the same.
        String url = weather == null ? null : weather.getRadarUrl();
        if (url == null) {
            radarUrl = null;
            webView.setVisibility(View.GONE);
            unavailableView.setVisibility(View.VISIBLE);
            return;
        }
        unavailableView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // For example, "a" then "a" loads once, while "a", then no radar, then "a" loads twice
        // because the missing radar cleared radarUrl.
        if (!url.equals(radarUrl)) {
            radarUrl = url;
            webView.loadUrl(url);
        }
    }
}
