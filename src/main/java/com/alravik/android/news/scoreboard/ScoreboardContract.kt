package com.alravik.android.news.scoreboard

import android.content.Context

/**
 * The parts of the live scoreboard: the followed events (ViewModel), the notification that shows
 * them (View), the live feed that updates them (ScoreProvider) and where the followed events are
 * kept (Repository).
 */
interface ScoreboardContract {

    interface ViewModel {
        fun currentEvent(): LiveEvent
        fun onAdd(event: LiveEvent, context: Context): Boolean
        fun onUpdate(liveEvent: LiveEvent): Boolean
        fun onNext(): Boolean
        fun onClose(): Boolean
        fun onDestroy()
        fun onTaskRemoved(): Boolean
        fun onStartCommand(): Int
        fun hasActiveEvents(): Boolean
    }

    interface View {
        fun onUpdate()
        fun onDestroy()
    }

    interface ScoreProvider {
        fun refresh()
        fun stop()
        fun onDestroy()
    }

    interface Repository {
        fun add(event: LiveEvent): Boolean
        fun update(event: LiveEvent)
        fun remove(event: LiveEvent)
        fun getEventKeys(): List<String>
    }
}
