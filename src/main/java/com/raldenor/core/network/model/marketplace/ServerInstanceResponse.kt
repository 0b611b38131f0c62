/*
 * Holds one server instance decoded by Gson, mapping snake_case JSON keys to Kotlin properties and
 * nesting its config and, when reported, its metrics.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

/**
 * All timestamps here stay raw, unparsed strings.
 */
data class ServerInstanceResponse(
    val id: String,
    @SerializedName("order_id") val orderId: String,
    @SerializedName("display_name") val displayName: String,
    val status: String,
    val config: ServerConfigResponse,
    val metrics: ServerMetricsResponse?,
    @SerializedName("last_metrics_at") val lastMetricsAt: String?,
    @SerializedName("error_message") val errorMessage: String?,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String? = null
)
