/*
 * Wraps a listener for exclusion arrays so each result, an array or an error, reaches it through
 * invokeCallback rather than being called directly.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.entities.Exclusion

/**
 * Passes the result on to [listener] on the main thread.
 */
internal class ExclusionsListenerWrapper(val listener: ContentRetrievalListener<Array<Exclusion>>)
    : ContentRetrievalListener<Array<Exclusion>> {
    /**
     * A null array is passed on unchanged.
     */
    override fun onResponse(data: Array<Exclusion>?) = invokeCallback(true) { listener.onResponse(data) }

    override fun onError(e: Exception) = invokeCallback(true) { listener.onError(e) }
}
