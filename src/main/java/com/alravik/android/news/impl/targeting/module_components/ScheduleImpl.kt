package com.alravik.android.news.impl.targeting.module_components

import com.alravik.android.news.entities.targeting.Schedule
import com.alravik.android.news.impl.targeting.TransformUtil

/**
 * {"calendar": [{"start": "2024-01-01T00:00:00Z", "end": "2024-02-01T00:00:00Z"}, ...]}: shown
 * within any of the date ranges, or always when there are none.
 */
class ScheduleImpl : Schedule {
    var dateRanges = mutableListOf<Schedule.Calendar.DateRange>()

    override fun transform(input: Map<String, *>?): ScheduleImpl {
        TransformUtil.transform({
            (it["calendar"] as List<*>?)?.forEach { range ->
                @Suppress("UNCHECKED_CAST")
                dateRanges.add(DateRangeTargeting().transform(range as Map<String, Any>))
            }
        }, input, javaClass.simpleName)
        return this
    }

    override fun scheduled(): Boolean = dateRanges.isEmpty() || dateRanges.any { it.scheduled() }
}
