/*
 * A no-argument function that, when invoked, passes items through Utils.processInDepthStories and
 * delivers the result as an array to listener. With a null listener nothing is processed.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.utils.Utils

internal class InDepthStoriesCallback(
    private val items: List<*>,
    private val listener: (ContentRetrievalListener<Array<Content>>)?
) : Function0<Unit> {
    override fun invoke() {
        listener?.let {
            val stories = Utils.processInDepthStories(items)
            val content = stories.toTypedArray()
            it.onResponse(content)
        }
    }
}
