/*
 * Each of the three functions wraps one FireflyContent internal call in a cancelable request,
 * built by maybeAddCancelableMainThreadRequest from ContentRetriever's Retrofit initializer and
 * its last request. Each function then stores the result back as ContentRetriever's last request
 * before returning it. All three share that one last-request slot, so every call replaces whatever
 * the previous call recorded.
 */
package com.alravik.android.content.news.contentaccess

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.contentaccess.entities.SamUser
import com.alravik.android.content.news.contentaccess.entities.UserServiceStatus
import com.alravik.android.utils.CancelableFutureTask
import com.alravik.android.utils.maybeAddCancelableMainThreadRequest

/**
 * The listener may be null and is passed to the internal call unchanged.
 */
fun samUserAction(url: String, params: Map<String, String>,
                  listener: ContentRetrievalListener<SamUser>?): CancelableRequest {
    val request = maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(), ContentRetriever.getLastRequest()) {
        FireflyContent.samUserActionInternal(url, params, listener)
    }
    // The safe cast yields null when the request is not a CancelableFutureTask. Because generics
    // are erased, the Unit type argument is never actually checked.
    ContentRetriever.setLastRequest(request as? CancelableFutureTask<Unit>)
    return request
}

fun samLogout(url: String, params: Map<String, String>,
                  listener: ContentRetrievalListener<ByteArray>?): CancelableRequest {
    val request = maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(), ContentRetriever.getLastRequest()) {
        FireflyContent.samLogoutInternal(url, params, listener)
    }
    ContentRetriever.setLastRequest(request as? CancelableFutureTask<Unit>)
    return request
}

fun userServiceAction(url: String, params: Map<String, String>,
                      listener: ContentRetrievalListener<UserServiceStatus>?): CancelableRequest {
    val request = maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(), ContentRetriever.getLastRequest()) {
        FireflyContent.userServiceActionInternal(url, params, listener)
    }
    ContentRetriever.setLastRequest(request as? CancelableFutureTask<Unit>)
    return request
}
