package com.alravik.android.news.staticvalues

import java.util.concurrent.atomic.AtomicInteger

private val lastNotificationId = AtomicInteger(1000)

/**
 * A new notification id on each call, so notifications made with it never replace each other.
 */
fun nextNotificationId(): Int = lastNotificationId.incrementAndGet()

/**
 * The notification id of a content id; the same content always gets the same id.
 */
fun Long.toNotificationId(): Int = (this % Int.MAX_VALUE).toInt()
