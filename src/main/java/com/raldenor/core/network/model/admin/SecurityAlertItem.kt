/*
 * One security alert read from JSON, with id, severity, type, message, IP, user and creation time
 * all held as strings that default to empty.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class SecurityAlertItem(
    @SerializedName("id") val id: String = "",
    @SerializedName("severity") val severity: String = "",
    @SerializedName("type") val type: String = "",
    @SerializedName("message") val message: String = "",
    @SerializedName("ip") val ip: String = "",
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("created_at") val createdAt: String = ""
)
