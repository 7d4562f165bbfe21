package com.alravik.android.news.scoreboard

import com.alravik.android.content.news.nativescores.entities.NativeEvent
import java.io.Serializable

/**
 * A followed game as the live scores feed sends it: the event with its teams and score, the
 * league, the two teams' tags and when it was last updated.
 */
interface LiveEvent : Serializable {
    var event: NativeEvent?
    var homeTag: LiveEventTag?
    var awayTag: LiveEventTag?
    var league: String?
    val update: String
}
