/*
 * Handles a "save" action from a push notification without showing any UI. It reads the article id
 * and alert details from the launching intent, dismisses the notification and records the action
 * in analytics. It then starts a fresh content load whose result goes to
 * NotificationContentListener, and finishes at once. The listener holds this activity only weakly,
 * so the pending load does not keep the finished activity alive.
 */
package com.alravik.android.news.ui.activity

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.loadContent
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.notification.NotificationView
import java.lang.ref.WeakReference

class InvisibleNotificationUtilsActivity: AppCompatActivity () {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BaseActivity.ensureRemoteConfigLoaded(this)
        if (intent != null) {

            val contentId = intent.getLongExtra(StringTags.ARTICLE_ID, -1L)
            // -1 is the default when the extra is absent; with no id, nothing is loaded and the
            // activity just finishes.
            if (contentId != -1L) {
                val alert = intent.getStringExtra("com.urbanairship.push.ALERT")
                val alertId = intent.getStringExtra(StringTags.ALERT_ID)
                val isTopic = intent.getBooleanExtra(StringTags.ALERT_IS_TOPICS_TYPE, false)
                val notificationId = intent.getIntExtra(StringTags.ALERT_NOTIFICATION_ID, 0)
                NotificationView.notificationDismissed(this, notificationId)
                AnalyticsUtility.trackPushAlertAction(
                    alertId, contentId.toString(), alert, isTopic, "save",
                    applicationContext, ""
                );

                loadContent(
                    ApiEnvironmentManager.isProduction(applicationContext),
                    contentId,
                    caching = ContentRetriever.CachePolicy.PREFER_FRESH,
                    listener = NotificationContentListener(WeakReference<Context>(this)))
            }
        }
        // Runs on every path, including a null intent or a missing id, so the activity never stays
        // open.
        this.finish()
    }
}
