/*
 * Builds the scoreboard notification from the view model's current event and posts it with
 * startForeground. Each update therefore refreshes the notification and keeps the service in the
 * foreground. The companion posts a loading notification under the same id before the first scores
 * arrive, so the first update replaces it. Button taps come back to ScoreboardService as service
 * intents with their own actions, and onDestroy removes the notification.
 */
package com.alravik.android.news.scoreboard

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.alravik.android.news.R

/**
 * The scoreboard in the notification tray: the game on show with its score and when it was last
 * updated, and buttons for the next game, a refresh and closing it. While it shows, the service
 * runs in the foreground.
 */
class ScoreboardView(private val service: Service, private val viewModel: ScoreboardContract.ViewModel) : ScoreboardContract.View {

    companion object {
        /**
         * Shared by the loading and live notifications, so the live one replaces the loading one
         * in place. The cancel in onDestroy removes whichever of the two is showing.
         */
        const val NOTIFICATION_ID = 4711
        private const val CHANNEL_ID = "scoreboard"

        private fun builder(context: Context): NotificationCompat.Builder {
            // Notification channels exist only from Android O on. Creating the channel again on
            // every build does not add a second one, and low importance keeps it silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.scoreboard_channel_name), NotificationManager.IMPORTANCE_LOW))
            }
            // setOnlyAlertOnce stops repeated updates under the same id from alerting again after
            // the first post.
            return NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setOnlyAlertOnce(true)
        }

        /**
         * Shown while the first scores load.
         */
        @JvmStatic
        fun loadingNotification(context: Context) {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID,
                    builder(context).setContentTitle(context.getString(R.string.scoreboard_loading)).build())
        }
    }

    /**
     * FLAG_UPDATE_CURRENT reuses a matching PendingIntent and refreshes its extras. Android 12 and
     * later require a mutability flag, which FLAG_IMMUTABLE provides.
     */
    private fun action(action: String, requestCode: Int): PendingIntent =
            PendingIntent.getService(service, requestCode, Intent(service, ScoreboardService::class.java).setAction(action),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    override fun onUpdate() {
        // Any exception from currentEvent skips this update and leaves the notification as it was
        // last posted.
        val liveEvent = runCatching { viewModel.currentEvent() }.getOrNull() ?: return
        val event = liveEvent.event
        val away = event?.awayTeam
        val home = event?.homeTeam
        // Missing names or scores become empty strings. For example, away Hawks with 3 and a home
        // team with no name or score gives "Hawks 3 -  ", which trims to "Hawks 3 -".
        val title = "${away?.name ?: ""} ${away?.score ?: ""} - ${home?.name ?: ""} ${home?.score ?: ""}".trim()
        // A null game status is dropped, leaving only the update text. With both present the text
        // reads as status, then " | ", then update.
        val text = listOfNotNull(event?.gameStatus, liveEvent.update).joinToString(" | ")
        val notification = builder(service)
                .setContentTitle(title)
                .setContentText(text)
                .addAction(0, service.getString(R.string.scoreboard_next), action(ScoreboardService.NEXT_ACTION, 1))
                .addAction(0, service.getString(R.string.scoreboard_refresh), action(ScoreboardService.REFRESH_ACTION, 2))
                .addAction(0, service.getString(R.string.scoreboard_close), action(ScoreboardService.CLOSE_ACTION, 3))
                .build()
        service.startForeground(NOTIFICATION_ID, notification)
    }

    override fun onDestroy() {
        NotificationManagerCompat.from(service).cancel(NOTIFICATION_ID)
    }
}
