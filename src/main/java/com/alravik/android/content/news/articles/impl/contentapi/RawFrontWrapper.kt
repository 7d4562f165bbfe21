/*
 * Collects the asset ids of every layout module in an untyped front map, then writes a fetched
 * asset list back into those modules in place. The assets are expected in the same order as the
 * collected ids.
 */
package com.alravik.android.content.news.articles.impl.contentapi

class RawFrontWrapper(private val rawFront: Any) {

    private val frontMap = rawFront as? MutableMap<String, Any?>

    private val layoutModules = frontMap?.get("layoutModules") as? List<MutableMap<String, Any?>>

    fun extractAssetIds(): List<Long> {
        val ids = mutableListOf<Long>()
        layoutModules?.forEach {
            val moduleAssetIds = it["assetIds"] as? List<Map<String, Any?>>

            moduleAssetIds?.forEach {
                val idString = it["id"] as? String
                idString?.let {
                    // Non-numeric id strings throw NumberFormatException.
                    ids.add(idString.toLong())
                }
            }
        }
        return ids
    }

    fun mergeAssets(assetList: RawAssetListWrapper) {
        // One cursor spans all modules, and each string id advances it. The asset is kept only if
        // its id matches; for example, modules [1,2] and [3] with assets [1,2,3] get [1,2] and
        // [3].
        var assetIndex = 0
        layoutModules?.forEach{
            if (assetIndex < assetList.size) {
                val assets = mutableListOf<Map<String, Any>>()
                val moduleAssetIds = it["assetIds"] as? List<Map<String, Any?>>
                moduleAssetIds?.forEach id@{
                    if (assetIndex >= assetList.size) return@id
                    val idString = it["id"] as? String
                    idString?.let {
                        if (idString == assetList[assetIndex].get("id")) {
                            val assetRelation = mapOf("asset" to assetList[assetIndex])
                            assets.add(assetList[assetIndex])
                        }
                        assetIndex++
                    }
                }
                // This is the key LayoutModule.contents reads first. Modules with no matches stay
                // unchanged.
                if (assets.size > 0) it["realContents"] = assets

            }
        }
    }
}
