/*
 * Describes support working hours as strings for weekday and optional weekend times, plus an
 * is_24_7 flag; constructor defaults give weekdays 09:00 to 18:00 in Europe/Moscow.
 */
package com.raldenor.data.support.dto

import com.google.gson.annotations.SerializedName

data class WorkingHoursDto(
    val timezone: String = "Europe/Moscow",
    @SerializedName("weekday_start") val weekdayStart: String = "09:00",
    @SerializedName("weekday_end") val weekdayEnd: String = "18:00",
    @SerializedName("weekend_start") val weekendStart: String? = null,
    @SerializedName("weekend_end") val weekendEnd: String? = null,
    @SerializedName("is_24_7") val is24x7: Boolean = false
)
