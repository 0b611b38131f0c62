package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class TopEarnerItemDto(
    @SerializedName("user_id") val userId: String,
    val username: String,
    val role: String,
    @SerializedName("total_earned_usd") val totalEarnedUsd: Double,
    val rank: Int,
)
