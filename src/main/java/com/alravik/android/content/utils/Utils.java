package com.alravik.android.content.utils;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Topic;
import com.alravik.android.content.news.articles.impl.ArticleImpl;
import com.alravik.android.content.news.articles.impl.PromoImpl;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * The contents of a list in order, each article whose URL leads to an in-depth page turned
     * into a promo of it (the page is shown on the web); what isn't content is left out. Null for
     * null.
     */
    public static List<Content> processInDepthStories(List<?> items) {
        if (items == null) {
            return null;
        }
        List<Content> stories = new ArrayList<>(items.size());
        for (Object item : items) {
            if (item instanceof ArticleImpl && ((ArticleImpl) item).getUrl() != null
                    && ((ArticleImpl) item).getUrl().contains("/in-depth/")) {
                stories.add(new PromoImpl((ArticleImpl) item));
            } else if (item instanceof Content) {
                stories.add((Content) item);
            }
        }
        return stories;
    }

    /**
     * The topics' names joined by "|", for analytics; null when there are none.
     */
    public static String compilePrestoTagNames(List<? extends Topic> topics) {
        if (topics == null || topics.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Topic topic : topics) {
            if (topic.getName() != null) {
                builder.append(builder.length() > 0 ? "|" : "").append(topic.getName());
            }
        }
        return builder.length() == 0 ? null : builder.toString();
    }

    /**
     * The topics' display names joined by ", "; empty when there are none.
     */
    public static String formatTopicNames(List<? extends Topic> topics) {
        StringBuilder builder = new StringBuilder();
        if (topics != null) {
            for (Topic topic : topics) {
                if (topic.getDisplayName() != null && !topic.getDisplayName().isEmpty()) {
                    builder.append(builder.length() > 0 ? ", " : "").append(topic.getDisplayName());
                }
            }
        }
        return builder.toString();
    }
}
