package com.alravik.android.news.utils.notification;

/**
 * What the current topic notification shows: nothing, one topic, several topics or one item.
 */
public enum TopicNotificationState {
    INACTIVE,
    SINGLE_TOPIC,
    MULTI_TOPIC,
    SINGLE_ITEM
}
