package com.alravik.android.news.ui.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.ui.fragment.NewsListFragment

/**
 * The pieces a front is built from (mostly on tablets, where several sit in one grouping row).
 */
class Front {

    /**
     * One card of a front. It builds its own view, and update(context) rebuilds it so state such
     * as "viewed" is read again.
     */
    abstract class FrontModule @JvmOverloads constructor(
        @JvmField var newsListClickListener: NewsListFragment.NewsListClickListener? = null) {

        enum class Type {
            CONTENT, MULTICONTENT, SCORES, WEATHER, AD, PERSONALIZE
        }

        /**
         * Place of the module's content on the front, reported with its clicks; -1 when it has none.
         */
        var position: Int = -1

        @JvmField
        var sectionType: SectionType? = null

        abstract val type: Type

        abstract fun getView(container: ViewGroup): View?

        abstract fun update(context: Context)
    }
}
