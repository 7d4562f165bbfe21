/*
 * Reads load-more settings from a map into this object and returns itself. Keys that are absent
 * leave the defaults in place: disabled, a searchCount of 100 and no fronts. Jackson can also fill
 * the fields through the JsonProperty names.
 */
package com.alravik.android.news.impl

import com.fasterxml.jackson.annotation.JsonProperty
import com.alravik.android.content.Transformer
import com.alravik.android.news.entities.LoadMoreConfig

/**
 * {
 *      "enabled": true,
 *      "searchCount": 100,
 *      "fronts": [
 *          "entertainment",
 *          "local",
 *          "news",
 *          "lifestyle"
 *      ]
 *  }
 */
class LoadMoreConfigImpl : LoadMoreConfig, Transformer<Map<String, *>, LoadMoreConfig> {

    @JsonProperty("enabled")
    override var enabled: Boolean = false

    @JsonProperty("searchCount")
    override var searchCount: Int = 100

    @JsonProperty("fronts")
    override var fronts: List<String> = listOf()

    override fun transform(input: Map<String, *>): LoadMoreConfig {
        // Any exception ends parsing silently, so the object comes back partly updated.
        try {
            input["enabled"]?.let {
                enabled = it as Boolean
            }
            input["searchCount"]?.let {
                // The cast needs a boxed Int, so a Long or Double value throws here and leaves
                // fronts unchanged.
                searchCount = it as Int
            }
            (input["fronts"] as? List<*>)?.let {
                // Non-string entries are dropped, so ["news", 3] becomes ["news"]. A value that is
                // not a list is skipped by the safe cast above.
                fronts = it.filterIsInstance(String::class.java)
            }
        } catch (e: ClassCastException) {
        } catch (t: Throwable) {
        }
        return this
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
