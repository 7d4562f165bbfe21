/*
 * Jackson binding for a logo URL, site id and site code, with unknown JSON fields ignored.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AssetGroup(
        var logoURL: String? = null,
        var siteId: Int = 0,
        var siteCode: String? = null
)
