/*
 * Models one layout module read by Jackson, ignoring unknown JSON fields. Derived properties are
 * computed from the raw constructor lists on first read and then cached, so those lists must be
 * set before the derived values are read.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import android.util.LongSparseArray
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.alravik.android.content.news.articles.entities.Content
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class LayoutModule(
        @JsonProperty(value = "moduleDisplayName")
        var displayName:String? = null,
        @JsonProperty(value = "contents")
        var rawContents:List<ContentContainer>? = null,
        @JsonProperty(value = "realContents")
        var realContents:List<Content>? = null,
        @JsonProperty(value = "assetIds")
        var rawAssetIds:List<IdContainer>? = null
        ):Serializable {

    /**
     * Gets the content from the container objects
     */
    var contents: List<Content>? = null
        get() {
            // Prefers realContents over the containers. A cached non-null list is kept even if the
            // raw lists change later, while two null lists leave nothing cached.
            return if (field == null) {
                if (realContents != null) {
                    field = realContents
                } else if (rawContents != null) {
                    field = rawContents?.map { it.asset }
                }
                field
            } else {
                field
            }
        }

    @JsonIgnore
    var assetIds: List<Long>? = null
        get() {
            return if (field == null) {
                if (rawAssetIds != null) {
                    // A container with no id yields 0L, which keeps positions aligned; for
                    // example, ids [5, null] give [5, 0].
                    field = rawAssetIds?.map { it.id ?: 0L }
                }
                field
            } else {
                field
            }
        }

    /**
     * Builds up a map of id to front headline if it doesn't already exist
     */
    var frontHeadlines = LongSparseArray<String>()
        get() {
            // An empty map counts as not yet built, so a module without headlines rescans on each
            // read. Only entries with an id and a non-blank headline are stored, and a repeated id
            // keeps the last one.
            if (field.size() == 0) {
                if (rawAssetIds != null && rawAssetIds?.isNotEmpty() == true) {
                    rawAssetIds?.forEach { container ->
                        container.id?.let { id ->
                            if (!container.frontHeadline.isNullOrBlank()) field.put(id, container.frontHeadline!!)
                        }
                    }
                }
            }

            return field
        }

    companion object {
        private const val serialVersionUID = 1L
    }
}
