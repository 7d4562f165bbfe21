package com.alravik.android.news.utils;

import android.text.Spanned;

/**
 * The app's entry to android.text.Html, so that its tag handlers can be handed over as they are.
 */
public class Html {

    public interface TagHandler extends android.text.Html.TagHandler {
    }

    public static Spanned fromHtml(String source, int flags) {
        return android.text.Html.fromHtml(source == null ? "" : source, flags);
    }

    public static Spanned fromHtml(String source, int flags, TagHandler tagHandler) {
        return android.text.Html.fromHtml(source == null ? "" : source, flags, null, tagHandler);
    }
}
