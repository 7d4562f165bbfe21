/*
 * Builds and posts push-alert notifications of two kinds: one for a single piece of content and
 * one for followed-topic matches. Each uses a custom expanded RemoteViews layout, pending intents
 * for tap, dismiss, share, save and topic screens, and an optional Glide image that re-posts the
 * notification once loaded. display picks the path; both paths start from initNotificationBuilder.
 * When an Urban Airship bundle is present, intents are routed through wrapIntentForUrbanAirship.
 * notificationDismissed undoes this per notification id, cancelling the notification and the
 * pending intents built under the same request codes.
 */
package com.alravik.android.news.utils.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.NotificationTarget
import com.bumptech.glide.request.transition.Transition
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.receiver.createNotificationCancelledIntent
import com.alravik.android.news.receiver.getIndirectIntent
import com.alravik.android.news.receiver.getPushAlertIndirectUAIntent
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.ui.activity.ActivityPushAlertReceiver
import com.alravik.android.news.ui.activity.ActivityShare
import com.alravik.android.news.ui.activity.InvisibleNotificationUtilsActivity
import com.alravik.android.news.ui.activity.createSaveArticleIntent
import com.alravik.android.news.utils.SharingUtility
import com.urbanairship.push.NotificationProxyActivity
import java.util.UUID

/**
 * Has no instance members; every entry point lives in the companion object and is called
 * statically.
 */
