package com.alravik.android.utils

import android.os.Handler
import android.os.Looper
import com.alravik.android.content.CancelableRequest
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "background-task").apply { isDaemon = true }
}

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private fun isDone(future: Future<*>?) = future == null || future.isDone

private fun await(future: Future<*>?) {
    try {
        future?.get()
    } catch (e: Exception) {
        // a failed or canceled task no longer holds anything back
    }
}

fun addBackgroundTask(task: Runnable): Future<*> = backgroundExecutor.submit(task)

fun addMainThreadTask(task: () -> Unit) {
    mainHandler.post(task)
}

/**
 * Runs [task] now when [initializer] and [lastTask] are done; otherwise queues it to run on the
 * main thread after both, and returns the queued task (the next call's lastTask).
 */
fun maybeAddMainThreadTask(initializer: Future<*>?, lastTask: Future<*>?, task: () -> Unit): Future<*>? {
    if (isDone(initializer) && isDone(lastTask)) {
        task()
        return null
    }
    return backgroundExecutor.submit(Runnable {
        await(initializer)
        await(lastTask)
        mainHandler.post(task)
    })
}

/**
 * Starts the request now when [initializer] and [lastRequest] are done. Otherwise the request is
 * started on the main thread after both, in the order of the calls, and the returned
 * CancelableFutureTask stands for it: canceled before then, it never starts.
 */
fun maybeAddCancelableMainThreadRequest(initializer: Future<*>?, lastRequest: Future<*>?,
                                        request: () -> CancelableRequest): CancelableRequest {
    if (isDone(initializer) && isDone(lastRequest)) {
        return request()
    }
    lateinit var task: CancelableFutureTask<Unit>
    task = CancelableFutureTask(Callable {
        await(initializer)
        await(lastRequest)
        mainHandler.post {
            if (!task.isCanceled()) task.request = request()
        }
        Unit
    })
    backgroundExecutor.execute(task)
    return task
}
