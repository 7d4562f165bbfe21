package com.alravik.android.news.impl.targeting.module_components

import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.entities.targeting.Position
import com.alravik.android.news.impl.targeting.TransformUtil
import com.alravik.android.news.ui.view.model.NewsListViewModel

/**
 * {"front": "news", "position": 3}: on the front of that nav module, after its first 3 stories.
 */
class PositionImpl : Position {
    var front: String = ""
    var position: Int = 0

    override fun transform(input: Map<String, *>?): PositionImpl {
        TransformUtil.transform({
            it["front"]?.let { front = it as String }
            it["position"]?.let { position = (it as Number).toInt() }
        }, input, javaClass.simpleName)
        return this
    }

    override fun matches(navModule: NavModule): Boolean = front.equals(navModule.name, true)

    /**
     * Counts only story rows, so ads and headers before the spot move the module down; a list
     * with fewer stories gets it at its end.
     */
    override fun arrangeIn(items: List<NewsListViewModel.NewsListItem>): Int {
        var stories = 0
        items.forEachIndexed { index, item ->
            if (stories == position) return index
            if (item is NewsListViewModel.NewsListContentItem) stories++
        }
        return items.size
    }
}
