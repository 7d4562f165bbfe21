/*
 * Wraps an id in double quotes, so 42 becomes "42".
 */
package com.alravik.android.content.news.articles

    internal object ExclusionIdFormatter : (Long) -> String {
    override fun invoke(id: Long): String {
        return "\"" + id + "\""
    }
}
