package com.alravik.android.news.staticvalues;

import android.content.Context;

/**
 * Article text themes; the name is what PreferencesManager stores as the theme string.
 */
public enum Themes {
    SMALL(15f),
    MEDIUM(18f),
    LARGE(22f);

    private final float articleTextSizeSp;

    Themes(float articleTextSizeSp) {
        this.articleTextSizeSp = articleTextSizeSp;
    }

    public static Themes getDefaultTheme() {
        return MEDIUM;
    }

    /**
     * Body text size in sp, as TextView.setTextSize takes it.
     */
    public float getArticleTextSize(Context context) {
        return articleTextSizeSp;
    }
}
