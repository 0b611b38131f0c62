/*
 * Holds one validator node as read from JSON by Gson; each SerializedName binds a property to its
 * snake_case key, so renaming a property leaves the wire format unchanged.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * Only lastSeenAt is nullable; uptime, block count and the separate pending and claimed reward
 * amounts are plain numbers.
 */
data class ValidatorNodeResponse(
    @SerializedName("id") val id: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("blockchain_id") val blockchainId: String,
    @SerializedName("blockchain_name") val blockchainName: String,
    @SerializedName("blockchain_symbol") val blockchainSymbol: String,
    @SerializedName("reward_symbol") val rewardSymbol: String,
    @SerializedName("status") val status: String,
    @SerializedName("uptime_percent") val uptimePercent: Double,
    @SerializedName("blocks_validated") val blocksValidated: Long,
    @SerializedName("rewards_pending") val rewardsPending: Double,
    @SerializedName("rewards_claimed") val rewardsClaimed: Double,
    @SerializedName("last_seen_at") val lastSeenAt: String?,
)
