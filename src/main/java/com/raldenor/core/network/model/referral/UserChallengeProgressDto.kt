/*
 * Gson maps a user's progress on one challenge from snake_case JSON keys onto this DTO, reading
 * rewardValue through StringOrDoubleAdapter rather than Gson's default number handling.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor that Gson can use, and
 * absent keys keep values such as targetValue 1.
 */
data class UserChallengeProgressDto(
    val id: String = "",
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("challenge_id") val challengeId: String = "",
    @SerializedName("current_value") val currentValue: Int = 0,
    @SerializedName("target_value") val targetValue: Int = 1,
    val status: String = "in_progress",
    @SerializedName("completed_at") val completedAt: String? = null,
    @SerializedName("claimed_at") val claimedAt: String? = null,
    @SerializedName("title_en") val titleEn: String = "",
    @SerializedName("title_ru") val titleRu: String = "",
    @SerializedName("reward_type") val rewardType: String = "xp",
    @SerializedName("reward_value")
    @JsonAdapter(StringOrDoubleAdapter::class)
    val rewardValue: Double = 0.0,
    @SerializedName("days_remaining") val daysRemaining: Int = 0
)
