/*
 * Holds summary figures for validator nodes, read by Gson from snake_case keys.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * Node counts are Int, while the block total is Long, matching blocksValidated in
 * ValidatorNodeResponse.
 */
data class ValidatorStatsResponse(
    @SerializedName("total_nodes") val totalNodes: Int,
    @SerializedName("online_nodes") val onlineNodes: Int,
    @SerializedName("total_blocks") val totalBlocks: Long,
    @SerializedName("total_pending") val totalPending: Double,
    @SerializedName("total_claimed") val totalClaimed: Double,
    @SerializedName("avg_uptime_percent") val avgUptimePercent: Double,
)