class NotificationView {
    companion object {
        // Request codes for the followed-topics notification and its actions
        private const val FOLLOW_TOPIC_ID = 42
        /**
         * Used as the request code for the my-topics intent when it is the notification's tap
         * target, not an action button.
         */
        private const val FOLLOW_TOPIC_ACTION_TOPIC = 43
        /**
         * Request code for the manage-topics action, which every topic notification carries.
         */
        private const val FOLLOW_TOPIC_ACTION_MANAGE = 44
        /**
         * Request code for the my-topics action button, kept apart from 43 so the tap target and
         * the button don't overwrite each other's extras.
         */
        private const val FOLLOW_TOPIC_ACTION_MY_TOPICS = 46

        /**
         * Public and mutable; within this file ids are only removed from it, in
         * notificationDismissed, for any id other than FOLLOW_TOPIC_ID.
         */
        val activeContentNotifications = HashSet<Int>()

        /**
         * Content notifications post under their own options.notificationId, while every topic
         * notification posts under the fixed FOLLOW_TOPIC_ID, so a new topic alert replaces the
         * previous one.
         */
        fun display(context: Context, options: DisplayOptions) {
            when(options) {
                is DisplayOptions.FollowTopics -> showFollowTopics(context, options)
                is DisplayOptions.ContentDisplayOptions -> showContent(context, options)
            }
        }

        /**
         * All notifications go to the "com.urbanairship.default" channel and are auto-cancelled on
         * tap. onlyAlertOnce stops a re-post under the same id from alerting again, which matters
         * because the image load re-posts the notification.
         */
        private fun initNotificationBuilder(context: Context, onlyAlertOnce: Boolean, contentTitle: String?, contentText: String?): NotificationCompat.Builder {
            return NotificationCompat.Builder(context, "com.urbanairship.default")
                    .setColor(ContextCompat.getColor(context, R.color.navigation_news_color))
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(onlyAlertOnce)
                    .setStyle(NotificationCompat.DecoratedCustomViewStyle()).apply {
                        // On API 24 and above only the small icon is set. Below that, a different
                        // small icon is used and the notification icon is also decoded into a
                        // large-icon bitmap on every call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            setSmallIcon(R.drawable.notification_icon)
                        } else {
                            setSmallIcon(R.drawable.icon)
                            setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.notification_icon))
                        }
                    }.setContentTitle(contentTitle)
                    .setContentText(contentText)
        }

        private fun showContent(context: Context, options: DisplayOptions.ContentDisplayOptions) {
            val builder = initNotificationBuilder(context, true, options.contentTitle(), options.contentText())
            val bigView = RemoteViews(context.packageName, options.bigLayout).apply {
                // The hat view is revealed only when a hat is given; otherwise its visibility is
                // whatever the layout declares.
                options.hat?.let {
                    setViewVisibility(R.id.notif_hat, View.VISIBLE)
                    setTextViewText(R.id.notif_hat, it)
                }
                setTextViewText(R.id.notif_headline, options.contentTitle())
                setTextViewText(R.id.notif_text, options.contentText())
                // When icon() returns a drawable resource, the gradient and type icon are shown
                // together; on null both keep their layout visibility.
                options.icon()?.run {
                    setViewVisibility(R.id.gradient, View.VISIBLE)
                    setImageViewResource(R.id.type_icon, this)
                    setViewVisibility(R.id.type_icon, View.VISIBLE)
                }
            }
            // The custom view is used only in the expanded state; the collapsed state shows the
            // title and text set on the builder.
            builder.setCustomBigContentView(bigView)
            // The notification id doubles as the request code, so each content notification keeps
            // its own activity intent. A contentId of 0 sends the tap to the associated-URL screen
            // instead of the article.
            val intent = createContentPendingIntent(context, options.notificationId, options.contentId, options.headline, options.alertId, options.description, null, options.associatedUrl, options.category)
            builder.setContentIntent(wrapIntentForUrbanAirship(context, intent, false, options.uaBundle, options.notificationId))
            // Only alerts with a positive contentId get a delete intent, so dismissing a URL-only
            // alert sends no cancel broadcast.
            if (options.contentId > 0) {
                val deleteIntent = PendingIntent.getBroadcast(context, options.notificationId, createNotificationCancelledIntent(context, options.notificationId), PendingIntent.FLAG_CANCEL_CURRENT)
                builder.setDeleteIntent(wrapIntentForUrbanAirship(context, deleteIntent, true, options.uaBundle, options.notificationId))
            }

            // Share and save actions need the attached Content. Share is added only when
            // getSharePendingIntent returns non-null.
            options.content?.run {
                getSharePendingIntent(context, this, options.headline, options.alertId, false, options.notificationId)?.run {
                    builder.addAction(R.drawable.ic_share_white, context.getString(R.string.ua_notification_button_share), this)
                }
                try {
                    builder.addAction(R.drawable.ic_fave_off_white, context.getString(R.string.ua_notification_button_save), getSaveArticlePendingIntent(context, this.id, options.headline, options.alertId, false, options.notificationId))
                } catch (e: Throwable) {
                    // The save action is optional; leave it out if its intent can't be built
                }
            }

            // The notification is posted before the image request starts, so the text version
            // appears at once even if the image never arrives.
            val notification = builder.build()
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(options.notificationId, notification)
            // The image load reuses this bigView and notification and posts under the same id,
            // replacing the notification already shown.
            options.imageUrl?.run{
                loadImage(context, this, R.id.notif_image, R.id.notif_image_frame, bigView, notification, options.notificationId)
            }
        }

        private fun showFollowTopics(context: Context, options: DisplayOptions.FollowTopics) {
            // Only the multi-topic state alerts just once. Single-topic and other states alert on
            // every post under FOLLOW_TOPIC_ID.
            val builder = initNotificationBuilder(context, options.state == TopicNotificationState.MULTI_TOPIC, options.contentTitle, options.contentText)
            // MULTI_TOPIC opens My Topics (request code 43), and SINGLE_TOPIC opens the first
            // matching topic. Any other state opens the content. Every state except MULTI_TOPIC
            // reads matchingTopics[0], so matchingTopics must not be empty there or the index
            // throws.
            val launchIntent = when(options.state) {
                TopicNotificationState.MULTI_TOPIC -> createMyTopicsPendingIntent(context, options.alertId, options.contentId, options.headline, false)
                TopicNotificationState.SINGLE_TOPIC -> createTopicPendingIntent(context, options.alertId, options.headline, options.matchingTopics[0])
                else -> {
                    val contentId = options.topicContentId ?: 0L
                    // A missing topicContentId becomes 0, which sends the tap to the
                    // associated-URL intent with an empty URL and category. The topic id is passed
                    // as the topic tag, so a nonzero content id turns on the topic flag in the
                    // content intent.
                    createContentPendingIntent(context, FOLLOW_TOPIC_ID, contentId, options.headline, options.alertId, options.description, options.matchingTopics[0].id, "", "")
                }
            }

            val deleteIntent = PendingIntent.getBroadcast(context, FOLLOW_TOPIC_ID, createNotificationCancelledIntent(context, FOLLOW_TOPIC_ID), PendingIntent.FLAG_CANCEL_CURRENT)
            val wrappedDeleteIntent = wrapIntentForUrbanAirship(context, deleteIntent, true, options.uaBundle, FOLLOW_TOPIC_ID)
            // Unlike showContent, the headline view gets options.headline rather than
            // contentTitle, and there is no hat.
            val bigView = RemoteViews(context.packageName, options.bigLayout).apply {
                setTextViewText(R.id.notif_headline, options.headline)
                setTextViewText(R.id.notif_text, options.contentText)
                options.icon()?.run {
                    setViewVisibility(R.id.gradient, View.VISIBLE)
                    setImageViewResource(R.id.type_icon, this)
                    setViewVisibility(R.id.type_icon, View.VISIBLE)
                }
            }
            builder.setCustomBigContentView(bigView)

            builder.setContentIntent(wrapIntentForUrbanAirship(context, launchIntent, false, options.uaBundle, FOLLOW_TOPIC_ID))
            builder.setDeleteIntent(wrapIntentForUrbanAirship(context, wrappedDeleteIntent, true, options.uaBundle, FOLLOW_TOPIC_ID))
            // With content attached, three actions are added in order (share if available, save,
            // then My Topics), followed by the Manage action, which is always added.
            options.content?.run {
                getSharePendingIntent(context, this, options.headline, options.alertId, true, FOLLOW_TOPIC_ID)?.run {
                    builder.addAction(R.drawable.ic_share_white, context.getString(R.string.ua_notification_button_share), this)
                }
                try {
                    builder.addAction(
                            R.drawable.ic_fave_off_white,
                            context.getString(R.string.ua_notification_button_save),
                            getSaveArticlePendingIntent(
                                    context,
                                    this.id,
                                    options.headline,
                                    options.alertId,
                                    true,
                                    FOLLOW_TOPIC_ID
                            )
                    )
                } catch (e: Throwable) {
                    // The save action is optional; leave it out if its intent can't be built
                }
                // isAction = true selects request code 46, so this button's intent is separate
                // from the MULTI_TOPIC tap intent built with code 43.
                val myTopicsPendingIntent = createMyTopicsPendingIntent(context, options.alertId, this.id, options.headline, true)
                val myTopicsWrappedIntent = wrapIntentForUrbanAirship(context, myTopicsPendingIntent, false, options.uaBundle, FOLLOW_TOPIC_ID)
                builder.addAction(R.drawable.ic_format_list_bulleted_white_24dp, context.getString(R.string.my_topics_title), myTopicsWrappedIntent)
            }
            // Added whether or not content is attached, so every topic notification offers Manage
            // Topics.
            val managePendingIntent = createManageTopicsPendingIntent(context, options.alertId, options.contentId, options.headline)
            val manageWrappedIntent = wrapIntentForUrbanAirship(context, managePendingIntent, false, options.uaBundle, FOLLOW_TOPIC_ID)
            builder.addAction(R.drawable.ic_format_list_bulleted_white_24dp, context.getString(R.string.manage_topics_title), manageWrappedIntent)
            val notification = builder.build()
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(FOLLOW_TOPIC_ID, notification)
            // Same as in showContent: the Glide load later re-posts under FOLLOW_TOPIC_ID.
            options.imageUrl?.run {
                loadImage(context, this, R.id.notif_image, R.id.notif_image_frame, bigView, notification, FOLLOW_TOPIC_ID)
            }
        }

        /**
         * The fixed request code 44 with FLAG_CANCEL_CURRENT means each new topic notification
         * cancels the previous manage intent before creating its own.
         */
        private fun createManageTopicsPendingIntent(context: Context, alertId: String?, contentId: Long?, pushMessageAlert: String?): PendingIntent {
            val intent = ActivityPushAlertReceiver.getPushAlertManageTopicsIntent(context, alertId, contentId, pushMessageAlert)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return PendingIntent.getActivity(context, FOLLOW_TOPIC_ACTION_MANAGE, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        }

        /**
         * FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras.
         * Example: isAction=false maps to code 43 and isAction=true to code 46, so building both
         * leaves two independent intents.
         */
        private fun createMyTopicsPendingIntent(context: Context, alertId: String?, contentId: Long?, pushMessageAlert: String?, isAction: Boolean): PendingIntent {
            val intent = ActivityPushAlertReceiver.getPushAlertMyTopicsIntent(context, alertId, contentId, pushMessageAlert, isAction)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val requestCode = if (isAction) FOLLOW_TOPIC_ACTION_MY_TOPICS else FOLLOW_TOPIC_ACTION_TOPIC
            return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        /**
         * Uses FOLLOW_TOPIC_ID (42) as its request code, the same code the topic fallback passes
         * to createContentPendingIntent. Only one of the two is built per notification.
         */
        private fun createTopicPendingIntent(context: Context, alertId: String?, alertHeadline: String?, alertTopicTag: FollowedTopic): PendingIntent {
            val intent = ActivityPushAlertReceiver.getPushAlertTopicIntent(context, alertId, alertHeadline, alertTopicTag.id, alertTopicTag.displayName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return PendingIntent.getActivity(context, FOLLOW_TOPIC_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        }

        /**
         * NotificationTarget sets the loaded bitmap into targetImageResource on remoteViews and
         * then re-notifies with notificationId.
         */
        private fun loadImage(context: Context, imageUrl: String, targetImageResource: Int, imageContainerResource: Int, remoteViews: RemoteViews, notification: Notification, notificationId: Int) {
            val notificationTarget = object : NotificationTarget(
                    context,
                    targetImageResource,
                    remoteViews,
                    notification,
                    notificationId) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Show the image container once the bitmap has loaded
                    remoteViews.setViewVisibility(imageContainerResource, View.VISIBLE)
                    // The container's visibility is changed before super runs, so the re-post done
                    // by super already includes the visible frame.
                    super.onResourceReady(resource, transition)
                }
            }

            // The application context binds the request to the application lifecycle rather than
            // to a screen, so it can finish after the caller is gone.
            Glide.with(context.applicationContext).asBitmap().load(imageUrl).into(notificationTarget)
        }

        /**
         * A contentId of exactly 0 selects the associated-URL intent, passing -1 as its content id
         * and a false flag. Any other value, negative included, selects the content intent. Its
         * flag is true when a topic tag is given, e.g. contentId 7 with tag "t" gives true, and
         * with a null tag gives false.
         */
        private fun createContentPendingIntent(context: Context, requestCode: Int, contentId: Long, alertHeadline: String?, alertId: String?, alertDescription: String?, alertTopicTag: String?, associatedUrl: String?, category: String?): PendingIntent {
            val intent = when (contentId) {
                0L -> ActivityPushAlertReceiver.getPushAlertAssociatedUrlIntent(context, requestCode, -1, alertHeadline, alertId, alertDescription, alertTopicTag, false, associatedUrl, category)
                else -> ActivityPushAlertReceiver.getPushAlertContentIntent(context, requestCode, contentId, alertHeadline, alertId, alertDescription, alertTopicTag, alertTopicTag != null, category)
            }
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
            // notification rather than from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        }

        /**
         * The activity PendingIntent is passed to getIndirectIntent, and the returned intent is
         * the one attached to the action. Any failure here is swallowed by the callers' try/catch,
         * which leaves out the save action.
         */
        private fun getSaveArticlePendingIntent(context: Context, contentId: Long, pushMessageAlert: String?, alertId: String, isTopicsType: Boolean, requestCode: Int): PendingIntent {
            val pendingIntent = PendingIntent.getActivity(
                    context,
                    requestCode,
                    createSaveArticleIntent(
                            context,
                            contentId,
                            pushMessageAlert,
                            alertId,
                            isTopicsType,
                            requestCode),
                    PendingIntent.FLAG_CANCEL_CURRENT)

            return getIndirectIntent(context, pendingIntent, requestCode)
        }

        /**
         * Returns null when SharingUtility gives no share intent, and the caller then leaves out
         * the share action.
         */
        private fun getSharePendingIntent(context: Context, content: Content, pushMessageAlert: String?, alertId: String?, isTopicsType: Boolean, requestCode: Int): PendingIntent? {
            var sharePendingIntent: PendingIntent? = null

            SharingUtility.createShareContentIntent(context, content, ActivityShare.ShareFrom.PUSH_ALERT)?.run {
                // These extras let the share screen know which alert and notification it came
                // from, including whether it was a topic alert.
                putExtra("com.urbanairship.push.ALERT", pushMessageAlert)
                putExtra(StringTags.ALERT_ID, alertId)
                putExtra(StringTags.ALERT_IS_TOPICS_TYPE, isTopicsType)
                putExtra(StringTags.ALERT_NOTIFICATION_ID, requestCode)

                // The share intent reuses the notification's request code. notificationDismissed
                // later looks up an ActivityShare intent under the same code to cancel it.
                sharePendingIntent = PendingIntent.getActivity(
                        context,
                        requestCode,
                        this,
                        PendingIntent.FLAG_CANCEL_CURRENT)
            }

            return sharePendingIntent
        }

        /**
         * Without a bundle the original intent is returned unchanged and no analytics indirection
         * happens. With one, the original, the dismissal flag and the id are handed to
         * getPushAlertIndirectUAIntent, and the result is sent as a broadcast with request code 0.
         */
        private fun wrapIntentForUrbanAirship(context: Context, contentIntent: PendingIntent, isDelete: Boolean, uaBundle: Bundle?, notificationId: Int): PendingIntent {
            return when {
                uaBundle == null -> contentIntent
                else -> PendingIntent.getBroadcast(context, 0, getPushAlertIndirectUAIntent(context, contentIntent, uaBundle, isDelete, notificationId), 0)
            }
        }

        /**
         * Builds an intent for Urban Airship's [NotificationProxyActivity] that reports a click on,
         * or dismissal of, a notification and carries the intent that would have been fired
         * without the indirection.
         *
         * @param context application context
         * @param contentIntent the original content intent
         * @param isDelete whether the intent reports a dismissal instead of a click
         * @param uaBundle Urban Airship push bundle
         * @param notificationId notification ID
         * @return a wrapped intent
         */
        fun wrapIntentForUrbanAirshipAnalytics(context: Context, contentIntent: PendingIntent, isDelete: Boolean, uaBundle: Bundle, notificationId: Int): Intent {
            val indirectAction: String
            val contentIntentKey: String
            // The dismissal and response cases differ only in the action and in the extra key that
            // holds the original intent; the proxy reads the intent under the key matching the
            // action.
            if (isDelete) {
                indirectAction = "com.urbanairship.push.ACTION_NOTIFICATION_DISMISSED"
                contentIntentKey = "com.urbanairship.push.EXTRA_NOTIFICATION_DELETE_INTENT"
            } else {
                indirectAction = "com.urbanairship.push.ACTION_NOTIFICATION_RESPONSE"
                contentIntentKey = "com.urbanairship.push.EXTRA_NOTIFICATION_CONTENT_INTENT"
            }
            // A random UUID category makes every returned intent differ under Intent.filterEquals,
            // so PendingIntents built from separate calls never match and overwrite one another.
            return Intent(context, NotificationProxyActivity::class.java)
                    .setAction(indirectAction)
                    .addCategory(UUID.randomUUID().toString())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE", uaBundle)
                    .putExtra("com.urbanairship.push.NOTIFICATION_ID", notificationId)
                    .putExtra(contentIntentKey, contentIntent)
        }

        @JvmStatic fun notificationDismissed(context: Context, notificationId: Int) {
            // A topic dismissal resets the stored topic state and cancels the three topic request
            // codes. The lookups use a bare ActivityPushAlertReceiver intent, so a stored intent
            // is found only if it is equal to it under filterEquals and has the same code.
            if (notificationId == FOLLOW_TOPIC_ID) {
                CurrentTopicNotification.reset(context)
                val myTopicsIntent = Intent(context, ActivityPushAlertReceiver::class.java)
                cancelPendingIntent(context, FOLLOW_TOPIC_ACTION_TOPIC, myTopicsIntent)
                cancelPendingIntent(context, FOLLOW_TOPIC_ACTION_MY_TOPICS, myTopicsIntent)
                cancelPendingIntent(context, FOLLOW_TOPIC_ACTION_MANAGE, myTopicsIntent)
            } else {
                // For content notifications the id is dropped from the active set; the topic id is
                // never stored there.
                activeContentNotifications.remove(notificationId)
            }
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(notificationId)

            // These three lookups use the notification id as the request code, one per activity
            // component. For topic notifications this id is 42, which also covers
            // createTopicPendingIntent and the content fallback.
            cancelPendingIntent(context, notificationId, Intent(context, ActivityPushAlertReceiver::class.java))
            cancelPendingIntent(context, notificationId, Intent(context, ActivityShare::class.java))
            cancelPendingIntent(context, notificationId, Intent(context, InvisibleNotificationUtilsActivity::class.java))
        }

        /**
         * FLAG_NO_CREATE returns null instead of creating a new PendingIntent when none matches,
         * so nothing is created just to be cancelled and the null case is skipped.
         */
        private fun cancelPendingIntent(context: Context, requestCode: Int, cancelIntent: Intent) {
            PendingIntent.getActivity(context, requestCode, cancelIntent, PendingIntent.FLAG_NO_CREATE)?.cancel()
        }
    }
}
