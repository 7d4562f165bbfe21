/*
 * Fills an IabSku from a loosely typed map, changing sku, purchaseable and category only for keys
 * present. The JsonProperty names let Jackson bind the same fields.
 */
package com.alravik.android.news.impl

import com.fasterxml.jackson.annotation.JsonProperty
import com.alravik.android.content.Transformer
import com.alravik.android.news.entities.IabCategory
import com.alravik.android.news.entities.IabSku

class IabSkuImpl : IabSku, Transformer<Map<String, *>, IabSku> {
    @JsonProperty("sku")
    override var sku = ""

    @JsonProperty("purchaseable")
    override var purchaseable = false

    @JsonProperty("category")
    override var category = IabCategory.GENERAL

    override fun transform(input: Map<String, *>): IabSku {
        // Assignments run as category, then purchaseable, then sku. A wrong-typed value ends the
        // rest silently, and earlier fields keep their new values.
        try {
            input["category"]?.let {
                // Upper-casing lets "general" resolve to GENERAL.
                category = IabCategory.valueOf((it as String).toUpperCase())
            }
            input["purchaseable"]?.let {
                purchaseable = it as Boolean
            }
            input["sku"]?.let {
                sku = it as String
            }
        } catch (e: ClassCastException) {
        }
        return this
    }
}
