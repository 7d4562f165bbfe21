package com.alravik.android.news.utils.notification

/**
 * Represents the notification hats.
 */
enum class Hats(val title: String) {
    /**
     * title holds the label text, separate from the constant name.
     */
    BreakingNews("Breaking News"),
    ForSubscribers("For Subscribers")
}
