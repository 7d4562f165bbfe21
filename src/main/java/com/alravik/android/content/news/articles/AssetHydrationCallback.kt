package com.alravik.android.content.news.articles

import com.alravik.android.content.news.articles.impl.AssetImpl

/**
 * Hands a loaded asset on; [data] is the asset the callback reports.
 */
internal class AssetHydrationCallback(val data: AssetImpl, private val block: () -> Unit) : Function0<Unit> {
    override fun invoke() = block()
}
