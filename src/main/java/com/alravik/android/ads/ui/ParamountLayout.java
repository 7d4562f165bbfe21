/*
 * A frame whose visibility and height follow the mode set on it; it starts as POSTER, and nothing
 * about its layout changes until setParamountMode is called.
 */
package com.alravik.android.ads.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Frame for a front ad. POSTER shows the ad at its own size, PARAMOUNT (a high impact ad) lets it
 * fill the card, and COLLAPSE hides the frame.
 */
public class ParamountLayout extends FrameLayout {

    public enum ParamountMode {
        PARAMOUNT, POSTER, COLLAPSE
    }

    @NonNull
    public static final ParamountMode DEFAULT_PARAMOUNT_MODE_SINGLECOLUMN = ParamountMode.POSTER;

    private ParamountMode paramountMode = DEFAULT_PARAMOUNT_MODE_SINGLECOLUMN;

    public ParamountLayout(Context context) {
        super(context);
    }

    public ParamountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParamountLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ParamountMode getParamountMode() {
        return paramountMode;
    }

    public void setParamountMode(ParamountMode paramountMode) {
        this.paramountMode = paramountMode;
        setVisibility(paramountMode == ParamountMode.COLLAPSE ? View.GONE : View.VISIBLE);
        // Layout params are null until a parent or caller supplies them, so a mode set before then
        // changes only visibility and its height is never applied later; setLayoutParams makes the
        // view lay out again with the new height.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = paramountMode == ParamountMode.PARAMOUNT
                    ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        }
    }
}
