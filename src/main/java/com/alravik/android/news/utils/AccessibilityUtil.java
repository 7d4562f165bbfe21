package com.alravik.android.news.utils;

import android.app.Activity;
import android.view.View;

/**
 * Hides views from, or returns them to, accessibility services (TalkBack).
 */
public class AccessibilityUtil {

    public static void disableAccessibility(View view) {
        if (view != null) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    public static void enableAccessibility(View view) {
        if (view != null) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    /**
     * The screen under the onboarding overlay is read again once onboarding has been shown.
     */
    public static void enableAccessibilityPostOnboarding(Activity activity) {
        if (activity != null) {
            enableAccessibility(activity.findViewById(android.R.id.content));
        }
    }
}
