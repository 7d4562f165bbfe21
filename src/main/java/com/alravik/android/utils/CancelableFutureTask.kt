package com.alravik.android.utils

import com.alravik.android.content.CancelableRequest
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

/**
 * A queued task that can be canceled before it runs, and that passes cancel on to the request it
 * started.
 */
class CancelableFutureTask<T>(callable: Callable<T>) : FutureTask<T>(callable), CancelableRequest {
    @Volatile
    private var canceled = false

    @Volatile
    var request: CancelableRequest? = null

    override fun cancel() {
        canceled = true
        cancel(false)
        request?.cancel()
    }

    override fun isCanceled(): Boolean = canceled
}
