/*
 * Shows embedded content in a WebView on a front, through one of two paths. loadAssetId fetches a
 * Content item, requires it to be an Oembed, rewrites its width and height, and injects the result
 * into the oembed.html asset template. loadHtml fetches raw bytes from a URL and injects them into
 * the same template. Retrieval listeners and the WebView client hold only weak references to the
 * view and switch it between progress, error and web states. onMeasure sizes the view from the
 * embed's aspect ratio, and tapped links open in ActivityPromo.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Oembed;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.activity.ActivityPromo;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.FrontUtils;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UtilNews;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.utils.GeneralUtilities;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

/**
 * Shows oembed content from an asset id or an html url in a web view on a front.
 */
@SuppressWarnings("SameParameterValue")
public class FrontOembed extends FrameLayout {
    /**
     * Fallback width-to-height ratio (4:3), used until an oembed supplies nonzero dimensions.
     */
    public static final float DEFAULT_ASPECT_RATIO = 4.f / 3.f;
    /**
     * "-1" means no asset requested. requestLayout, loadAssetId's duplicate check and the retry
     * listener all test for this value.
     */
    private String assetId;
    private String htmlUrl;
    private Uri deepLinkUri;
    private FrameLayout webFrame;
    private WebView webView;
    private FrontOembedClickListener frontOembedClickListener;
    private ErrorHandlingView errorHandlingView;
    private GestureDetector gestureDetector;
    private ProgressBar progressBar;
    /**
     * Width divided by height. onMeasure divides the available width by it to get a height.
     */
    private float aspectRatio;
    /**
     * Fixed embed height in dp from setOembedHeight; 0 means the height is derived from the
     * oembed's own dimensions.
     */
    private int viewHeight;

    public FrontOembed(Context context) {
        super(context);
        init();
    }

