/*
 * Lists notification segments, each carrying its string title.
 */
package com.alravik.android.news.utils.notification

private const val SEGMENTS_BREAKING_NEWS = "breaking_news"

enum class Segments(val title: String) {
    BreakingNews(SEGMENTS_BREAKING_NEWS)
}
