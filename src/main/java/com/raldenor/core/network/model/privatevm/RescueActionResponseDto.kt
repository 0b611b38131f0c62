/*
 * Gson-mapped reply to a rescue action: a required status, plus an optional rescue-mode end time
 * and message.
 */
package com.raldenor.core.network.model.privatevm

import com.google.gson.annotations.SerializedName

data class RescueActionResponseDto(
    @SerializedName("status") val status: String,
    @SerializedName("rescue_mode_until") val rescueModeUntil: String? = null,
    @SerializedName("message") val message: String? = null
)
