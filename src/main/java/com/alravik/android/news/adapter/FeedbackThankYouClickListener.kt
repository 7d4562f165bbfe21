package com.alravik.android.news.adapter

import android.view.View

/**
 * A tap on the thank-you text opens the settings.
 */
class FeedbackThankYouClickListener(private val viewHolder: AssetLandingPageAdapter.FeedbackViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        viewHolder.onSettingsClicked()
    }
}
