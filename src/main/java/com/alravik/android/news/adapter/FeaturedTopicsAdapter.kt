/*
 * Feeds a RecyclerView with topic cards plus a trailing see-all card, and builds nearly all of
 * each card in onCreateViewHolder. That works because getItemViewType returns the position itself,
 * so each position gets its own view type and its own holder. onBindViewHolder then either wires
 * the see-all click or, once contentList holds an article for the card's topic, swaps the shimmer
 * placeholder for that article's image and headline.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.ui.FlexGlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivitySuggestedTopics
import com.alravik.android.news.ui.activity.ActivityTopic
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity
import com.alravik.android.news.ui.view.FollowTopicButton
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.model.PhoneArticleViewModel
import com.alravik.android.news.ui.view.natives.UnderlineTagTextView
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.FrontUtils

/**
 * Shows one card per topic, then a final "see all" card. Entries in contentList are keyed by
 * their topic.
 */
class FeaturedTopicsAdapter(private val context: Context, private val item: PhoneArticleViewModel.FeaturedTopicsItem,
                            val onTopicFollowListener: ManageFollowTopicsActivity.OnTopicFollowListener, val section: String )
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both values are read from item when the adapter is built. topicTag prefixes the
     * follow-button tag and the analytics event names.
     */
    val topicList = item.topicList
    val topicTag = item.featuredTopicsConfig.featuredTopicsTag

    /**
     * viewType equals the adapter position, so it indexes topicList directly. With three topics,
     * types 0 to 2 are topic cards and type 3 is the see-all card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // The position after the last topic holds the "see all" card
        if ( viewType == topicList.size ) {
           val  cardView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.topics_article_end_card, null, false)
            // Cards take 90% of the parent's width, so a 1000px-wide parent gives 900px cards. The
            // see-all card is fixed at 120dp tall.
            var layoutParams = LinearLayout.LayoutParams((parent.width * 0.9).toInt(), FrontUtils.dpToPx(context, 120 ))
            layoutParams.leftMargin = FrontUtils.dpToPx(context, 8 )
            layoutParams.rightMargin = context.resources.getDimension(R.dimen.featured_topic_article_margin_left).toInt()
            cardView.findViewById<UnderlineTagTextView>(R.id.featured_topic_button).setText(item.featuredTopicsConfig.featuredTopicsSeeAllText)
            cardView.layoutParams = layoutParams
            return ArticleAdapter.ViewHolder(cardView)
        }
        val  cardView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.topics_article_card, null, false)

        var layoutParams = LinearLayout.LayoutParams((parent.width * 0.9).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
        // The first card has no left margin, and every later card is offset 8dp from its
        // neighbour.
        if ( viewType > 0 ) {
            layoutParams.leftMargin = FrontUtils.dpToPx(context, 8 )
        }
        cardView.layoutParams = layoutParams


        val topic = topicList[viewType]
        cardView.findViewById<TextView>(R.id.suggested_topic_name).setText(topic.displayName)
        cardView.findViewById<FollowTopicButton>(R.id.suggested_topic_follow_button).setTopic(topic.id,topic.displayName, (topicTag + "|article"))
        cardView.findViewById<FollowTopicButton>(R.id.suggested_topic_follow_button).setOnTopicFollowListener(onTopicFollowListener)
        cardView.findViewById<ShimmerFrameLayout>(R.id.shimmer).startShimmerAnimation()
        // The topic captured here stays matched to the card's position for the whole life of the
        // holder.
        cardView.setOnClickListener {
            val topicId = topic.id
            context.startActivity(ActivityTopic.getTopicTagIntent(context, topicId, topic.displayName))
        }
        return ArticleAdapter.ViewHolder(cardView)
    }

    override fun getItemCount(): Int {
        return topicList.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val view = holder.itemView
        // The see-all click is tracked under topicTag plus "|article|seeall" before the
        // suggested-topics screen opens.
        if (position == topicList.size ) {
            holder.itemView.setOnClickListener {
                AnalyticsUtility.trackGenericEvent(topicTag + "|article|seeall", context)
                context.startActivity(ActivitySuggestedTopics.getLaunchIntent(context, 2, topicTag))
            }
            return
        }
        // With no content yet for this topic, the shimmer placeholder started in
        // onCreateViewHolder stays visible.
        val content: Content? = item.contentList[topicList[position]]
        // Stopping the shimmer, hiding it and showing the card layout are done together, so the
        // placeholder and the article are not displayed at the same time.
        if (content!= null) {
            view.findViewById<ShimmerFrameLayout>(R.id.shimmer).stopShimmerAnimation()
            view.findViewById<ShimmerFrameLayout>(R.id.shimmer).setVisibility(View.GONE)
            view.findViewById<LinearLayout>(R.id.card_layout).setVisibility(View.VISIBLE)

            // Mapping uses the light theme and the home front type. A ready image object is
            // preferred, and imageUrl is used as the fallback when it is null.
            val frontContentViewModel = FrontContentViewModel.Mapper.map(content, null, context, FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.HOME);
            var topicImage = view.findViewById<FlexGlideImageView>(R.id.topic_article_image)
            if( frontContentViewModel.image != null) {
                topicImage.setImage(frontContentViewModel.image)
            } else {
                topicImage.setImageUrl(frontContentViewModel.imageUrl)
            }
            var headline = view.findViewById<TextView>(R.id.topic_article_headline)
            headline.text = content.title
        }
    }

    /**
     * RecyclerView pools holders by view type, so a holder is only reused at its own position and
     * the topic data baked in at creation stays valid.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
