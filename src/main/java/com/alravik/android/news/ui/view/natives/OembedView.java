/*
 * Shows an embed's HTML in a JavaScript-enabled web view whose height follows the embed's
 * width-to-height ratio, and reports taps to the article listener. setData stores the embed,
 * derives the ratio, loads the HTML and asks for a new layout; onMeasure then turns the ratio into
 * an exact height. The tap detector reads the listener and the embed fields, so a tap before
 * setArticleViewListener or setData reports nothing.
 */
package com.alravik.android.news.ui.view.natives;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alravik.android.content.news.articles.entities.Oembed;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.ArticleAdapter;
import com.alravik.android.news.ui.view.web.WebChromeClientCustom;

/**
 * An embed inside an article (a post, a map, a chart...): its HTML in a web view, sized to the
 * embed's proportions. A tap on it goes to the article's listener.
 */
public class OembedView extends FrameLayout {

    private final WebView webView;
    private ArticleAdapter.ArticleViewListener articleViewListener;
    private Oembed oembed;
    /**
     * Width over height of the embed, or 0 when either dimension is missing, in which case the
     * view keeps the height its parent gives it.
     */
    private float aspectRatio;

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public OembedView(Context context) {
        super(context);
        int side = (int) getResources().getDimension(R.dimen.article_margin);
        int topBottom = (int) getResources().getDimension(R.dimen.article_asset_vertical_margin);
        setPadding(side, topBottom, side, topBottom);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClientCustom());
        webView.setVerticalScrollBarEnabled(false);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        final GestureDetector tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (articleViewListener != null && oembed != null) {
                    articleViewListener.onOembedClicked(OembedView.this, oembed, null);
                }
                return false;
            }
        });
        // Every touch event is fed to the detector, and returning false lets the web view still
        // receive it, so the embed stays interactive and scrollable.
        webView.setOnTouchListener((v, event) -> {
            tapDetector.onTouchEvent(event);
            return false;
        });
    }

    public void setArticleViewListener(ArticleAdapter.ArticleViewListener articleViewListener) {
        this.articleViewListener = articleViewListener;
    }

    /**
     * The embed must not be null.
     */
    public void setData(Oembed oembed) {
        this.oembed = oembed;
        // For example, 600 by 400 gives 1.5; a zero or negative dimension gives 0.
        aspectRatio = oembed.getWidth() > 0 && oembed.getHeight() > 0
                ? (float) oembed.getWidth() / oembed.getHeight() : 0;
        String html = oembed.getHtml() != null ? oembed.getHtml() : "";
        // The embed's URL is the base, so relative links and scripts in the HTML resolve against
        // it; the zero body margin lets the content sit flush inside the view's padding.
        webView.loadDataWithBaseURL(oembed.getUrl(), "<html><body style=\"margin:0\">" + html + "</body></html>",
                "text/html", "utf-8", null);
        // The ratio may have changed, so the height has to be measured again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            // The width inside the padding sets the height: for example, 1016 px wide at ratio 1.5
            // is 677.3, rounded up to 678, plus top and bottom padding.
            int height = (int) Math.ceil(width / aspectRatio) + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
