/*
 * Builds one page of the caught-up digest from the model's view type, chosen once in init. The
 * page is an intro layout, an end layout whose button calls the listener, a supplied ad view, or
 * otherwise a story card. Story cards fill the headline, summary and a 16:9 promo image, and open
 * the story in the standalone news screen on tap. The read and unread colour methods affect only
 * story cards, because the headline and summary fields stay null for every other page type.
 */
package com.alravik.android.news.ui.view.natives

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.ui.FlexGlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.fragment.CaughtUpFragment

/**
 * One page of the caught-up digest: the intro, a story (picture, headline and summary; tapping it
 * opens the story), an ad, or the end page with its way back to Top Stories.
 */
class CaughtUpView(context: Context, private val model: CaughtUpFragment.CaughtUpViewModel,
                   private val listener: CaughtUpViewListener?, ad: View?) : FrameLayout(context) {

    interface CaughtUpViewListener {
        fun onTopStoriesButtonClick()
    }

    private var headline: TextView? = null
    private var summary: TextView? = null

    init {
        when (model.viewType) {
            CaughtUpFragment.CAUGHT_UP_INTRO_SCREEN -> inflate(context, R.layout.caught_up_intro_view, this)
            CaughtUpFragment.CAUGHT_UP_END_SCREEN -> {
                inflate(context, R.layout.caught_up_end_view, this)
                // With a null listener the button does nothing.
                findViewById<View>(R.id.go_to_top_stories_button).setOnClickListener { listener?.onTopStoriesButtonClick() }
            }
            // A View can have only one parent, so the ad is detached from any earlier page before
            // it is added here; a null ad leaves this page empty.
            CaughtUpFragment.CAUGHT_UP_AD -> ad?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
            else -> model.content?.let { bindContent(it) }
        }
    }

    private fun bindContent(content: Content) {
        inflate(context, R.layout.caught_up_content_view, this)
        headline = findViewById(R.id.main_text)
        summary = findViewById(R.id.description)
        headline?.text = content.title
        summary?.text = content.description
        findViewById<FlexGlideImageView>(R.id.image).apply {
            setWidthRatio(16)
            setHeightRatio(9)
            setImage(content.promoImage)
        }
        // The whole page is the tap target, and "CAUGHTUP" is passed as the launch source.
        setOnClickListener {
            context.startActivity(ActivityStandaloneNews.getFrontClickLaunchIntent(context, content.id, content.siteCode, "CAUGHTUP"))
        }
    }

    /**
     * A story already read is shown in grey.
     */
    fun updateGreyState() = setTextColor(R.color.viewed_content_grey)

    fun unReadState() = setTextColor(R.color.standard_prominent_text_color)

    private fun setTextColor(colorRes: Int) {
        val color = ContextCompat.getColor(context, colorRes)
        headline?.setTextColor(color)
        summary?.setTextColor(color)
    }
}
