package com.alravik.android.content.news.articles

    /**
 * Formats a content ID in quoted form.
 */
internal object QuotedIdFormatter : (Long) -> String {
    /**
     * For example, 42 becomes "42", quotes included.
     */
    override fun invoke(id: Long): String {
        return "\"" + id + "\""
    }
}