    public FrontOembed(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FrontOembed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FrontOembed(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        aspectRatio = DEFAULT_ASPECT_RATIO;
        assetId = "-1";
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        inflate(getContext(), R.layout.front_oembed, this);

        webView = (WebView)findViewById(R.id.front_oembed_web_view);
        webFrame = (FrameLayout)findViewById(R.id.front_oembed_frame);
        errorHandlingView = (ErrorHandlingView)findViewById(R.id.front_oembed_error_view);
        errorHandlingView.setData(getResources().getString(R.string.connectivity_title),
                getResources().getString(R.string.connectivity_error_message),
                true,
                new OnRetryClickedListener());
        progressBar = (ProgressBar)findViewById(R.id.front_oembed_progress_bar);

        // The WebViewClient gets only a weak reference, so it never keeps this view alive.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new FrontOembedWebViewClient(this));
        webView.setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Used only when the parent leaves height unconstrained. Example: width 1080 px with 16 px
        // side padding gives 1048; 1048 / (4/3) rounds up to 786, plus 16 + 16 vertical padding
        // gives an exact height of 818.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {  //when height is unconstrained
            //get where the width goes after padding is subtracted
            int suggestedWidth = MeasureSpec.getSize(widthMeasureSpec) - (webFrame.getPaddingLeft() + webFrame.getPaddingRight());
            //compute height from width using aspectRatio, add vertical padding
            int suggestedHeight = (int)Math.ceil(suggestedWidth / aspectRatio) + (webFrame.getPaddingTop() + webFrame.getPaddingBottom());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(suggestedHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void requestLayout() {
        //if no assetId is set and no url is set, we can't actually load anything, so we don't bother requesting a layout
        if ((assetId != null && !assetId.equals("-1")) || htmlUrl != null) {
            super.requestLayout();
        }
    }

    public void setDeepLinkUrl(String url) {
        deepLinkUri = GeneralUtilities.safelyParseAndroidUri(url);
    }

    public Uri getDeepLinkUri() {
        return deepLinkUri;
    }

    /**
     * The context must be an ActivityNavigation, since the cast would fail otherwise. The work is
     * posted to its UI thread, so callers may be on any thread. A positive height is in dp and
     * becomes pixels for the layout params, while viewHeight keeps the dp value for
     * getResizedOembedHtml. Zero or less restores match-parent width and wrap-content height.
     */
    public void setOembedHeight(final int height) {
        ((ActivityNavigation) getContext()).runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (height > 0) {
                            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, FrontUtils.dpToPx(getContext(), height)));
                            viewHeight = height;
                        } else {
                            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            viewHeight = 0;
                        }
                    }
                }
        );
    }

    public void loadAssetId(String assetId) {
        // Requesting the current id again does nothing. this.assetId is never null here because
        // init sets it to "-1".
        if (!this.assetId.equals(assetId)) {
            this.assetId = assetId;

            long longAssetId = GeneralUtilities.safelyParseLong(assetId);

            // PREFER_FRESH fetch. The progress bar shows right away, and the error view or the
            // page callbacks replace it later.
            ContentApiKt.loadContent(ApiEnvironmentManager.isProduction(getContext()), longAssetId, ContentRetriever.CachePolicy.PREFER_FRESH, new OembedRetrievalListener(this));

            showProgress();
        }
    }

    public void loadHtml(String url) {
        // There is no duplicate check, and each call fetches with STRICT_FRESHNESS. Progress
        // appears only when the page starts loading.
        htmlUrl = url;
        ContentRetriever.loadRawResult(url, ContentRetriever.CachePolicy.STRICT_FRESHNESS, new HtmlRetrievalListener(this));
    }

    private void setHtml(byte[] data) {
        // The bytes are decoded with the platform default charset. In night mode the template's
        // "theme" placeholder is replaced with "dark".
        String html = getAssetFileHtml(new String(data, Charset.defaultCharset()));
        if (PreferencesManager.getNightModeEnabled(getContext())) {
            html = UtilNews.replaceInTemplate(html, "theme", "dark");
        }
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    private void setData(final Oembed oembed) {
        // The aspect ratio is updated before the page loads, so the layout request from
        // showWebView measures with the new ratio.
        setAspectRatio(oembed.getWidth(), oembed.getHeight());
        String html = getAssetFileHtml(getResizedOembedHtml(oembed));
        if (PreferencesManager.getNightModeEnabled(getContext())) {
            html = UtilNews.replaceInTemplate(html, "theme", "dark");
        }
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

        // The tap detector is rebuilt on each asset load so it captures this oembed.
        setWebViewGestureDetector(oembed);
    }

    /**
     * Converts screen width minus frame padding from px to dp and writes it into the embed HTML.
     * Example: 1080 px, 32 px padding and density 2.625 give floor(1048 / 2.625) = 399. A 560x315
     * embed then gets height floor(315 * 399 / 560) = 224, so width="560" becomes width='399'.
     * Only exact double-quoted attributes matching the oembed's own values are replaced; otherwise
     * the HTML is left as is.
     */
    private String getResizedOembedHtml(Oembed oembed) {
        String idealHtml = oembed.getHtml();

        int oembedWidth = oembed.getWidth();
        int width = Utils.getScreenWidth(getContext());
        float density = Utils.getScreenPixelDensity(getContext());
        width -= (webFrame.getPaddingLeft() + webFrame.getPaddingRight());
        width = (int) Math.floor(width / density);

        int oembedHeight = oembed.getHeight();

        // With a fixed viewHeight, that dp value replaces the height instead of scaling the
        // original.
        if (viewHeight == 0) {
            int height = (int)Math.floor(oembedHeight * ((width * 1.0f) / oembedWidth));
            return idealHtml.replace("width=\"" + oembedWidth + "\"", "width='" + width + "'")
                    .replace("height=\"" + oembedHeight + "\"", "height='" + height + "'");
        } else {
            return idealHtml.replace("width=\"" + oembedWidth + "\"", "width='" + width + "'")
                    .replace("height=\"" + oembedHeight + "\"", "height='" + viewHeight + "'");
        }
    }

    private String getAssetFileHtml(String injectedHtml) {
        String htmlTemplate = UtilNews.getAndroidAssetFile(getContext(), "oembed.html");
        // The content goes where the "<!-- {{oembed}} -->" marker sits in the template.
        return htmlTemplate.replace("<!-- {{oembed}} -->", injectedHtml);
    }

    private void setWebViewGestureDetector(final Oembed oembed) {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The listener fires only when there is a deep link or a non-empty oembed URL and
                // a listener is set. The tap counts as handled either way.
                if ((deepLinkUri != null || (oembed.getUrl() != null && !oembed.getUrl().isEmpty())) && frontOembedClickListener != null) {
                    frontOembedClickListener.onFrontOembedClicked(oembed, deepLinkUri);
                    return true;
                }
                return true;
            }
        });
        webView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When this returns true, the WebView's own touch handling does not run for that
                // event.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private void setAspectRatio(int width, int height) {
        // A zero dimension would give a zero or infinite ratio, so the 4:3 default is used
        // instead.
        if (width == 0 || height == 0) {
            aspectRatio = DEFAULT_ASPECT_RATIO;
        } else {
            aspectRatio = width * 1.0f / height;
        }
    }

    private void showError() {
        errorHandlingView.setVisibility(VISIBLE);
        webView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    private void showWebView() {
        // Requests layout so onMeasure can apply an aspect ratio that changed while loading.
        requestLayout();
        errorHandlingView.setVisibility(GONE);
        webView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    private void handleUrlRequest(final String url) {
        // Any URL other than the one passed to loadHtml opens a new ActivityPromo screen tagged
        // with the current section's name. The same URL is ignored.
        if (!url.equals(htmlUrl)) {
            Intent intent = ActivityPromo.getOembedIntent(getContext(), url, ActivityNavigation.getCurrentSection().getName());
            getContext().startActivity(intent);
        }
    }

    private void showProgress() {
        errorHandlingView.setVisibility(GONE);
        webView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void setFrontOembedClickListener(FrontOembedClickListener frontOembedClickListener) {
        this.frontOembedClickListener = frontOembedClickListener;
    }

    private static class OembedRetrievalListener implements ContentRetrievalListener<Content> {

        /**
         * The weak reference lets a finished request return without touching a view that has
         * already been collected.
         */
        private WeakReference<FrontOembed> ref;

        public OembedRetrievalListener(FrontOembed view) {
            ref = new WeakReference<>(view);
        }

        @Override
        public void onResponse(Content content) {
            FrontOembed oembed = ref.get();
            if (oembed == null) {
                return;
            }

            // Content that is not an Oembed goes through onError, so it shows the error view.
            if (content instanceof Oembed) {
                oembed.setData((Oembed) content);
            } else {
                onError(new ClassCastException("Expected Oembed, got " + content.getClass().getSimpleName()));
            }
        }

        @Override
        public void onError(Exception exception) {
            FrontOembed oembed = ref.get();
            if (oembed == null) {
                return;
            }

            oembed.showError();
        }
    }

    private static class HtmlRetrievalListener implements ContentRetrievalListener<byte[]> {

        private WeakReference<FrontOembed> ref;

        public HtmlRetrievalListener(FrontOembed view) {
            ref = new WeakReference<>(view);
        }

        @Override
        public void onResponse(byte[] data) {
            FrontOembed oembed = ref.get();
            if (oembed == null) {
                return;
            }
            oembed.setHtml(data);
        }

        @Override
        public void onError(Exception exception) {
            FrontOembed oembed = ref.get();
            if (oembed == null) {
                return;
            }
            oembed.showError();
        }
    }

    private class OnRetryClickedListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // assetId is reset to "-1" first so loadAssetId's duplicate check does not skip the
            // reload. A failed loadHtml is not retried.
            if (assetId != null && !assetId.equals("-1")) {
                String retryId = assetId;
                assetId = "-1";
                loadAssetId(retryId);
            }
        }
    }

    public static class FrontOembedWebViewClient extends WebViewClient {
        private WeakReference<FrontOembed> ref;

        public FrontOembedWebViewClient(FrontOembed view) {
            ref = new WeakReference<>(view);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            FrontOembed oembed = ref.get();
            if (oembed == null) {
                return;
            }
            oembed.showProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            FrontOembed oembed = ref.get();
            if (oembed == null) {
                return false;
            }

            if (request != null && request.getUrl() != null) {
                oembed.handleUrlRequest(request.getUrl().toString());
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            FrontOembed oembed = ref.get();
            if (oembed == null) {
                return;
            }
            oembed.showWebView();
        }
    }

    /**
     * Receives the tapped oembed together with the deep link, which may be null.
     */
    public interface FrontOembedClickListener {
        void onFrontOembedClicked(Oembed oembed, Uri deepLinkUri);
    }
}
