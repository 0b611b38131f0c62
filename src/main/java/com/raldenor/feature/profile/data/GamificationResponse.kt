/*
 * Bundles XP, streak, badges, today's goal and recent XP; every nested part may be null, but both
 * badge counts are required.
 */
package com.raldenor.feature.profile.data

data class GamificationResponse(
    val xp: XPDto?,
    val streak: StreakDto?,
    val badges: List<UserBadgeDto>?,
    val badge_count: Int,
    val total_badges: Int,
    val today_goal: DailyGoalDto?,
    val recent_xp: List<XPTransactionDto>?,
)
