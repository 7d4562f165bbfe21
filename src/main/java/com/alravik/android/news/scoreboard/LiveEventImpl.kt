/*
 * Live scoreboard event that Jackson fills through the annotated setters, ignoring unknown JSON
 * fields. Each instance records its creation time, which update formats as a clock string.
 */
package com.alravik.android.news.scoreboard

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.alravik.android.content.news.nativescores.entities.NativeEvent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@JsonIgnoreProperties(ignoreUnknown = true)
class LiveEventImpl : LiveEvent {

    companion object {
        private const val serialVersionUID = 1L
    }

    @set:JsonProperty("event")
    override var event: NativeEvent? = null

    @set:JsonProperty("homeTag")
    override var homeTag: LiveEventTag? = null

    @set:JsonProperty("awayTag")
    override var awayTag: LiveEventTag? = null

    @set:JsonProperty("league")
    override var league: String? = null

    /**
     * Both constructors set this to the current time, so a deserialized instance carries the time
     * it was parsed.
     */
    internal var updatedDate: Date

    override val update: String
        get() {
            // hh is a 12-hour clock with no AM/PM marker, so 14:05:09 is formatted as "02:05:09".
            val dateFormat = SimpleDateFormat(
                "hh:mm:ss",
                Locale.US)

            return dateFormat.format(updatedDate)
        }

    constructor() : super() {
        updatedDate = Date()
    }
    constructor(event: NativeEvent, league: String) {
        this.event = event
        this.league = league
        updatedDate = Date()
    }
}
