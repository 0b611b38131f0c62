/*
 * Holds one referral gamification profile parsed from snake_case JSON by Gson, keyed through each
 * SerializedName. It groups the current streak and its multiplier, weekly challenge progress,
 * badge counts and the next badge, streak multiplier tiers with the current and next tier, weekly
 * rank and earnings, and XP level data. The four Double fields are read through
 * StringOrDoubleAdapter rather than Gson's default number handling.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor that
 * Gson can use, and keys absent from the JSON keep these defaults. For example, an empty object
 * yields multiplier 1.0, level 1, 100 XP to the next level, and zeros, empty lists or nulls
 * elsewhere.
 */
data class ReferralGamificationProfileDto(
    val streak: ReferralStreakDto? = null,
    @SerializedName("streak_active") val streakActive: Boolean = false,
    @SerializedName("days_until_expiry") val daysUntilExpiry: Int = 0,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("current_multiplier") val currentMultiplier: Double = 1.0,
    @SerializedName("weekly_challenges") val weeklyChallenges: List<UserChallengeProgressDto> = emptyList(),
    @SerializedName("completed_this_week") val completedThisWeek: Int = 0,
    @SerializedName("total_challenges") val totalChallenges: Int = 0,
    @SerializedName("total_badges") val totalBadges: Int = 0,
    @SerializedName("earned_badges") val earnedBadges: Int = 0,
    @SerializedName("recent_badges") val recentBadges: List<ReferralBadgeDto> = emptyList(),
    @SerializedName("next_badge") val nextBadge: ReferralBadgeDto? = null,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("next_badge_progress") val nextBadgeProgress: Double = 0.0,
    @SerializedName("multiplier_tiers") val multiplierTiers: List<StreakMultiplierTierDto> = emptyList(),
    @SerializedName("current_tier") val currentTier: StreakMultiplierTierDto? = null,
    @SerializedName("next_tier") val nextTier: StreakMultiplierTierDto? = null,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("next_tier_progress") val nextTierProgress: Double = 0.0,
    @SerializedName("weekly_rank") val weeklyRank: Int = 0,
    @SerializedName("weekly_referrals") val weeklyReferrals: Int = 0,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("weekly_earnings") val weeklyEarnings: Double = 0.0,
    @SerializedName("total_xp") val totalXp: Int = 0,
    @SerializedName("current_level") val currentLevel: Int = 1,
    @SerializedName("xp_to_next_level") val xpToNextLevel: Int = 100,
)
