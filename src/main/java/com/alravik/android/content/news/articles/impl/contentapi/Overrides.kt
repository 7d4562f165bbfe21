package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * What a content item changes on an asset it lists, such as a gallery slide's caption.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Overrides(var caption: String? = null) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
