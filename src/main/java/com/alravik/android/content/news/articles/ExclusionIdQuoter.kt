package com.alravik.android.content.news.articles

    /**
 * Surrounds an id in quotes for content API exclusion queries.
 */
internal object ExclusionIdQuoter : (Long) -> String {
    /**
     * For example, 42 becomes "42", quotes included.
     */
    override fun invoke(id: Long): String {
        return "\"" + id + "\""
    }
}
