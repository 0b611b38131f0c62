/*
 * Groups XP, streak, badges, daily goal and recent XP transactions; XP, streak and goal may be
 * null.
 */
package com.raldenor.feature.profile

data class GamificationProfile(
    val xp: UserXP?, val streak: UserStreak?,
    val badges: List<UserBadge>, val dailyGoal: DailyGoal?,
    val recentXP: List<XPTransaction>
)
