package com.alravik.android.news.entities.targeting;

import com.alravik.android.content.Transformer;

import java.util.Map;

/**
 * An analytics value that a targeted module reports on an event type ("view", "tap").
 */
public interface Analytics extends Transformer<Map<String, Object>, Analytics> {
}
