/*
 * Static helpers for news screens: they pull id lists from content, build the styled breaking-news
 * banner text, pick a 4:3 promo crop URL and filter content by type, keeping no state between
 * calls.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.BreakingNewsArticle;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;

import java.util.ArrayList;
import java.util.List;

public class NewsUiHelper {

    /**
     * A null list gives an empty list; entries are not checked, so a null element fails on getId.
     */
    public static List<Long> extractArticleIds(List<Content> articles) {
        if (articles == null) {
            return new ArrayList<>();
        }

        List<Long> results = new ArrayList<>();
        for (Content article : articles) {
            results.add(article.getId());
        }
        return results;
    }

    /**
     * Collects each article's associated asset id, not its own id; unlike extractArticleIds there
     * is no null check on the list.
     */
    public static List<Long> extractBreakingArticleIds(List<? extends BreakingNewsArticle> articles) {
        List<Long> results = new ArrayList<>();
        for (BreakingNewsArticle article : articles) {
            results.add(article.getAssociatedAssetId());
        }
        return results;
    }

    public static CharSequence produceBreakingNewsBannerText(
            Context context, String contentsText, boolean isLink) {
        String breakingNews = context.getResources().getString(R.string.breaking_news_label);
        // The result reads label, space, contents, and only the label's characters (0 to its
        // length) get the bold banner style.
        SpannableString contentSpan =
                new SpannableString(TextUtils.concat(breakingNews, " ", contentsText));
        contentSpan.setSpan(
                new TextAppearanceSpan(context, R.style.TextAppearance_BreakingNewsBanner_Bold),
                0,
                breakingNews.length(),
                0);
        // Links end with the read-more text, other items with the to-come text, each in its own
        // style. Example: label "L", text "T" gives "L T " plus that ending.
        String readMore =
                context.getResources()
                        .getString(
                                isLink ? R.string.breaking_news_read_more : R.string.breaking_news_to_come);
        SpannableString moreSpan = new SpannableString(readMore);
        moreSpan.setSpan(
                new TextAppearanceSpan(context.getApplicationContext(), R.style.TextAppearance_BreakingNewsMore),
                0,
                readMore.length(),
                0);
        CharSequence writtenOutContents = TextUtils.concat(contentSpan, " ", moreSpan);

        return new SpannableString(writtenOutContents);
    }

    public static String get4x3ImageUrl(Asset asset) {
        // Returns an empty string, never null, when there is no asset, no promo image or no 4_3
        // crop.
        String url = "";

        if (asset != null && asset.getPromoImage() != null) {
            url = asset.getPromoImage().getCrop("4_3");

            if (url == null) {
                url = "";
            }
        }

        return url;
    }

    /**
     * Filter headlines provided by {@code front} with the specified {@code types} and return
     * the matching items, not to exceed a 25 item limit.
     */
    public static List<Content> filterHeadlines(List<Content> front, Content.ContentType[] types) {
        if (front == null || front.size() == 0) {
            return new ArrayList<>();
        }

        List<Content> headlines = new ArrayList<>();
        for (Content content : front) {
            if (contains(content.getContentType(), types)) {
                headlines.add(content);
            }
        }

        // subList returns a view backed by the filtered list rather than a separate copy.
        return headlines.subList(0, Math.min(25, headlines.size()));
    }

    /**
     * Compares by reference, which for enum constants is equality; a null content type matches
     * only a null entry in types.
     */
    private static boolean contains(Content.ContentType contentType, Content.ContentType[] types) {
        for (Content.ContentType type : types) {
            if (type == contentType) {
                return true;
            }
        }
        return false;
    }
}
