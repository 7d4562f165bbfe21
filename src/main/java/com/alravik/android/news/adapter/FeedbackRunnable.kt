package com.alravik.android.news.adapter

/**
 * Shows the thank-you text once the feedback survey has opened.
 */
class FeedbackRunnable(private val viewHolder: AssetLandingPageAdapter.FeedbackViewHolder) : Runnable {
    override fun run() {
        viewHolder.setThankYouText()
    }
}
