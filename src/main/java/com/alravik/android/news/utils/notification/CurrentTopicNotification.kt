/*
 * Tracks, for the whole process, the single followed-topics notification: its topic, content item,
 * image and a TopicNotificationState. update advances that state as matching pushes arrive. save
 * encodes the fields into one preference string, and restore parses them back against the current
 * followed topics. forceState and reset overwrite the fields directly, and reset also clears the
 * stored string.
 */
package com.alravik.android.news.utils.notification

import android.content.Context
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.utils.PreferencesManager

@Suppress("MemberVisibilityCanBePrivate")
object CurrentTopicNotification {

    var topic: FollowedTopic? = null
        private set
    /**
     * -1 means the notification does not point at one specific content item.
     */
    var contentId: Long = -1L
        private set
    var state = TopicNotificationState.INACTIVE
        private set
    var imageUrl: String? = null

    /**
     * matchingTopics must be non-empty on the INACTIVE path, because index 0 is read unchecked.
     * Example: INACTIVE, id 42 and [t1] gives SINGLE_ITEM on t1. A following [t1, t2] gives
     * SINGLE_TOPIC. A following [t3] gives MULTI_TOPIC, which every later update keeps.
     */
    fun update(inContentId: Long, matchingTopics: List<FollowedTopic>): TopicNotificationState {
        when (state) {
            TopicNotificationState.INACTIVE -> {
                // A content id of 0 marks a topic-level push, so no item is recorded.
                if (inContentId == 0L) {
                    contentId = -1L
                    topic = matchingTopics[0]
                    state = TopicNotificationState.SINGLE_TOPIC
                } else {
                    contentId = inContentId
                    topic = matchingTopics[0]
                    state = TopicNotificationState.SINGLE_ITEM
                }
            }
            TopicNotificationState.SINGLE_ITEM,
            TopicNotificationState.SINGLE_TOPIC -> {
                // Topics are compared by id, so a refreshed FollowedTopic instance with the same
                // id still counts as the same topic.
                val match = matchingTopics.firstOrNull { it.id == topic?.id }
                if (match == null) {
                    state = TopicNotificationState.MULTI_TOPIC
                    topic = null
                } else {
                    state = TopicNotificationState.SINGLE_TOPIC
                }
                contentId = -1L
            }
            else -> {
            }
        }

        return state
    }

    fun forceState(contentId: Long, topic: FollowedTopic?, imageUrl: String?, state: TopicNotificationState) {
        this.contentId = contentId
        this.topic = topic
        this.imageUrl = imageUrl
        this.state = state
    }

    fun save(context: Context) {
        // The format is contentId|topicId|ordinal|imageUrl. A null topic leaves the second field
        // empty, and a null imageUrl is written as the text "null".
        PreferencesManager.setCurrentTopicNotification(context, "$contentId|${topic?.id ?: ""}|${state.ordinal}|$imageUrl")
    }

    fun restore(context: Context, followedTopics: List<FollowedTopic>) {
        val currentTopicNotification = PreferencesManager.getCurrentTopicNotification(context)
        val parts = currentTopicNotification.split("|")

        // Any other part count leaves every field unchanged. This covers the value stored by reset
        // and an image URL that itself contains '|'.
        if (parts.size == 4) {
            // An unparsable id falls back to 0, not to the -1 the other methods use.
            contentId = parts[0].toLongOrNull() ?: 0L
            // A topic that is no longer followed restores as null.
            topic = followedTopics.firstOrNull { it.id == parts[1] }
            // an unparsable ordinal leaves the current state untouched
            parts[2].toIntOrNull()?.let {
                // Relies on the enum's declaration order staying fixed, since ordinals are stored;
                // an out-of-range ordinal becomes INACTIVE.
                state = TopicNotificationState.values().firstOrNull { topicNotificationState -> topicNotificationState.ordinal == it }
                        ?: TopicNotificationState.INACTIVE
            }
            imageUrl = parts[3].takeUnless { it == "null" }
        }
    }

    fun reset(context: Context) {
        contentId = -1L
        topic = null
        imageUrl = null
        state = TopicNotificationState.INACTIVE
        PreferencesManager.setCurrentTopicNotification(context, "")
    }
}
