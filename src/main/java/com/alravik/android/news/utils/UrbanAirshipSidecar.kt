package com.alravik.android.news.utils

import android.content.Context
import android.content.Intent
import com.alravik.android.news.ui.activity.MyApplication
import com.urbanairship.UAirship

/**
 * The app's part of Airship's take-off (called from AlravikNewsUAAutoPilot.onAirshipReady): quiet
 * time, alert tags and the channel id (MyApplication.urbanAirshipInitializationInternal).
 */
fun urbanAirshipInitialization(context: Context, airship: UAirship) {
    MyApplication.urbanAirshipInitializationInternal(context, airship)
}

/**
 * Delivers the intent once Airship is ready, so a notification tapped during a cold start is not
 * lost: an activity intent is started, any other is broadcast.
 */
fun broadcastAfterAirshipInitialization(context: Context, intent: Intent) {
    val appContext = context.applicationContext
    UAirship.shared(UAirship.OnReadyCallback {
        if (intent.resolveActivity(appContext.packageManager) != null) {
            appContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else {
            appContext.sendBroadcast(intent)
        }
    })
}
