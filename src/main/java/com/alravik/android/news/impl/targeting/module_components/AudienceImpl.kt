/*
 * Builds an optional SegmentsImpl from the segments key and takes inclusion from it.
 */
package com.alravik.android.news.impl.targeting.module_components

import com.alravik.android.news.entities.targeting.Audience
import com.alravik.android.news.impl.targeting.TransformUtil

/**
 * {"segments": {...}}: everyone when there are no segments.
 */
class AudienceImpl : Audience {
    var segments: Audience.Segments? = null

    override fun transform(input: Map<String, *>?): AudienceImpl {
        // A segments value that is not a map fails the cast and comes back through TransformUtil
        // as InvalidEntityException. A null input leaves segments null.
        TransformUtil.transform({
            (it["segments"] as Map<*, *>?)?.let { map ->
                @Suppress("UNCHECKED_CAST")
                segments = SegmentsImpl().transform(map as Map<String, *>)
            }
        }, input, javaClass.simpleName)
        return this
    }

    override fun include(): Boolean = segments?.include() ?: true
}
