/*
 * Serializable Jackson binding for one asset id entry with optional overrides and front headline;
 * AssetsContainer reads its id and override caption.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class IdContainer(
        var id: Long? = null,
        var overrides: Overrides? = null,
        var frontHeadline: String? = null
) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
