/*
 * Room table of per-weekday time windows, with dayOfWeek as key, so one row per day.
 */
package com.raldenor.core.data.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An unedited row is enabled for the whole day, 00:00 through 23:59.
 */
@Entity(tableName = "schedule")
data class ScheduleEntity(
    @PrimaryKey val dayOfWeek: Int,
    val isEnabled: Boolean = true,
    val startHour: Int = 0,
    val startMinute: Int = 0,
    val endHour: Int = 23,
    val endMinute: Int = 59
)
