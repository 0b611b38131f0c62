package com.raldenor.data.support.dto

import com.google.gson.annotations.SerializedName

data class SupportInfoDto(
    @SerializedName("is_available") val isAvailable: Boolean,
    @SerializedName("working_hours") val workingHours: WorkingHoursDto? = null,
    @SerializedName("average_response_time") val averageResponseTime: Int? = null,
    @SerializedName("current_queue_size") val currentQueueSize: Int? = null,
    @SerializedName("support_email") val supportEmail: String? = null,
    @SerializedName("support_telegram") val supportTelegram: String? = null,
    val announcement: String? = null
)
