/*
 * One day's time window, disabled by default and spanning 00:00 to 23:59.
 */
package com.raldenor.feature.schedule

data class DaySchedule(
    val enabled: Boolean = false,
    val startHour: Int = 0,
    val startMinute: Int = 0,
    val endHour: Int = 23,
    val endMinute: Int = 59,
)
