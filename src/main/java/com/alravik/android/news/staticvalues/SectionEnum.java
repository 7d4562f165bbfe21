/*
 * Maps each top-level navigation section to three resource ids: an action bar logo, a highlight
 * colour and a shortcut icon. toUpperCaseValueOf turns a module name into a section and falls back
 * to NEWS, so callers always get a usable section.
 */
package com.alravik.android.news.staticvalues;

import android.content.Context;

import com.alravik.android.news.R;

import java.util.Locale;

/**
 * The top-level sections of the navigation, with the logo and colours that mark each.
 */
public enum SectionEnum {
    /**
     * Arguments, in order: logo drawable, navigation highlight colour, shortcut icon.
     */
    NEWS(R.drawable.logo_default, R.color.navigation_news_color, R.drawable.ic_shortcut_news),
    SPORTS(R.drawable.logo_default, R.color.navigation_sports_color, R.drawable.ic_shortcut_sports),
    /**
     * Only WEATHER and LOCAL have logos of their own; the other sections use logo_default.
     */
    WEATHER(R.drawable.logo_weather, R.color.navigation_weather_color, R.drawable.ic_shortcut_weather),
    OPINION(R.drawable.logo_default, R.color.navigation_opinion_color, R.drawable.ic_shortcut_opinion),
    LOCAL(R.drawable.logo_local, R.color.navigation_local_color, R.drawable.ic_shortcut_local),
    VIDEO(R.drawable.logo_default, R.color.navigation_video_color, R.drawable.ic_shortcut_video),
    PHOTOS(R.drawable.logo_default, R.color.navigation_photos_color, R.drawable.ic_shortcut_photos);

    private final int abLogoResourceId;
    private final int navHighlightColor;
    private final int shortcutIcon;

    SectionEnum(int abLogoResourceId, int navHighlightColor, int shortcutIcon) {
        this.abLogoResourceId = abLogoResourceId;
        this.navHighlightColor = navHighlightColor;
        this.shortcutIcon = shortcutIcon;
    }

    /**
     * The section of a module name, matched without regard to case; a null or unknown name gives
     * NEWS.
     */
    public static SectionEnum toUpperCaseValueOf(String name, Context context) {
        // A null name would throw in toUpperCase, so it is caught here first.
        if (name == null) {
            return NEWS;
        }
        try {
            return valueOf(name.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            // valueOf throws for names that are not constants, such as "business", and those map
            // to NEWS.
            return NEWS;
        }
    }

    public int getAbLogoResourceId() {
        return abLogoResourceId;
    }

    public int getNavHighlightColor() {
        return navHighlightColor;
    }

    /**
     * The divider uses the same colour as the highlight.
     */
    public int getNavVerticalLineDividerColor() {
        return navHighlightColor;
    }

    public int getShortcutIcon() {
        return shortcutIcon;
    }
}
