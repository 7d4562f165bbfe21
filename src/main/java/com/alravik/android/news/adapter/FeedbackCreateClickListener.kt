package com.alravik.android.news.adapter

import android.view.View

/**
 * A tap on the "share your feedback" line opens the feedback survey.
 */
class FeedbackCreateClickListener(private val viewHolder: AssetLandingPageAdapter.FeedbackViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        viewHolder.onFeedbackClick()
    }
}
