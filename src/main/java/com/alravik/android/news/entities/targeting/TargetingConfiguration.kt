/*
 * Holds the shared targeting configuration in a static field, along with two ways of filling it.
 * loadTargetingConfig fetches a URL through ContentRetriever with a ListenerWrapper. The wrapper
 * turns the raw map into a configuration via TargetingConfigurationImpl, stores it, marks
 * remoteConfigLoaded and passes it on to the caller. getTargetingConfig fills the field lazily
 * from ContentRetriever.getUntyped, using the file name and the bundled raw resource, when nothing
 * is stored yet. Subclasses implement mapInlineModules.
 */
package com.alravik.android.news.entities.targeting

import android.content.Context
import android.util.Log

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.exceptions.InvalidEntityException
import com.alravik.android.news.R
import com.alravik.android.news.impl.targeting.TargetingConfigurationImpl
import com.alravik.android.news.ui.view.model.NewsListViewModel.NewsListItem

import java.io.File
import java.io.Serializable

abstract class TargetingConfiguration : Serializable {
    class IncludeInlinesRequest {
        lateinit var listItems: MutableList<NewsListItem>
        lateinit var module: NavModule
    }

    class IncludeInlinesResponse {
        lateinit var positions: List<Int>
        lateinit var listItems: List<NewsListItem>
    }

    /**
     * Takes the list items and a module and returns positions together with a list.
     */
    abstract fun mapInlineModules(
        context: Context,
        request: IncludeInlinesRequest
    ): IncludeInlinesResponse

    /**
     * Adapts the untyped map callback to the typed listener the caller supplied. The listener may
     * be null.
     */
    class ListenerWrapper internal constructor(
        private val innerListener: ContentRetrievalListener<TargetingConfiguration>?,
        private val fileName: String?,
        private val context: Context
    ) : ContentRetrievalListener<Map<String, Any>> {
        /**
         * The result replaces the shared static field before the caller is notified, so
         * getTargetingConfig returns it from then on.
         */
        override fun onResponse(data: Map<String, Any>) {
            try {
                targetingConfiguration =
                    TargetingConfigurationImpl(context).transform(data) as TargetingConfiguration
                remoteConfigLoaded = true
                innerListener?.onResponse(targetingConfiguration)
            } catch (e: InvalidEntityException) {
                if (fileName != null) {
                    val deleted = File(fileName).delete()
                    if (!deleted) Log.d(
                        "TargetingConfiguration",
                        "Failed to delete targeting config file after parse error"
                    )
                }
                if (innerListener != null) {
                    innerListener.onError(e)
                }
            }
        }

        /**
         * Retrieval errors pass straight through and leave the static state as it is.
         */
        override fun onError(e: Exception) {
            innerListener?.onError(e)
        }
    }

    companion object {
        @JvmStatic
        val version: Double = 1.1
        @JvmStatic
        var targetingConfiguration: TargetingConfiguration? = null

        /**
         * Set only by a successful response in ListenerWrapper. Nothing here resets it.
         */
        @JvmStatic
        var remoteConfigLoaded = false

        @JvmStatic
        val serialVersionUID = 5539269169850890571L

        @JvmStatic
        fun setTargetingConfig(config: TargetingConfiguration?) {
            targetingConfiguration = config
        }

        /**
         * Ignores the context and returns the same constant on every call. Both loading paths use
         * it.
         */
        @JvmStatic
        fun getFileName(context: Context): String {
            return "/targeting_config.json"
        }

        @JvmStatic
        fun loadTargetingConfig(
            context: Context,
            url: String,
            listener: ContentRetrievalListener<TargetingConfiguration>
        ): CancelableRequest {
            val fileName = getFileName(context)

            // The wrapper gets the same file name so it can delete that file when parsing fails.
            return ContentRetriever.loadUntyped(
                url, fileName,
                ListenerWrapper(listener, fileName, context)
            )
        }

        @JvmStatic
        fun getTargetingConfig(context: Context): TargetingConfiguration? {
            // Reloads only when nothing is stored. Once the field is set, later calls return the
            // cached object until it is replaced.
            if (targetingConfiguration == null) {
                Log.d("TargetingConfiguration", "TargetingConfiguration is null, reloading")
                val rawResponse: Map<String, Any> = ContentRetriever.getUntyped(
                    context, getFileName(context),
                    R.raw.targeting_config
                )
                try {
                    targetingConfiguration =
                        TargetingConfigurationImpl(context).transform(rawResponse) as TargetingConfiguration?
                } catch (e: InvalidEntityException) {
                    e.printStackTrace()
                }
            }

            return targetingConfiguration
        }

        @JvmStatic
        fun isRemoteConfigLoaded(): Boolean {
            return remoteConfigLoaded
        }
    }
}
