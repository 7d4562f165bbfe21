@file:JvmName("NotificationReceiverKt")

package com.alravik.android.news.receiver

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.utils.broadcastAfterAirshipInitialization
import com.alravik.android.news.utils.notification.NotificationView
import com.alravik.android.utils.addMainThreadTask
import java.util.UUID

/**
 * Create an [Intent] for [NotificationReceiver] that reports a dismissed
 * notification.
 * @param context
 * @param notificationId
 * @return
 */
fun createNotificationCancelledIntent(context: Context, notificationId: Int): Intent {
    // ACTION_DELETE with no target intent sends onReceive down its dismissal branch.
    return Intent(context.applicationContext, NotificationReceiver::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        action = Intent.ACTION_DELETE
        putExtra(StringTags.ALERT_CANCEL, true)
        putExtra(StringTags.ALERT_NOTIFICATION_ID, notificationId)
    }
}


/**
 * Create an [Intent] for [NotificationReceiver]
 * pre-populated with the desired toplevel intent (typically something that
 * would launch an Activity unwrapped for Urban Airship analytics), the Push
 * Alert bundle, target notification Id, and
 * whether or not this is a delete operation.
 * @param context
 * @param targetIntent
 * @param uaBundle
 * @param isDelete
 * @param notificationId
 * @return The [Intent] addressed to [NotificationReceiver].
 */
fun getPushAlertIndirectUAIntent(context: Context, targetIntent: PendingIntent, uaBundle: Bundle, isDelete: Boolean, notificationId: Int): Intent {
    // The random category makes every Intent differ under Intent.filterEquals. PendingIntents
    // built from them therefore never match an earlier one and reuse its stale extras.
    return Intent(context, NotificationReceiver::class.java)
            .putExtra(StringTags.ALERT_UA_BUNDLE, uaBundle)
            .putExtra(StringTags.ALERT_TARGET_INTENT, targetIntent)
            .putExtra(StringTags.ALERT_ACTION_IS_DELETE, isDelete)
            .putExtra(StringTags.ALERT_NOTIFICATION_ID, notificationId)
            .addCategory(UUID.randomUUID().toString())
}


/**
 * Create a broadcast [PendingIntent] for [NotificationReceiver]
 * pre-populated with the desired toplevel intent and the target
 * notification Id.
 * @param context
 * @param targetIntent
 * @param notificationId
 * @return The broadcast [PendingIntent].
 */
fun getIndirectIntent(context: Context, targetIntent: PendingIntent, notificationId: Int): PendingIntent {
    // With request code 0 and flags 0, the random category is the only thing keeping each
    // PendingIntent distinct. Without it, a second call returns the first PendingIntent, still
    // carrying the first target and notification id.
    return PendingIntent.getBroadcast(context, 0, Intent(context, NotificationReceiver::class.java)
            .putExtra(StringTags.ALERT_TARGET_INTENT, targetIntent)
            .putExtra(StringTags.ALERT_NOTIFICATION_ID, notificationId)
            .addCategory(UUID.randomUUID().toString()),
            0)
}

/**
 * Wrap the content intent for Urban Airship analytics and broadcast it
 * once Urban Airship has been initialized.
 * @param context
 * @param contentIntent
 * @param isDelete
 * @param uaBundle
 * @param notificationId
 */
fun sendIntentAfterInitialization(
        context: Context, contentIntent: PendingIntent,
        isDelete: Boolean,
        uaBundle: Bundle, notificationId: Int) {

    // The wrapped intent is broadcast only after Airship finishes initializing, so a tap arriving
    // during a cold start is not dropped.
    broadcastAfterAirshipInitialization(context,
            NotificationView.wrapIntentForUrbanAirshipAnalytics(context,
                    contentIntent, isDelete, uaBundle, notificationId))
}


/**
 * Send the content intent from a main thread task.
 * @param contentIntent
 */
fun sendIntentAfterInitialization(contentIntent: PendingIntent) {
    // The send is queued on the main thread rather than run on the receiver's call stack.
    addMainThreadTask {
        contentIntent.send()
    }

}
