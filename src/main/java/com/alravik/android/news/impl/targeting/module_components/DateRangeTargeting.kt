/*
 * Decides whether the current time lies strictly between a start and an end timestamp that
 * transform reads from a map.
 */
package com.alravik.android.news.impl.targeting.module_components

import com.alravik.android.news.entities.targeting.Schedule
import com.alravik.android.news.impl.targeting.TransformUtil
import java.text.SimpleDateFormat
import java.util.Date

class DateRangeTargeting : Schedule.Calendar.DateRange {
    // defaults leave the range open when a bound is not configured
    var start = "1959-07-09T00:00:00Z"
    var end = "4100-07-09T00:00:00Z"
    override fun scheduled(): Boolean = try {
        // Replacing T and Z with spaces leaves a trailing space that parse ignores; with no zone
        // given, the text is read in the default time zone, not UTC.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val startDate = format.parse(start.replace("T", " ").replace("Z", " "))
        val endDate = format.parse(end.replace("T", " ").replace("Z", " "))
        val currDate = Date()
        currDate.after(startDate) && currDate.before(endDate)
    }catch (e : Exception) {
        false
    }

    override fun transform(input: Map<String, Any>?): DateRangeTargeting {
        val section = { it: Map<String, Any> ->
            if (it.containsKey("start")) start = it["start"] as String
            if (it.containsKey("end")) end = it["end"] as String
        }

        TransformUtil.transform(section, input, this.javaClass.simpleName)

        return this
    }
}
