/*
 * Holds process-wide comScore state. init() stores the context, publisher id, secret and
 * application name, then ensureInitialized() schedules one background task that registers the
 * publisher configuration and starts Analytics. The streaming helpers queue their calls through
 * maybeAddMainThreadTask, passing it that initializer future and the previous task, and store each
 * returned future in lastTask for the next call. init() must run first, because reading a lateinit
 * field before it is assigned throws UninitializedPropertyAccessException.
 */
package com.alravik.android.news.utils

import android.content.Context
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.comscore.streaming.ReducedRequirementsStreamingAnalytics
import com.alravik.android.ads.ConsentService
import com.alravik.android.utils.addBackgroundTask
import com.alravik.android.utils.maybeAddMainThreadTask
import java.util.HashMap
import java.util.concurrent.Future

private lateinit var appContext: Context
private lateinit var appName: String

private var comScoreInitializer: Future<*>? = null

private val lock = Any()
private lateinit var pubId: String
private lateinit var pubSecret: String
private var lastTask: Future<*>? = null

fun init(context: Context,
         publisherId: String,
         publisherSecret: String,
         applicationName: String) {
    appContext = context.applicationContext
    pubId = publisherId
    pubSecret = publisherSecret
    appName = applicationName

    ensureInitialized()
}

/**
 * The check outside the lock skips synchronization once the task is scheduled. The repeated check
 * inside the lock means concurrent callers schedule the task only once.
 */
fun ensureInitialized() {
    if (comScoreInitializer == null) {
        synchronized(lock) {
            if (comScoreInitializer == null) {
                comScoreInitializer =
                    addBackgroundTask {
                        val map = HashMap<String, String>()
                        // The cs_ucfr persistent label carries the consent status for COMSCORE_ID,
                        // read when the task runs rather than when init() is called.
                        map["cs_ucfr"] = ConsentService.authorizationStatus(appContext, ConsentService.COMSCORE_ID).toString()
                        val publisherConfig = PublisherConfiguration.Builder()
                            .publisherId(pubId)
                            .publisherSecret(pubSecret)
                            .applicationName(appName)
                            .persistentLabels(map)
                            .vce(false)
                            .build()
                        Analytics.getConfiguration().addClient(publisherConfig)
                        Analytics.start(appContext)
                    }
            }
        }
    }
}

/**
 * Reads the consent status again and overwrites cs_ucfr on the publisher configuration registered
 * under pubId, so pubId must already be set by init().
 */
fun updateWithLabel(context: Context) {
    Analytics.getConfiguration().getPublisherConfiguration(pubId)
        .setPersistentLabel(
            "cs_ucfr",
            ConsentService.authorizationStatus(
                context,
                ConsentService.COMSCORE_ID
            ).toString()
        )
}

fun playVideoAdvertisement(
    comscoreStreamingTag: ReducedRequirementsStreamingAnalytics,
    adMetaData: HashMap<String, String>, adType: Int
) {
    lastTask = maybeAddMainThreadTask(comScoreInitializer, lastTask) {
        comscoreStreamingTag.playVideoAdvertisement(adMetaData, adType)
    }
}

fun playVideoContentPart(
    comscoreStreamingTag: ReducedRequirementsStreamingAnalytics,
    contentMetaData: HashMap<String, String>, contentType: Int
) {
    lastTask = maybeAddMainThreadTask(comScoreInitializer, lastTask) {
        comscoreStreamingTag.playVideoContentPart(contentMetaData, contentType)
    }
}

fun stop(comscoreStreamingTag: ReducedRequirementsStreamingAnalytics) {
    lastTask = maybeAddMainThreadTask(comScoreInitializer, lastTask) {
        comscoreStreamingTag.stop()
    }
}
