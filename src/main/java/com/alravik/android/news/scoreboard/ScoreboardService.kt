/*
 * Runs an unbound Android service that keeps a scoreboard of live events in the notification tray.
 * onCreate wires one view model, a view built on it and a WebSocket score provider holding both,
 * and every intent action then goes through onStartCommand. ADD rebuilds the event and league
 * passed by getIntent into a live score; CLOSE, NEXT and REFRESH ask the view model or provider
 * first. The view model also picks the restart mode and whether removing the task ends the
 * service.
 */
package com.alravik.android.news.scoreboard

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.widget.Toast
import com.alravik.android.content.news.nativescores.entities.NativeEvent
import com.alravik.android.content.news.nativescores.impl.NativeEventImpl
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.utils.AnalyticsUtility
import java.io.Serializable

class ScoreboardService : Service() {

    lateinit var viewModel: ScoreboardContract.ViewModel
    lateinit var scoreProvider: ScoreboardContract.ScoreProvider
    lateinit var view: ScoreboardContract.View

    companion object {

        private val packageName = "com.alravik.android.news.action."
        val EVENT_KEY = "event_key"
        val LEAGUE_KEY = "league_key"
        val REFRESH_ACTION = packageName + "REFRESH"
        val CLOSE_ACTION = packageName + "CLOSE"
        val NEXT_ACTION = packageName + "NEXT"
        val ADD_ACTION = packageName + "ADD"

        /**
         * Set true on the first getIntent call, so the loading notification is shown only once
         * while this process lives.
         */
        var started: Boolean = false

        // Builds the intent that adds an event to the scoreboard; shows the loading notification on first use.
        @JvmStatic
        fun getIntent(context: Context, event: NativeEvent, leagueName: String): Intent {
            Toast.makeText(context, "Scoreboard in Notifications Tray", Toast.LENGTH_LONG).show()
            if (!started) {
                ScoreboardView.loadingNotification(context)
                started = true
            }
            val intent = Intent(context, ScoreboardService::class.java)
            intent.setAction(ADD_ACTION)
            // The ADD branch reads this extra back as NativeEventImpl, so an event of any other
            // class makes that cast throw.
            intent.putExtra(EVENT_KEY, event as Serializable)
            intent.putExtra(LEAGUE_KEY, leagueName.toLowerCase())
            return intent
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        // Built in this order because the view needs the view model and the provider needs both.
        viewModel = ScoreboardViewModel(this)
        view = ScoreboardView(this, viewModel)
        scoreProvider = WebSocketScoreProvider(viewModel, this, view)

        AnalyticsUtility.configOmniture(this)
        AnalyticsUtility.configLocalytics(application, ApplicationConfiguration.getAppConfig(applicationContext).isLocalyticsEnabled())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        intent?.action?.let { action ->
            when (action) {
                CLOSE_ACTION -> {
                    // A true result stops score updates, drops the foreground notification and
                    // ends the service; otherwise only the view is redrawn.
                    if (viewModel.onClose()) {
                        scoreProvider.stop()
                        stopForeground(true)
                        stopSelf()
                    } else {
                        view.onUpdate()
                    }
                }
                REFRESH_ACTION -> {
                    scoreProvider.refresh()
                }
                NEXT_ACTION -> {
                    if (viewModel.onNext()) {
                        view.onUpdate()
                    }
                }
                ADD_ACTION -> {
                    val event = intent.getSerializableExtra(EVENT_KEY) as NativeEventImpl
                    // The !! throws if an ADD intent lacks the league extra.
                    val leagueName: String = intent.getStringExtra(LEAGUE_KEY)!!
                    val score = LiveEventImpl(event, leagueName)
                    viewModel.onAdd(score, this)
                    view.onUpdate()
                    // Refreshing right after adding fetches scores for the new event.
                    scoreProvider.refresh()
                }
            }
        }

        // The view model chooses the restart mode even when the intent is null or its action is
        // unknown.
        return viewModel.onStartCommand()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        if (viewModel.onTaskRemoved()) {
            stopSelf()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        viewModel.onDestroy()
        scoreProvider.onDestroy()
        view.onDestroy()
    }
}
