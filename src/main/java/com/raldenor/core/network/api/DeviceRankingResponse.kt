/*
 * Wraps the ranking list with its period, count and best node id.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * bestNodeId is nullable, and count is stored apart from ranking's size.
 */
data class DeviceRankingResponse(
    val ranking: List<DeviceRankingItem>,
    @SerializedName("best_node_id")  val bestNodeId: String?,
    val period: String,
    val count: Int,
)
