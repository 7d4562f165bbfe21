package com.alravik.android.news.ui.animations;

import android.animation.Animator;
import android.view.View;

/**
 * Sets a view's visibility when its animation ends (e.g. GONE after a fade out).
 */
public class VisibilityAnimationListener implements Animator.AnimatorListener {

    private final View view;
    private final int visibility;

    public VisibilityAnimationListener(View view, int visibility) {
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(visibility);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
