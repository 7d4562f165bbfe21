package com.alravik.android.news.scoreboard

import android.app.Service
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.Parser
import com.alravik.android.news.utils.UrlProducer
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the followed games up to date from the live scores socket: once connected it asks for the
 * followed event keys, and each message is one game (a LiveEvent) that goes to the view model,
 * redrawing the scoreboard when the game on show changed. A dropped socket is opened again on
 * the next refresh.
 */
class WebSocketScoreProvider(private val viewModel: ScoreboardContract.ViewModel,
                             private val service: Service,
                             private val view: ScoreboardContract.View) : ScoreboardContract.ScoreProvider {

    private val repository = RealmRepository()
    private var socket: WebSocket? = null

    override fun refresh() {
        val current = socket
        if (current != null) {
            subscribe(current)
            return
        }
        val url = UrlProducer.getScoreboardSocketUrl(service) ?: return
        socket = ContentRetriever.getOkHttpClient().newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                subscribe(webSocket)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val liveEvent = try {
                    Parser.getObjectMapper().readValue(text, LiveEventImpl::class.java)
                } catch (e: Exception) {
                    return
                }
                ContentRetriever.getMainThreadHandler().post {
                    if (viewModel.onUpdate(liveEvent)) {
                        view.onUpdate()
                    }
                }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (socket === webSocket) {
                    socket = null
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
                if (socket === webSocket) {
                    socket = null
                }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (socket === webSocket) {
                    socket = null
                }
            }
        })
    }

    private fun subscribe(webSocket: WebSocket) {
        webSocket.send(JSONObject().put("subscribe", JSONArray(repository.getEventKeys())).toString())
    }

    override fun stop() {
        socket?.close(1000, "scoreboard closed")
        socket = null
    }

    override fun onDestroy() {
        stop()
    }
}
