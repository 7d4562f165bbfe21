/*
 * Holds a Jackson-parsed asset response. The JSON "assets" array fills assets with each non-null
 * asset, while "assetIds" fills assetIds and captionOverrides. Whichever setter runs last decides
 * assetCount.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.alravik.android.content.news.articles.impl.AssetImpl
import com.alravik.android.content.news.articles.impl.ImageImpl

@JsonIgnoreProperties(ignoreUnknown = true)
class AssetsContainer {
    var assetCount: Int = 0
    val assets: MutableList<AssetImpl> = mutableListOf()
    val assetIds: MutableList<Long> = mutableListOf()
    val captionOverrides: MutableMap<Long, String> = mutableMapOf()
    @JsonProperty("photo")
    var photo: ImageImpl? = null

    @JsonProperty("assets")
    fun setAssets(assetList: List<AssetContainer>) {
        // Counts every container, including those with a null asset, so assetCount can exceed
        // assets.size.
        assetCount = assetList.count()
        assetList.forEach { assets.addAll(listOfNotNull(it.asset)) }
    }

    @JsonProperty("assetIds")
    fun setAssetIds(idList: List<IdContainer>) {
        assetIds.addAll(idList.mapNotNull { it.id })
        assetCount = idList.count()
        // Maps each non-null id to its override caption only when that caption is non-blank. For
        // example, ids 5 and 6 with captions "A" and " " give just 5 to "A", and a repeated id
        // keeps its later caption.
        idList.mapNotNull { idItem -> idItem.id?.let { id -> Pair(id, idItem.overrides) } }
                .mapNotNull { overridePair -> overridePair.second?.caption
                        ?.takeIf { !it.isBlank() }
                        ?.let { Pair(overridePair.first, it) } }
                .forEach { captionOverrides.plusAssign(it) }
    }
}
