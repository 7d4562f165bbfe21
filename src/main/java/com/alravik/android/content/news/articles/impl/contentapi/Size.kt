/*
 * Width and height read by Jackson, each 0 when the JSON leaves it out.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class Size(var width: Int = 0, var height: Int = 0)
