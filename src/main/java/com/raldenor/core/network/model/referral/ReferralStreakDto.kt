package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * DTO for the user’s referral streak data.
 */
data class ReferralStreakDto(
    @SerializedName("current_streak") val currentStreak: Int = 0,
    @SerializedName("longest_streak") val longestStreak: Int = 0,
    @JsonAdapter(StringOrDoubleAdapter::class)
    val multiplier: Double = 1.0
)
