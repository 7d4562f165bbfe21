/*
 * Serializable Jackson holder for a contributor's byline, null when the JSON lacks it; other
 * fields are ignored.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class Contributor(var byline: String? = null) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
