/*
 * Immutable snapshot of a weekly schedule: an always-on flag, one DaySchedule per weekday, and
 * saving and loading flags.
 */
package com.raldenor.feature.schedule

data class ScheduleState(
    val alwaysOn: Boolean = false,
    val monday: DaySchedule = DaySchedule(),
    val tuesday: DaySchedule = DaySchedule(),
    val wednesday: DaySchedule = DaySchedule(),
    val thursday: DaySchedule = DaySchedule(),
    val friday: DaySchedule = DaySchedule(),
    val saturday: DaySchedule = DaySchedule(),
    val sunday: DaySchedule = DaySchedule(),
    val isSaving: Boolean = false,
    val isLoading: Boolean = true,
)
