package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * 领取奖励的响应。
 *
 * [rewardAmount] 可能给 Double 或 String，由 StringOrDoubleAdapter 统一转成 Double。
 */
data class ClaimRewardResponseDto(
    val success: Boolean,
    val message: String?,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("reward_amount") val rewardAmount: Double?,
    @SerializedName("xp_earned") val xpEarned: Int?,
    @SerializedName("new_level") val newLevel: Int?,
    @SerializedName("badge_unlocked") val badgeUnlocked: ReferralBadgeDto?,
)
