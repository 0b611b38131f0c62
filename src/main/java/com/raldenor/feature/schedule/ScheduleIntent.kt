/*
 * Schedule actions: toggle always-on, enable or disable a day, set a day's hours, or save.
 */
package com.raldenor.feature.schedule

sealed class ScheduleIntent {
    data class ToggleAlwaysOn(val enabled: Boolean) : ScheduleIntent()
    data class ToggleDayEnabled(val day: DayOfWeek, val enabled: Boolean) : ScheduleIntent()
    /**
     * These fields match DaySchedule's start and end hour and minute.
     */
    data class UpdateDayTime(
        val day: DayOfWeek,
        val startHour: Int,
        val startMinute: Int,
        val endHour: Int,
        val endMinute: Int,
    ) : ScheduleIntent()
    data object SaveClicked : ScheduleIntent()
}
