/*
 * Drives one content request through memory cache, then disk cache, then network, and delivers
 * either a result or an error to the listener. The subclass's networkRequest enqueues an OkHttp
 * call with this object as the Callback, so replies come back through onResponse and onFailure
 * here. onResponse unwraps data.response from the JSON envelope and hands it to handleSuccess,
 * which parseResponse can serve by converting it on the parser executor. Failures go through
 * handleFailure, which can fall back to stale cached copies. The volatile canceled flag is checked
 * at each step so that cancel stops later listener calls.
 */
package com.alravik.android.content

import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import java.util.concurrent.ExecutorService
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Base class for Content API requests.
 */
abstract class RootContentApiRequest<IntermediateType, T>
    (val key: String? = null,
     val cachePolicy: ContentRetriever.CachePolicy = ContentRetriever.CachePolicy.UNCACHED,
     private val cacheLifetime: Long = 0,
     private val intermediateType: Class<IntermediateType>,
     val type: Class<T>,
     val listener: ContentRetrievalListener<T>? = null,
     val transformer: Transformer<IntermediateType, T>? = null)
    : CancelableRetrofitRequest, Callback
{

    // If the listener is itself a CancelableRequest it is cancelled too; the flag is what every
    // callback path checks before notifying.
    override fun cancel() {
        (listener as? CancelableRequest)?.cancel()
        canceled = true
    }

    override fun isCanceled(): Boolean {
        return canceled
    }

    // Volatile because cancel writes it on the caller's thread while OkHttp callbacks and executor
    // tasks read it on others.
    @Volatile
    var canceled = false

    /**
     * Start the request.
     */
    override fun submit(): CancelableRequest {
        // fetch our cached item, if we can.
        val cached = if (key != null) {
            // Memory cache first, with this request's policy passed along to the lookup.
            ObjectCache.getCachedResult(key, cachePolicy, type)
        } else {
            null
        }
        if (cached != null) {
            listener?.onResponse(cached)
        } else {
            // it wasn't in our memory cache.
            // consider consulting the disk cache
            if (key != null && cachePolicy.readCache() && hasEntry(ContentRetriever.getContentDiskCache(), key)) {
                // The disk read answers through this callback; a null entry or a null
                // determineResult both fall through to the network.
                getEntry(ContentRetriever.getContentDiskCache(), key, cachePolicy, intermediateType) { entry ->
                    if (!canceled) {
                        val result = if (entry != null) {
                            determineResult(entry.data, key, cachePolicy, cacheLifetime, entry.expiration, type, transformer, null)
                        } else {
                            null
                        }
                        if (result != null) {
                            listener?.onResponse(result)
                        } else {
                            // it also wasn't in our disk cache. kick off the network request.
                            networkRequest()
                        }
                    }
                }
            } else {
                // it wasn't in our caches.  hit the network!
                networkRequest()
            }
        }
        // Returns at once; on a memory hit the listener has already been called synchronously on
        // this thread.
        return this
    }

    /**
     * Override this function to make the network request for this API call.
     */
    abstract fun networkRequest()

    val mapper: ObjectMapper = Parser.getObjectMapper()

    val executor: ExecutorService = Parser.getParserExecutor()

    /**
     * Called when some Type of data is successfully retrieved.
     */
    abstract fun handleSuccess(data: Any)

    /**
     * Enqueued network request succeeded.
     */
    override fun onResponse(call: Call, response: Response) {
        // use closes the response on every path, including the early return when canceled.
        response.use {
            if (canceled) {
                return
            }
            if (response.isSuccessful) {
                // A missing body, an IOException while parsing, or a null data.response all become
                // null and end up as the "404 - not found" failure.
                val data = try {
                    response.body?.charStream()?.let { response ->
                        mapper.readValue(
                                response,
                                ContentApiResponse::class.java)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }?.data?.response
                if (data == null) {
                    handleFailure(IOException("404 - not found"))
                } else {
                    handleSuccess(data)
                }
            } else {
                // Non-2xx replies fail with the HTTP status message as the exception text.
                handleFailure(IOException(response.message))
            }
        }
    }

    fun parseResponse(data: Any) {
        (data as? MutableMap<*, *>)?.let {
            // A top-level map with type "text" and authoringTypeCode "promo" is rewritten before
            // conversion, so {"type":"text","authoringTypeCode":"promo"} becomes
            // {"type":"promo",...}; nested maps and non-map data are left alone.
            if (it["type"]?.toString()?.equals("text") == true && it["authoringTypeCode"]?.toString()?.equals("promo") == true) {
                @Suppress("UNCHECKED_CAST")
                (it as MutableMap<String, Any>)["type"] = "promo"
            }
        }
        // Conversion runs on the parser executor, so the listener gets onResponse or onError from
        // that thread, not the caller's.
        executor.submit(Runnable {
            // Starts as a plain Exception so handleFailure always receives a Throwable, even when
            // convertValue returns null without throwing.
            var error: Throwable = Exception()
            val intermediate = try {
                mapper.convertValue(data, intermediateType)
            } catch (e: Exception) {
                error = e
                null
            }
            if (!canceled) {
                if (intermediate != null) {
                    // Fresh network data passes no expiration and supplies the raw data as the
                    // last argument, unlike the cache paths, which pass null.
                    listener?.onResponse(determineResult(intermediate, key, cachePolicy, cacheLifetime, null, type, transformer, data))
                } else {
                    handleFailure(error)
                }
            }
        })
    }

    /**
     * Enqueued network request failed.
     */
    fun handleFailure(t: Throwable) {
        if (canceled) {
            return
        }
        // Converted once so every onError below reports the same exception.
        val e = ContentRetriever.convertRetrofitThrowable(t)
        if (cachePolicy.staleReadOnError()) {
            // Fall back to cached contents, if any; otherwise fire an onError.
            val cached = if (key != null) {
                // Unlike submit, both cache lookups here pass null instead of cachePolicy.
                ObjectCache.getCachedResult(key, null, type)
            } else {
                null
            }
            if (cached != null) {
                listener?.onResponse(cached)
            } else {
                // The disk fallback still requires readCache and an existing entry; otherwise the
                // error is reported.
                if (key != null && cachePolicy.readCache() && hasEntry(ContentRetriever.getContentDiskCache(), key)) {
                    getEntry(ContentRetriever.getContentDiskCache(), key, null, intermediateType) { entry ->
                        if (!canceled) {
                            val result = if (entry != null) {
                                determineResult(entry.data, key, cachePolicy, cacheLifetime, entry.expiration, type, transformer, null)
                            } else {
                                null
                            }
                            if (result != null) {
                                listener?.onResponse(result)
                            } else {
                                listener?.onError(e)
                            }
                        }
                    }
                } else {
                    // it wasn't in our caches; report the error.
                    listener?.onError(e)
                }
            }
        } else {
            // Without staleReadOnError, the error is reported even if a cached copy exists.
            listener?.onError(e)
        }
    }

    // Transport-level failures share the same path as HTTP errors and empty bodies.
    override fun onFailure(call: Call, e: IOException) {
        handleFailure(e)
    }
}
