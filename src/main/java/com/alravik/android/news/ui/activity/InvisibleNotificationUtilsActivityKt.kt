/*
 * Builds the intent that starts InvisibleNotificationUtilsActivity, storing the article id, alert
 * text, alert id, topics flag and notification id under the keys that activity reads back.
 */
@file:JvmName("InvisibleNotificationUtilsActivityKt")

package com.alravik.android.news.ui.activity

import android.content.Context
import android.content.Intent
import com.alravik.android.news.staticvalues.StringTags

fun createSaveArticleIntent(context: Context, contentId: Long, pushMessageAlert: String?,
                            alertId: String, isTopicsType: Boolean, notificationId: Int) : Intent{
    val intent = Intent(context.applicationContext, InvisibleNotificationUtilsActivity::class.java)
    intent.putExtra(StringTags.ARTICLE_ID, contentId)
    intent.putExtra("com.urbanairship.push.ALERT", pushMessageAlert)
    intent.putExtra(StringTags.ALERT_ID, alertId)
    intent.putExtra(StringTags.ALERT_IS_TOPICS_TYPE, isTopicsType)
    // Lets the activity dismiss the notification that carried this action.
    intent.putExtra(StringTags.ALERT_NOTIFICATION_ID, notificationId)

    return intent
}
