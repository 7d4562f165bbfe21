/*
 * A contract for a module placed into a news list. It is initialised with a Context, decides
 * whether a NavModule is displayed, picks its index among the list items and can produce its own
 * list item. The companion holds key strings such as "audience", "schedule" and "locations".
 */
package com.alravik.android.news.entities.targeting

import android.content.Context

import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.ui.view.model.NewsListViewModel.NewsListItem

interface TargetingConfigModule {

    var frontPos: Int

    fun init(context: Context)

    fun isDisplayed(context: Context, module: NavModule): Boolean

    fun getPosition(listItems: List<NewsListItem>, navModule: NavModule): Int

    /**
     * Stores the position that frontPos exposes, as distinct from the computed index from
     * getPosition.
     */
    fun setFrontPosition(position: Int)

    fun toNewsListItem(): NewsListItem?

    companion object {
        val ID = "id"
        val DESCRIPTION = "description"
        val ENABLED = "enabled"
        val AUDIENCE = "audience"
        val BEHAVIOR = "behavior"
        val SCHEDULE = "schedule"
        val TEMPLATE = "template"
        val LOCATIONS = "locations"
        val ANALYTICS = "analytics"
    }
}
