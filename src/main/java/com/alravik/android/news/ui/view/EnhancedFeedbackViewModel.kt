package com.alravik.android.news.ui.view

import android.content.Context
import android.content.Intent
import com.alravik.android.news.R
import com.alravik.android.news.entities.EnhancedFeedbackConfig
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.ui.activity.FeedbackSurveyActivity
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.PreferencesManager

/**
 * The enhanced feedback card: asks whether the reader will tell what they think of the app. Yes
 * opens the feedback survey; either answer marks the feedback as done, so the card stops showing.
 */
class EnhancedFeedbackViewModel : ActionViewTemplate.ActionViewModel {

    companion object {
        /**
         * Shown while feedback is configured and the reader has not answered it yet.
         */
        fun show(context: Context, config: EnhancedFeedbackConfig?): Boolean =
            config != null && !PreferencesManager.getCompletedFeedback(context)
    }

    override fun getElementType() = FrontElementType.ENHANCED_FEEDBACK

    override fun getTitle(context: Context): String = context.getString(R.string.enhanced_feedback_title)

    override fun getMessage(context: Context): String = context.getString(R.string.enhanced_feedback_message)

    override fun getPositiveText(context: Context): String = context.getString(R.string.enhanced_feedback_yes)

    override fun getNegativeText(context: Context): String = context.getString(R.string.enhanced_feedback_no)

    override fun onPositive(context: Context) {
        PreferencesManager.setCompletedFeedback(context, true)
        AnalyticsUtility.trackGenericEvent("module|enhancedfeedback|yes", context)
        context.startActivity(Intent(context, FeedbackSurveyActivity::class.java).putExtra("FEEDBACK_LOCATION", "front"))
    }

    override fun onNegative(context: Context) {
        PreferencesManager.setCompletedFeedback(context, true)
        AnalyticsUtility.trackGenericEvent("module|enhancedfeedback|no", context)
    }
}
