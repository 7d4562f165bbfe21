/*
 * Represents a time-of-day setting backed by a Calendar. load reads a stored millisecond value
 * through PreferencesSynchKeeper and falls back to a parsed default. The setValue overloads write
 * the value back. After each load or change, summary is refreshed to the time formatted as "h:mm
 * a" in Locale.US.
 */
package com.alravik.android.news.entities.settings

import android.content.Context

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@JsonIgnoreProperties(ignoreUnknown = true)
class TimePreference : Preference {

    private val typeId: PrefType = PrefType.TIME_PREFERENCE
    /**
     * Holds the construction time until load or setValue replaces it.
     */
    var value = Calendar.getInstance()

    var dialogTitle: String? = null

    var defaultValue: String? = null

    private val DATE_FORMAT: String = "h:mm a"
    private val FORMATTER = SimpleDateFormat(DATE_FORMAT, Locale.US)

    constructor()
    constructor(id: String?, title: String?, key: String?) : this() {
        init(id, title, key)
    }

    override fun getTypeId(): PrefType {
        return typeId
    }

    /**
     * Call load before reading value or summary. The stored millis win, and the default is only
     * used when the key has nothing stored.
     */
    override fun load(context: Context) {
        val defaultLongValue = getDefaultTime(defaultValue)
        val timeInMillis: Long = PreferencesSynchKeeper.getLongPreference(context, key, defaultLongValue)
        value.setTimeInMillis(timeInMillis)
        setSummaryTime()
    }

    /**
     * Writes and refreshes summary only when the hour or minute differs. The date, seconds and
     * milliseconds keep whatever load or construction left.
     */
    fun setValue(context: Context, hour: Int, minute: Int) {
        if (value.get(Calendar.HOUR_OF_DAY) != hour || value.get(Calendar.MINUTE) != minute) {
            value.set(Calendar.HOUR_OF_DAY, hour)
            value.set(Calendar.MINUTE, minute)
            PreferencesSynchKeeper.setLongPreference(context, key, value.getTimeInMillis())
            setSummaryTime()
        }
    }

    /**
     * Unlike the hour/minute overload, this one always writes, even if the time is unchanged.
     */
    fun setValue(context: Context, date: Date) {
        value.setTime(date)
        PreferencesSynchKeeper.setLongPreference(context, key, value.getTimeInMillis())
        setSummaryTime()
    }

    /**
     * A null or unparsable default falls back to the current time. A parsed "7:30 AM" yields 7:30
     * on the epoch day in the default zone, not 7:30 today.
     */
    private fun getDefaultTime(defaultTime: String?): Long {
        if (defaultTime == null) {
            return Calendar.getInstance().getTimeInMillis()
        }
        try {
            return FORMATTER.parse(defaultTime).getTime()
        } catch (e: Exception) {
            return Calendar.getInstance().getTimeInMillis()
        }
    }

    private fun setSummaryTime() {
        summary = FORMATTER.format(value.getTime())
    }

}
