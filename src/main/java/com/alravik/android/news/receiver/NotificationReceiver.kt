/*
 * Handles broadcasts addressed by the NotificationReceiverKt helpers. If both a target
 * PendingIntent and an Urban Airship bundle are present, it wraps the target for analytics and
 * broadcasts it after initialization. With only a target, it sends it on the main thread. With no
 * target and a delete action, it reports the dismissed notification id.
 */
package com.alravik.android.news.receiver

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.utils.notification.NotificationView

/**
 * This is a BroadcastReceiver to receive Intents from Push notifications.
 */
class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // as? gives null when the extra is missing or is not a PendingIntent, which leads to the
        // delete branch.
        val targetIntent = intent.getParcelableExtra<Parcelable>(StringTags.ALERT_TARGET_INTENT) as? PendingIntent
        val uaBundle = intent.getBundleExtra(StringTags.ALERT_UA_BUNDLE)
        if (targetIntent != null) {
            if (uaBundle != null) {
                // A missing delete flag reads as false, and a missing notification id reads as 0.
                sendIntentAfterInitialization(context, targetIntent, intent.getBooleanExtra(StringTags.ALERT_ACTION_IS_DELETE, false),
                        intent.getBundleExtra(StringTags.ALERT_UA_BUNDLE), intent.getIntExtra(StringTags.ALERT_NOTIFICATION_ID, 0))
            } else {
                sendIntentAfterInitialization(targetIntent)
            }
        } else if (intent.action == Intent.ACTION_DELETE) {
            val notificationId = intent.getIntExtra(StringTags.ALERT_NOTIFICATION_ID, 0)
            NotificationView.notificationDismissed(context, notificationId)
        }
    }
}
