/*
 * Fades the weather toolbar in and its underlay out as the AppBarLayout collapses, using the app
 * bar's visible fraction on every change. Both views are looked up once and then cached.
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

public class WeatherToolBarBehavior extends CoordinatorLayout.Behavior<View> {

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private Toolbar toolbarUnderlay;
    private Rect rect = new Rect();

    private float alpha;

    public WeatherToolBarBehavior() {
        super();
    }

    public WeatherToolBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return (dependency instanceof AppBarLayout);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        appBarLayout = (AppBarLayout) dependency;

        if (toolbar == null) {
            // Cached after the first lookup so later scroll callbacks skip findViewById.
            toolbar = parent.findViewById(R.id.weather_toolbar);
        }

        // On the first callback only, the underlay is found and its children whose class is
        // exactly View are removed; subclasses such as TextView stay.
        if (toolbarUnderlay == null) {
            toolbarUnderlay = parent.findViewById(R.id.weather_toolbar_underlay);

            for (int i=0; i<toolbarUnderlay.getChildCount(); i++) {
                View v = toolbarUnderlay.getChildAt(i);
                if (v.getClass() == View.class) {
                    toolbarUnderlay.removeView(v);
                    // Stay on this index, the next child has moved into it
                    i--;
                }
            }
        }

        appBarLayout.getGlobalVisibleRect(rect);

        int statusBarHeight = Utils.getStatusBarHeight(child.getContext());

        // Example: a 500 px bar, 120 px toolbar and 30 px status bar with 350 px visible give
        // (350-150)/(500-150) ≈ 0.57, so the toolbar shows at about 0.43 and the underlay at 0.57.
        alpha = (float) (rect.height() - toolbar.getHeight() - statusBarHeight) / (appBarLayout.getHeight() - toolbar.getHeight() - statusBarHeight);
        toolbar.setAlpha(1f - alpha);
        toolbarUnderlay.setAlpha(alpha);

        // False tells the CoordinatorLayout that the child's size and position were left alone.
        return false;
    }
}
