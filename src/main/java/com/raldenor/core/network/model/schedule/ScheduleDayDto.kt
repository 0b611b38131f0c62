/*
 * Gson maps one schedule day between snake_case JSON keys and immutable fields, with each time
 * held as separate hour and minute integers.
 */
package com.raldenor.core.network.model.schedule

import com.google.gson.annotations.SerializedName

/**
 * Start is never checked against end, and no range check is made, so any integers the JSON holds
 * are kept.
 */
data class ScheduleDayDto(
    @SerializedName("day_of_week") val dayOfWeek: Int,
    @SerializedName("is_enabled") val isEnabled: Boolean,
    @SerializedName("start_hour") val startHour: Int,
    @SerializedName("start_minute") val startMinute: Int,
    @SerializedName("end_hour") val endHour: Int,
    @SerializedName("end_minute") val endMinute: Int
)
