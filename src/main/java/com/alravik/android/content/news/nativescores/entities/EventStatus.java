/*
 * A scores-feed event's phase. Jackson matches JSON text against these constant names.
 */
package com.alravik.android.content.news.nativescores.entities;

public enum EventStatus {
    PreEvent,
    MidEvent,
    PostEvent
}
