/*
 * Shows a caption cut to at most three laid-out lines, ending in a tappable "... more" that can
 * bring back the full text. Any outside setText passes through onTextChanged, which saves the text
 * as fullCaption and marks the view stale. The next onDraw then runs resetText, which builds the
 * short version and sets it. It takes the rich path when setRichCaption supplied spans and the
 * plain path otherwise, and raises programmaticChange so the saved full text is not overwritten.
 * Tapping "more" sets showFullCaption, puts the full text back when expand allows it, and notifies
 * the listener.
 */
package com.alravik.android.news.ui.view.natives;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.alravik.android.news.R;

public class AssetCaptionTextView extends AppCompatTextView {

    /**
     * When false, tapping "more" leaves the shortened text in place and only notifies the
     * listener.
     */
    private boolean expand = true;
    /**
     * Optional prefix drawn before the caption in the secondary text color; the rich path replaces
     * null with an empty string the first time it shortens.
     */
    private String count = null;
    /**
     * Last text set from outside, kept so the caption can be re-shortened or restored while the
     * view shows a cut version.
     */
    private String fullCaption;
    /**
     * When non-null, shortening takes the rich path and keeps this caption's spans.
     */
    private Spanned htmlCaption;
    /**
     * Once true, resetText leaves whatever text is set untouched; only setShowFullCaption or a tap
     * on "more" changes it.
     */
    private boolean showFullCaption;
    private AdapterNotifiyingListener listener;
    /**
     * Set by outside text changes so the layout work waits until onDraw, when getWidth() gives the
     * real width.
     */
    private boolean isStale;
    /**
     * Raised only around the setText in resetText, so onTextChanged can tell its own shortened
     * text from new caption text.
     */
    private boolean programmaticChange;

    private static final int MAX_LINES = 3;
    private static final String MORE   = "... more";

    public AssetCaptionTextView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssetCaptionTextView(@NonNull Context context) {
        this(context, null);
    }

