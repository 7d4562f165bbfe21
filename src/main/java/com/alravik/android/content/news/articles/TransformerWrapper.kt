/*
 * Adapts a ContentFeed transformer to ContentFeedImpl, returning null when no transformer is set
 * or its output is not a ContentFeedImpl.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.Transformer
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.impl.ContentFeedImpl

internal class TransformerWrapper(
        val transformer: Transformer<ContentFeed, ContentFeed>?)
    : Transformer<ContentFeedImpl, ContentFeedImpl> {
    override fun transform(input: ContentFeedImpl): ContentFeedImpl? = transformer?.transform(input) as? ContentFeedImpl
}
