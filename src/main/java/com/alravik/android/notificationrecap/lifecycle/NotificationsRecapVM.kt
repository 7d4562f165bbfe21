/*
 * Takes a snapshot of the app's active notifications as plain items, sorted newest first, which
 * the recap adapter and view read.
 */
package com.alravik.android.notificationrecap.lifecycle

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.lifecycle.ViewModel

/**
 * The app's notifications still in the status bar, newest first, for the recap list.
 */
class NotificationsRecapVM : ViewModel() {

    class NotificationItem(val title: String?, val text: String?, val postTime: Long, val contentIntent: PendingIntent?)

    var notifications: List<NotificationItem> = emptyList()
        private set

    fun onCreate(context: Context?) {
        // A null context, or a service that is not a NotificationManager, returns early and keeps
        // the previous list.
        val manager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        notifications = manager.activeNotifications
            .sortedByDescending { it.postTime }
            .map {
                val extras = it.notification.extras
                // A missing title or text extra becomes a null field.
                NotificationItem(extras.getCharSequence(Notification.EXTRA_TITLE)?.toString(),
                    extras.getCharSequence(Notification.EXTRA_TEXT)?.toString(), it.postTime, it.notification.contentIntent)
            }
    }
}
