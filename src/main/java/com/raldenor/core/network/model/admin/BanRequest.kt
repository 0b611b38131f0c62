/*
 * Gson ban request body; durationHours defaults to null and notifyUser to true.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class BanRequest(
    val reason: String,
    @SerializedName("duration_hours")
    val durationHours: Int? = null,
    @SerializedName("notify_user")
    val notifyUser: Boolean = true
)