    public AssetCaptionTextView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Needed for the ClickableSpan on "more" to receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
        showFullCaption = false;
    }

    public void setShowFullCaption(boolean showFullCaption) {
        this.showFullCaption = showFullCaption;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Shortening needs the laid-out width, so it runs here rather than when the text is set.
        if (isStale) {
            resetText();
        }

        super.onDraw(canvas);
    }

    private void resetText() {
        if (!showFullCaption) {
            CharSequence charSequence = getShortCaption();
            if (!charSequence.equals(fullCaption)) {
                // The flag keeps onTextChanged from taking the short text as a new full caption;
                // finally clears it even if setText throws.
                programmaticChange = true;
                try {
                    setText(charSequence);
                } finally {
                    programmaticChange = false;
                }
            }
        }
        // Cleared even when the full caption is shown, so no more shortening runs until the next
        // outside text change.
        isStale = false;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore,
            final int lengthAfter) {

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Outside changes only: save the full text and defer shortening to the next draw.
        if (!programmaticChange) {
            fullCaption = text.toString();
            isStale = true;
        }
    }

    /**
     * Lays the text out at the content width (view width minus horizontal padding) with the view's
     * paint and spacing, only to count lines and find line ends; this layout is never drawn.
     */
    private Layout createWorkingLayout(String workingText) {

        return new StaticLayout(workingText, getPaint(),
                getWidth() - getPaddingLeft() - getPaddingRight (), Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
    }

    private CharSequence getShortCaption() {

        String workingText = fullCaption;

        if (htmlCaption != null) {
            return getShortRichCaption();
        }
        // Measuring count plus caption makes the line ends below index into the combined string.
        if (count != null) {
            workingText = count + workingText;
        }

        boolean ellipsized = false;
        Layout workingLayout = createWorkingLayout(workingText);

        // Example: with four lines, cutText is everything up to the end of line three, trimmed. If
        // adding "... more" still gives a fourth line, nine characters (MORE's eight plus one) are
        // dropped from cutText once, with no second check.
        if (workingLayout.getLineCount() > MAX_LINES) {
            ellipsized = true;
            String cutText = workingText.substring(0, workingLayout.getLineEnd(MAX_LINES - 1)).trim();
            workingLayout = createWorkingLayout(cutText + MORE); // will not recurse

            if (workingLayout.getLineCount() > MAX_LINES) {
                cutText = cutText.substring(0, cutText.length() - (MORE.length() + 1)).trim();
                workingText = cutText + MORE;
            } else {
                workingText = cutText + MORE;
            }
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(workingText);
        if (count != null) {
            builder.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(getContext(), R.color.standard_secondary_text_color)),
                    0, count.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // The offsets count back from the end because MORE is the last thing appended in either
        // branch above.
        if (ellipsized) {
            // only the word "more" is colored and clickable
            int start = builder.length() - 4;
            int end = builder.length();

            ForegroundColorSpan moreColorSpan = new ForegroundColorSpan(
                    getContext().getResources().getColor(R.color.series_title_blue));
            builder.setSpan(moreColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            ClickableSpan moreClickSpan = new ExpandCaptionClickableSpan();
            builder.setSpan(moreClickSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return builder;
    }

    /**
     * Works on a copy of htmlCaption so its URLSpans survive; lines are measured on count plus its
     * plain text, and a line end minus count.length() maps back into the copy.
     */
    private CharSequence getShortRichCaption() {

        SpannableStringBuilder fSb = new SpannableStringBuilder();
        fSb.append(htmlCaption);
        SpannableStringBuilder prefixBuilder = new SpannableStringBuilder();
        if (count != null) {
            prefixBuilder.append(count);
            prefixBuilder.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(getContext(), R.color.standard_secondary_text_color)),
                    0, count.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            count = "";
        }
        String count_fullCaption = count + fSb.toString();
        Layout workingLayout = createWorkingLayout(count_fullCaption);

        if (workingLayout.getLineCount() > MAX_LINES) {

            // builderCut is fSb itself, since delete returns the same builder. If the first link
            // found past the cut point begins before it, the cut moves back to that link's start
            // so the link is not split.
            SpannableStringBuilder builderCut = fSb;
            URLSpan[] spans = fSb.getSpans(workingLayout.getLineEnd(MAX_LINES-1) - count.length(),
                    fSb.length(), URLSpan.class);
            if (spans.length >0
                    && (fSb.getSpanStart(spans[0])) < workingLayout.getLineEnd(MAX_LINES -1) - count.length()) {
                builderCut = (SpannableStringBuilder) fSb.delete(fSb.getSpanStart(spans[0]), fSb.length());
            } else {
                builderCut = (SpannableStringBuilder) fSb.delete(workingLayout.getLineEnd(MAX_LINES - 1) - count.length(),
                        fSb.length());
            }

            workingLayout = createWorkingLayout(count + builderCut + MORE); // will not recurse

            // Same single retry as the plain path: drop nine characters, or back to a link that
            // starts before that point.
            if (workingLayout.getLineCount() > MAX_LINES) {
                spans = builderCut.getSpans(builderCut.length() - (MORE.length() + 1), builderCut.length(), URLSpan.class);
                if (spans.length > 0 && (builderCut.getSpanStart(spans[0]) < (builderCut.length() - (MORE.length() + 1)))) {
                    builderCut = (SpannableStringBuilder) builderCut.delete(builderCut.getSpanStart (spans[0]), builderCut.length());
                } else {
                    builderCut = (SpannableStringBuilder) builderCut.delete(builderCut.length() - (MORE.length() + 1), builderCut.length());
                }
            }


            ForegroundColorSpan moreColorSpan = new ForegroundColorSpan(
                    getContext().getResources().getColor(R.color.series_title_blue));
            // Here all of "... more", not just "more", is colored and clickable.
            SpannableStringBuilder builderMore = new SpannableStringBuilder(MORE);
            builderMore.setSpan(moreColorSpan, 0, builderMore.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            ClickableSpan moreClickSpan = new ExpandCaptionClickableSpan();
            builderMore.setSpan(moreClickSpan, 0, builderMore.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // TextUtils.concat keeps the spans of the prefix, the cut caption and the "more" part.
            return TextUtils.concat(prefixBuilder, builderCut, builderMore);
        }

        return TextUtils.concat(prefixBuilder, fSb);
    }

    private class ExpandCaptionClickableSpan extends ClickableSpan {

        /**
         * Left empty so the span adds no underline or link color; the ForegroundColorSpan alone
         * styles "more".
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }

        @Override
        public void onClick(View widget) {
            // Set first, so the setText below marks the text stale but resetText then leaves it
            // unshortened. A caption set as plain text has no htmlCaption.
            showFullCaption = true;
            if (expand) {
                setText(htmlCaption != null ? htmlCaption : fullCaption);
            }

            // The listener is told on every tap, even when expand is false and the text stays
            // short.
            if (listener != null) {
                listener.onMoreClicked();
            }

        }
    }


    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * Read at the next shortening; setting it does not mark the text stale by itself.
     */
    public void setCount(String count) {
        this.count = count;
    }

    /**
     * htmlCaption must not be null. Shows it; the shortening runs at the next draw.
     */
    public void setRichCaption(Spanned htmlCaption) {
        // onTextChanged sets fullCaption again from the setText below.
        this.htmlCaption = htmlCaption;
        this.fullCaption  = htmlCaption.toString();
        setText(htmlCaption);
    }

    public void setAdapterNotifyingListener(AdapterNotifiyingListener listener) {
        this.listener = listener;
    }

    public interface AdapterNotifiyingListener {
        void onMoreClicked();
    }
}
