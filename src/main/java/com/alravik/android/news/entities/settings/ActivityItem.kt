package com.alravik.android.news.entities.settings

import android.content.Context

/**
 * Opens the activity named by its class name; stringExtra, if set, goes along as "article_url".
 */
class ActivityItem : Action() {

    var activity: String? = null

    override fun getTypeId(): PrefType = PrefType.ACTIVITY_ITEM

    override fun load(context: Context) {
    }

    fun getActivityClass(): Class<*> = Class.forName(activity!!)
}
