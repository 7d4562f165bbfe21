/*
 * A frame at the root of a screen that other views are layered onto. It can also set the hosting
 * activity's status bar color from a color resource.
 */
package com.alravik.android.news.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * Root frame of a screen. Modals and snackbars are added to it on top of the content.
 */
public class RootView extends FrameLayout {

    public RootView(Context context) {
        super(context);
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColorResIdForStatusBar(int colorResId) {
        Context context = getContext();
        // The view's context may be a wrapper around the activity, such as a themed context. The
        // loop peels off wrappers until it reaches an Activity or a context that is not a wrapper.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Without an Activity, such as with an application context, the call does nothing.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setStatusBarColor(ContextCompat.getColor(context, colorResId));
        }
    }
}
