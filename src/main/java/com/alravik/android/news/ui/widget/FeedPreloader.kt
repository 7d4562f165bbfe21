/*
 * Loads the front feed for one named navigation section on behalf of a widget and reports the
 * outcome to a FeedPreloaderListener. The constructor looks the section up by name in the bundled
 * nav config. start() cancels any earlier request and issues a new load. Its callbacks go to an
 * inner listener, which reports downloadComplete or downloadFailed with the widget id, section
 * name and job parameters. activeRequest is the only mutable state, and start() and cancel() share
 * it.
 */
package com.alravik.android.news.ui.widget

import android.app.job.JobParameters
import android.content.Context
import android.util.Log
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.loadFront
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.UrlProducer
import java.util.concurrent.TimeUnit

class FeedPreloader(
    val context: Context,
    widgetId: Int,
    val sectionName: String,
    val jobParameters: JobParameters?,
    val listener: FeedPreloaderListener?
) {
    private val articlesListener: ArticlesRetrievalListener =
        ArticlesRetrievalListener(widgetId, sectionName, listener)
    private val section: NavModule?
    private var activeRequest: CancelableRequest? = null

    /**
     * True only when the section was found and has topHeadlines. start() and cancel() dereference
     * section with !!, so they throw a NullPointerException when section is null.
     */
    val isValid: Boolean
        get() = section != null && section.topHeadlines != null

    private inner class ArticlesRetrievalListener(
        val widgetId: Int,
        val sectionName: String,
        val listener: FeedPreloaderListener?
    ) : ContentRetrievalListener<ContentFeed> {
        override fun onResponse(articles: ContentFeed) {
            // Success needs more than one item. Null contents, or a feed with zero or exactly one
            // item, is reported as a failure with a null exception.
            if (articles.contents != null && articles.contents!!.size > 1) {

                listener?.downloadComplete(widgetId, sectionName, jobParameters)
            } else {
                Log.e("WidgetUtils", "received a callback, but articles contents were empty")
                listener?.downloadFailed(widgetId, sectionName, jobParameters, null)
            }
        }

        override fun onError(e: Exception) {
            listener?.downloadFailed(widgetId, sectionName, jobParameters, e)
        }
    }

    fun start(): FeedPreloader {
        if (activeRequest != null) {
            activeRequest!!.cancel()
        }
        ApplicationConfiguration.getAppConfig(context)
        ApiEnvironmentManager.getApiEnvironment(context)
        Log.v("WidgetUtils", "loading articles for section " + section!!.name + " listener=" + listener)
        
        // The cache time is TimeUnit.MINUTES.toMillis(5), which is 300000 ms. The returned handle
        // is kept so a later start() or cancel() can stop this request.
        activeRequest = loadFront(
            ApiEnvironmentManager.isProduction(context.applicationContext),
            UrlProducer.getModuleId(context.applicationContext, section.topHeadlines),
            articlesListener,
            null,
            ContentRetriever.CachePolicy.PREFER_FRESH,
            TimeUnit.MINUTES.toMillis(5),
            null
        )
        return this
    }

    fun cancel() {
        Log.v("WidgetUtils", "loading canceled for section " + section!!.name)
        if (activeRequest != null) {
            activeRequest!!.cancel()
        }
        activeRequest = null
    }

    init {
        this.section = NewsContent.getNavigation(context.applicationContext, R.raw.nav_config, null)
            .getModuleByName(sectionName)
    }
}
