/*
 * Holds one server log line decoded by Gson; the deployment and request fields are nullable for
 * entries that lack them.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

data class ServerLogEntryResponse(
    val timestamp: Long,
    val level: String,
    val message: String,
    @SerializedName("deployment_id") val deploymentId: String?,
    val method: String?,
    val path: String?
)
