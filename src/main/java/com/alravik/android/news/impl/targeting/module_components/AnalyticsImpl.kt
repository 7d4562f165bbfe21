/*
 * Reads an analytics type and value from a map through TransformUtil. Absent keys leave null, and
 * a value that is not a string becomes an InvalidEntityException naming AnalyticsImpl.
 */
package com.alravik.android.news.impl.targeting.module_components

import com.alravik.android.news.entities.targeting.Analytics
import com.alravik.android.news.impl.targeting.TransformUtil

/**
 * {"type": "view", "value": "promo-a"}
 */
class AnalyticsImpl : Analytics {
    var type: String? = null
    var value: String? = null

    override fun transform(input: Map<String, *>?): AnalyticsImpl {
        TransformUtil.transform({
            it["type"]?.let { type = it as String }
            it["value"]?.let { value = it as String }
        }, input, javaClass.simpleName)
        return this
    }
}
