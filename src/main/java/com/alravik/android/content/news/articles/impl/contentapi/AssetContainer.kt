/*
 * Jackson wrapper holding one optional asset under the "asset" key, null when absent.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.alravik.android.content.news.articles.impl.AssetImpl
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AssetContainer(var asset: AssetImpl? = null)
