package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One crop of an image: its ratio name (e.g. "16_9") and the path or URL of the cropped image.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Crop(var name: String? = null, var path: String? = null)
