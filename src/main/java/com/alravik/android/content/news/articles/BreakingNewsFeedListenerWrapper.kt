/*
 * Wraps a breaking news feed listener so each result, a feed or an error, reaches it through
 * invokeCallback rather than being called on it directly.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.entities.BreakingNewsFeed

/**
 * Passes the result on to [listener] on the main thread.
 */
internal class BreakingNewsFeedListenerWrapper(val listener: ContentRetrievalListener<BreakingNewsFeed>)
    : ContentRetrievalListener<BreakingNewsFeed> {
    /**
     * A null feed is passed on unchanged as null.
     */
    override fun onResponse(data: BreakingNewsFeed?) = invokeCallback(true) { listener.onResponse(data) }

    override fun onError(e: Exception) = invokeCallback(true) { listener.onError(e) }
}
