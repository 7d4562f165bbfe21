/*
 * Shows one article paragraph as styled text. setTextFromHtml parses the HTML through the shared
 * utility with an article tag handler, displays the result and turns on link movement. It keeps
 * the Spannable so callers can read the same styled text back.
 */
package com.alravik.android.news.ui.view.natives;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.alravik.android.news.ui.view.web.ArticleTagHandler;
import com.alravik.android.news.utils.Utils;

/**
 * One paragraph of an article body: HTML turned into styled text, with its links tappable.
 */
public class ArticleBodyParagraphView extends AppCompatTextView {

    private Spannable spannable;

    public ArticleBodyParagraphView(Context context) {
        super(context);
    }

    public ArticleBodyParagraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleBodyParagraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextFromHtml(String html) {
        spannable = Utils.getTextFromHtml(html, new ArticleTagHandler(getContext()));
        setText(spannable);
        // Without a link movement method, the text's link spans would be drawn but would not
        // respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Null until setTextFromHtml has run.
     */
    public Spannable getSpannable() {
        return spannable;
    }
}
