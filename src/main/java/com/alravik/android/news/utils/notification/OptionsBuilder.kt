/*
 * Turns an incoming push message into display options for a notification. On construction the
 * message's extras are read once into a payload; build then picks one branch by the payload's
 * alert kind and passes it the callbacks, configs and repository. The nested repository interface
 * has default bodies: one loads content by id and maps the listener's result onto two lambdas, the
 * other sets an image URL on the display options and then calls complete. Unless a caller passes
 * its own repository, an anonymous object using those defaults is used.
 */
package com.alravik.android.news.utils.notification

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.utils.notification.DisplayOptions.ContentDisplayOptions
import com.alravik.android.news.utils.notification.DisplayOptions.FollowTopics
import com.alravik.android.utils.GeneralUtilities
import com.urbanairship.push.PushMessage

/**
 * A caller can pass a repository that overrides either default, for example to avoid network
 * loading.
 */
class OptionsBuilder(private val message: PushMessage, private val configs:UAPayload.Configs, private val repository:DataRepository = object: DataRepository {}) {

    interface DataRepository {
        /**
         * Exactly one of onSuccess or onFailure runs for each listener callback received, with the
         * content or exception passed through unchanged.
         */
        fun loadContent(
            isProd:Boolean,
            id: Long,
            onSuccess: (content: Content) -> Unit,
            onFailure: (exception: Exception) -> Unit
        ) {
            // Cache policy PREFER_FRESH is fixed here; callers cannot choose another.
            com.alravik.android.content.news.articles.loadContent(
                isProd,
                id,
                caching = ContentRetriever.CachePolicy.PREFER_FRESH,
                listener = object: ContentRetrievalListener<Content> {
                    override fun onResponse(content: Content) {
                        onSuccess(content)
                    }

                    override fun onError(e: Exception) {
                        onFailure(e)
                    }
                }
            )
        }

        /**
         * Dispatches on the runtime subtype; if options is neither FollowTopics nor
         * ContentDisplayOptions, complete is not called.
         */
        fun loadImageUrl(
            options: DisplayOptions,
            configs:UAPayload.Configs,
            complete: (displayOptions: DisplayOptions) -> Unit
        ) { 
            when (options) {
                is FollowTopics -> followTopicsLoadImageUrl(options, configs, complete)
                is ContentDisplayOptions -> contentLoadImageUrl(options, configs, complete)
            }
        }

        private fun followTopicsLoadImageUrl(options: FollowTopics, configs:UAPayload.Configs, complete:(displayOptions:DisplayOptions) -> Unit) {
            // Returns a closure that stores the resolved URL on options before calling complete,
            // so the caller sees the URL already set.
            fun followTopicsImageUrlHandler(options: FollowTopics, complete: (displayOptions:DisplayOptions) -> Unit): (String) -> Unit = {
                imageUrl ->
                options.imageUrl = imageUrl
                complete(options)
            }
            val asset = options.notificationAsset()
            val promoImage = asset?.promoImage
            // An asset promo image takes priority over the current topic image.
            if (promoImage != null) {
                determineAssetImageUrl(promoImage, followTopicsImageUrlHandler(options, complete))
            } else {
                // Without a promo image, the current topic's URL is copied only when non-null;
                // otherwise options.imageUrl keeps its existing value.
                CurrentTopicNotification.imageUrl?.apply {
                    options.imageUrl = this
                }
                complete(options)
            }
        }

        private fun contentLoadImageUrl(options: ContentDisplayOptions, configs:UAPayload.Configs, complete:(displayOptions:DisplayOptions) -> Unit) {

            fun contentImageUrlHandler(options: ContentDisplayOptions, complete: (displayOptions:DisplayOptions) -> Unit): (String) -> Unit = {
                imageUrl ->
                options.imageUrl = imageUrl
                complete(options)
            }

            // Priority: a non-empty promoImageUrl from the payload, then the asset promo image
            // crop, then null; an empty string counts as missing.
            if (options.promoImageUrl.isNullOrEmpty()) {
                val asset = options.notificationAsset()
                val promoImage = asset?.promoImage
                if (promoImage != null) {
                    determineAssetImageUrl(promoImage, contentImageUrlHandler(options, complete))
                } else {
                    options.imageUrl = null
                    complete(options)
                }
            } else {
                options.imageUrl = options.promoImageUrl
                complete(options)
            }
        }

        /**
         * Completes synchronously with the crop keyed "1_1", so complete runs before this call
         * returns.
         */
        private fun determineAssetImageUrl(promoImage: Image, complete: (imageUrl:String) -> Unit) {
            complete(promoImage.getCrop("1_1"))
        }

    }

    // Built during construction from the message and configs constructor properties, so build
    // always works on one snapshot of the extras.
    val payload: UAPayload = getUAPayload()

    // Checks run in order, so a payload matching several kinds takes only the first branch; if
    // none matches, no callback is invoked.
    fun build(onReady:(displayOptions: DisplayOptions) -> Unit, replaceNotification:(newNotificationId:Int) -> Unit, determineMatchingTopics:(promoALertId:String) -> List<FollowedTopic>) {
        // A missing or empty alert ends the build with no callback.
        if (message.alert.isNullOrEmpty()) {
            return
        }
        when {
            payload.isFollowTopics() -> payload.followTopics(configs, onReady, determineMatchingTopics, repository)
            payload.isContentAlert() -> payload.content(configs, onReady, repository, replaceNotification)
            payload.isAssociatedUrlAlert() -> payload.associatedUrl(onReady)
        }
    }

    private fun getUAPayload() : UAPayload {
        // A missing or non-numeric id becomes 0, e.g. "abc" gives 0L.
        val contentId = message.getExtra("id", "")?.toLongOrNull() ?: 0L
        val alert = message.alert ?: ""
        val associatedAlertId = GeneralUtilities.nullToEmpty(message.getExtra("alertid", ""))
        val description = message.getExtra("alertDescription", "")
        val promoImageId = message.getExtra("promoImageID", "")
        val promoImageUrl = GeneralUtilities.sanitizeUrlString(message.getExtra("promoImageURL", ""))
        val associatedUrl = GeneralUtilities.sanitizeUrlString(message.getExtra("associatedUrl", ""))
        // Tags stay null while follow topics is disabled, whatever the message holds.
        val tags = (if (configs.isFollowTopicEnabled) message.getExtra("tags", "") else null)
        // Only the exact value "premium" is kept; "Premium" or any other value becomes an empty
        // string.
        val protectionState = if (message.getExtra("protectionState", "") == "premium") "premium" else ""
        val pushBundle = message.pushBundle

        // The hat is derived from the raw message and configs before any content is loaded.
        val hat = com.alravik.android.news.utils.notification.UAPayload.hatPreContentLoad(message, configs)

        return UAPayload(
            contentId,
            alert,
            associatedAlertId,
            description,
            promoImageId,
            promoImageUrl,
            associatedUrl,
            tags,
            protectionState,
            pushBundle,
            hat)
    }
}
