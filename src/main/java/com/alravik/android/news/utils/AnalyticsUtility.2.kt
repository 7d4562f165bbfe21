package com.alravik.android.news.utils

import android.annotation.SuppressLint
import android.content.Context
import com.adobe.mobile.Config
import com.alravik.android.analytics.OmnitureTracker
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import java.util.regex.Pattern

class AnalyticsUtility {
    companion object {
        /**
         * Must be set by configOmniture before any read, or access throws.
         */
        private lateinit var publicationName: String
        private var internalProviderRegex: Pattern? = null
        var chartbeatTitle: String? = null
        var chartbeatViewId: String = ""

        /**
         * toLowerCase() below uses the default locale, which this suppression covers.
         */
        @SuppressLint("DefaultLocale")
        @JvmStatic fun configOmniture(context: Context?)
        {
            // set the context
            Config.setContext(context!!.applicationContext)

            // configure Omniture's logging
            Config.setDebugLogging(true)

            publicationName = ApplicationConfiguration.getAppConfig(context).publicationName.toLowerCase()
            // Only names containing "usa today" lose their spaces, so "usa today network" becomes
            // "usatodaynetwork"; other names keep them.
            if(publicationName.contains("usa today"))
            {
                //Remove spaces from the publication name
                publicationName = publicationName.replace(" ", "")
            }

            val omnitureKey : String = context.getString(R.string.omniture_prod_account)

            OmnitureTracker.initialize(omnitureKey, "${context.getString(R.string.analytics_app_name)} ${context.getString(R.string.analytics_app_name_suffix)}")

            // Build the internal provider regex only once
            if(internalProviderRegex == null)
            {
                // Kept for the process, so later calls with a different context reuse the first
                // regex.
                internalProviderRegex = UtilNews.getOembedSpikeUrlCheckRegex(context)
            }

            Config.setSmallIconResourceId(R.drawable.notification_icon);
            Config.setLargeIconResourceId(R.drawable.notification_icon);
        }
    }
}
