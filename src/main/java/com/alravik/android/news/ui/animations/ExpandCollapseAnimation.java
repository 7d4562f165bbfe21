package com.alravik.android.news.ui.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view's height from one value to another over the given duration.
 */
public class ExpandCollapseAnimation extends Animation {

    private final View view;
    private final int fromHeight;
    private final int toHeight;

    public ExpandCollapseAnimation(View view, int fromHeight, int toHeight, int durationMillis) {
        this.view = view;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        setDuration(durationMillis);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
