/*
 * Shows a titled block of suggested topics, each with a follow button, and opens a topic when its
 * row is tapped. setData builds the rows once. It starts from the item's topics. When the featured
 * list is enabled, it instead merges the three lists from the featured topic config, drops
 * duplicate ids and drops topics the user already follows. It then caps the list at itemCount and
 * inflates rows. On tablets, topics sit two per row, with a single row for an odd leftover;
 * elsewhere there is one topic per row. The context must be an ActivityNavigation, because each
 * follow button is cast to take it as its listener.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alravik.android.news.R
import com.alravik.android.news.adapter.SectionNewsListViewModel
import com.alravik.android.news.entities.topics.SuggestedTopic
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.activity.ActivitySuggestedTopics
import com.alravik.android.news.ui.activity.ActivityTopic
import com.alravik.android.news.ui.view.natives.UnderlineTagTextView
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.getFeaturedTopicConfig

class FeaturedTopicsFrontView : LinearLayout {

    var view: View
    var topics: LinearLayout
    var title: TextView
    var close: ImageView
    var featuredTopicButton: UnderlineTagTextView

    /**
     * Assigned only inside setData, so reading it before the first call throws.
     */
    lateinit var topicList: MutableList<SuggestedTopic>

    /**
     * Becomes true only after rows are added, so later setData calls are ignored; the empty-list
     * return leaves it false, so a later call can still fill the view.
     */
    var viewsAdded = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Full width, height from content.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Inflating with this as the root attaches the layout's children to this view, so the
        // child lookups below search this view.
        view = inflate(context, R.layout.featured_topics_view, this)
        title = view.findViewById(R.id.title)
        close = view.findViewById(R.id.close)
        topics = view.findViewById(R.id.topics)
        featuredTopicButton = view.findViewById(R.id.featured_topic_button)

        viewsAdded = false
    }

    fun setData(topicsItem: SectionNewsListViewModel.NewsListTopicsItem) {

        if (viewsAdded)
            return

        title.text = topicsItem.title
        // Tag passed to every follow button; for example, tag "tech" gives "tech|front".
        var assetName = topicsItem.featuredTopicsTag + "|front"

        // Without the featured list there is no see-all screen, so the button is hidden.
        if (!topicsItem.useFeaturedTopicsList) {
            featuredTopicButton.visibility = View.GONE
        } else {
            featuredTopicButton.setOnClickListener {
                // Logs "module|<tag>|seeall" before opening the suggested topics screen for the
                // same tag.
                AnalyticsUtility.trackGenericEvent("module|" + topicsItem.featuredTopicsTag + "|seeall", context)

                context.startActivity(ActivitySuggestedTopics.getLaunchIntent(context, 2, topicsItem.featuredTopicsTag))
            }
        }

        // A mutable copy, so it can be narrowed or filtered later without touching the item's own
        // list.
        topicList = topicsItem.topics.toMutableList()

        // Looking up suggested topics that are specified in the featured topics config, but keeping the order and making sure no duplicates get added twice
        if (topicsItem.useFeaturedTopicsList) {
            // If no config exists for the tag, the item's own topics stay in use.
            this.context.getFeaturedTopicConfig(topicsItem.featuredTopicsTag)?.let {
                // Order is featured, then trending, then all; distinctBy keeps the first
                // occurrence, so an id present in both featured and all stays at its featured
                // position.
                topicList = listOf(it.featuredTopics.toMutableList(), it.featuredTrendingTopics.toMutableList(), it.allFeaturedTopics.toMutableList()).flatten().distinctBy { suggestedTopic -> suggestedTopic.id }.toMutableList()

                val follow = PreferencesManager.getFollowedTopicsList(context)

                /* Only show topics the user doesn't follow */
                val copy = ArrayList(topicList)

                // Loops over the copy because removing from topicList while iterating it would
                // throw ConcurrentModificationException.
                for (topic in copy) {
                    for (followedTopic in follow) {
                        if (topic.id.equals(followedTopic.id)) {
                            topicList.remove(topic)
                            break
                        }
                    }
                }

                // See-all label comes from the same config as the topics.
                featuredTopicButton.text = it.featuredTopicsSeeAllText
            }
        }

        // With nothing to show, the whole block is hidden.
        if (topicList.size == 0) {
            visibility = View.GONE
            return
        } else if (topicList.size > topicsItem.itemCount) {
            // For example, 7 topics with itemCount 5 keeps indexes 0 to 4.
            topicList = topicList.subList(0, topicsItem.itemCount)
        }
        visibility = View.VISIBLE

        // Tablet layout is chosen by a boolean resource.
        if (context.resources.getBoolean(R.bool.isTablet)) {
            var extra: SuggestedTopic? = null
            // For example, 5 topics give pairs (0,1) and (2,3), and topic 4 becomes the extra
            // single row.
            if (topicList.size % 2 == 1) {
                extra = topicList[topicList.size - 1]
                topicList = topicList.subList(0, topicList.size - 1)
            }
            for (i in 0 until topicList.size / 2) {
                val topicItemView = inflate(context, R.layout.suggested_topic_two_item_view, null)
                val topicItemView1 = topicItemView.findViewById<ViewGroup>(R.id.topic1)
                val topicItemView2 = topicItemView.findViewById<ViewGroup>(R.id.topic2)
                // Clicks look up topicList by index at tap time; this holds because the list is
                // not reassigned once viewsAdded is set.
                topicItemView1.setOnClickListener { view -> context.startActivity(ActivityTopic.getTopicTagIntent(context, topicList[i * 2].id, topicList[i * 2].displayName)) }
                topicItemView2.setOnClickListener { view -> context.startActivity(ActivityTopic.getTopicTagIntent(context, topicList[i * 2 + 1].id, topicList[i * 2 + 1].displayName)) }

                // Sets the background and divider colors for each cell explicitly.
                topicItemView1.setBackgroundColor(context.resources.getColor(R.color.standard_background_color))
                topicItemView1.findViewById<View>(R.id.suggested_topic_divider).setBackgroundColor(context.resources.getColor(R.color.settings_divider_background))
                (topicItemView1.findViewById<View>(R.id.suggested_topic_name) as TextView).text = topicList[i * 2].displayName
                (topicItemView1.findViewById<View>(R.id.suggested_topic_follow_button) as FollowTopicButton).setTopic(topicList[i * 2].id, topicList[i * 2].displayName, assetName)
                (topicItemView1.findViewById<View>(R.id.suggested_topic_follow_button) as FollowTopicButton).setOnTopicFollowListener(context as ActivityNavigation)

                topicItemView2.setBackgroundColor(context.resources.getColor(R.color.standard_background_color))
                topicItemView2.findViewById<View>(R.id.suggested_topic_divider).setBackgroundColor(context.resources.getColor(R.color.settings_divider_background))
                (topicItemView2.findViewById<View>(R.id.suggested_topic_name) as TextView).text = topicList[i * 2 + 1].displayName
                (topicItemView2.findViewById<View>(R.id.suggested_topic_follow_button) as FollowTopicButton).setTopic(topicList[i * 2 + 1].id, topicList[i * 2 + 1].displayName, assetName)
                (topicItemView2.findViewById<View>(R.id.suggested_topic_follow_button) as FollowTopicButton).setOnTopicFollowListener(context as ActivityNavigation)

                // One inflated view holds both topics of the pair.
                topics.addView(topicItemView)
            }

            // The odd leftover gets a full-width single-topic row after the pairs.
            extra?.let { topic ->
                val topicItemView = inflate(context, R.layout.suggested_topic_item_view, null)
                topicItemView.setOnClickListener { context.startActivity(ActivityTopic.getTopicTagIntent(context, topic.id, topic.displayName)) }
                topicItemView.setBackgroundColor(context.resources.getColor(R.color.standard_background_color))
                topicItemView.findViewById<View>(R.id.suggested_topic_divider).setBackgroundColor(context.resources.getColor(R.color.settings_divider_background))
                (topicItemView.findViewById<View>(R.id.suggested_topic_name) as TextView).text = topic.displayName
                (topicItemView.findViewById<View>(R.id.suggested_topic_follow_button) as FollowTopicButton).setTopic(topic.id, topic.displayName, assetName)
                (topicItemView.findViewById<View>(R.id.suggested_topic_follow_button) as FollowTopicButton).setOnTopicFollowListener(context as ActivityNavigation)
                topics.addView(topicItemView)
            }
        } else {
            // On non-tablets, each topic gets its own row, in list order.
            for (topic in topicList) {
                val topicItemView = inflate(context, R.layout.suggested_topic_item_view, null)
                topicItemView.setOnClickListener { context.startActivity(ActivityTopic.getTopicTagIntent(context, topic.id, topic.displayName)) }
                topicItemView.setBackgroundColor(context.resources.getColor(R.color.standard_background_color))
                topicItemView.findViewById<View>(R.id.suggested_topic_divider).setBackgroundColor(context.resources.getColor(R.color.settings_divider_background))
                (topicItemView.findViewById<View>(R.id.suggested_topic_name) as TextView).text = topic.displayName
                (topicItemView.findViewById<View>(R.id.suggested_topic_follow_button) as FollowTopicButton).setTopic(topic.id, topic.displayName, assetName)
                (topicItemView.findViewById<View>(R.id.suggested_topic_follow_button) as FollowTopicButton).setOnTopicFollowListener(context as ActivityNavigation)
                topics.addView(topicItemView)
            }
        }

        // Set only after all rows are added, so this view never gets a second set of rows.
        viewsAdded = true
    }

}
