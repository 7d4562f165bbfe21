/*
 * Shows suggested and trending topics, with optional section headers and dividers, in a
 * RecyclerView. A SuggestedTopicsModel built from the constructor lists holds the flat item list,
 * and each item supplies its own view type. onCreateViewHolder picks a holder class from that view
 * type, and onBindViewHolder casts the item at the same position to the matching item class. The
 * follow listener has to be set before holders are created, because each topic holder copies it
 * once in its init block. updateTrendingContent lets callers attach content to a trending row
 * after the adapter has been built.
 */
package com.alravik.android.news.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Asset
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.entities.topics.SuggestedTopic
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity.OnTopicFollowListener
import com.alravik.android.news.ui.view.FollowTopicButton
import com.alravik.android.news.ui.view.model.SuggestedTopicsModel
import com.alravik.android.news.ui.view.model.SuggestedTopicsModel.HeaderItem
import com.alravik.android.news.ui.view.model.SuggestedTopicsModel.ModelItem
import com.alravik.android.news.ui.view.model.SuggestedTopicsModel.SuggestedTopicItem
import com.alravik.android.news.ui.view.model.SuggestedTopicsModel.TrendingTopicItem
import com.alravik.android.news.ui.view.natives.UnderlineTagTextView
import com.alravik.android.news.utils.FrontUtils

