package com.alravik.android.news.ui.transitions;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shared-element transition for a title that moves between screens: its text size and colour
 * change smoothly from where it starts to where it ends. The starting look may come from the
 * launching intent (EXTRA_TEXT_SIZE in px, EXTRA_TEXT_COLOR).
 */
public class ReflowText extends Transition {

    public static final String EXTRA_TEXT_SIZE = "REFLOW_TEXT_SIZE";
    public static final String EXTRA_TEXT_COLOR = "REFLOW_TEXT_COLOR";
    private static final String PROP_TEXT_SIZE = "reflow:textSize";
    private static final String PROP_TEXT_COLOR = "reflow:textColor";

    /**
     * A text view's look at one moment, to be put back on it later.
     */
    public static class ReflowableTextView {
        private final TextView textView;
        private final float textSize;
        private final int textColor;

        public ReflowableTextView(TextView textView) {
            this.textView = textView;
            this.textSize = textView.getTextSize();
            this.textColor = textView.getCurrentTextColor();
        }
    }

    public ReflowText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives the view the starting look that the launching screen passed in the intent.
     */
    public static void setupReflow(Intent intent, View view) {
        if (!(view instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) view;
        if (intent.hasExtra(EXTRA_TEXT_SIZE)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, intent.getFloatExtra(EXTRA_TEXT_SIZE, textView.getTextSize()));
        }
        if (intent.hasExtra(EXTRA_TEXT_COLOR)) {
            textView.setTextColor(intent.getIntExtra(EXTRA_TEXT_COLOR, textView.getCurrentTextColor()));
        }
    }

    /**
     * Puts back the look the view had when the ReflowableTextView was made: where it ends.
     */
    public static void setupReflow(ReflowableTextView reflowable) {
        reflowable.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, reflowable.textSize);
        reflowable.textView.setTextColor(reflowable.textColor);
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    private void captureValues(TransitionValues transitionValues) {
        if (transitionValues.view instanceof TextView) {
            TextView textView = (TextView) transitionValues.view;
            transitionValues.values.put(PROP_TEXT_SIZE, textView.getTextSize());
            transitionValues.values.put(PROP_TEXT_COLOR, textView.getCurrentTextColor());
        }
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        if (startValues == null || endValues == null || !(endValues.view instanceof TextView)
                || !startValues.values.containsKey(PROP_TEXT_SIZE)) {
            return null;
        }
        final TextView textView = (TextView) endValues.view;
        final float startSize = (float) startValues.values.get(PROP_TEXT_SIZE);
        final float endSize = (float) endValues.values.get(PROP_TEXT_SIZE);
        final int startColor = (int) startValues.values.get(PROP_TEXT_COLOR);
        final int endColor = (int) endValues.values.get(PROP_TEXT_COLOR);
        if (startSize == endSize && startColor == endColor) {
            return null;
        }
        final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize + (endSize - startSize) * fraction);
            textView.setTextColor((int) colorEvaluator.evaluate(fraction, startColor, endColor));
        });
        return animator;
    }
}
