package com.alravik.android.news.ui.view.model

import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.entities.topics.SuggestedTopic

/**
 * Rows of the suggested topics list: an optional divider on top, then the suggested topics and
 * the trending topics, each group under its header when headers are on.
 */
class SuggestedTopicsModel(suggestedTopics: List<SuggestedTopic>, trendingTopics: List<SuggestedTopic>,
                           headersEnabled: Boolean, topDividerEnabled: Boolean) {

    open class ModelItem(val viewType: Int)
    class HeaderItem(val text: String) : ModelItem(VIEW_TYPE_HEADER)
    class SuggestedTopicItem(val topic: SuggestedTopic) : ModelItem(VIEW_TYPE_SUGGESTED)
    class TrendingTopicItem(val topic: SuggestedTopic, var hat: String? = null, var content: Content? = null) : ModelItem(VIEW_TYPE_TRENDING)
    class DividerItem : ModelItem(VIEW_TYPE_DIVIDER)

    val items: List<ModelItem> = mutableListOf<ModelItem>().apply {
        if (topDividerEnabled) add(DividerItem())
        if (suggestedTopics.isNotEmpty()) {
            if (headersEnabled) add(HeaderItem(SUGGESTED_HEADER))
            suggestedTopics.forEach { add(SuggestedTopicItem(it)) }
        }
        if (trendingTopics.isNotEmpty()) {
            if (headersEnabled) add(HeaderItem(TRENDING_HEADER))
            trendingTopics.forEach { add(TrendingTopicItem(it)) }
        }
    }

    /**
     * Gives the trending topic its newest story, with the story's section as the hat. Returns the
     * row that changed, or -1 when no trending row has this topic.
     */
    fun updateTrendingTopicContent(content: Content, topicId: String): Int {
        val position = items.indexOfFirst { it is TrendingTopicItem && it.topic.id == topicId }
        if (position >= 0) {
            val item = items[position] as TrendingTopicItem
            item.content = content
            item.hat = content.ssts?.section
        }
        return position
    }

    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_SUGGESTED = 1
        const val VIEW_TYPE_TRENDING = 2
        const val VIEW_TYPE_DIVIDER = 3
        private const val SUGGESTED_HEADER = "SUGGESTED TOPICS"
        private const val TRENDING_HEADER = "TRENDING TOPICS"
    }
}
