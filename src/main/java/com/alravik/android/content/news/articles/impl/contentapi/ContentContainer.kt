package com.alravik.android.content.news.articles.impl.contentapi

import com.alravik.android.content.news.articles.entities.Content
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * A front module's item with its content inline: {"asset": {...}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ContentContainer : Serializable {
    lateinit var asset: Content

    companion object {
        private const val serialVersionUID = 1L
    }
}
