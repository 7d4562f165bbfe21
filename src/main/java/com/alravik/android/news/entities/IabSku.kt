/*
 * Describes a product by its sku string, its category and a purchaseable flag.
 */
package com.alravik.android.news.entities

interface IabSku {
    val sku: String
    val category: IabCategory
    val purchaseable: Boolean
}
