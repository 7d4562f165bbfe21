package com.alravik.android.content.news.articles

import com.alravik.android.content.news.articles.impl.ContentImpl

/**
 * Hands loaded content on; [data] is the content the callback reports.
 */
internal class ContentHydrationCallback(val data: ContentImpl, private val block: () -> Unit) : Function0<Unit> {
    override fun invoke() = block()
}