class SuggestedTopicsAdapter(suggestedTopics: List<SuggestedTopic>, trendingTopics: List<SuggestedTopic>, private val topicClickEnabled: Boolean, headersEnabled: Boolean = true, topDividerEnabled: Boolean = false, private val siteId: Int) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * The adapter never changes this model directly. Only updateTrendingTopicContent changes its
     * items, so the item count stays the same apart from content updates.
     */
    private val model = SuggestedTopicsModel(suggestedTopics, trendingTopics, headersEnabled, topDividerEnabled)

    private var onTopicFollowListener: OnTopicFollowListener? = null

    /**
     * Sets listener for when a topic follow state is changed.
     * @param onTopicFollowListener topic follow changed listener
     */
    fun setOnTopicFollowListener(onTopicFollowListener: OnTopicFollowListener) {
        // Only holders created after this call receive the listener. Holders that already exist
        // keep the value they copied when they were built, which may be null.
        this.onTopicFollowListener = onTopicFollowListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // View types: 0 header, 1 suggested topic, 2 trending topic, 3 divider
        return when (viewType) {
            1 -> SuggestedTopicViewHolder(inflater.inflate(R.layout.suggested_topic_item_view, parent, false))
            2 -> TrendingTopicViewHolder(inflater.inflate(R.layout.trending_topic_item_view, parent, false))
            0 -> HeaderViewHolder(inflater.inflate(R.layout.suggested_topic_header_item, parent, false))
            // The divider and collapse holders build their views in code instead of inflating a
            // layout.
            3 -> DividerViewHolder(parent)
            else -> CollapseViewHolder(parent)
        }
    }

    /**
     * The TrendingTopicViewHolder branch must stay before the SuggestedTopicViewHolder branch
     * because it is a subclass. If the order were swapped, trending rows would take the
     * suggested-topic branch. Divider and collapse holders match no branch and are never bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = model.items[position] as ModelItem?

        when (holder) {
            is HeaderViewHolder -> holder.bind(item as HeaderItem)
            is TrendingTopicViewHolder -> holder.bind(item as TrendingTopicItem)
            is SuggestedTopicViewHolder -> holder.bind(item as SuggestedTopicItem)
        }
    }

    override fun getItemCount(): Int {
        return model.items.size
    }

    override fun getItemViewType(position: Int): Int {
        return (model.items[position] as ModelItem).viewType
    }

    /**
     * Returns without redrawing when the model gives back a negative position, meaning no trending
     * row matched topicId. Otherwise only that row is rebound.
     */
    fun updateTrendingContent(content: Content, topicId: String) {
        val position = model.updateTrendingTopicContent(content, topicId)

        if (position >= 0) {
            notifyItemChanged(position)
        }
    }

    private class HeaderViewHolder(view: View) : ViewHolder(view) {
        val textView: TextView = itemView.findViewById<View>(R.id.header_text) as TextView

        fun bind(data: HeaderItem) {
            textView.text = data.text
        }
    }

    /**
     * Used for any view type outside 0 to 3. It is an empty FrameLayout that is never bound.
     */
    private class CollapseViewHolder(parent: ViewGroup): ViewHolder(FrameLayout(parent.context))

    open inner class SuggestedTopicViewHolder(itemView: View) : ViewHolder(itemView) {
        /**
         * Topic name text view.
         */
        protected val topicName: UnderlineTagTextView = itemView.findViewById(R.id.suggested_topic_name)

        /**
         * Button used to follow a topic.
         */
        private val followTopicButton: FollowTopicButton = itemView.findViewById(R.id.suggested_topic_follow_button)

        init {
            // Copies the adapter's listener at creation time, so a listener set later does not
            // reach this holder.
            followTopicButton.setOnTopicFollowListener(onTopicFollowListener)
        }

        fun bind(data: SuggestedTopicItem) {
            bindTopic(data.topic)
        }

        /**
         * Sets text to each TextView item.
         * @param topic suggested topic
         */
        protected fun bindTopic(topic: SuggestedTopic) {
            topicName.text = topic.displayName

            followTopicButton.setTopic(topic.id, topic.displayName, "suggestedtopics")

            // topicClickEnabled is fixed for the adapter's lifetime. A recycled holder therefore
            // never keeps a click listener from a different mode.
            if (topicClickEnabled) {
                topicName.setOnClickListener {
                    // Opens the front of the clicked topic on the current site
                    FrontUtils.openTopicFront(itemView.context, topic, siteId)
                }
            } else {
                topicName.setTextRange(0, 0)
            }
        }
    }

    private inner class TrendingTopicViewHolder(view: View) : SuggestedTopicViewHolder(view) {
        private val contentTitle: TextView = itemView.findViewById<View>(R.id.trending_topic_content_headline) as TextView

        private val trendingHat: TextView = itemView.findViewById<View>(R.id.trending_hat) as TextView

        private val constraintLayout: ConstraintLayout = itemView.findViewById<View>(R.id.constraint_layout) as ConstraintLayout

        /**
         * The order matters here: constrainButton reads the visibility that bindContent has just
         * set.
         */
        fun bind(data: TrendingTopicItem) {
            bindTopic(data.topic)
            bindHat(data.hat)
            bindContent(data.content)
            constrainButton()
        }

        /**
         * Sets text to hat TextView; visibility is set to GONE if hat is null or empty.
         * @param hat trending topic hat
         */
        private fun bindHat(hat: String?) {
            // Both null and empty hats hide the view. A recycled row that had a hat shows it again
            // only when the new hat is non-empty.
            if (!hat.isNullOrEmpty()) {
                trendingHat.text = hat
                trendingHat.visibility = View.VISIBLE
            } else {
                trendingHat.visibility = View.GONE
            }
        }

        /**
         * Sets text to content title TextView; visibility is set to GONE if no content exists or content has no headline.
         * @param content trending content
         */
        private fun bindContent(content: Content?) {
            var title: String? = null

            // Only Asset and Article provide a title. Null content or any other Content subtype
            // leaves title null, which hides the headline.
            when (content) {
                is Asset -> title = content.title
                is Article -> title = content.title
            }

            // Only a null title hides the view, so an empty title string still makes it visible.
            if (title != null) {
                contentTitle.text = title
                contentTitle.visibility = View.VISIBLE
            } else {
                contentTitle.visibility = View.GONE
            }
        }

        /**
         * Clones the current constraints on every bind so that a recycled row switches correctly
         * in either direction. For example, a row that showed a headline and is rebound without
         * one goes back to parent alignment.
         */
        private fun constrainButton() {
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)

            if (contentTitle.visibility == View.VISIBLE) {
                // While the headline is showing, the follow button is centred vertically on the
                // topic name instead of on the whole row.
                constraintSet.connect(R.id.suggested_topic_follow_button, TOP, R.id.suggested_topic_name, TOP)
                constraintSet.connect(R.id.suggested_topic_follow_button, BOTTOM, R.id.suggested_topic_name, BOTTOM)
                constraintSet.applyTo(constraintLayout)
            } else {
                constraintSet.connect(R.id.suggested_topic_follow_button, TOP, PARENT_ID, TOP)
                constraintSet.connect(R.id.suggested_topic_follow_button, BOTTOM, PARENT_ID, BOTTOM)
                constraintSet.applyTo(constraintLayout)
            }
        }
    }

    private inner class DividerViewHolder(parent: ViewGroup) : ViewHolder(View(parent.context)) {
        init {
            // Converts 1 dp to pixels, so the divider is a full-width line one density-independent
            // pixel tall.
            val height = FrontUtils.dpToPx(itemView.context, 1)
            itemView.layoutParams = LayoutParams(MATCH_PARENT, height)
            itemView.setBackgroundColor(itemView.resources.getColor(R.color.settings_divider_background))
        }
    }
}
