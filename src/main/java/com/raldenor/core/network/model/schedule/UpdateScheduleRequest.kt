/*
 * Gson serializes a list of ScheduleDayDto entries and a timezone string into one request body.
 */
package com.raldenor.core.network.model.schedule

import com.google.gson.annotations.SerializedName

data class UpdateScheduleRequest(
    @SerializedName("schedule") val schedule: List<ScheduleDayDto>,
    @SerializedName("timezone") val timezone: String
)
