package com.alravik.android.news.utils;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Helpers for the native views that article pages build.
 */
public class UtilNativeViews {

    /**
     * A view built for an article, with the id of what it shows and its height in pixels.
     */
    public static class NativeView {
        public final String id;
        public final ViewGroup view;
        public final int height;

        public NativeView(String id, ViewGroup view, int height) {
            this.id = id;
            this.view = view;
            this.height = height;
        }
    }

    /**
     * Gives the view a fixed width, centred horizontally in its parent.
     */
    public static void setCenterHorizontalGravity(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = width;
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
        } else if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        view.setLayoutParams(params);
    }
}
