/*
 * Cross-fades two toolbars inside a CoordinatorLayout as the AppBarLayout scrolls. On each app bar
 * change, the visible share of its collapsible height becomes the initial toolbar's alpha, and the
 * info toolbar gets the remainder.
 */
package com.alravik.android.news.ui.behaviors;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.alravik.android.news.R;
import com.alravik.android.news.utils.Utils;
import com.google.android.material.appbar.AppBarLayout;

public class ContinuousVideoPlayBehavior extends CoordinatorLayout.Behavior<View> {

    private AppBarLayout appBarLayout;
    private Toolbar initialToolbar;
    private Toolbar snappedToolbar;
    private Rect rect = new Rect();

    private float alpha;

    public ContinuousVideoPlayBehavior() {
        super();
    }

    public ContinuousVideoPlayBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return (dependency instanceof AppBarLayout);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        appBarLayout = (AppBarLayout) dependency;

        // Both toolbars are looked up by id once and cached for later callbacks.
        if (initialToolbar == null) {
            initialToolbar = parent.findViewById(R.id.initial_toolbar);
        }
        if (snappedToolbar == null) {
            snappedToolbar = parent.findViewById(R.id.info_toolbar);
        }

        appBarLayout.getGlobalVisibleRect(rect);

        int statusBarHeight = Utils.getStatusBarHeight(child.getContext());

        // Visible fraction of the height above toolbar plus status bar: with a 600 px bar, 150 px
        // toolbar and 50 px status bar, 400 px visible gives 200/400 = 0.5, full visibility gives
        // 1 and 200 px gives 0.
        alpha = (float) (rect.height() - snappedToolbar.getHeight() - statusBarHeight) / (appBarLayout.getHeight() - snappedToolbar.getHeight() - statusBarHeight);
        snappedToolbar.setAlpha(1f - alpha);
        initialToolbar.setAlpha(alpha);

        // False tells the CoordinatorLayout that the child's own size and position were not
        // changed.
        return false;
    }
}
