/*
 * UAPayload holds the fields of one push alert and turns them into DisplayOptions through one of
 * three paths: followTopics, content or associatedUrl. The first two ask the repository for the
 * article with loadContent, then pass the built options to loadImageUrl, which hands the result
 * back through onReady. Both read or change shared state in CurrentTopicNotification and
 * NotificationView.activeContentNotifications, so what one alert registers changes how later
 * alerts are handled. The companion works out hat text from the push extras and config flags
 * before any content is loaded, and CustomHats parses hat settings from raw maps.
 */
package com.alravik.android.news.utils.notification

import android.os.Bundle
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.entities.appconfig.Environment
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.impl.appconfig.EnvironmentImpl
import com.alravik.android.news.staticvalues.nextNotificationId
import com.alravik.android.news.staticvalues.toNotificationId
import com.alravik.android.news.utils.notification.TopicNotificationState.INACTIVE
import com.alravik.android.news.utils.notification.TopicNotificationState.MULTI_TOPIC
import com.alravik.android.news.utils.notification.TopicNotificationState.SINGLE_TOPIC
import com.urbanairship.push.PushMessage

class UAPayload(
    val contentId: Long,
    val headline: String,
    val alertId: String,
    val description: String,
    val promoImageId: String?,
    val promoImageUrl: String?,
    val associatedUrl: String?,
    val tags: String?,
    var category: String,
    val uaBundle: Bundle?,
    var hat: String?
) {

    /**
     * All flags default to false and configurableHats defaults to empty. isProd is passed on to
     * loadContent, and the hat flags drive hatPreContentLoad.
     */
    data class Configs(
        val isProd: Boolean = false,
        val isFollowTopicEnabled: Boolean = false,
        val isPaywallEnabled: Boolean = false,
        val isBreakingNewsHatEnabled: Boolean = false,
        val isForSubscribersHatEnabled: Boolean = false,
        val environment: Environment = EnvironmentImpl(),
        val configurableHats: List<CustomHats> = listOf()
    )

    fun isFollowTopics(): Boolean {
        /**
         * A tags string that is present but empty counts the same as a missing one, so no topics
         * are followed.
         */
        return tags != null && tags.isNotEmpty()
    }

    fun isContentAlert(): Boolean {
        // A contentId of 0 marks an alert that has no article behind it.
        return contentId != 0L
    }

    fun isAssociatedUrlAlert(): Boolean {
        // Both conditions must hold, so an alert with contentId 0 and no associatedUrl is neither
        // a content alert nor an associated-URL alert.
        return contentId == 0L && associatedUrl != null
    }

    fun followTopics(
        configs: Configs,
        onReady: (DisplayOptions) -> Unit,
        determineMatchingTopics: (String) -> List<FollowedTopic>,
        repository: OptionsBuilder.DataRepository
    ) {
        // When this returns null the alert is dropped silently and onReady is never called.
        getMatchingTopicsIfShouldUpdate(determineMatchingTopics)?.let { matchingTopics ->
            CurrentTopicNotification.update(contentId, matchingTopics).let { state ->
                when (state) {
                    // Single-topic and multi-topic states use fixed text, so they skip the content
                    // load. Other states load the article first, and they still finish with null
                    // content if the load fails.
                    SINGLE_TOPIC, MULTI_TOPIC -> followTopicComplete(null, matchingTopics, state, onReady, repository, configs)
                    else -> repository.loadContent(
                      configs.isProd,
                      contentId,
                      onSuccess = { followTopicComplete(it, matchingTopics, state, onReady, repository, configs) },
                      onFailure = { followTopicComplete(null, matchingTopics, state, onReady, repository, configs) }
                    )
                }
            }
        }
    }

    private fun getMatchingTopicsIfShouldUpdate(determineMatchingTopics: (String) -> List<FollowedTopic>): List<FollowedTopic>? {
        // No update happens if this content already owns the topic notification. It also doesn't
        // happen if the topic notification is inactive and this content is already shown as a
        // plain content notification, which content() registers.
        return if (contentId == CurrentTopicNotification.contentId ||
            (CurrentTopicNotification.state == INACTIVE && NotificationView.activeContentNotifications.contains(contentId.toNotificationId()))) {
            null
        } else {
            tags?.let {
                if (it.isNotEmpty()) {
                    // The raw tags string is handed to the caller's matcher as is.
                    determineMatchingTopics(it)
                        .let { matchingTopics ->
                            if (matchingTopics.isNotEmpty() && matchingTopics[0] != CurrentTopicNotification.topic)
                                matchingTopics
                            else
                                null
                        }
                } else null
            }
        }
    }

    private fun followTopicComplete(
        content: Content?,
        matchingTopics: List<FollowedTopic>,
        state: TopicNotificationState,
        onReady: (DisplayOptions) -> Unit,
        repository: OptionsBuilder.DataRepository,
        configs: Configs
    ) {
        // matchingTopics is non-empty here, because getMatchingTopicsIfShouldUpdate returns null
        // for an empty list. For example, SINGLE_TOPIC with a first topic named "Weather" gives
        // the title "My Topics: Weather", fixed body text and no topic content id. Other states
        // keep the headline as body text and link the contentId.
        val (category, bodyText, categoryContentId) = when (state) {
            SINGLE_TOPIC -> Triple(
                "My Topics: ${matchingTopics[0].displayName}",
                "You've got new stories on this topic. Get caught up now!",
                null
            )
            MULTI_TOPIC -> Triple(
                "My Topics: Multiple Stories",
                "You've got new stories on topics you follow. Get caught up now!",
                null
            )
            else -> Triple(
                "My Topics: ${matchingTopics[0].displayName}",
                headline,
                contentId
            )
        }

        // The options are finished by loadImageUrl, and onReady gets whatever it produces.
        repository.loadImageUrl(
          DisplayOptions.FollowTopics(
            headline = headline,
            contentId = contentId,
            alertId = alertId,
            content = content,
            description = description,
            uaBundle = uaBundle,
            matchingTopics = matchingTopics,
            state = state,
            contentTitle = category,
            contentText = bodyText,
            topicContentId = categoryContentId
          ),
          configs,
          { onReady(it) }
        )
    }

    fun content(
        configs: Configs,
        onReady: (DisplayOptions) -> Unit,
        repository: OptionsBuilder.DataRepository,
        replaceNotification: (Int) -> Unit
    ) {
        // This runs before the new id is registered, and only when this article is the one the
        // topic notification currently shows.
        if (contentId == CurrentTopicNotification.contentId)
            replaceNotification(42)
        // The id is added before the async load starts, so a topic alert for the same content that
        // arrives meanwhile is already suppressed.
        val id = contentId.toNotificationId()
            .also { NotificationView.activeContentNotifications.add(it) }

        // Success and failure both go through contentComplete, so a failed load still produces
        // options, with null content.
        repository.loadContent(
          configs.isProd,
          contentId,
          onSuccess = { contentComplete(id, it, onReady, repository, configs) },
          onFailure = { contentComplete(id, null, onReady, repository, configs) }
        )
    }

    private fun contentComplete(
        id: Int,
        content: Content?,
        onReady: (DisplayOptions) -> Unit,
        repository: OptionsBuilder.DataRepository,
        configs: Configs
    ) {
        repository.loadImageUrl(
          DisplayOptions.ContentDisplayOptions(
            id,
            headline,
            contentId,
            content,
            alertId = alertId,
            description = description,
            promoImageId = promoImageId,
            promoImageUrl = promoImageUrl,
            uaBundle = uaBundle,
            category = category,
            hat = hat,
            associatedUrl = associatedUrl
          ),
          configs,
          { onReady(it) }
        )
    }

    fun associatedUrl(
      onReady: (DisplayOptions) -> Unit
    ) {
        // This path loads nothing and calls onReady at once. It takes a fresh id from
        // nextNotificationId instead of deriving one from contentId, so it is never added to
        // activeContentNotifications.
        DisplayOptions.ContentDisplayOptions(
            nextNotificationId(),
            headline,
            0L,
            null,
            promoImageUrl,
            alertId,
            description,
            promoImageId,
            promoImageUrl,
            uaBundle,
            category,
            hat,
            associatedUrl
        ).let(onReady)

    }

    companion object {
        fun hatPreContentLoad(
          message: PushMessage,
          configs: Configs
        ): String? {
            // A null extra leaves segments null, and every segment check below then fails.
            val segments = message.getExtra("segment", "")?.split(",")
            val protectionState: String = message.getExtra("protectionState", "")
            // The inner when maps "premium" to ForSubscribers and every other value to
            // BreakingNews. For example, premium with paywall, subscriber-hat and
            // breaking-news-hat all enabled, and the breaking-news segment present, yields both
            // titles joined by " | ". If the subscriber flags are off, it falls back to the
            // breaking-news title when that segment is present, and otherwise null.
            return when (
              when (protectionState) {
                  "premium" -> Hats.ForSubscribers
                  else -> Hats.BreakingNews
              }) {
                Hats.ForSubscribers -> when {
                    configs.isPaywallEnabled && configs.isForSubscribersHatEnabled -> when {
                        configs.isBreakingNewsHatEnabled && segments?.contains(Segments.BreakingNews.title) == true ->
                            "${Hats.BreakingNews.title} | ${Hats.ForSubscribers.title}"
                        else -> Hats.ForSubscribers.title
                    }
                    configs.isBreakingNewsHatEnabled && segments?.contains(Segments.BreakingNews.title) == true -> Hats.BreakingNews.title
                    else -> null
                }
                Hats.BreakingNews -> when {
                    configs.isBreakingNewsHatEnabled && segments?.contains(Segments.BreakingNews.title) == true -> Hats.BreakingNews.title
                    else -> null
                }
            }
        }
    }

    data class CustomHats(
      val isEnabled: Boolean,
      val title: String,
      val displayText: String
    ) {
        companion object {
            const val IS_ENABLED = "isEnabled"
            const val TITLE = "title"
            const val DISPLAY = "display"

            @JvmStatic
            fun transform(rawInstance: Map<String, Any>): CustomHats? {
                val compareList = listOf(IS_ENABLED, TITLE, DISPLAY)
                return if (rawInstance.keys.containsAll(compareList)) {
                    try {
                        val isEnabled: Boolean = rawInstance[IS_ENABLED] as Boolean
                        val title: String = rawInstance[TITLE] as String
                        val displayText: String = rawInstance[DISPLAY] as String

                        CustomHats(isEnabled, title, displayText)
                    } catch (e: ClassCastException) {
                        null
                    }
                } else {
                    null
                }
            }
        }
    }

}
