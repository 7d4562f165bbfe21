/*
 * Collects capability rules from a map, and includes the audience only if each rule passes for the
 * stored context.
 */
package com.alravik.android.news.impl.targeting.module_components

import android.content.Context
import com.alravik.android.news.entities.targeting.Audience
import com.alravik.android.news.impl.targeting.TransformUtil

/**
 * {"capabilities": [{"name": "arSupported", "enabled": true}, ...]}: every capability must match.
 * init gives the context that the capabilities are checked with.
 */
class SegmentsImpl : Audience.Segments {
    var capabilities = mutableListOf<Audience.Segments.Capability>()
    /**
     * Keeps the application context, not the one passed in, so holding this object does not hold
     * an activity. It stays null until init runs, and include passes that null on.
     */
    private var context: Context? = null

    override fun transform(input: Map<String, *>?): SegmentsImpl {
        // Capabilities are appended, so transforming twice keeps the ones from the first call.
        TransformUtil.transform({
            (it["capabilities"] as List<*>?)?.let { list ->
                @Suppress("UNCHECKED_CAST")
                capabilities.addAll(CapabilityImpl.transformList(list as List<Any>))
            }
        }, input, javaClass.simpleName)
        return this
    }

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * An empty capability list includes everyone, because all over no elements is true.
     */
    override fun include(): Boolean = capabilities.all { it.canPerform(context) }
}
