/*
 * Extends ViewPager in two ways: side padding lets neighbouring pages show, and the listener gets
 * a one-shot visibility report. The check runs, posted, after each attach and each listener
 * change, and on every scroll of the view tree while the pager is attached. hasBeenVisible stops
 * repeat reports until setScreenEventListener resets it.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of an inline gallery. Neighbouring pages peek in at the sides, and the
 * ScreenEventListener hears once when the gallery first shows on screen.
 */
public class InlineViewPager extends ViewPager {

    public interface ScreenEventListener {
        void onFirstTimeVisible();
    }

    private ScreenEventListener screenEventListener;
    private boolean hasBeenVisible;

    /**
     * Kept in a field so that the same instance can be removed on detach; a fresh method reference
     * would not match the registered one.
     */
    private final ViewTreeObserver.OnScrollChangedListener visibilityCheck = this::checkVisible;

    public InlineViewPager(Context context) {
        super(context);
    }

    public InlineViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenEventListener(ScreenEventListener screenEventListener) {
        this.screenEventListener = screenEventListener;
        // A new listener gets its own first-time report, even if an earlier listener already had
        // one.
        hasBeenVisible = false;
        // Posted so that the check runs after the pending layout pass, when the visible rectangle
        // is known.
        post(this::checkVisible);
    }

    /**
     * Pages keep this much of their neighbours in view on each side.
     */
    public void setPeekingWidth(int peekingWidth) {
        setClipToPadding(false);
        setPadding(peekingWidth, getPaddingTop(), peekingWidth, getPaddingBottom());
        // Example: peekingWidth 80 gives 80 px of padding on each side and a 20 px margin between
        // pages. Turning off clip-to-padding lets the neighbours draw inside the padding.
        setPageMargin(peekingWidth / 4);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(visibilityCheck);
        post(this::checkVisible);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(visibilityCheck);
        super.onDetachedFromWindow();
    }

    private void checkVisible() {
        if (hasBeenVisible || screenEventListener == null || !isShown()) {
            return;
        }
        Rect rect = new Rect();
        // getGlobalVisibleRect returns false when the view is fully clipped; the height check also
        // rejects a zero-height strip.
        if (getGlobalVisibleRect(rect) && rect.height() > 0) {
            hasBeenVisible = true;
            screenEventListener.onFirstTimeVisible();
        }
    }
}
