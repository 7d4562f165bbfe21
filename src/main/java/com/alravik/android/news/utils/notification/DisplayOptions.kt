/*
 * Carries what a notification needs to be rendered, as one of two forms: a single content alert,
 * or a followed-topics summary. The shared base resolves the displayable asset from the content
 * and picks a type icon from it. Both forms default to the expanded layout, and the image URL can
 * be changed after construction.
 */
package com.alravik.android.news.utils.notification

import android.os.Bundle
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Asset
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Content.ContentType
import com.alravik.android.news.R
import com.alravik.android.news.entities.topics.FollowedTopic

sealed class DisplayOptions(
    val content: Content?,
    var imageUrl: String? = null,
    val bigLayout: Int = R.layout.notification_expanded
) {

    /**
     * Null content gives null. TEXT and EXTERNAL_URL content must be an Article and yields that
     * article's notification asset. Any other type is cast to Asset directly, so a mismatched type
     * throws ClassCastException.
     */
    fun notificationAsset(): Asset? {
        return content?.let {
            when (it.contentType) {
                ContentType.TEXT, ContentType.EXTERNAL_URL -> {
                    (it as Article).notificationAsset
                }
                else -> it as Asset
            }
        }
    }

    /**
     * The return inside let exits icon itself. Photos, video or playlist, and VR video each map to
     * a drawable, while other types or a missing asset give null.
     */
    fun icon(): Int? {
        notificationAsset()?.contentType?.let { contentType ->
            return when (contentType) {
                ContentType.PHOTOS -> {
                    R.drawable.ic_content_gallery_circle
                }
                ContentType.VIDEO, ContentType.VIDEO_PLAYLIST -> {
                    R.drawable.ic_content_video_circle
                }
                ContentType.VRVIDEO -> {
                    R.drawable.ic_content_360video_circle
                }
                else -> return null
            }
        }

        return null
    }

    /**
     * Single-content form, whose title and text are simply the headline and description.
     */
    class ContentDisplayOptions(
        val notificationId: Int,
        val headline: String,
        val contentId: Long,
        content: Content?,
        imageUrl: String? = null,
        val alertId: String,
        val description: String,
        val promoImageId: String?,
        val promoImageUrl: String?,
        val uaBundle: Bundle?,
        var category: String = "",
        val hat: String?,
        val associatedUrl: String?
    ) : DisplayOptions(content, imageUrl) {

        fun contentTitle(): String = headline

        fun contentText(): String = description
    }

    /**
     * Followed-topics form. Its title, text and topicContentId start empty or null and are
     * mutable, so they can be filled after the instance is created.
     */
    class FollowTopics(
        val headline: String,
        val contentId: Long,
        val alertId: String,
        content: Content?,
        imageUrl: String? = null,
        val description: String,
        val uaBundle: Bundle?,
        val matchingTopics: List<FollowedTopic>,
        val state: TopicNotificationState,
        var contentTitle: String = "",
        var contentText: String = "",
        var topicContentId: Long? = null
    ) : DisplayOptions(content, imageUrl) {

        companion object {
            const val PREFIX = "My Topics:"
            /**
             * Built from PREFIX, this reads "My Topics: Multiple Stories".
             */
            const val MULTI_TOPIC_HEADLINE = "$PREFIX Multiple Stories"
            const val SINGLE_TOPIC_DESCRIPTION = "You've got new stories on this topic. Get caught up now!"
            const val MULTI_STORY_DESCRIPTION = "You've got new stories on topics you follow. Get caught up now!"
        }
    }
}
