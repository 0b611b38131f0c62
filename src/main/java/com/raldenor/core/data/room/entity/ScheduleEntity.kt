package com.raldenor.core.data.room.entity

/**
 * The defaults give an enabled window covering the whole day, 00:00 to 23:59.
 */
data class ScheduleEntity(
    val dayOfWeek: Int,
    val isEnabled: Boolean = true,
    val startHour: Int = 0,
    val startMinute: Int = 0,
    val endHour: Int = 23,
    val endMinute: Int = 59
)
