package com.raldenor.data.support.dto

import com.google.gson.annotations.SerializedName

/**
 * Запрос создания тикета поддержки.
 */
data class CreateTicketRequest(
    val category: String,
    val subject: String,
    val description: String,
    val priority: String = "normal",
    @SerializedName("device_info") val deviceInfo: String? = null,
    @SerializedName("app_version") val appVersion: String? = null,
    @SerializedName("os_version") val osVersion: String? = null
)
