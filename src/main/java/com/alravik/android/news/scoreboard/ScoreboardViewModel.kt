/*
 * Tracks the live events a user follows on a scoreboard, with an index choosing which one is
 * shown, and mirrors each add, update and removal into a repository. Events enter through onAdd or
 * onUpdate, onNext cycles the shown event and onClose drops it; each boolean result tells the
 * caller whether to redraw or whether the last event closed. onStartCommand and onTaskRemoved turn
 * the list state into service lifecycle answers, and starting or ending a follow is reported to
 * analytics. The nested listener saves a downloaded image to a file and opens a share chooser for
 * it.
 */
package com.alravik.android.news.scoreboard

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.news.utils.AnalyticsUtility
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody

class ScoreboardViewModel(private var context: Context) : ScoreboardContract.ViewModel {

    private var index = 0
    private var repository: ScoreboardContract.Repository = RealmRepository()
    private val localticsEventFollowScore = "Follow Score"

    var events: MutableList<LiveEvent> = mutableListOf<LiveEvent>()

    /**
     * Callers must ensure at least one event is held; an empty list makes the lookup throw.
     */
    override fun currentEvent(): LiveEvent {
        return events[index]
    }

    /**
     * Events are matched by eventKey, so an event whose key is already followed is rejected, and
     * so is one the repository refuses. An accepted event becomes the shown one: with two
     * followed, adding a third sets index to 2 and reports followCount "3".
     */
    override fun onAdd(event: LiveEvent, context: Context): Boolean {
        var result = false
        val existingEvent = events.find { it.event?.eventKey == event.event?.eventKey }
        if (existingEvent == null) {
            if (repository.add(event)) {
                events.add(event)
                trackStartEvent(event.league, context)
                index = events.size - 1
                result = true
            }
        }
        return result
    }

    override fun onUpdate(liveEvent: LiveEvent): Boolean {
        val event = liveEvent.event ?: return false

        // Do we have a live event to update?
        val listPosition = events.indexOfFirst { it.event?.eventKey == event.eventKey }
        if (listPosition != -1) {
            events[listPosition] = liveEvent
            repository.update(liveEvent)
            // If the event is the current one displayed in the view, return true to update the view.
            return index == listPosition
        }

        // A live event to update was not found, do we have the key?
        val eventKey = repository.getEventKeys().find { it == event.eventKey }
        if (eventKey != null) {
            events.add(liveEvent)

            // If this is the only event in the list, return true to display it.
            if (events.size == 1) {
                index = 0
                return true
            }
        } else {
            // This broadcast doesn't contain an event we're monitoring.
            // Ignore it and stop here.
            return false
        }
        return false
    }

    /**
     * Wraps around: with three events and index 2, the next index is 0. A single event gives
     * false.
     */
    override fun onNext(): Boolean {
        if (events.size > 1) {
            index++
            if (index == events.size) {
                index = 0
            }
            return true
        }
        return false
    }

    /**
     * Returns true only when the last event closes; with several, the shown one is removed and
     * index goes back to 0. An empty list changes nothing.
     */
    override fun onClose(): Boolean {
        return if (events.size == 1) {
            repository.remove(events[0])
            events.clear()

            // Runs after the list is cleared, so followCount is reported as "1".
            trackCloseEvent(context)

            true
        } else {
            if (events.size > 1) {
                repository.remove(events[index])
                events.removeAt(index)
                index = 0
            }
            false
        }
    }

    override fun onDestroy() {
        // Only the repository entries go; the in-memory list is kept.
        events.forEach { repository.remove(it) }
    }

    override fun onTaskRemoved(): Boolean {
        return events.isEmpty()
    }

    override fun onStartCommand(): Int {
        return if (hasActiveEvents()) {
            Service.START_STICKY
        } else {
            Service.START_NOT_STICKY
        }
    }

    override fun hasActiveEvents(): Boolean {
        // An event whose inner event is null counts as active, since null differs from
        // "post-event".
        return events.isNotEmpty() && events.any { it.event?.gameStatus != "post-event" }
    }

    private fun trackCloseEvent(context: Context) {
        val gnlLogData = mutableMapOf(
                "status" to "end",
                "followCount" to (events.size+1).toString()
        )
        AnalyticsUtility.trackGenericEvent(localticsEventFollowScore, gnlLogData, false, context)
    }

    private fun trackStartEvent(league: String?, context: Context) {
        // Called after the event is appended, so the count includes it; league is sent only when
        // non-null.
        val gnlLogData = mutableMapOf(
                "status" to "start",
                "followCount" to events.size.toString()
        )
        league?.let { gnlLogData["league"] = it }

        AnalyticsUtility.trackGenericEvent(localticsEventFollowScore, gnlLogData, false, context)
    }

    // this will get the shareImage and put it into a found and saved location. after which a share will be opened for share of the image.
    class ShareEventContentRetrievalListener(context: Context): ContentRetrievalListener<ResponseBody> {
        val context = context
        /**
         * Sent as EXTRA_TEXT, so it must be set before the response arrives.
         */
        var message: String = ""

        override fun onResponse(response: ResponseBody) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            // If the download fails the stream extra is null and the chooser still opens.
            shareIntent.putExtra(Intent.EXTRA_STREAM, downloadImage(response))
            shareIntent.putExtra(Intent.EXTRA_TEXT, message)
            context.startActivity(Intent.createChooser(shareIntent, "Share Image"))
        }

        override fun onError(e: Exception) {
            // Failures are only logged; no share is offered.
            e.printStackTrace()
        }

        /**
         * Copies the body byte by byte into a timestamp-named file, then re-encodes it as PNG;
         * returns the file's Uri, or null on an IOException.
         */
        private fun downloadImage(body: ResponseBody): Uri? {
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                // new file gets created and saved
                val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png")

                try {
                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(file)

                    do {
                        var read = inputStream.read()
                        if (read.equals(-1)) {
                            // Closed before decoding so every written byte is in the file.
                            outputStream.close()
                            var bitmap = BitmapFactory.decodeFile(file.absolutePath)
                            // If decoding fails, the raw downloaded bytes stay in the file
                            // unchanged.
                            if (bitmap != null) {
                                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 90, it) }
                            }
                            break
                        }
                        outputStream.write(read)
                    } while(true)

                } catch (e: IOException) {
                    return null
                } finally {
                    inputStream?.close()
                    outputStream?.close()
                }

                return Uri.fromFile(file)
            } catch (e: IOException) {}
            return null
        }
    }

}
