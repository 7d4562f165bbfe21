/*
 * Sends the request as a GraphQL POST through the shared OkHttp client, with the query string as
 * the body and the site code and API key as headers. networkRequest enqueues the call with this
 * object as its callback, so the parent's onResponse and onFailure handle the reply. handleSuccess
 * hands the extracted data to parseResponse. cancel also cancels the in-flight call.
 */
package com.alravik.android.content

import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Content API request sent as a GraphQL POST.
 */
open class TypeTransformingContentApiRequest<IntermediateType, T>(
        key: String? = null,
        cachePolicy: ContentRetriever.CachePolicy = ContentRetriever.CachePolicy.UNCACHED,
        cacheLifetime: Long = 0,
        intermediateType: Class<IntermediateType>,
        type: Class<T>,
        siteCode: String,
        apiKey: String,
        url: String,
        query: String,
        listener: ContentRetrievalListener<T>? = null,
        transformer: Transformer<IntermediateType, T>? = null)
    : RootContentApiRequest<IntermediateType, T>(key, cachePolicy, cacheLifetime, intermediateType, type, listener, transformer),
        CancelableRetrofitRequest {

    /**
     * Built once at construction, so url, headers and query are fixed for this request's lifetime.
     */
    val request = Request.Builder()
            .url(url)
            .addHeader("content-type", "application/graphql")
            .addHeader("x-api-key", apiKey)
            .addHeader("x-sitecode", siteCode)
            .post(RequestBody.create(graphQLContentType, query))
            .build()

    /**
     * Null until networkRequest runs; a cancel before that only sets the flag.
     */
    var call: Call? = null

    override fun cancel() {
        call?.cancel()
        super.cancel()
    }

    override fun networkRequest() {
        // Each call replaces the previous Call, so only the latest one can be cancelled.
        call = ContentRetriever.getOkHttpClient().newCall(request)
        call?.enqueue(this)
    }

    override fun handleSuccess(data: Any) = parseResponse(data)
}
