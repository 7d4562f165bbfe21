/*
 * Hosts a WebView that loads either a plain URL or the link of an external-URL article, with a
 * build parameter added, under an optional paywall overlay. setData only stores its input until
 * the view is attached. onAttachedToWindow then finds and configures the WebView and loads the
 * page, so loading needs the layout child to exist. When content access is enabled, init loads the
 * access manager and config, and setupPaywallOverlayView uses them with the article to show or
 * hide the overlay. Telephone, SMS, mail and map links go to other apps, and a finished page
 * records the article as viewed, after the first scroll if the page can scroll.
 */
package com.alravik.android.news.ui.view.web;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.view.PaywallView;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ContentAccessUtility;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.utils.GeneralUtilities;
import com.alravik.news.local.contentaccess.ContentAccessManager;

import java.net.URISyntaxException;

public class PromoViewContainer extends FrameLayout  {

    /**
     * Set together with fireflyConfig only when content access is enabled; both stay null
     * otherwise.
     */
    private ContentAccessManager contentAccessManager;
    private FireflyConfig fireflyConfig;
    private Article content;
    private String contentUrl;

    private WebView promoWebview;
    private PaywallView paywallView;
    private View paywallViewWrapper;

    private View.OnTouchListener onTouchListener;
    /**
     * Passed to Utils.isPaywallBlock when deciding whether the overlay shows.
     */
    private boolean isPaywallForceAppended;

    public PromoViewContainer(Context context) {
        super(context);
        init();
    }

    public PromoViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PromoViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        isPaywallForceAppended = false;
        if(ContentAccessUtility.isEnabled(getContext())){
            contentAccessManager = ContentAccessUtility.getInstance(getContext());
            fireflyConfig = ApplicationConfiguration.getAppConfig(getContext()).getFireFlyConfig();
        }
    }

    /**
     * content must be non-null here because its section is read for tracking. The flag is stored
     * before setupPaywallOverlayView, which reads it.
     */
    public void setData(Article content, boolean isPaywallForceAppended){
        this.content = content;
        if(isAttachedToWindow()) {
            populateWebView();
        }
        this.isPaywallForceAppended = isPaywallForceAppended;
        AnalyticsUtility.trackInAppBrowserEvent(content.getSection(), getContext());
        if(ContentAccessUtility.isEnabled(getContext())) {
            setupPaywallOverlayView();
        }
    }

    /**
     * Forwards the listener to the WebView instead of registering it on the container. It is kept
     * so setUpWebView can apply it when the WebView is found later.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
        if(promoWebview != null){
            promoWebview.setOnTouchListener(onTouchListener);
        }
    }

    /**
     * A URL set here takes precedence over the article's own URL in populateWebView.
     */
    public void setData(String contentUrl){
        this.contentUrl = contentUrl;
        if(isAttachedToWindow()) {
            populateWebView();
        }
    }

    /**
     * Has effect only once setupPaywallOverlayView has looked up the paywall view.
     */
    public void setPaywallViewInteractionHandler(PaywallView.InteractionHandler interactionHandler){
        if(paywallView != null){
            paywallView.setInteractionHandler(interactionHandler);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In the layout editor preview no WebView is set up or loaded.
        if(!isInEditMode()) {
            setUpWebView();
            populateWebView();
        }
    }

    private void setUpWebView(){
        // The layout must contain a WebView with this id as a descendant of the container.
        promoWebview = (WebView) findViewById(R.id.promo_webview);
        if(onTouchListener != null) {
            promoWebview.setOnTouchListener(onTouchListener);
        }
        WebSettings settings = promoWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        promoWebview.setWebChromeClient(new WebChromeClientCustom());
    }

    /**
     * Requires promoWebview, so it is only called while attached, after setUpWebView.
     */
    private void populateWebView(){
        String appendedUrl = contentUrl;
        // The article's URL is used only for EXTERNAL_URL content, and only when no plain URL was
        // given.
        if(appendedUrl  == null && content != null && content.getContentType() == Content.ContentType.EXTERNAL_URL){
            appendedUrl = content.getUrl();
        }
        if(appendedUrl  == null){
            return;
        }
        // The build value depends on the tablet resource flag, one value for tablets and another
        // for phones.
        String build = getContext().getResources().getBoolean(R.bool.isTablet) ? "native-web_a_t" : "native-web_a_p";
        // If the URL cannot be parsed, the exception is ignored and the URL is loaded without the
        // build parameter.
        try {
            appendedUrl = Utils.appendUri(appendedUrl, "build=" + build).toString();
        } catch (URISyntaxException e) { }

        promoWebview.setWebViewClient(new SchemingWebViewClient());
        promoWebview.loadUrl(appendedUrl);
    }

    public void setupPaywallOverlayView(){
        if(paywallView == null){
            paywallView = (PaywallView) findViewById(R.id.paywall_overlay_view);
        }
        if(paywallViewWrapper == null){
            paywallViewWrapper = findViewById(R.id.paywall_wrapper);
        }

        // Consuming every touch stops taps on the overlay from reaching the WebView beneath it
        // while the wrapper is visible.
        paywallViewWrapper.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // A non-null fireflyConfig also means contentAccessManager was set in init, so the calls
        // below can use it.
        if(fireflyConfig != null && content != null
                && Utils.isPaywallBlock(getContext(), fireflyConfig, content, isPaywallForceAppended, false)){

             boolean isAuthenticated = contentAccessManager.isLoggedIn();
             boolean isOfferUnavailable = !contentAccessManager.isSubscriptionPurchasable();
             PaywallView.ViewModel paywallModel = PaywallView.ViewModel.Mapper.map(fireflyConfig, isAuthenticated,
                     isOfferUnavailable, "articlesnippet", false,
                     false, true, Utils.isPremiumPaywallBlock(getContext(),content), getContext());
             paywallView.setData(paywallModel);
             paywallViewWrapper.setVisibility(VISIBLE);
        }else{
             paywallViewWrapper.setVisibility(GONE);
        }
    }

    /**
     * Sends links with the schemes checked below to other apps and lets the WebView load
     * everything else itself.
     */
    private class SchemingWebViewClient extends WebViewClient {

        private static final String KLASS_NAME = "SchemingWebViewClient";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(KLASS_NAME, "URL: " + url);

            // Map links are matched only by these exact prefixes, so for example "geo:1,2" stays
            // in the WebView.
            if(url.startsWith("tel:") || url.startsWith("sms:")
                    || url.startsWith("mailto:")
                    || url.startsWith("geo:0,0?q=") || url.startsWith("maps:")){

                Intent urlIntent = GeneralUtilities.getActionViewIntent(view.getContext(), url);

                // When no intent can be built, the URL falls through to the WebView.
                if(urlIntent != null) {
                    view.getContext().startActivity( urlIntent );
                    return true;
                }
            }

            return false;

        }

        /**
         * Called when a page from the PromoWebView has finished loading.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (content != null) {
                // The scroll listener needs API 23 or higher. On a page that can scroll down, the
                // view is recorded at the first scroll and the listener then removes itself so it
                // records only once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && promoWebview.canScrollVertically(1)) {
                    promoWebview.setOnScrollChangeListener(new OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            RealmDb.trackViewedContent(content.getId());
                            promoWebview.setOnScrollChangeListener(null);
                        }
                    });
                } else {
                    // On older APIs, or on a page that fits without scrolling, the view is
                    // recorded as soon as loading finishes.
                    RealmDb.trackViewedContent(content.getId());
                }
            }
        }

    }

}
