/*
 * Turns h1–h6, strong/b, a and em tags reported by the Html parser into styling spans on the text
 * being built. Each handled tag takes two calls. On opening, a zero-width marker span is placed at
 * the current end of the output. On closing, the latest still-open marker of that type is found,
 * removed and replaced by a span covering the text written since it. Headers get a HeaderTagSpan
 * with a bold sans font and a size ratio by level. Bold, links and emphasis get a serif
 * TypefaceSpan unless a header is still open around them, and any other tag is left untouched.
 */
package com.alravik.android.news.ui.view.web;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.FlowTextView.HeaderTagSpan;
import com.alravik.android.news.utils.Html;
import com.alravik.android.news.utils.TypefaceSpan;

import org.xml.sax.XMLReader;

/**
 * Needed because getLast takes a raw Class.
 */
@SuppressWarnings("rawtypes")
public class ArticleTagHandler implements Html.TagHandler {

    /**
     * Size ratio per header level, index 0 for h1 down to index 5 for h6, so h6 keeps the normal
     * text size.
     */
    private static final float[] HEADING_SIZES = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};

    /**
     * Used to build every font span this handler creates.
     */
    private Context context;

    public ArticleTagHandler(Context context){
        this.context = context;
    }

    @Override
    public void handleTag(final boolean opening, final String tag, Editable output, final XMLReader xmlReader) {

        // Accepts exactly two characters, 'h' or 'H' then a digit 1 to 6, so parseInt cannot fail
        // and the table index stays in range. For example, "H3" gives number 3, index 2 and ratio
        // 1.3f.
        if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            handleHeader(opening, output, Integer.parseInt(String.valueOf(tag.charAt(1))));
        } else if (tag.equalsIgnoreCase("strong") || tag.equalsIgnoreCase("b")) {
            handleBold(opening, output);
        } else if (tag.equalsIgnoreCase("a")) {
            handleLink(opening, output);
        } else if (tag.equalsIgnoreCase("em")) {
            handleEmTag(opening, output);
        }
    }

    private void handleHeader(final boolean opening, Editable output, int number) {
        // Header levels are 1-based, the size table is 0-based.
        applyHeaderTagSpan(opening, output, R.font.unify_sans_bold, HEADING_SIZES[number - 1]);
    }

    private void handleBold(final boolean opening, Editable output) {
        applyTypefaceSpan(opening, output, R.font.unify_serif_semibold);
    }

    private void handleLink(final boolean opening, Editable output) {
        applyTypefaceSpan(opening, output, R.font.unify_serif);
    }

    private void handleEmTag(final boolean opening, Editable output) {
        applyTypefaceSpan(opening, output, R.font.unify_serif_italics);
    }

    /**
     * Returns the most recently added span of the given type that is still an open marker (flag
     * SPAN_MARK_MARK), or null when there is none. Spans already finished by a closing tag carry
     * SPAN_EXCLUSIVE_EXCLUSIVE and are skipped.
     */
    private Object getLast(Editable text, Class kind) {
        /*
         * This knows that the last returned object from getSpans()
         * will be the most recently added.
         */
        Object[] objs = text.getSpans(0, text.length(), kind);
        if (objs.length == 0) {
            return null;
        } else {
            // Walks from the end so the innermost open tag of that type wins when tags of one kind
            // nest.
            for (int i = objs.length; i > 0; i--) {
                if (text.getSpanFlags(objs[i-1]) == Spannable.SPAN_MARK_MARK) {
                    return objs[i-1];
                }
            }
            return null;
        }
    }

    /**
     * Opening and closing calls must pair up in nesting order, because closing always takes the
     * latest open TypefaceSpan marker.
     */
    private void applyTypefaceSpan(final boolean opening, Editable output, int typefaceRes) {
        int len = output.length();
        if (opening) {
            output.setSpan(new TypefaceSpan(context, typefaceRes), len, len, Spannable.SPAN_MARK_MARK);
        } else {
            Object obj = getLast(output, TypefaceSpan.class);
            int where = output.getSpanStart(obj);

            // The marker is removed before the header check, so it never stays behind even when no
            // span is applied.
            output.removeSpan(obj);

            // Don't apply the TypefaceSpan if we're in a sections that has HeaderTagSpan applied.
            HeaderTagSpan span = (HeaderTagSpan) getLast(output, HeaderTagSpan.class);
            // Only an open header marker is found here, since finished headers are no longer
            // SPAN_MARK_MARK. So "<h2><b>x</b></h2>" gets no serif font, while
            // "<h2>x</h2><b>y</b>" does.
            if (span != null) {
                return;
            }

            // An element with no text between its tags, where the start equals the current length,
            // leaves no span.
            if (where != len) {
                //noinspection ResourceType
                output.setSpan(new TypefaceSpan(context, typefaceRes), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void applyForegroundColorSpan(final boolean opening, Editable output, int colorRes) {
        int len = output.length();
        if (opening) {
            output.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), len, len, Spannable.SPAN_MARK_MARK);
        } else {
            Object obj = getLast(output, ForegroundColorSpan.class);
            int where = output.getSpanStart(obj);

            if (obj != null)
                output.removeSpan(obj);

            if (where != len) {
                output.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), where, len, Spannable.SPAN_MARK_MARK);
            }
        }
    }

    private void applyRelativeSizeSpan(final boolean opening, Editable output, float sizeRatio) {
        int len = output.length();
        if (opening) {
            output.setSpan(new RelativeSizeSpan(sizeRatio), len, len, Spannable.SPAN_MARK_MARK);
        } else {
            Object obj = getLast(output, RelativeSizeSpan.class);
            int where = output.getSpanStart(obj);

            output.removeSpan(obj);

            if (where != len) {
                output.setSpan(new RelativeSizeSpan(sizeRatio), where, len, Spannable.SPAN_MARK_MARK);
            }
        }
    }

    /**
     * Works like applyTypefaceSpan, but the span carries both the font and the size ratio for the
     * header level.
     */
    private void applyHeaderTagSpan(final boolean opening, Editable output, int fontResourceId, float sizeRatio) {
        int len = output.length();
        if (opening) {
            output.setSpan(new HeaderTagSpan(context, fontResourceId, sizeRatio), len, len, Spannable.SPAN_MARK_MARK);
        } else {
            Object obj = getLast(output, HeaderTagSpan.class);
            int where = output.getSpanStart(obj);

            output.removeSpan(obj);

            if (where != len) {
                // EXCLUSIVE_EXCLUSIVE keeps text appended later from growing the header span, and
                // it also stops getLast from treating this span as open.
                output.setSpan(new HeaderTagSpan(context, fontResourceId, sizeRatio), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
