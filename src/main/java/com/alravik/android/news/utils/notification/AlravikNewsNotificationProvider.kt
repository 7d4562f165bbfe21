/*
 * Builds the app's own notification for an Airship push, in place of the one the base provider
 * would post. Arguments send every message to one fixed channel, keyed by its tag with id 0.
 * onCreateNotification gathers configuration and environment flags into UAPayload.Configs and
 * hands them, with the message, to OptionsBuilder. It also passes three callbacks: show the
 * result, handle a dismissal, and find followed topics that match the push's tags. For
 * follow-topics payloads, the shared CurrentTopicNotification is restored before the build and
 * saved after it, so its state carries across pushes.
 */
package com.alravik.android.news.utils.notification

import android.app.Notification
import android.content.Context
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.PreferencesManager
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
import com.urbanairship.push.notifications.AirshipNotificationProvider
import com.urbanairship.push.notifications.NotificationArguments
import com.urbanairship.push.notifications.NotificationResult

class AlravikNewsNotificationProvider(context: Context, airshipConfigOptions: AirshipConfigOptions) : AirshipNotificationProvider(context, airshipConfigOptions) {

    /**
     * The channel id is hard-coded, and the notification id is always 0 paired with the message's
     * tag.
     */
    override fun onCreateNotificationArguments(context: Context, message: PushMessage): NotificationArguments {
        return NotificationArguments.newBuilder(message)
                .setNotificationChannelId("com.urbanairship.default")
                .setNotificationId(message.notificationTag, 0)
                .build()
    }

    override fun onCreateNotification(context: Context, arguments: NotificationArguments): NotificationResult {
        val message = arguments.message
        val applicationContext = UAirship.getApplicationContext()

        // Flags are read from the application context on each push, so configuration changes apply
        // to the next notification.
        val appConfig = ApplicationConfiguration.getAppConfig(applicationContext)
        val followTopicsEnabled = appConfig.isFollowTopicsEnabled
        val production = ApiEnvironmentManager.isProduction(applicationContext)
        val premiumPaywallEnabled = appConfig.fireFlyConfig.isPremiumPaywallEnabled
        val breakingNewsAlertHatEnabled = appConfig.isBreakingNewsAlertHatEnabled
        val forSubscribersAlertHatEnabled = appConfig.isForSubscribersHatEnabled
        val apiEnvironment = ApiEnvironmentManager.getApiEnvironment(applicationContext)
        val customNotificationHats = appConfig.customNotificationHats

        // All arguments are passed by position, so their order must match the Configs constructor;
        // a reorder there would silently swap the boolean flags.
        val configs = UAPayload.Configs(
                production,
                followTopicsEnabled,
                premiumPaywallEnabled,
                breakingNewsAlertHatEnabled,
                forSubscribersAlertHatEnabled,
                apiEnvironment,
                customNotificationHats
        )

        val optionsBuilder = OptionsBuilder(message, configs)

        // Loads the persisted topic-notification state into the process-wide object before the
        // builder runs, so a push arriving in a fresh process continues from the last saved state.
        if (optionsBuilder.payload.isFollowTopics()) {
            CurrentTopicNotification.restore(context, PreferencesManager.getFollowedTopicsList(context))
        }

        // In the third callback, topics without an id never match; for example, followed ids a and
        // b against tags containing b return only b.
        optionsBuilder.build({
            // call-back to display
            NotificationView.display(applicationContext, it)
        }, {
            // call-back for a dismissed notification
            NotificationView.notificationDismissed(applicationContext, it)
        }, {
            // call-back to match followed topics against the tags
            PreferencesManager.getFollowedTopicsList(applicationContext).filter { topic -> topic.id != null && it.contains(topic.id) }
        })

        // Writes back whatever the build left in the shared state, so the next push's restore sees
        // it.
        if (optionsBuilder.payload.isFollowTopics()) {
            CurrentTopicNotification.save(applicationContext)
        }

        // Nothing further is posted here. The displayed one
        // is posted through the display callback.
        return NotificationResult.cancel()
    }

    /**
     * Left empty because this provider's own result is always cancelled.
     */
    override fun onNotificationCreated(context: Context, notification: Notification, arguments: NotificationArguments) {
        // no-op
    }
}
