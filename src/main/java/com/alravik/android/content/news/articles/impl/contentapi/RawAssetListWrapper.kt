/*
 * Exposes an untyped value, such as a parsed JSON array, as a read-only list of asset maps so it
 * can be passed where typed assets are expected. Every list operation delegates unchanged to the
 * cast list captured at construction.
 */
package com.alravik.android.content.news.articles.impl.contentapi

class RawAssetListWrapper(private val rawList: Any):List<Map<String, Any>> {

    private val assetList: List<Map<String, Any>>

    init {
        // Only the outer List type is checked, and anything else throws IllegalArgumentException.
        // Elements that are not maps fail only when they are used as maps.
        if (rawList is List<*>)
            @Suppress("UNCHECKED_CAST")
            assetList = rawList as List<Map<String, Any>>
        else
            throw IllegalArgumentException()
    }

    override val size: Int
        get() = assetList.size

    override fun contains(element: Map<String, Any>): Boolean = assetList.contains(element)

    override fun containsAll(elements: Collection<Map<String, Any>>): Boolean
            = assetList.containsAll(elements)

    override fun get(index: Int): Map<String, Any>
            = assetList[index]

    override fun indexOf(element: Map<String, Any>): Int = assetList.indexOf(element)

    override fun isEmpty(): Boolean = assetList.isEmpty()

    override fun iterator(): Iterator<Map<String, Any>> = assetList.iterator()

    override fun lastIndexOf(element: Map<String, Any>): Int = assetList.lastIndexOf(element)

    override fun listIterator(): ListIterator<Map<String, Any>> = assetList.listIterator()

    override fun listIterator(index: Int): ListIterator<Map<String, Any>> = assetList.listIterator(index)

    override fun subList(fromIndex: Int, toIndex: Int): List<Map<String, Any>>
            = assetList.subList(fromIndex, toIndex)

}
