/*
 * Configures Urban Airship and hooks the app into it. The SDK calls createAirshipConfigOptions
 * first, which picks production or development credentials from a stored flag and sends
 * notifications to CHANNEL_ID. When the SDK is ready, onAirshipReady turns on user notifications,
 * installs the app's notification provider and registers ChannelListener. It then runs the shared
 * urbanAirshipInitialization.
 */
package com.alravik.android.news.receiver

import android.content.Context
import com.alravik.android.news.R
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.notification.AlravikNewsNotificationProvider
import com.alravik.android.news.utils.urbanAirshipInitialization
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.Autopilot
import com.urbanairship.UAirship
import com.urbanairship.channel.AirshipChannelListener

class AlravikNewsUAAutoPilot : Autopilot() {


    companion object {
        const val CHANNEL_ID = "com.urbanairship.default"
    }

    /**
     * The provider and the channel listener are set up before urbanAirshipInitialization and the
     * base callback run.
     */
    override fun onAirshipReady(airship: UAirship) {
        val pushManager = UAirship.shared().pushManager
        pushManager.isUserNotificationsEnabled = true
        UAirship.shared().pushManager.setNotificationProvider(
                AlravikNewsNotificationProvider(UAirship.getApplicationContext(), airship.airshipConfigOptions))

        //listen for channel creation
        UAirship.shared().channel.addChannelListener(ChannelListener())

        urbanAirshipInitialization(UAirship.getApplicationContext(), airship)
        super.onAirshipReady(airship)
    }

    /**
     * The stored production flag decides which key and secret pair the SDK uses. The resource
     * strings must exist, or getString throws.
     */
    override fun createAirshipConfigOptions(context: Context): AirshipConfigOptions {
        return AirshipConfigOptions.Builder()
                .setInProduction(PreferencesManager.getIsUrbanAirshipInProduction(context))
                .setDevelopmentAppKey(context.getString(R.string.developmentAppKey))
                .setDevelopmentAppSecret(context.getString(R.string.developmentAppSecret))
                .setProductionAppKey(context.getString(R.string.productionAppKey))
                .setProductionAppSecret(context.getString(R.string.productionAppSecret))
                .setProductionFcmSenderId(context.getString(R.string.gcmSender))
                .setDevelopmentFcmSenderId("YOUR_DEVELOPMENT_FCM_SENDER_ID")
                .setNotificationChannel(CHANNEL_ID)
                .build()
    }

    /**
     * Both callbacks write the same preference, so it always holds the most recently created or
     * updated channel id.
     */
    private class ChannelListener : AirshipChannelListener {
        /**
         * Read at construction from UAirship, which is ready because the listener is only created
         * inside onAirshipReady.
         */
        val appContext: Context = UAirship.getApplicationContext()
        override fun onChannelCreated(channelId: String) {
            PreferencesManager.setUaChannelId(appContext, channelId)
        }

        override fun onChannelUpdated(channelId: String) {
            PreferencesManager.setUaChannelId(appContext, channelId)
        }

    }

}
